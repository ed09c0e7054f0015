/*
 * Shows a list of provinces, one name per row. Rows are inflated from asp_yp_province_list_item
 * and recycled through a ViewHolder stored as each row's tag. Counts and items come directly from
 * the list given to the constructor.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

public class ProvinceListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProvinceEntity> provinces;

    public ProvinceListAdapter(Context context, ArrayList<ProvinceEntity> provinces){
        this.context = context;
        this.provinces = provinces;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row looks up its views; a recycled one reuses the holder from its tag and
        // just gets the new name.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_province_list_item, null);
            holder.name = (TextView)convertView.findViewById(R.id.tv_group_name);
            holder.line = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.name.setText(provinces.get(position).getName());

        return convertView;
    }

    class ViewHolder{
        TextView name;
        View line;
    }
}
