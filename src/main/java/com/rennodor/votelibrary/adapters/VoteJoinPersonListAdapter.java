/*
 * Lists the members who joined a vote, one row per member ID string, with a round avatar and a
 * display name. The avatar path and the name come from the interface returned by
 * VoteModuleInterHelper.getInter(), looked up by the ID. The avatar is loaded through Glide with a
 * circle transform and a default head image shown while loading and on failure. setData swaps the
 * ID list and redraws.
 */
package com.rennodor.votelibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.activities.VoteJoinPersonDetailActivity;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class VoteJoinPersonListAdapter extends BaseAdapter{
    Context context;
    /**
     * The empty list is replaced by the constructor argument, which may be null; getCount treats
     * null as zero rows.
     */
    List<String>personList=new ArrayList<>();
    VoteJoinPersonDetailActivity activity;
    public VoteJoinPersonListAdapter(Context context,List<String>personList){
        this.context=context;
        // The context is cast here, so the adapter can only be built from a
        // VoteJoinPersonDetailActivity; any other context throws ClassCastException.
        activity=(VoteJoinPersonDetailActivity)context;
        this.personList=personList;
    }
    @Override
    public int getCount() {
        return personList==null?0:personList.size();
    }

    @Override
    public Object getItem(int position) {
       return personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.join_person_list_item,null);
            viewHolder.linear_person=(LinearLayout)convertView.findViewById(R.id.linear_person);
            viewHolder.personal_image=(ImageView)convertView.findViewById(R.id.personal_image);
            viewHolder.personal_name=(TextView)convertView.findViewById(R.id.personal_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        //显示头像
        String avatar=VoteModuleInterHelper.getInter().getUserAvatar(personList.get(position));
        // The full avatar address is this base URL followed directly by the avatar path, with no
        // separator added between them.
        String url= VoteModuleInterHelper.getInter().getUrl(context);
        
        // Glide
        Glide.with(context).load(url + avatar).transform(new GlideCircleTransform(context)).placeholder(R.drawable.rentouxiang).error(R.drawable.rentouxiang).crossFade().into(viewHolder.personal_image);
        
        String memberName=VoteModuleInterHelper.getInter().getWeixinMenberNameByID(personList.get(position),context);
        // An empty name is shown as a fixed fallback label instead of a blank.
        if(memberName.equals("")){
            memberName="未知";
        }
        viewHolder.personal_name.setText(memberName);
        viewHolder.linear_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }
    public class ViewHolder{
        LinearLayout linear_person;
        ImageView personal_image;
        TextView personal_name;
    }

    /**
     * Unlike the constructor, this also calls notifyDataSetChanged, so the list redraws at once.
     */
    public void setData(List<String> personList) {
        this.personList=personList;
        notifyDataSetChanged();
    }
}
