package com.zentezo.yellowpage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
class GridCycleView$GridViewAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    final GridCycleView gridView;
    Context context;
    private ArrayList<ServiceEntity> entities;

    /**
     * Each adapter instance calls init on the shared ImageLoader with a default configuration. The
     * owner's iconResId fills all three placeholder slots.
     */
    public GridCycleView$GridViewAdapter(GridCycleView grid, Context context, ArrayList entities) {
        this.gridView = grid;
        this.context = context;
        this.entities = entities;
        // 初始化异步加载Loader
        imageLoader = ImageLoader.getInstance();
        imageLoader
                .init(ImageLoaderConfiguration
                        .createDefault(this.context));
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(grid.iconResId)
                .showImageForEmptyUri(grid.iconResId)
                .showImageOnFail(grid.iconResId)
                .imageScaleType(ImageScaleType.EXACTLY);
        options.cacheInMemory(true).cacheOnDisk(true);
        displayOptions = options.build();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridCycleView$GridViewAdapter$ViewHolder holder = null;
        // Inflates and tags a new cell only when no recycled view is offered. Otherwise it reuses
        // the holder from the tag.
        if (convertView == null) {
            holder = new GridCycleView$GridViewAdapter$ViewHolder(GridCycleView$GridViewAdapter.this);
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_grid_view_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (GridCycleView$GridViewAdapter$ViewHolder) convertView.getTag();
        }
        final ServiceEntity entity = entities.get(position);
        // Removes every occurrence of the word, for example "附近美食" is shown as "美食".
        if (gridView.hideNearby) {
            String name = entity.getName();
            name = name.replace("附近", "");
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText(entity.getName());
        }
        // Only the icon is clickable, not the name. The listener is replaced on each bind, so a
        // recycled cell opens its current entity.
        holder.iconView.setClickable(true);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageLogger.logEvent("firstpage", "service", entity.getId());
                // H5Activity receives the page title, URL, url type 0, the source page and the
                // service id as extras.
                Intent intent = new Intent(gridView.context, H5Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", entity.getName());
                bundle.putString("url", entity.getPath());
                bundle.putInt("urltype", 0);
                bundle.putString("lastPage", "firstpage");
                bundle.putString("serviceId", entity.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Loads the logo asynchronously. Rebinding a recycled icon issues a new request for the
        // new entity.
        imageLoader.displayImage(entity.getLogo(), holder.iconView, displayOptions);
        return convertView;
    }

}
