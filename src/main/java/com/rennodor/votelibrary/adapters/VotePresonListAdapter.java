/*
 * Shows voter avatars, one image per voter ID. For each ID it looks up the avatar path and the
 * base URL through VoteModuleInterHelper and hands both, with the ID, to DefaultHeadUtil. When
 * VoteUtil.isAnhui reports true, the number of avatars is capped at four.
 */
package com.rennodor.votelibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.utils.DefaultHeadUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.util.ArrayList;
import java.util.List;

public class VotePresonListAdapter extends BaseAdapter {
    private Context ctx;
    List<String>voters=new ArrayList<>();
    public VotePresonListAdapter(Context context,List<String>presonList){
       this.ctx=context;
        this.voters=presonList;
    }
    @Override
    public int getCount() {
        // The starting value of 4 is overwritten on every branch below.
        int number = 4;
        if (VoteUtil.isAnhui(ctx)) {
            // For example, under the flag 7 voters give 4 rows, 3 give 3, and a null or empty list
            // gives 0. Without the flag, 7 voters give 7 rows.
            if (voters != null && voters.size() > 0) {
                if (voters.size() <= 4) {
                    number = voters.size();
                } else {
                    number = 4;
                }
            } else {
                number = 0;
            }
        } else {
            number = voters == null ? 0 : voters.size();
        }
        return number;
    }

    @Override
    public Object getItem(int position) {
       return voters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
       if(convertView==null){
           viewHolder=new ViewHolder();
           convertView= LayoutInflater.from(ctx).inflate(R.layout.vote_person_img,null);
           viewHolder.image_person=(ImageView)convertView.findViewById(R.id.image_person);
           convertView.setTag(viewHolder);
       }else{
           viewHolder=(ViewHolder)convertView.getTag();
       }
        String avatar = VoteModuleInterHelper.getInter().getUserAvatar(voters.get(position));
        String url = VoteModuleInterHelper.getInter().getUrl(ctx);
        // Drawing is left to DefaultHeadUtil, which receives the voter ID, the joined URL and the
        // target view.
        DefaultHeadUtil.getInstance().setImageIcon(voters.get(position), url + avatar, viewHolder.image_person, ctx);
        return convertView;
    }
    class ViewHolder{
        ImageView image_person;
    }

    /**
     * Replaces the list and redraws; a null list then shows no avatars.
     */
    public void setData(List<String> voters) {
        this.voters=voters;
        notifyDataSetChanged();
    }
}
