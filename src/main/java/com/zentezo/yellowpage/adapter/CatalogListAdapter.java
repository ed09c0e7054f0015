/*
 * Feeds a grid of catalog entries, showing each entry's logo, name and remark in a row inflated
 * from asp_yp_catalog_gridview_list_item. The constructor prepares the singleton image loader and
 * one set of display options that every row reuses. getView binds the entry at the given position
 * into a recycled or newly inflated row through its ViewHolder. Row count and items come straight
 * from the list passed in, which is held by reference, so changes to that list show after the next
 * refresh.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CatalogListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CatalogEntity> catalogs;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

    /**
     * The default configuration is passed to the singleton loader's init. The options show the
     * default catalog icon while loading, for a missing URL and on failure, scale images to
     * exactly fit the target view, and cache decoded images both in memory and on disk.
     */
    public CatalogListAdapter(Context context, ArrayList<CatalogEntity> catalogs){
        this.context = context;
        this.catalogs = catalogs;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.asp_yp_catalog_default_icon);
        builder.showImageForEmptyUri(R.drawable.asp_yp_catalog_default_icon);
        builder.showImageOnFail(R.drawable.asp_yp_catalog_default_icon);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.cacheInMemory(true).cacheOnDisk(true);
        displayOptions = builder.build();
    }

    @Override
    public int getCount() {
        return catalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return catalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder is stored as the tag so later binds skip the findViewById lookups. All six
        // views are looked up once, when a row is first inflated.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_catalog_gridview_list_item,null);
            holder.container = (RelativeLayout)convertView.findViewById(R.id.rl_catalog_content);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_catalog_icon);
            holder.name = (TextView)convertView.findViewById(R.id.tv_catalog_name);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_catalog_remark);
            holder.verticalLine = convertView.findViewById(R.id.v_vertical_line);
            holder.line = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Name, remark and logo are set on every bind, overwriting whatever a recycled row showed
        // before.
        String name = catalogs.get(position).getName();
        String remark = catalogs.get(position).getRemark();

		//加载图片
		imageLoader.displayImage(catalogs.get(position).getLogo(), holder.icon, displayOptions);
        holder.name.setText(name);
        holder.remark.setText(remark);
        return convertView;
    }

    /**
     * Caches one row's child views. It is an inner class, so each instance also holds the
     * enclosing adapter.
     */
    class ViewHolder{
        RelativeLayout container;
        ImageView icon;
        TextView name;
        TextView remark;
        View verticalLine;
        View line;
    }
}
