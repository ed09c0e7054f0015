/*
 * Shows a full-size image, using a local copy when its recorded download is complete and otherwise
 * showing a preview while the download runs. onCreate reads the path, URI and file name from the
 * intent extras and asks checkDownloadComplete for the saved part sizes. It then either decodes
 * the file at once or starts ImageFileManager.downloadImage with downloadHandler. The handler
 * receives progress, completion and failure messages; on completion it decodes the file at
 * imagePath, which onCreate has just pointed at the large-image path, and recycles the preview.
 * onDestroy recycles both bitmaps and calls DownloadThread.cancel.
 */
package com.calnolor.im.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnolor.im.download.DownloadThread;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.utily.ResolutionUtily;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShowLargeImageActivity extends BaseActivity
{
  protected static final String TAG = ShowLargeImageActivity.class.getSimpleName();
  private TextView backButton = null;
  private RelativeLayout container = null;
  /**
   * Created without a Looper, so messages run on the thread that builds the activity, where
   * touching views is allowed.
   */
  private Handler downloadHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      default:
        return;
      case 22:
        Toast.makeText(ShowLargeImageActivity.this, "对不起，图片下载失败!", Toast.LENGTH_SHORT).show();
        return;
      // On completion the percent text is set to 100% and hidden, then the file at imagePath is
      // decoded; the progress bar is hidden even when the file is missing, while an exception
      // leaves it visible.
      case 21:
        ShowLargeImageActivity.this.percentText.setText("100%");
        ShowLargeImageActivity.this.percentText.setVisibility(View.GONE);
        try
        {
          File imageFile = new File(ShowLargeImageActivity.this.imagePath);
          if (imageFile.exists())
          {
            ShowLargeImageActivity.this.largeBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileInputStream inputStream = new FileInputStream(imageFile);
            ShowLargeImageActivity.this.largeBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            ShowLargeImageActivity.this.imageView.setImageBitmap(ShowLargeImageActivity.this.largeBitmap);
            // Once the large image is shown, the preview bitmap is recycled and cleared, so
            // onDestroy does not recycle it again.
            if (ShowLargeImageActivity.this.smallBitmap != null)
            {
              ShowLargeImageActivity.this.smallBitmap.recycle();
              ShowLargeImageActivity.this.smallBitmap = null;
            }
          }
          ShowLargeImageActivity.this.progressBar.setVisibility(View.GONE);
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return;
        }
      // This case leaves the switch and reaches the progress update below, whose msg.obj must be
      // an Integer percentage.
      case 23:
      }
      int progress = ((Integer)msg.obj).intValue();
      StringBuilder percentBuilder = new StringBuilder(String.valueOf(progress));
      ShowLargeImageActivity.this.percentText.setText(percentBuilder + "%");
    }
  };
  private String fileName = null;
  ImageView imageView = null;
  String imagePath = null;
  private ImageLoader imageLoader;
  private String imageUri = null;
  Bitmap largeBitmap = null;
  ProgressBar progressBar = null;
  private int percent = 0;
  TextView percentText = null;
  Bitmap smallBitmap = null;
  private SystemManager systemManager;

  // Adds up the downloaded parts; when they do not reach the total size, the progress is stored in percent.
  private boolean checkDownloadComplete(String url)
  {
    // Copies the saved entries, then sums the values under keys 1 to n, where n is the number of
    // entries; the keys must be exactly the Integers 1 to n, or a lookup returns null and the
    // unboxing throws.
    ConcurrentHashMap parts = new ConcurrentHashMap();
    Map savedProgress = this.systemManager.dbFactory.fileDownloadDAO.loadProgress(url);
    if (savedProgress.size() > 0)
    {
      Iterator iterator = savedProgress.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        parts.put(entry.getKey(), entry.getValue());
      }
    }
    int downloadedSize = 0;
    if (parts.size() != 0)
      for (int j = 0; j < parts.size(); j++)
        downloadedSize += ((Integer)parts.get(j + 1)).intValue();
    int fileSize = this.systemManager.dbFactory.fileDownloadDAO.getFileSize(url);
    // Example: parts {1: 300, 2: 200} and a recorded size of 1000 give 500, so this returns false
    // with percent 50; with no saved parts and a size of 0 it returns true.
    if (downloadedSize >= fileSize)
    {
      this.percent = 0;
      return true;
    }
    // The float division keeps the fraction before scaling; integer division would give 0 for any
    // unfinished download.
    this.percent = ((int)((float)downloadedSize / fileSize * 100.0F));
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2130903121);
    ImgCacheManager imgCacheManager = SystemManager.getInstance().imgCacheManager;
    this.imageLoader = ImgCacheManager.getImageLoader();
    this.container = ((RelativeLayout)findViewById(2131165238));
    int containerHeight = ResolutionUtily.scaleSize(this, getResources().getDimensionPixelSize(2131296256));
    this.container.getLayoutParams().height = containerHeight;
    this.systemManager = SystemManager.getInstance();
    this.backButton = ((TextView)findViewById(2131165239));
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ShowLargeImageActivity.this.finish();
      }
    });
    this.imageView = ((ImageView)findViewById(2131165564));
    this.progressBar = ((ProgressBar)findViewById(2131165565));
    this.percentText = ((TextView)findViewById(2131165566));
    // The extras must be present and image_path non-null, since new File(null) throws
    // NullPointerException.
    this.imagePath = getIntent().getExtras().getString("image_path");
    this.imageUri = getIntent().getExtras().getString("image_uri");
    this.fileName = getIntent().getExtras().getString("image_strFileName");
    File imageFile = new File(this.imagePath);
    boolean downloadComplete = checkDownloadComplete(this.imageUri);
    // An existing file alone is not enough: an incomplete recorded download sends the activity
    // down the download path.
    if ((imageFile.exists()) && (downloadComplete))
    {
      this.percentText.setVisibility(View.GONE);
      try
      {
        File largeFile = new File(this.imagePath);
        this.largeBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream inputStream = new FileInputStream(largeFile);
        this.largeBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        this.imageView.setImageBitmap(this.largeBitmap);
        this.progressBar.setVisibility(View.GONE);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // The percent text starts at the share already recorded by checkDownloadComplete.
      StringBuilder percentBuilder = new StringBuilder(String.valueOf(this.percent));
      this.percentText.setText(percentBuilder + "%");
      try
      {
        if (TextUtils.isEmpty(this.fileName))
        {
          // With no file name, the preview is a local file whose path swaps "_LARGE" for "_SMALL",
          // e.g. "p_LARGE.jpg" becomes "p_SMALL.jpg"; if that file is absent, nothing is shown
          // until the download finishes.
          String smallPath = this.imagePath.replace("_LARGE", "_SMALL");
          File smallFile = new File(smallPath);
          if (smallFile.exists())
          {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileInputStream inputStream = new FileInputStream(smallFile);
            this.smallBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            this.imageView.setImageBitmap(this.smallBitmap);
          }
        }
        else
        {
          // replaceAll treats fileName as a regular expression and prefixes every match with "a_",
          // so ".../p.jpg" with file name "p.jpg" becomes ".../a_p.jpg".
          String previewUri = this.imageUri.replaceAll(this.fileName, "a_" + this.fileName);
          this.imageLoader.displayImage(previewUri, this.imageView, ImgCacheManager.getDisplayOptions(), new SimpleImageLoadingListener()
          {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage)
            {
              super.onLoadingComplete(uri, view, loadedImage);
              ((ImageView)view).setImageBitmap(loadedImage);
            }
          });
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // imagePath is repointed at the large path before the download starts, because completion
      // handling decodes whatever imagePath names.
      if ((this.imageUri != null) && (!this.imageUri.equals("")))
      {
        String imageName = ImageFileManager.getImageName(this.imagePath);
        this.imagePath = ImageFileManager.getInstance().getLargePath(imageName);
        ImageFileManager.getInstance().downloadImage(this, this.imageUri, imageName, this.downloadHandler);
      }
      else
      {
        Toast.makeText(this, "对不起，下载失败!", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The isRecycled checks keep a bitmap from being recycled twice.
    if ((this.largeBitmap != null) && (!this.largeBitmap.isRecycled()))
      this.largeBitmap.recycle();
    if ((this.smallBitmap != null) && (!this.smallBitmap.isRecycled()))
      this.smallBitmap.recycle();
    DownloadThread.cancel();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Every key event is consumed because this always returns true; only Back acts, by finishing.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      finish();
    return true;
  }

  @Override
  public void onPostExecute(int result, Map<String, Object> data)
  {
  }
}
