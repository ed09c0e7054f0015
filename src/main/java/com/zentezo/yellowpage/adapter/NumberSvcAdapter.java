/*
 * Lists service entries of three kinds in one list: section titles, plain service names, and
 * numbers shown with logo, name, first phone and a dial icon. getItemViewType sorts each entry by
 * its type field, and getViewTypeCount tells the list there are three kinds so it only hands back
 * matching recycled views. getView builds the row for each kind. The screen width read from
 * YellowPageSharePreferences in the constructor decides how far long names are cut. Taps on the
 * dial icon go, with the row position, to the listener set through setOnItemIconClickListener,
 * which must be registered before any such row is tapped.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class NumberSvcAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SvcsEntity> services;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private YellowPageSharePreferences preferences;
    private int screenWidth;
    /**
     * Callback for the dial icon; index is the adapter position of the tapped row.
     */
    public static interface OnItemIconClickListener{
        public void onItemIconClick(View view, int index);
    }
    OnItemIconClickListener itemIconClickListener;

    public NumberSvcAdapter(Context context, ArrayList<SvcsEntity> services){
        this.context = context;
        this.services = services;
        this.preferences = YellowPageSharePreferences.getInstance(this.context);
        this.screenWidth = preferences.getWidth();

        // Number logos use their own options. RGB_565 stores two bytes per pixel instead of four,
        // RoundedBitmapDisplayer(18) rounds corners with radius 18, and images are cached on disk
        // but not in memory.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageOnFail(R.drawable.asp_yp_detail_svc_icon);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.displayer(new RoundedBitmapDisplayer(18));
        builder.cacheInMemory(false).cacheOnDisk(true);
        displayOptions = builder.build();
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(services.get(position).getType() == 0){
            return 0;
        }else if(services.get(position).getType() == 2){
            return 2;
        }else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        // Title and plain rows ignore convertView and inflate a new view on every bind, so only
        // number rows are actually recycled.
        if(type == 2){
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_list_title_item, null);
            TextView categoryNameTv = (TextView)convertView.findViewById(R.id.tv_name);
            categoryNameTv.setText(services.get(position).geTypetName());
            // A title in the last position has no entries below it, so its row is hidden.
            if(position == getCount() - 1){
                convertView.setVisibility(View.GONE);
            }
        }else if(type == 0){
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_numsvc_list_svc_item, null);
            TextView name = (TextView)convertView.findViewById(R.id.tv_name);
            name.setText(services.get(position).getServiceEntity().getName());
        }else {
            ViewHolder holder;
            // Recycled number rows keep their holder as the tag. The dial icon image, taken from
            // StytleConfig.dialIcon, is set only when the row is first built.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_numsvc_list_nearby_item, null);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_svc_content);
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_svc_item_logo);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.intoPhoto = (ImageView)convertView.findViewById(R.id.asp_yp_iv_into_photo);
                holder.intoPhoto.setImageResource(StytleConfig.dialIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            NumberEntity number = services.get(position).getNumberEntity();
            // Visibility is reset on each bind, so the logo always shows whatever a recycled row
            // did before.
            holder.logo.setVisibility(View.VISIBLE);
            //加载图标
            imageLoader.displayImage(number.getLogo(), holder.logo, displayOptions);
            String name = number.getName();
            String phone = null;
            // Only the first phone is shown; an empty phone list leaves the phone blank.
            if(number.getPhones() != null && !number.getPhones().isEmpty()){
                phone = number.getPhones().get(0).getPhone();
            }
            if(name == null) name="";
            if(phone == null) phone="";
            // Names are cut by screen width: above 500 the limit is 12 characters, otherwise 10.
            // For example, a 15-character name with width 480 shows its first 10 characters
            // followed by "...".
            if (screenWidth > 500) {
                if (name.length() > 12) {
                    name = name.substring(0, 12) + "...";
                }
            } else {
                if (name.length() > 10) {
                    name = name.substring(0, 10) + "...";
                }
            }
            holder.name.setText(name);

            holder.phone.setText(phone);

            // position is final so the listener reports the row it was bound for. Each bind
            // replaces the previous listener.
            holder.intoPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemIconClickListener.onItemIconClick(view,position);
                }
            });
        }

        return convertView;
    }

    /**
     * Child views of a number row, looked up once per inflated row.
     */
    class ViewHolder{
        RelativeLayout container;
        ImageView logo;
        TextView name;
        TextView phone;
        ImageView intoPhoto;
    }

    public void  setOnItemIconClickListener(OnItemIconClickListener itemIconClickListener){
        this.itemIconClickListener = itemIconClickListener;
    }
}
