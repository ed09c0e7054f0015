/*
 * Renders a flat list of maps as an indented tree of node rows (type 1) and leaf rows (type 2 or
 * 3), each with a check image driven by a map of checked keys. Indent, connector lines and icons
 * come from each item's "level" and "position" values and from the level of the next item. Tapping
 * a node row's left icon calls back into the hosting activity, which must be SearchPersonActivity
 * or InvitePersonActivity.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class PersonAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> items;
	Context context;
	/**
	 * Node rows are looked up by their "id" as a string and leaf rows by their "mobile" value;
	 * null means nothing is checked. The map is held by reference, so caller changes show on the
	 * next redraw.
	 */
	private HashMap<String, Object> checkedItems;
	
	public PersonAdapter(Context context,List<HashMap<String, Object>> items,HashMap<String, Object> checkedItems) {
		this.context=context;
		this.items=items;
		this.checkedItems=checkedItems;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The position is copied into a final local so the click listener can pass it back.
		final int id=position;
		LayoutInflater layoutInflater=LayoutInflater.from(context);
		HashMap<String, Object> item=items.get(position);
		// Every item needs numeric "type" and "level" values and a "name"; a missing key throws
		// NullPointerException and a non-numeric value throws NumberFormatException.
		int type=Integer.valueOf(item.get("type").toString());
		String name=item.get("name").toString();
		final int level=Integer.valueOf(item.get("level").toString());
		// nextLevel is the following item's level, or 0 for the last item. For example, with
		// levels 1,1,2 the second row loses its lower line because the third row is deeper.
		int nextLevel=0;
		if(items.size()>position+1){
			nextLevel=Integer.valueOf(items.get(position+1).get("level").toString());
		}
		
		View designtedTree=null;
		
		LinearLayout.LayoutParams layoutParams=null;
		//机构
		if(type==1){
			designtedTree=layoutInflater.inflate(R.layout.im_invite_row_tree, null);
			final int changeColor=Integer.valueOf(item.get("changeColor").toString());
			layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
			// The indent is 30 pixels per level, so a level 2 row starts 60 pixels in.
			layoutParams.leftMargin=level*30;
			designtedTree.findViewById(R.id.contact_item_start).setLayoutParams(layoutParams);
			((TextView)designtedTree.findViewById(R.id.contact_name_txt)).setText(name);
			((TextView)designtedTree.findViewById(R.id.contact_tree_row_id)).setText(""+id);
			((TextView)designtedTree.findViewById(R.id.contact_tree_txt_type)).setText("1");
			ImageView leftImg=(ImageView) designtedTree.findViewById(R.id.im_invite_tree_row_leftImg);
			ImageView upLine=(ImageView) designtedTree.findViewById(R.id.upView);
			ImageView lowLine=(ImageView) designtedTree.findViewById(R.id.lowView);
			View lineView=designtedTree.findViewById(R.id.invite_tree_row_line);
			// Top-level node rows get the plus icon and no connector; deeper node rows get the
			// minus icon, with lines picked by "position".
			if(level==0){
				leftImg.setImageResource(R.drawable.im_contact_tree_plus_l_btn);
				lineView.setVisibility(View.GONE);
			}else{
				lineView.setVisibility(View.VISIBLE);
				leftImg.setImageResource(R.drawable.im_contact_tree_minus_bg);
				// With changeColor 1, middle rows show only the upper line; otherwise middle rows
				// show both lines.
				if(changeColor==1){
					if("first".equals(item.get("position").toString())){
						upLine.setVisibility(View.INVISIBLE);
						lowLine.setVisibility(View.VISIBLE);
					}else if("last".equals(item.get("position").toString())){
						lowLine.setVisibility(View.INVISIBLE);
						upLine.setVisibility(View.VISIBLE);
					}else{
						
						lowLine.setVisibility(View.INVISIBLE);
						upLine.setVisibility(View.VISIBLE);
						
					}
				}else{
					if("first".equals(item.get("position").toString())){
						lowLine.setVisibility(View.VISIBLE);
						upLine.setVisibility(View.INVISIBLE);
					}else if("last".equals(item.get("position").toString())){
						lowLine.setVisibility(View.INVISIBLE);
						upLine.setVisibility(View.VISIBLE);
					}else{
						lowLine.setVisibility(View.VISIBLE);
						upLine.setVisibility(View.VISIBLE);
					}
				}
			}
			// A level change at the next row removes the lower line, overriding the choice above.
			if(level!=nextLevel){
				lowLine.setVisibility(View.GONE);
			}
			
			ImageView checkImageView=(ImageView) designtedTree.findViewById(R.id.checkImageView);
			checkImageView.setVisibility(View.VISIBLE);
			if(checkedItems!=null){
				Object mobile=item.get("id");
				if(mobile!=null){
					if(checkedItems.get(mobile.toString())!=null){
						checkImageView.setBackgroundResource(R.drawable.im_contact_sel_s);
					}else{
						checkImageView.setBackgroundResource(R.drawable.im_contact_sel_n);
					}
				}else{
					checkImageView.setBackgroundResource(R.drawable.im_contact_sel_n);
				}
					
			}else{
				checkImageView.setBackgroundResource(R.drawable.im_contact_sel_n);
			}
			
			
			leftImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Any context other than SearchPersonActivity is cast to InvitePersonActivity,
					// so the adapter must be built with one of the two.
					if (context instanceof SearchPersonActivity) {
						((SearchPersonActivity) context).onTreeNodeClick(id, changeColor,level);
					} else {
						((InvitePersonActivity)context).onNodeClick(id);
					}
				}
			});
		}
		
		//人员
		if(type==2 || type==3){
			designtedTree=layoutInflater.inflate(R.layout.im_invite_row_tree, null);
			layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
			layoutParams.leftMargin=level*30;
			designtedTree.findViewById(R.id.contact_item_start).setLayoutParams(layoutParams);
			((TextView)designtedTree.findViewById(R.id.contact_name_txt)).setText(name);
			((TextView)designtedTree.findViewById(R.id.contact_tree_row_id)).setText(id+"");
			ImageView leftImg=(ImageView) designtedTree.findViewById(R.id.im_invite_tree_row_leftImg);
			ImageView upLine=(ImageView) designtedTree.findViewById(R.id.upView);
			ImageView lowLine=(ImageView) designtedTree.findViewById(R.id.lowView);
			designtedTree.findViewById(R.id.invite_tree_row_line).setVisibility(View.VISIBLE);
			// Leaf rows compare "position" without toString, so a missing position falls through
			// to the middle case with both lines shown.
			if("first".equals(item.get("position"))){
				lowLine.setVisibility(View.VISIBLE);
				upLine.setVisibility(View.INVISIBLE	);
			}else if("last".equals(item.get("position"))){
				lowLine.setVisibility(View.INVISIBLE);
				upLine.setVisibility(View.VISIBLE);
			}else{
				lowLine.setVisibility(View.VISIBLE);
				upLine.setVisibility(View.VISIBLE);
			}
			if(level!=nextLevel){
				lowLine.setVisibility(View.GONE);
			}
			leftImg.setImageResource(R.drawable.im_contact_tree_contact_bg);
			ImageView checkImageView=(ImageView) designtedTree.findViewById(R.id.checkImageView);
			checkImageView.setVisibility(View.VISIBLE);
			//判断是否是选取状态
			if(checkedItems!=null){
				// Leaf rows look up checkedItems by the raw "mobile" object rather than its string
				// form.
				if(checkedItems.get(item.get("mobile"))!=null){
					checkImageView.setBackgroundResource(R.drawable.im_contact_sel_s);
				}else{
					checkImageView.setBackgroundResource(R.drawable.im_contact_sel_n);
				}
			}else{
				checkImageView.setBackgroundResource(R.drawable.im_contact_sel_n);
			}
		}
		
		return designtedTree;
		
	}
	

}
