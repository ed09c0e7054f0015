/*
 * Backs a grid of app entries held in a public list, building each row from the channel_item
 * layout and letting a drag reorder the entries. moveItem gives the moved entry a sort score from
 * its new neighbours through the hosting WorkGridActivity's sort preferences, reorders the list,
 * flags only the moved entry for delete display and redraws; getView then blanks the dropped row
 * on one draw. The nested task sends a request about one entry on a background thread and, on a
 * success code, removes that entry through removeItem.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.ui.im.workplatform.WorkGridActivity;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.util.SortSharedPre;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DragAdapter extends BaseAdapter {
    private static final String logTag = DragAdapter.class.getSimpleName();

    private Context context;
    /**
     * Public and shared: outside code and the nested task read it directly, and moveItem and
     * removeItem change it in place.
     */
    public List<CollectionAppDTO> appList;
    /**
     * Destination index of the latest move; getView compares each position against it to find the
     * row to blank.
     */
    private int endPosition;
    /**
     * Set by moveItem and cleared by getView once it has blanked the destination row, so the
     * blanking lasts for a single draw.
     */
    private boolean hasMoved;
    private boolean dataChanged;
    /**
     * While true, getView skips blanking the moved row; changed only through setDragEnabled.
     */
    private boolean dragEnabled;
    /**
     * When false, getView turns the last row into an empty cell.
     */
    boolean showAddButton;
    /**
     * These view fields are reassigned on every getView call, so after a layout pass they point at
     * the last row built.
     */
    private FrameLayout deleteContainer;
    private ImageView iconView;
    private TextView deleteView;
    private TextView titleView;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return appList == null ? 0 : appList.size();
    }

    /**
     * Returns null for a null or empty list; for a non-empty list an out-of-range index still
     * throws from List.get.
     */
    public CollectionAppDTO getItemAt(int position) {
        if (appList != null && appList.size() != 0) {
            return appList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current order rather than the entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so nothing carries
        // over from a recycled row.
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.channel_item, null);
        titleView = (TextView) convertView.findViewById(R.id.text_item);
        iconView = (ImageView) convertView.findViewById(R.id.img_item);
        deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
        deleteContainer = (FrameLayout) convertView.findViewById(R.id.ll_img_delete);

        CollectionAppDTO model = getItemAt(position);
        titleView.setText(model.getName());

        // showType picks the row style: 1 is a normal entry with a remote icon, 2 an add tile, 3
        // stays as inflated, and any other value becomes a green square.
        if (model.getShowType() == 1) {
            convertView.setBackgroundResource(R.drawable.h_click_home_item);
            titleView.setVisibility(View.VISIBLE);

            // Placeholder and error image follow types 1 to 3; any other type keeps empty_photo.
            int defaultImgId = R.drawable.empty_photo;
            if (model.getType() == 1) {
                defaultImgId = R.drawable.work_default_1;
            } else if (model.getType() == 2) {
                defaultImgId = R.drawable.work_default_2;
            } else if (model.getType() == 3) {
                defaultImgId = R.drawable.work_default_3;
            }

            //自定义图标
            String imgUrl1 = URLConnect.getUrl(context, model.getLogo()) + model.getLogo();
            // Glide shows the default image while loading and again on failure, and crops the
            // loaded icon round.
            Glide.with(context.getApplicationContext()).load(imgUrl1).placeholder(defaultImgId).error(defaultImgId).
                    crossFade().transform(new GlideCircleTransform(context.getApplicationContext())).
                    into(iconView);
        } else if (model.getShowType() == 2) {
            // 指定宽和高
            convertView.setBackgroundResource(R.drawable.h_click_home_item);
            // LayoutParams take raw pixels, so the tile is 100 by 100 pixels whatever the screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            iconView.setBackgroundResource(R.drawable.icon_plus);
            iconView.setLayoutParams(params);
            titleView.setVisibility(View.GONE);
            deleteContainer.setVisibility(View.GONE);
        } else if (model.getShowType() == 3) {
            // 标签项保持原布局
        } else {
            convertView.setBackgroundResource(R.drawable.h_shape_linear_green_square);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            iconView.setLayoutParams(params);
            titleView.setVisibility(View.GONE);
            deleteContainer.setVisibility(View.GONE);
        }

        //删除图标始终隐藏
        deleteView.setVisibility(model.isShowDel() ? View.INVISIBLE : View.INVISIBLE);



        // Blanks the row where the last drag ended, unless dragging is still on; clearing hasMoved
        // here means the next redraw shows that row normally again.
        if (hasMoved && position == endPosition && !dragEnabled) {
            titleView.setText("");
            titleView.setSelected(true);
            titleView.setEnabled(true);
            hasMoved = false;
            iconView.setBackgroundResource(0);
            deleteView.setBackgroundResource(0);
            deleteView.setText("");
        }

        // Without the add button, the last row loses its title and icon backgrounds and acts as an
        // empty cell.
        if (!showAddButton && position == appList.size() - 1) {
            titleView.setText("");
            titleView.setSelected(true);
            titleView.setEnabled(true);
            iconView.setBackgroundResource(0);
            deleteView.setBackgroundResource(0);
            deleteView.setText("");
        }

        deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    public void moveItem(int startPostion, int endPosition) {
        try {
            // The context is cast to WorkGridActivity, so moving only works when the adapter was
            // built with that activity.
            SortSharedPre p = ((WorkGridActivity) context).sortPrefs;
            this.endPosition = endPosition;
            CollectionAppDTO temp = getItemAt(startPostion);
            Log.d(logTag, "startPostion=" + startPostion + ";endPosition=" + endPosition);
            // Scores are read before the list changes. Dropped at 0, the entry lies between 0 and
            // the first entry's score; moving up, between the entries at end-1 and end; moving
            // down, between end and end+1, since the entry at end shifts up once the moved one
            // leaves. When start equals end and is not 0, no score is written.
            if (endPosition == 0) {
                p.saveSortScore(getItemAt(startPostion), 0, p.getSortScore(getItemAt(endPosition).getId()));
            } else if (startPostion > endPosition) {
                p.saveSortScore(getItemAt(startPostion), p.getSortScore(getItemAt(endPosition - 1).getId()), p.getSortScore(getItemAt(endPosition).getId()));
            } else if (startPostion < endPosition) {
                p.saveSortScore(getItemAt(startPostion), p.getSortScore(getItemAt(endPosition).getId()), p.getSortScore(getItemAt(endPosition + 1).getId()));
            }
            //在指定位置添加一项数据
            if (startPostion < endPosition) {
                // Both branches add the copy before removing the old slot. With A B C D E, moving
                // 1 to 3 adds B at 4 (A B C D B E) then removes index 1, giving A C D B E; moving
                // 3 to 1 adds D at 1 (A D B C D E) then removes index 4, giving A D B C E.
                appList.add(endPosition + 1, temp);
                appList.remove(startPostion);
            } else {
                appList.add(endPosition, temp);
                appList.remove(startPostion + 1);
            }


            //展示移动项的删除图标，清除其他项的删除图标
            for (int i = 0; i < appList.size(); i ++) {
                if (i == endPosition) {
                    appList.get(endPosition).setIsShowDel(true);
                } else {
                    appList.get(i).setIsShowDel(false);
                }
            }

            // The flags are set before notifying so the redraw started here already sees hasMoved.
            hasMoved = true;
            dataChanged = true;
            this.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    /**
     * Clears the flags without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void hideAllDelete() {
        for (int i = 0; i < appList.size(); i ++) {
            appList.get(i).setIsShowDel(false);
        }
    }

    /**
     * No bounds check and no redraw; the index must be valid for appList.
     */
    public void showDeleteAt(int position) {
        appList.get(position).setIsShowDel(true);
    }

    /**
     * Null or an entry not in the list is ignored; contains and remove use equals, so the first
     * equal entry is removed.
     */
    public void removeItem(CollectionAppDTO app) {
        if (app != null && appList.contains(app)) {
            appList.remove(app);
            dataChanged = true;
            this.notifyDataSetChanged();
        }
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public interface DeleteItemListener {
    }

    /**
     * doInBackground builds and sends the request off the UI thread, and onPostExecute reads the
     * reply back on the UI thread.
     */
    class GetAppAttendTask extends AsyncTask<String, Void, String> {
        DragAdapter adapter;
        private CollectionAppDTO pendingApp;

        @Override
        protected String doInBackground(String... params) {
            return this.sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.handleResult(result);
        }

        /**
         * params holds, in order, optType, appId, a flag whose value "1" picks request code 1903
         * over 1902, and the entry's index in appList as text.
         */
        protected String sendRequest(String... params) {
            HashMap<String, String> resumeParams = new HashMap<String, String>();
            resumeParams.put("userId", LoginUtil.getCurrentMemberId());
            resumeParams.put("optType", params[0]);
            resumeParams.put("appId", params[1]);
            try {
                // pendingApp is read from the shared list on the background thread; a non-numeric
                // index leaves it unchanged and the request still goes out.
                pendingApp = adapter.appList.get(Integer.parseInt(params[3]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(params[2], "1")) {
                return HttpUtil.getInstance().requestAes(resumeParams, "1903");
            } else {
                return HttpUtil.getInstance().requestAes(resumeParams, "1902");
            }
        }

        /**
         * Only response_code 0000 counts as success, after which the pending entry is removed and
         * the grid redraws; a reply that is not JSON or lacks that key is caught and printed
         * without any toast.
         */
        protected void handleResult(String result) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect on the
            // result.
            super.onPostExecute(result);
            Log.d("wang", "GetAppAttendTask result = " + result);
            try {
                JSONObject object = new JSONObject(result);
                if (TextUtils.equals("0000", object.getString("response_code"))) {
                    Toast.makeText(adapter.context, "操作成功", Toast.LENGTH_SHORT).show();
                    adapter.removeItem(pendingApp);
                } else {
                    Toast.makeText(adapter.context, "操作失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
