package com.rennodor.votelibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.models.PhotoAibum;
import com.rennodor.votelibrary.models.PhotoItem;

import java.util.ArrayList;

public class PhotoAdappter extends BaseAdapter {
    private LayoutInflater inflater = null;

    private PhotoAibum aibum;
    private ArrayList<PhotoItem> gl_arr;

    public PhotoAdappter(Context context, PhotoAibum voteListInfo, ArrayList<PhotoItem> arrayList) {
        inflater = LayoutInflater.from(context);

        this.mContext = context;
        this.aibum = voteListInfo;
        this.gl_arr = arrayList;
    }

    private Context mContext;

    // 更改数据源
    public void setData(PhotoAibum list) {
        this.aibum = list;
    }

    @Override
    public int getCount() {
        // For example, with gl_arr null and an album of 12 items the grid shows 12 cells; with a
        // 3-item gl_arr it shows 3, whatever the album holds.
        return gl_arr == null ? aibum.getBitList().size() : gl_arr.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return gl_arr == null ? aibum.getBitList().get(position)
                : gl_arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.photoalbum_gridview_item, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.photo_img_view);
            holder.mSelect = (ImageView) convertView.findViewById(R.id.photo_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The path is read from the album in album mode, or from gl_arr in list mode.
        String path = getItem(position).getPath();
        // Paths are held as plain file paths, and the prefix turns them into file URIs for Glide.
        path = "file://" + path;

        Glide.with(mContext).load(path).placeholder(R.drawable.im_pic_load).error(R.drawable.im_pic_fail).crossFade().into(holder.mImageView);

        // The URI is also kept on the image view under the R.string.tag key, so code that has only
        // the view can read it back.
        holder.mImageView.setTag(R.string.tag, path);
        if (gl_arr == null) {
            // Selection is drawn only in album mode, from the item's isSelect flag.
            boolean isSelect = aibum.getBitList().get(position)
                    .isSelect();
            holder.mSelect
                    .setImageResource(isSelect ? R.drawable.cb_on : R.drawable.cb_normal);
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView mImageView;
        private ImageView mSelect;
    }

}
