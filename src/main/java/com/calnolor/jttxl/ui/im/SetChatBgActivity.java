/*
 * Lets the user pick a chat background for one conversation, identified by the taskId extra, from
 * a preset picker, the gallery or the camera. A preset choice is relayed unchanged to the caller.
 * A gallery or camera choice is first decoded to a bitmap as a readability check. Its path is then
 * stored in the "chatBackground" preferences and returned to the caller with type 2. The imagePath
 * field links the steps: the camera click fills it before launching, and onActivityResult reads or
 * replaces it.
 */
package com.calnolor.jttxl.ui.im;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.util.MediaUtils;
import com.calnolor.jttxl.util.MethodsCompat;
import com.calnolor.jttxl.util.UIHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置聊天背景
 */
public class SetChatBgActivity extends BaseActivity {
	/**
	 * Request code for the preset picker; gallery and camera use the literal codes 0 and 1, and
	 * onActivityResult dispatches on all three.
	 */
	private final int chooseBgRequestCode = 100;
	
	/** 存储数据 */
	private ACache cache;
	
	/**
	 * The camera click sets this before launch so the result handler can find the photo; a gallery
	 * result overwrites it with the picked file's path.
	 */
	private String imagePath = "";
	/**
	 * Forwarded to the preset picker and appended to the preference keys, so each conversation
	 * keeps its own background.
	 */
	private String taskId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_chat_bg);

		cache = ACache.get(this);
		
		taskId = getIntent().getStringExtra("taskId");
		
		setupListeners();
	}
	
	private void setupListeners() {
		RelativeLayout selectChatBackgroundRlt = (RelativeLayout)findViewById(R.id.selectChatBackground);
		selectChatBackgroundRlt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker returns under chooseBgRequestCode, and its result intent is passed on
				// as-is.
				Intent intent = new Intent(SetChatBgActivity.this, SelectChatBackground.class);
				intent.putExtra("taskId", taskId);
				startActivityForResult(intent, chooseBgRequestCode);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}});
		
		RelativeLayout selectFromGallery = (RelativeLayout)findViewById(R.id.selectFromGallery);
		selectFromGallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result arrives under request code 0 with the picked image URI in the returned
				// intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
			}
		});
		
		RelativeLayout selectFromCamera = (RelativeLayout)findViewById(R.id.selectFromPhoto);
		selectFromCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// storageRoot stays empty when external storage is not mounted, and the emptiness
				// check below turns that into a toast instead of a camera launch.
				String storageRoot = "";
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					storageRoot = Constant.getUserRootPath() + ".Camera/ORIG/";
					File root = new File(storageRoot);
					if(!root.exists()){
						root.mkdirs();
					}
				}
				if(StringUtils.isEmpty(storageRoot)){
					UIHelper.showToast(SetChatBgActivity.this, "无法保存照片，请检查SD卡是否挂载");
				}else {
					// Names have one-second resolution, e.g. wwc_ plus 14 digits plus .jpg, so two
					// shots in the same second get the same name.
					SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
					String fileName = "wwc_" + sf.format(new Date())+".jpg";
					Uri uri = Uri.fromFile(new File(storageRoot,fileName));
					
					// The result handler decodes the photo from this path rather than from the
					// returned intent.
					imagePath = storageRoot+fileName;
					
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
					startActivityForResult(getImageByCamera, 1);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// On RESULT_OK the picker's intent goes straight back to the caller; on cancel this screen
		// stays open.
		if(requestCode == chooseBgRequestCode) { // 选择默认背景
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		} else {
			Bitmap bitmap = null;
			if(requestCode == 0) { // 从photo相册中选择的图片
				// A null intent here means the pick returned nothing, so nothing is saved.
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				// A direct mapping of file: URIs is tried first; for content: URIs it yields null,
				// so the media store is queried for the DATA column.
				String filePath = UriUtils.getFilePathFromUri(uri);;
				if(StringUtils.isEmpty(filePath)){
					filePath  = UriUtils.getPathFromContentUri(this, uri);
				}
				imagePath = filePath;
				
				String type = MediaUtils.getMediaType(FileUtils.getFileFormat(imagePath));
				// The type comes from the file extension; non-photos get a toast and the screen
				// stays open.
				if(!"photo".equals(type)){
					Toast.makeText(this, getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The media store micro thumbnail, matched by file name, is tried first; a full
				// decode bounded to 480x800 follows if that fails. The bitmap only proves the
				// image is readable: the path is stored, not the pixels.
				if(VWeChatApplication.isSdkAtLeast(7)){
					bitmap = loadGalleryBitmap(MediaUtils.getFileName(imagePath), MediaStore.Images.Thumbnails.MICRO_KIND);
				}
				if(bitmap == null && !StringUtils.isEmpty(imagePath)) {
					bitmap = (ImageUtils.getBitmap(new File(imagePath), 480,800));
				}
			} else if (requestCode == 1) {//照相机方式
				// Decodes the file written to the path chosen at click time, bounded to 480x800.
				if(bitmap == null && !StringUtils.isEmpty(imagePath)){
					bitmap = ImageUtils.getBitmap(imagePath,480,800);
				}
			}
			
			// A null bitmap leaves the activity open without saving, e.g. when the camera file was
			// never written.
			if(bitmap != null) {
				//聊天背景存放在用户根目录的.ChatBg目录下
				String storageRoot = Constant.getUserRootPath() + ".ChatBg/";
				File root = new File(storageRoot);
				if(!root.exists()){
					root.mkdirs();
				}
				String fileName = MediaUtils.getFileName(imagePath);
				String newImagPath = storageRoot+fileName;
				// If a file with this thumb_ name already exists under .ChatBg, the stored path
				// points at that copy instead of the picked file.
				if(fileName.startsWith("thumb_")) {
					File newImageFile = new File(newImagPath);
					if(newImageFile.exists()) {
						imagePath = newImagPath;
					}
				}
				
				SharedPreferences pref = getSharedPreferences("chatBackground", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Two keys per conversation: member id plus taskId maps to the path, and
				// "chatBackgroundType" plus taskId maps to 2. For member m1 and task t9 these are
				// "m1t9" and "chatBackgroundTypet9".
				editor.putString(LoginUtil.getMemberId(this) + taskId, imagePath);
				editor.putInt("chatBackgroundType" + taskId, 2);
				// commit writes synchronously, so the values are stored before the result reaches
				// the caller.
				editor.commit();
				Intent intentImage = new Intent();
				intentImage.putExtra("background", imagePath);
				intentImage.putExtra("type", 2);
				setResult(RESULT_OK, intentImage) ;
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, with an empty cancel result. Repeats and other
		// keys return false as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED,new Intent());
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}
	
	private Bitmap loadGalleryBitmap(String name, int kind) {
		Bitmap bitmap = null;
		String[] proj={MediaStore.Images.Media._ID,MediaStore.Images.Media.DISPLAY_NAME};  
		// Display names are not unique; when several images share the name, the first row returned
		// supplies the _ID.
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_display_name=?",new String[]{String.valueOf(name)},null);
		if(cursor != null && cursor.getCount() > 0) {
			if(cursor.moveToFirst()){
				ContentResolver crThumb = VWeChatApplication.getAppContext().getContentResolver();  
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 asks for no extra down-sampling of the thumbnail.
				options.inSampleSize = 1;
				bitmap = MethodsCompat.getImageThumbnail(crThumb, cursor.getInt(0), kind, options);
			}
		}
		
		return bitmap;
	}
}
