/*
 * Builds a grid of service catalog entries as a TableLayout, each cell showing a remotely loaded
 * logo beside a name and a smaller remark. buildTable fills rows of `columns` cells, puts thin
 * half-transparent lines between rows and between cells, and pads a short last row with invisible
 * cells. The constructor prepares the Universal Image Loader singleton and one set of display
 * options, and every logo reuses them. Clicking a cell opens NumSvcPageActivity for that catalog,
 * but only once NumberDao reports stored numbers; until then it just shows a loading toast.
 */
package com.zentezo.yellowpage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.NumSvcPageActivity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SvcTableLayout {
	Context context;
	private int textColor = Color.rgb(227, 227, 227);
	private int textSize = 18;
	private int dividerColor = Color.parseColor("#dbdbdb");
	String title ="服务";
	Intent intent ;
	private  ImageLoader imageLoader ;
	private DisplayImageOptions displayOptions;
	
	public SvcTableLayout(Context context){
		this.context = context;
		// Initializes the shared ImageLoader singleton with the default configuration; the
		// displayImage calls below rely on this having run.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		DisplayImageOptions.Builder builder  = new DisplayImageOptions.Builder(); 
		// The same default icon is shown while loading, when the logo URI is empty and when
		// loading fails; images are scaled exactly to the 50dp view and cached both in memory and
		// on disk.
		builder.showImageOnLoading(R.drawable.asp_yp_catalog_default_icon);
		builder.showImageForEmptyUri(R.drawable.asp_yp_catalog_default_icon);
		builder.showImageOnFail(R.drawable.asp_yp_catalog_default_icon);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheInMemory(true).cacheOnDisk(true);
		displayOptions = builder.build();
	}

	private LinearLayout createRow(TableLayout parent){
		LinearLayout row = new LinearLayout(context);
		ViewGroup.LayoutParams lp =
		         new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		parent.addView(row, lp);
		return row;
	}

	private void addCatalogCell(final int rowNumber, final int columnsPerRow,
			LinearLayout parentRow, final ArrayList<CatalogEntity> row,int visibility) {
		final LinearLayout cell = new LinearLayout(context);
		// Equal weights of 100 give each cell an equal share of the row width.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100);

		cell.setOrientation(LinearLayout.HORIZONTAL);
		cell.setGravity(Gravity.CENTER_VERTICAL);
		// Stores the list index as the view id so the click handler can read the entity back.
		cell.setId(rowNumber);
		cell.setBackgroundResource(R.xml.asp_yp_iab_more_click_selector);
		//给每个图文添加点击事件
		cell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation waits until the number store holds at least one record; before that
				// the user only sees a loading message.
				if(NumberDao.getInstance(context).getCount()>0){
					CatalogEntity entity = row.get(cell.getId());
					// The title and intent fields are overwritten on each click, so they always
					// hold the most recently clicked entry.
					title = entity.getName();
					String catalogId = entity.getCatalogId();
					UsageLogger.logEvent("firstpage", "catalog", catalogId);
					// The bundle carries title, lastPage set to "firstpage", and the same
					// catalogId that was just logged.
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("lastPage", "firstpage");
					bundle.putString("catalogId", catalogId);
					intent = new Intent(context, NumSvcPageActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else {
					CenterToast.getInstance(context).showToast("数据加载中...");
				}
			}
		});

		//给每个图文添加图片
		final ImageView bookTitle = new ImageView(context);
		int pixel = ApplicationUtils.dpToPx(context, 50);
		LinearLayout.LayoutParams imageParms =new LinearLayout.LayoutParams(pixel, pixel);
		bookTitle.setLayoutParams(imageParms);
		//补位的空格不加载图片
		if(visibility == View.VISIBLE){
			// Padding cells skip this load and the text below, so their index is never used to
			// read the list while building.
			imageLoader.displayImage(row.get(rowNumber).getLogo(),bookTitle,displayOptions);
		}
		// 10dp on the left and 7dp on the right separate the logo from the cell edge and from the
		// text.
		bookTitle.setPadding( ApplicationUtils.dpToPx(context, 10),
				0, ApplicationUtils.dpToPx(context, 7),0);
		cell.addView(bookTitle);
		
		//给每个图文添加文字
		LinearLayout textWrapper = new LinearLayout(context);
		textWrapper.setOrientation(LinearLayout.VERTICAL);
		//给每个图文添加文字的标题
		final TextView textTitle = new TextView(context);
		// The title gets 13dp above and 3dp below, and the remark mirrors this with 3dp above,
		// 13dp below and 6dp on the right, so the two lines sit together in the middle of the
		// cell.
		int paddingTB = ApplicationUtils.dpToPx(context, 13);
		int bottomPadding = ApplicationUtils.dpToPx(context, 3);
		textTitle.setPadding(0, paddingTB, 0, bottomPadding);
		// These assignments replace whatever setTextColor and setTextSize stored, so the title is
		// drawn in #3c3c3c at size 17 and the remark in #939393 at size 12.
		textColor = Color.parseColor("#3c3c3c");
		textTitle.setTextColor(textColor);
		textSize = 17;
		textTitle.setTextSize(textSize);
		
		//给每个图文添加文字的备注
		final TextView textRemark = new TextView(context);
		textRemark.setPadding(0, bottomPadding, 
				bottomPadding+bottomPadding,paddingTB);
		textColor = Color.parseColor("#939393");
		textRemark.setTextColor(textColor);
		textSize = 12;
		textRemark.setTextSize(textSize);
		if(visibility == View.VISIBLE){
			textTitle.setText(row.get(rowNumber).getName());
			textRemark.setText(row.get(rowNumber).getRemark());
		}
		textWrapper.addView(textTitle);
		textWrapper.addView(textRemark);
		cell.addView(textWrapper);
		
		
		parentRow.addView(cell, parms);
		
		if(rowNumber%columnsPerRow != columnsPerRow-1){
			ImageView imageView = new ImageView(context);
			//这个参数可以设置分割线的宽度和长度
			LinearLayout.LayoutParams linep = 
					new LinearLayout.LayoutParams(ApplicationUtils.dpToPx(context, 0.5f),
							ApplicationUtils.dpToPx(context, 60));
			// Uses dividerColor, which setDividerColor can change before building, drawn at half
			// opacity.
			imageView.setBackgroundColor(dividerColor);
			imageView.setAlpha(0.5f);
			parentRow.addView(imageView, linep);
			imageView.setVisibility(visibility);
		}
        cell.setVisibility(visibility);
	}
	
	
	private void addDivider(LinearLayout row){
    	ImageView imageView = new ImageView(context);
    	//这个参数可以设置分割线的宽度和长度
		ViewGroup.LayoutParams linep = 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ApplicationUtils.dpToPx(context, 0.5f));
		imageView.setBackgroundColor(dividerColor);
		imageView.setAlpha(0.5f);
		row.addView(imageView, linep);
	}
	
	     public TableLayout buildTable(final ArrayList<CatalogEntity> data, int columns) {
		        TableLayout  table = new TableLayout(context);
		        LinearLayout tmp = null ;
		        
		        // Example: 7 entries in 2 columns make rows [0,1], [2,3], [4,5] and [6], with
		        // three lines between them, followed by one padding cell.
		        for (int i = 0; i < data.size(); i++) {
		        		if(i%columns ==0){
		        			if(i!=0){
		        				addDivider(table);
		        			}
		        			tmp = createRow(table);
		        		}
		        		
		        		addCatalogCell(i,columns,tmp,data,View.VISIBLE);
		        }
		        //用不可见的格子补齐最后一行
		        if(data.size()%columns!=0){
		        	for (int i = 0; i < columns-data.size()%columns; i++) {
		        		// Padding indexes start at columns-1, so the first padding cell is treated
		        		// as last in its row and gets no vertical line; with 7 entries in 2
		        		// columns the single pad uses index 1.
		        		addCatalogCell(i+(columns-1),columns,tmp,data,View.INVISIBLE);
					}
		        }
		       
		        return table;
		    }
	     /**
	      * 设置分割线颜色
	      * @param index
	      */
	     public void setDividerColor(int index){
	    	 // Only tables built after this call use the new color.
	    	 dividerColor = index ;
	     }
	     /**
	      * 设置字体颜色 
	      * @param index
	      */
	     public void setTextColor(int index){
	    	 textColor = index;
	    	 
	     }
	     /**
	      * 设置字体大小
	      * @param index
	      */
		public void setTextSize(int index) {
			textSize = index;
			
		}
}
