/*
 * Supplies the album list of a photo picker popup, one row per PhotoAibum. Each row shows a cover
 * image loaded with Glide from the album's path, the album name and its photo count. Rows reuse a
 * ViewHolder kept as the view's tag.
 */
package com.rennodor.votelibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.models.PhotoAibum;

import java.util.List;

/**
 * 相册popupwindow 相簿列表适配器
 *
 */
public class PhotoAibumAdapter extends BaseAdapter {
    /**
     * 上下文引用
     */
    private Context context;

    /**
     * 相簿数据列表
     */
    private List<PhotoAibum> aibumList;

    /**
     * 相簿适配器构造方法
     *
     * @param albumList 相簿数据列表
     * @param context   上下文对象
     */
    public PhotoAibumAdapter(List<PhotoAibum> albumList, Context context) {
        super();
        this.aibumList = albumList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return aibumList.size();
    }

    @Override
    public Object getItem(int position) {
        return aibumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_popwindow_item, null);
            // holder is a field but is reassigned on every getView before use, so its value
            // matters only within one call.
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
            holder.tvName = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.photoalbum_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = aibumList.get(position).getPath();

        path = "file://" + path;

        Glide.with(context).load(path).placeholder(R.drawable.im_pic_load).error(R.drawable.im_pic_fail).crossFade().into(holder.iv);

        holder.tvName.setText(aibumList.get(position).getName());
        // An empty bit list shows a zero count directly. Otherwise the number comes from getCount,
        // followed by the same unit suffix.
        if (aibumList.get(position).getBitList().size() == 0) {
            holder.tvCount.setText("0张");
        } else {
            holder.tvCount.setText(aibumList.get(position).getCount() + "张");
        }

        return convertView;
    }

    /**
     * 相簿适配器holder对象，包含显示数据对象
     *
     */
    static class ViewHolder {
        /**
         * 相簿列表控件：imagview,nametextview,integertextview control;
         */
        ImageView iv;
        TextView tvName;
        TextView tvCount;
    }

    /**
     * Shared by all getView calls; it holds the holder of the row most recently bound.
     */
    private ViewHolder holder;
}
