/*
 * Builds a grid of province names as a TableLayout. buildTable walks the list and starts a new
 * horizontal row every `columns` items, with a horizontal line between rows, and adds one
 * clickable text cell per item. A short last row is padded with invisible cells so the visible
 * ones keep the same width as the rows above. Clicking a cell passes that item's name and province
 * id to the listener given to setCityNameListener, which must be set before any click because the
 * handler calls it without a null check. Text color and size are read while building, so their
 * setters must run before buildTable.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

public class ProvinceTableLayout {
	private Context context;
	private int textColor = Color.rgb(227, 227, 227);
	private int textSize = 18;
	private int dividerColor = Color.rgb(227, 227, 227);
	CityTableLayout.ICityName cityNameListener;
	
	public ProvinceTableLayout(Context context){
		this.context = context;
	}

	private LinearLayout createRow(TableLayout parent){
		LinearLayout row = new LinearLayout(context);
		ViewGroup.LayoutParams lp =
		         new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		row.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(row, lp);
		return row;
	}

	private void  addProvinceCell(final int rowNumber, final int columnsPerRow, 
			LinearLayout parentRow, final ArrayList<ProvinceEntity> food2, int visibility){
		final LinearLayout cell = new LinearLayout(context);
		// Every cell gets the same weight of 100, so the cells of a row share its width equally.
		LinearLayout.LayoutParams parms = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,100);
		
		cell.setOrientation(LinearLayout.VERTICAL);
        // The view id holds the item's list index, and the click handler reads it back to pick the
        // entity.
        cell.setId(rowNumber);
        cell.setBackgroundResource(R.xml.asp_yp_iab_more_click_selector);
        cell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cityNameListener.onCityClicked(food2.get(cell.getId()).getName(),food2.get(cell.getId()).getProvinceId());
			}
		});
        
        final TextView bookTitle = new TextView(context);
        bookTitle.setPadding(0, 40, 0, 40);
        bookTitle.setTextColor(textColor);
        bookTitle.setTextSize(textSize);
        bookTitle.setGravity(Gravity.CENTER);
        
        //补位的空格不显示文字
        if(visibility == View.VISIBLE){
        	bookTitle.setText(food2.get(rowNumber).getName());
        }
		cell.addView(bookTitle);
		parentRow.addView(cell,parms);
		//给每个分类添加分割线
		if(rowNumber%columnsPerRow != columnsPerRow-1){
			ImageView imageView = new ImageView(context);
			ViewGroup.LayoutParams linep = 
					new ViewGroup.LayoutParams(2,ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.asp_yp_divider_vertical_line));
			parentRow.addView(imageView, linep);
			imageView.setVisibility(visibility);
		}
        cell.setVisibility(visibility);
	}
	
	
	    
	     private  void addDivider(LinearLayout row){
	    	ImageView imageView = new ImageView(context);
			ViewGroup.LayoutParams linep = 
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.asp_yp_divider_line));
			row.addView(imageView, linep);
		}
	     public TableLayout buildTable(final ArrayList<ProvinceEntity> data, int columns) {
		        TableLayout  table = new TableLayout(context);
		        LinearLayout tmp = null ;
		        
		        // Example: 5 items in 3 columns give rows [0,1,2] and [3,4] with one line between
		        // them, then one padding cell.
		        for (int i = 0; i < data.size(); i++) {
		        		if(i%columns ==0){
		        			if(i!=0){
		        				// TableLayout is a LinearLayout, so the full-width 2-pixel line is
		        				// added straight into the table between two rows.
		        				addDivider(table);
		        			}
		        			tmp = createRow(table);
		        		}
		        		 addProvinceCell(i,columns,tmp,data,View.VISIBLE);
		        }
		        //用不可见的格子补齐最后一行
		        if(data.size()%columns!=0){
		        	// Padding indexes start at columns-1, so the first padding cell counts as last
		        	// in its row and gets no vertical line; with 5 items in 3 columns the single
		        	// pad uses index 2.
		        	for (int i = 0; i < columns-data.size()%columns; i++) {
		        		addProvinceCell(i+(columns-1),columns,tmp,data,View.INVISIBLE);
					}
		        }
		       
		        return table;
		    }
	     /**
	      * 设置分割线颜色
	      * @param index
	      */
	     public void setDividerColor(int index){
	    	 dividerColor = index ;
	     }
	     /**
	      * 设置字体颜色 
	      * @param index
	      */
	     public void setTextColor(int index){
	    	 textColor = index;
	    	 
	     }
		public void setCityNameListener(CityTableLayout.ICityName l) {
			this.cityNameListener = l ;
			
		}
		public void setTextSize(int index){
			this.textSize = index;
		}
}
