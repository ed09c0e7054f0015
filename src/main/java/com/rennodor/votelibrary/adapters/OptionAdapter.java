/*
 * Binds an editable list of poll options to rows, one row per OptionInfo in the shared list, and
 * sends edits back to PollVoteActivity. getView reuses a row holder and attaches a text watcher
 * that forwards typed text through saveEditData. It picks the remove icon or the default icon by
 * position, and shows either a camera button or a photo loaded by Glide. The isTouch flag links
 * the touch listener, the watchers and the remove handler: text is forwarded only after the user
 * has pressed an option input. Removal edits the list in place and redraws, and taking a photo is
 * handed to initTakePhotoPop with the row position.
 */
package com.rennodor.votelibrary.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.activities.PollVoteActivity;
import com.rennodor.votelibrary.utils.OptionInfo;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {

    private PollVoteActivity mPollVoteActivity;
    private LayoutInflater layoutInflater;
    /**
     * The list is kept as passed, and the remove handler deletes from this same list, so the
     * caller's list shrinks too.
     */
    private ArrayList<OptionInfo> data;
    /**
     * Starts false and is set true by the first ACTION_DOWN on any option input. It is cleared
     * again when a row is removed, and while it is false afterTextChanged does not forward text.
     */
    private boolean isTouch = false;

    public boolean isTouch() {
        return isTouch;
    }

    public void setTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    public OptionAdapter(PollVoteActivity context, ArrayList<OptionInfo> data) {
        mPollVoteActivity = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(mPollVoteActivity.getApplicationContext());
    }

    /**
     * Only swaps the list; the rows on screen change after the next notifyDataSetChanged.
     */
    public void setData(ArrayList<OptionInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so after a removal every later row takes the id of the row
        // before it.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Option mOption;
        if (convertView == null) {
            mOption = new Option();
            convertView = layoutInflater.inflate(R.layout.option_child_layout, null);
            mOption.remove = (ImageView) convertView.findViewById(R.id.remove);
            mOption.default_image = (ImageView) convertView.findViewById(R.id.default_image);
            mOption.title = (TextView) convertView.findViewById(R.id.option_name);
            mOption.message = (EditText) convertView.findViewById(R.id.option_message);
            mOption.photo = (ImageView) convertView.findViewById(R.id.photo);
            mOption.camera = convertView.findViewById(R.id.camera);
            mOption.option_name_temp = (TextView) convertView.findViewById(R.id.option_name_temp);
            // Returns false so the EditText still handles the touch itself, including focus and
            // cursor, after the flag is set.
            mOption.message.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTouch = true;
                    }
                    return false;
                }
            });

            convertView.setTag(mOption);

        } else {
            mOption = (Option) convertView.getTag();
        }

        // 给EditText设置触发器，判断其内容是否改变
        mOption.message.setTag(position);
        // The watcher reads the position from the EditText tag when the text changes instead of
        // keeping it, so a recycled row saves to the position it was last bound to.
        class MyTextWatcher implements TextWatcher {

            private Option mHolder;

            public MyTextWatcher(Option mHolder) {
                this.mHolder = mHolder;
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // setText during binding also fires this callback. Before the user has touched an
                // input, such changes are dropped instead of being written to the activity.
                if (!isTouch()) {
                    return;
                }
                if (arg0 != null) {
                    int position = (Integer) mHolder.message.getTag();
                    mPollVoteActivity.saveEditData(position, arg0.toString());
                }
            }
        }
        mOption.message.addTextChangedListener(new MyTextWatcher(mOption));

        if (position <= 1) {//前两个选项不可删除
            // Rows 0 and 1 show the default icon instead of the remove icon, so removal is offered
            // only from the third row on.
            mOption.remove.setVisibility(View.GONE);
            mOption.default_image.setVisibility(View.VISIBLE);
        } else {
            mOption.remove.setVisibility(View.VISIBLE);
            mOption.default_image.setVisibility(View.GONE);
        }

        // The label is the fixed prefix plus the one-based position; for example, position 0 gives
        // the prefix followed by 1.
        String positionNameS = "选项" + (position + 1);
        mOption.title.setText(positionNameS);//设置选项的头信息
        // Hidden outright, then switched to INVISIBLE for labels 1 to 9, so it keeps layout space
        // only next to single-digit option numbers.
        mOption.option_name_temp.setVisibility(View.GONE);
        if ((position + 1) < 10) {
            mOption.option_name_temp.setVisibility(View.INVISIBLE);
        }
        OptionInfo optionInfo = data.get(position);//选项的内容详情
        String des_content = optionInfo.getMessage();
        if ("".equals(des_content)) {
            mOption.message.setText("");
        } else {
            mOption.message.setText(des_content);
        }
        // Set again after setText so the tag matches this binding when later edits read it.
        mOption.message.setTag(position);

        // With no photo path the row offers the camera. Otherwise the path is loaded into the
        // photo view with loading and failure placeholders.
        if (TextUtils.isEmpty(optionInfo.getPaths())) {
            mOption.camera.setVisibility(View.VISIBLE);
            mOption.photo.setVisibility(View.GONE);
        } else {
            Glide.with(mPollVoteActivity.getApplicationContext()).load(optionInfo.getPaths())
                    .placeholder(R.drawable.im_pic_load).error(R.drawable.im_pic_fail)
                    .crossFade().into(mOption.photo);
            mOption.camera.setVisibility(View.GONE);
            mOption.photo.setVisibility(View.VISIBLE);
        }

        //选项的移除事件
        mOption.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. Later items shift down one place, and
                // notifyDataSetChanged rebinds every row with fresh positions and labels.
                data.remove(position);
                // Cleared before the redraw so the setText calls made while rebinding are not
                // forwarded as edits until the user touches an input again.
                setTouch(false);
                notifyDataSetChanged();
            }
        });

        //选项的照相机事件
        mOption.camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPollVoteActivity.initTakePhotoPop(position);
            }
        });

        //安徽版本隐藏选项的照相机
        if (VoteUtil.isAnhui(mPollVoteActivity.getApplicationContext())) {
            mOption.camera.setVisibility(View.GONE);
            mOption.photo.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Row holder stored as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    public final class Option {
        public ImageView remove;
        public ImageView default_image;
        public TextView title;
        public EditText message;
        public ImageView photo;
        public View camera;
        private TextView option_name_temp;
    }
}
