/*
 * Collects pictures for a post in a grid, lets the user pick who can see it, and on publish zips
 * the picture files and uploads the archive. Pictures arrive from the launching intent, from later
 * intents delivered to the running activity, and from camera or gallery results; each is inserted
 * at the head of `pictureUris`, the list the grid adapter draws from. Two marker entries always
 * sit after the pictures and act as the add and remove cells. The visibility choice is made in a
 * separate activity started with request code 10, and the result comes back through
 * `onActivityResult`.
 */
package com.calnolor.nim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.calnolor.im.comm.CompanyList;
import com.calnolor.nim.activity.adapter.FriendPictureGridAdapter;
import com.calnolor.nim.activity.component.PicSelectDialog;
import com.calnolor.nim.http.upload.UploadListener;
import com.calnolor.nim.http.upload.Uploader;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.utily.StorageUtils;
import com.calnolor.nim.utily.ZipUtils;
import com.calnolor.video.VenusApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendPublishNewsActivity extends BaseActivity {
	FriendPictureGridAdapter pictureAdapter;

	GridView gridView;
	EditText contentEdit;
	
	/**
	 * Picture URI strings first, then the "ADD" and "REMOVE" markers appended in onCreate;
	 * inserting new pictures at index 0 keeps the markers in the last two cells.
	 */
	List<String> pictureUris = new ArrayList<String>();

	PicSelectDialog picSelectDialog;
	
	ViewGroup rangeRow;
	TextView hintText, rangeText;
	/**
	 * Stays null until the range picker returns a list; sent back to the picker on each open so it
	 * can show the current choice.
	 */
	ArrayList<CompanyList> companyList;
	// 0: public, 1: private, otherwise visible to the selected companies
	int showRangeType = 0;

	TextView backText;
	Button publishButton;
	
	/**
	 * Stores both values so the next range pick starts from them. For types other than 0 and 1 the
	 * label joins company names with commas, e.g. companies A and B give "A,B"; a null or empty
	 * list gives an empty label.
	 */
	private void setShowRange(int showRangeType, ArrayList<CompanyList> companyList) {
		this.showRangeType = showRangeType;
		this.companyList = companyList;
		
		if (showRangeType == 0) {
			rangeText.setText("公开");
		} else if (showRangeType == 1) {
			rangeText.setText("私密");
		} else {
			String text = "";
			if (companyList != null) { 
				for (CompanyList company : companyList) {
					if (text.length() > 0) {
						text += ",";
					}
					text += company.name;
				}
			}
			rangeText.setText(text);
		}
	}

	/**
	 * Takes only the intent's data URI; the grid is not refreshed here, because in onCreate the
	 * adapter does not exist yet and onNewIntent refreshes it itself.
	 */
	private void addPictureFromIntent(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			pictureUris.add(0, uri.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			// 0: picture from the camera, 1: picture from the gallery, 10: show range picked
			if (requestCode == 0 || requestCode == 1) {
				picSelectDialog.dismiss();
				Uri imageUri = null;
				if (requestCode == 0) {
					if (intent != null) {
						imageUri = intent.getData();
						// The camera returned no URI but did return a bitmap in the "data" extra,
						// so it is written to the cache folder under a name built from the current
						// time and that file's URI is used.
						if (imageUri == null && intent.getExtras() != null) {
							Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
							FileOutputStream fout = null;
							File imageFile = null;
							try {
								File cacheFolder = StorageUtils.getCacheDirectory(VenusApplication.getInstance());
								imageFile = new File(cacheFolder.getPath(), System.currentTimeMillis() + ".jpg");
								fout = new FileOutputStream(imageFile);
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
								imageUri = Uri.fromFile(imageFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else {
						// With no result intent, the picture is expected at the path the dialog
						// chose before launching the camera, and it is used only if that file
						// exists.
						File imageFile = new File(picSelectDialog.getImagePath());
						if (imageFile.exists()) {
							imageUri = Uri.fromFile(imageFile);
						}
					}
				} else if (requestCode == 1) {
					picSelectDialog.dismiss();
					imageUri = intent.getData();
				}
				// New pictures go to the front, ahead of the two marker cells.
				if (imageUri != null) {
					pictureUris.add(0, imageUri.toString());
					pictureAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 10) {
				setShowRange(intent.getIntExtra("showRangeType", 0), (ArrayList<CompanyList>) intent.getSerializableExtra("companyList"));
			}
			// The superclass sees the result only when it is RESULT_OK.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.av_friend_publish_news);

		// Cleared first so the markers are appended exactly once, after any picture from the
		// launching intent.
		pictureUris.clear();
		addPictureFromIntent(getIntent());

		picSelectDialog = new PicSelectDialog(this);

		gridView = (GridView) this.findViewById(R.id.gridView);
		contentEdit = (EditText) this.findViewById(R.id.contentEdit);

		// the last two grid cells are the add and remove buttons
		pictureUris.add("ADD");
		pictureUris.add("REMOVE");
		pictureAdapter = new FriendPictureGridAdapter(this, pictureUris);
		gridView.setAdapter(pictureAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are counted from the end, so a click on a picture cell does nothing
				// here.
				if (position == pictureAdapter.getCount() - 1) {
					pictureAdapter.toggleEditMode();
				} else if (position == pictureAdapter.getCount() - 2) {
					picSelectDialog.show();
				}
			}
		});
		
		rangeRow = (ViewGroup) findViewById(R.id.rangeRow);
		hintText = (TextView) findViewById(R.id.hintText);
		rangeText = (TextView) findViewById(R.id.rangeText);

		backText = (TextView) this.findViewById(R.id.backText);
		publishButton = (Button) this.findViewById(R.id.publishButton);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<File> fileList = new ArrayList<File>();
				// Scanning stops at the first marker; because markers are always last, every
				// picture before them is collected.
				for (String uri : pictureUris) {
					if ("ADD".equalsIgnoreCase(uri) || "REMOVE".equalsIgnoreCase(uri)) {
						break;
					}
					// Content URIs are resolved to a file path through the image cache manager;
					// any other string is read as a file URI or plain path.
					if (Scheme.ofUri(uri) == Scheme.CONTENT) {
						String imagePath = ImgCacheManager.getImagePath(FriendPublishNewsActivity.this, new Intent("", Uri.parse(uri)));
						fileList.add(new File(imagePath));
					} else {
						fileList.add(new File(Uri.parse(uri).getPath()));
					}
				}
				File cacheFolder = StorageUtils.getCacheDirectory(VenusApplication.getInstance());
				// The archive name is the current time in milliseconds, inside the app cache
				// folder.
				File zipFile = new File(cacheFolder.getPath(), System.currentTimeMillis() + ".zip");
				try {
					// If zipping fails, the error is printed and nothing is uploaded.
					ZipUtils.zipFiles(fileList, zipFile, "用户发表的图片压塑文件，详询examplesoft");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Uploader uploader = new Uploader(FriendPublishNewsActivity.this, new UploadListener() {
					@Override
					public void onUploaded() {
					}
				});
				// Sends an empty parameter map and the single archive, using its file name as the
				// name paired with it.
				uploader.upload(new HashMap<String, Object>(), new File[] { zipFile }, new String[] { zipFile.getName() });
			}

		});
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		rangeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendPublishNewsActivity.this, FriendPickShowRangeActivity.class);
				intent.putExtra("showRangeType", showRangeType);
				intent.putExtra("companyList", companyList);
				// Request code 10 routes the picker's result to the range branch of
				// onActivityResult.
				startActivityForResult(intent, 10);
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			addPictureFromIntent(intent);
			// A picture delivered to the running activity is added at the front and the grid
			// redrawn.
			pictureAdapter.notifyDataSetChanged();
		}
	}

}
