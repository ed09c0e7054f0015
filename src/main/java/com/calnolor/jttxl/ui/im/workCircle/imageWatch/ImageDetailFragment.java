/*
 * Full-screen page for one image URL, created through newInstance and shown by a pager. The URL
 * travels in the fragment arguments. onCreateView wires a PhotoViewAttacher onto the image view.
 * onActivityCreated starts Universal Image Loader, whose listener toggles the progress bar, shows
 * a toast for each failure type and refreshes the attacher once the bitmap is in place. Tapping
 * the photo finishes the hosting activity.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.newview.GestureImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment
{
	private ProgressBar progressBar;
	private GestureImageView imageView;
	private PhotoViewAttacher attacher;
	DisplayImageOptions displayOptions;
	private String imageUrl;

	/**
	 * The framework keeps and restores fragment arguments when the fragment is recreated, which
	 * constructor parameters would not survive.
	 */
	public static ImageDetailFragment newInstance(String url)
	{
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		// Without arguments, imageUrl is null, and the options show the empty_photo placeholder
		// for it.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
		// RGB_565 decodes with 2 bytes per pixel instead of the 4 that ARGB_8888 uses, which
		// halves bitmap memory.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (GestureImageView) v.findViewById(R.id.image);
		attacher = new PhotoViewAttacher(imageView);

		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
		{

			@Override
			public void onPhotoTap(View view, float x, float y)
			{
				getActivity().finish();
			}


			public void onOutsidePhotoTap() {
			}
		});

		progressBar = (ProgressBar) v.findViewById(R.id.loading);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so imageView, attacher and progressBar are already set when the
		// callbacks arrive.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "下载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "未知的错误";
						break;
				}
				// getActivity() returns null once the fragment is detached; the catch keeps a late
				// failure callback from crashing.
				try {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// update() makes the attacher recompute its scaling for the newly set bitmap.
				attacher.update();
			}
		});
	}
}
