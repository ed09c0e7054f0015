package com.calnolor.jttxl.ui.im.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.PersonSelectorAloneActivity;
import com.calnolor.jttxl.ui.im.BaseIMActivity;
import com.calnolor.jttxl.ui.im.IMLocationActivity;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.rennodor.anhui.huiyilibrary.view.activity.PhoneMeetingActivity;
import com.rennodor.officesms.ui.activity.OfficeSmsMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面"+"面板中一页的功能格子（每页 8 个）。每项的 id 决定点击后的功能：
 * 0 表情，1 图片，2 位置，3 视频，4 文件，6 名片，7 阅后即焚，8 消息必达，9 会议电话，10 办公短信。
 */
public class FunctionAdapter extends BaseAdapter {

    /** 每页格子数，与 BaseIMActivity 的分页一致 */
    private static final int ITEMS_PER_PAGE = 8;

    /** 名片、位置选择的请求码，结果在 BaseIMActivity.onActivityResult 中按 resultCode 区分 */
    private static final int REQUEST_PICK = 123;

    private BaseIMActivity activity;

    /** 单聊为对方号码，群聊为群成员（会议电话由 PhoneMeetingActivity 自己选人） */
    private String members;

    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    private LayoutInflater inflater;

    public FunctionAdapter(BaseIMActivity activity, String members, int page, List<Map<String, Object>> allItems) {
        this.activity = activity;
        this.members = members;
        this.inflater = LayoutInflater.from(activity);
        // With 11 items, page 1 gives start 8 and end 11, so there are three cells. A page beyond
        // the end leaves start >= end and gives an empty adapter.
        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, allItems.size());
        for (int i = start; i < end; i++) {
            items.add(allItems.get(i));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_function_item, parent, false);
        }
        Map<String, Object> item = items.get(position);
        // Every item map must hold an Integer "id", an Integer "image" and a String "name". A
        // missing id throws NullPointerException when unboxed.
        final int id = (Integer) item.get("id");
        ImageView image = (ImageView) convertView.findViewById(R.id.function_item_image);
        TextView name = (TextView) convertView.findViewById(R.id.function_item_name);
        image.setImageResource((Integer) item.get("image"));
        name.setText((String) item.get("name"));
        // BaseIMActivity.setSafeSendMode 通过 tag "8" 找到消息必达的格子
        image.setTag(id + "");
        // Only the id 8 cell is highlighted, and only while sendType is 2. Other cells reset to 0
        // because a recycled view may still carry the highlight.
        if (id == 8 && activity.sendType == 2) {
            image.setBackgroundResource(R.drawable.app_panel_send_pre);
        } else {
            image.setBackgroundResource(0);
        }
        // The listener is replaced on every bind, so a recycled view fires the id of the item it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFunction(id);
            }
        });
        return convertView;
    }

    /**
     * Ids not handled below, such as 5 or anything above 10, do nothing.
     */
    void onFunction(int id) {
        switch (id) {
            case 0:
                activity.toggleInputMethod();
                break;
            case 1:
                activity.showPhotoPicker();
                break;
            case 2:
                activity.startActivityForResult(new Intent(activity, IMLocationActivity.class), REQUEST_PICK);
                break;
            case 3:
                activity.showVideoPicker();
                break;
            case 4: {
                Intent intent = new Intent(activity, FileSelectActivity.class);
                // The file picker allows up to 5 files. requestChoose is passed both as the
                // RESULT_CODE extra and as the request code.
                intent.putExtra("MAX_COUNT", 5);
                intent.putExtra("RESULT_CODE", activity.requestChoose);
                intent.putExtra("BUTTON_STR", "发送");
                intent.putExtra("IS_SINGLE", false);
                activity.startActivityForResult(intent, activity.requestChoose);
                break;
            }
            case 6:
                activity.startActivityForResult(new Intent(activity, PersonSelectorAloneActivity.class), REQUEST_PICK);
                break;
            case 7:
                activity.showFireInput();
                break;
            case 8:
                activity.setSafeSendMode();
                break;
            case 9: {
                // The meeting and office SMS screens are started without a result. Each takes the
                // current user from LoginUtil under its own extra keys.
                Intent intent = new Intent(activity, PhoneMeetingActivity.class);
                intent.putExtra("name", LoginUtil.getVwtUsername(activity));
                intent.putExtra("telNumber", LoginUtil.getUserName(activity));
                intent.putExtra("memberid", LoginUtil.getMemberId(activity));
                activity.startActivity(intent);
                break;
            }
            case 10: {
                Intent intent = new Intent(activity, OfficeSmsMainActivity.class);
                intent.putExtra("user_id", LoginUtil.getCurrentMemberId());
                intent.putExtra("user_name", LoginUtil.getCurrentVwtUsername());
                intent.putExtra("corp_id", LoginUtil.getEnterpriseCorpId());
                intent.putExtra("user_PHONE", LoginUtil.getCurrentUserName());
                activity.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
