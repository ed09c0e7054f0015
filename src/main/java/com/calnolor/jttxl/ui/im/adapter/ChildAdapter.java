package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.ui.im.workCircle.ShowMultiImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹中的图片格子，可勾选，最多选 maxCount 张；选中数显示在 ShowMultiImageActivity 的发送按钮上。
 */
public class ChildAdapter extends BaseAdapter {

    /** 已选图片的路径，按勾选顺序 */
    public ArrayList<String> selectedPaths = new ArrayList<String>();

    private Context context;
    private List<String> paths;
    private GridView gridView;
    private int maxCount;

    public ChildAdapter(Context context, List<String> paths, GridView gridView, int maxCount) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.paths = paths == null ? new ArrayList<String>() : paths;
        this.gridView = gridView;
        this.maxCount = maxCount;
        // The send button shows "0/maxCount" as soon as the adapter exists, before any cell is
        // bound.
        updateSendButton();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        final CheckBox checkBox;
        if (convertView == null) {
            FrameLayout layout = new FrameLayout(context);
            // Column width is 0 until the grid has been laid out, so the first cells fall back to
            // a third of the screen width. For example, a 1080 px wide screen gives 360 px square
            // cells.
            int side = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth()
                    : context.getResources().getDisplayMetrics().widthPixels / 3;
            layout.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            checkBox = new CheckBox(context);
            layout.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            // The tag is a two-element holder: index 0 is the image and index 1 is the check box.
            // The recycle branch reads them in that order.
            layout.setTag(new Object[]{imageView, checkBox});
            convertView = layout;
        } else {
            Object[] holder = (Object[]) convertView.getTag();
            imageView = (ImageView) holder[0];
            checkBox = (CheckBox) holder[1];
        }
        final String path = paths.get(position);
        Glide.with(context).load(new File(path)).centerCrop().into(imageView);
        // The old listener is cleared before restoring state. Otherwise setChecked on a recycled
        // view would add or remove the path of the item it last showed.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedPaths.contains(path));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A maxCount of 0 or less means no limit. Unchecking the box here re-enters
                    // this listener with isChecked false, and that pass only refreshes the button
                    // because the path was never added.
                    if (maxCount > 0 && selectedPaths.size() >= maxCount) {
                        buttonView.setChecked(false);
                        Toast.makeText(context, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!selectedPaths.contains(path)) {
                        selectedPaths.add(path);
                    }
                } else {
                    selectedPaths.remove(path);
                }
                updateSendButton();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture toggles the box, so the same limit check applies.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return convertView;
    }

    /**
     * The button is a static field on the activity and may be null. The text reads, for example,
     * "发送(3/9)".
     */
    private void updateSendButton() {
        if (ShowMultiImageActivity.sendButton != null) {
            ShowMultiImageActivity.sendButton.setText("发送(" + selectedPaths.size() + "/" + maxCount + ")");
        }
    }
}
