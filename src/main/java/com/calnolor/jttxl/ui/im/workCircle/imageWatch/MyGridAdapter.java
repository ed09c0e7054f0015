/*
 * Grid adapter over a list of image URLs. Each cell inflates workcircle_photo_item once and is
 * reused through a view holder stored in the view's tag. Each getView resolves the URL through
 * URLConnect and has Glide load it into the cell's image.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.List;

public class MyGridAdapter extends BaseAdapter
{

	private List<String> urls = null;
	private LayoutInflater inflater = null;
	private Context context;
	private DisplayImageOptions displayOptions;

	@Override
	public Object getItem(int i)
	{
		// Returns the URL string itself, so click handlers can read the address directly.
		return getUrl(i);
	}

	public MyGridAdapter(Context context, ArrayList<String> urls)
	{
		this.urls = urls;
		this.context = context;
		inflater = LayoutInflater.from(context);
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount()
	{
		return urls == null ? 0 : urls.size();
	}

	public String getUrl(int i)
	{
		return urls.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The id is just the position, so it only identifies an item while the list stays
		// unchanged.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup)
	{
		MyGridViewHolder holder;
		if (view == null)
		{
			holder = new MyGridViewHolder();
			view = inflater.inflate(R.layout.workcircle_photo_item, viewgroup, false);
			holder.imageView = (ImageView) view.findViewById(R.id.circlePhoto_ImageView);
			view.setTag(holder);
		}
		else
		{
			holder = (MyGridViewHolder) view.getTag();
		}

		String url = getUrl(position);
		// Glide is bound to the application context, so the request is not cancelled with the
		// hosting activity's lifecycle; loading into the recycled holder view lets Glide cancel
		// the earlier load on that cell.
		Glide.with(VWeChatApplication.getInstance().getApplicationContext())
				.load(URLConnect.resolveUrl(url)).into(holder.imageView);
		notifyDataSetChanged();
		return view;

	}

	private final class MyGridViewHolder
	{
		ImageView imageView;
	}
}
