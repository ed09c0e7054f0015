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

/**
 * Shows a full-size image, first a small preview, then the large file once the download finishes.
 */
public class ShowLargeImageActivity extends BaseActivity
{
  protected static final String TAG = ShowLargeImageActivity.class.getSimpleName();
  private TextView backButton = null;
  private RelativeLayout container = null;
  /**
   * Message 21 means the download is complete, 22 that it failed, and 23 carries the percent in
   * obj.
   */
  private Handler downloadHandler = new Handler()
  {
    @Override
    public void handleMessage(Message paramMessage)
    {
      super.handleMessage(paramMessage);
      switch (paramMessage.what)
      {
      default:
        return;
      case 22:
        Toast.makeText(ShowLargeImageActivity.this, "对不起，图片下载失败!", 0).show();
        return;
      case 21:
        ShowLargeImageActivity.this.percentText.setText("100%");
        ShowLargeImageActivity.this.percentText.setVisibility(8);
        try
        {
          File localFile1 = new File(ShowLargeImageActivity.this.imagePath);
          if (localFile1.exists())
          {
            ShowLargeImageActivity.this.largeBitmap = null;
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            FileInputStream localFileInputStream = new FileInputStream(localFile1);
            ShowLargeImageActivity.this.largeBitmap = BitmapFactory.decodeStream(localFileInputStream, null, localOptions);
            localFileInputStream.close();
            ShowLargeImageActivity.this.imageView.setImageBitmap(ShowLargeImageActivity.this.largeBitmap);
            // The preview bitmap is recycled only after the large one is set, so the view never
            // holds a recycled bitmap.
            if (ShowLargeImageActivity.this.smallBitmap != null)
            {
              ShowLargeImageActivity.this.smallBitmap.recycle();
              ShowLargeImageActivity.this.smallBitmap = null;
            }
          }
          ShowLargeImageActivity.this.progressBar.setVisibility(8);
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          return;
        }
      // Case 23 falls out of the switch to the percent update below.
      case 23:
      }
      int i = ((Integer)paramMessage.obj).intValue();
      TextView localTextView = ShowLargeImageActivity.this.percentText;
      StringBuilder localStringBuilder = new StringBuilder(String.valueOf(i));
      localTextView.setText(localStringBuilder + "%");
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
  private boolean checkDownloadComplete(String paramString)
  {
    boolean bool = true;
    ConcurrentHashMap localConcurrentHashMap = new ConcurrentHashMap();
    Map localMap = this.systemManager.dbFactory.fileDownloadDAO.loadProgress(paramString);
    if (localMap.size() > 0)
    {
      Iterator localIterator = localMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        localConcurrentHashMap.put(localEntry.getKey(), localEntry.getValue());
      }
    }
    int i = 0;
    // Parts are looked up by keys 1..n, so a missing key number makes the lookup null and throws.
    if (localConcurrentHashMap.size() != 0)
      for (int j = 0; j < localConcurrentHashMap.size(); j++)
        i += ((Integer)localConcurrentHashMap.get(j + 1)).intValue();
    int k = this.systemManager.dbFactory.fileDownloadDAO.getFileSize(paramString);
    // With no stored parts and a size of 0, the sum 0 reaches the size and the image counts as
    // complete.
    if (i >= k)
    {
      this.percent = 0;
      return bool;
    }
    this.percent = ((int)((float)i / k * 100.0F));
    return false;
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(2130903121);
    ImgCacheManager localImgCacheManager = SystemManager.getInstance().imgCacheManager;
    this.imageLoader = ImgCacheManager.getImageLoader();
    this.container = ((RelativeLayout)findViewById(2131165238));
    int j = ResolutionUtily.scaleSize(this, getResources().getDimensionPixelSize(2131296256));
    this.container.getLayoutParams().height = j;
    this.systemManager = SystemManager.getInstance();
    this.backButton = ((TextView)findViewById(2131165239));
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        ShowLargeImageActivity.this.finish();
      }
    });
    this.imageView = ((ImageView)findViewById(2131165564));
    this.progressBar = ((ProgressBar)findViewById(2131165565));
    this.percentText = ((TextView)findViewById(2131165566));
    this.imagePath = getIntent().getExtras().getString("image_path");
    this.imageUri = getIntent().getExtras().getString("image_uri");
    this.fileName = getIntent().getExtras().getString("image_strFileName");
    File localFile1 = new File(this.imagePath);
    // Both conditions must hold; a file that exists but is only partly downloaded still goes to
    // the download path.
    boolean bool = checkDownloadComplete(this.imageUri);
    if ((localFile1.exists()) && (bool))
    {
      this.percentText.setVisibility(8);
      try
      {
        File localFile3 = new File(this.imagePath);
        this.largeBitmap = null;
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        FileInputStream localFileInputStream = new FileInputStream(localFile3);
        this.largeBitmap = BitmapFactory.decodeStream(localFileInputStream, null, localOptions);
        localFileInputStream.close();
        this.imageView.setImageBitmap(this.largeBitmap);
        this.progressBar.setVisibility(8);
      }
      catch (Exception localException4)
      {
        localException4.printStackTrace();
      }
    }
    else
    {
      TextView localTextView = this.percentText;
      StringBuilder localStringBuilder = new StringBuilder(String.valueOf(this.percent));
      localTextView.setText(localStringBuilder + "%");
      try
      {
        // Without a file name the local "_SMALL" file is used as the preview; otherwise the
        // "a_"-prefixed remote name is loaded.
        if (TextUtils.isEmpty(this.fileName))
        {
          String str = this.imagePath.replace("_LARGE", "_SMALL");
          File localFile2 = new File(str);
          if (localFile2.exists())
          {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            FileInputStream localFileInputStream = new FileInputStream(localFile2);
            this.smallBitmap = BitmapFactory.decodeStream(localFileInputStream, null, localOptions);
            localFileInputStream.close();
            this.imageView.setImageBitmap(this.smallBitmap);
          }
        }
        else
        {
          // replaceAll treats fileName as a regular expression, so characters such as "." match
          // any character.
          String str1 = this.imageUri.replaceAll(this.fileName, "a_" + this.fileName);
          this.imageLoader.displayImage(str1, this.imageView, ImgCacheManager.getDisplayOptions(), new SimpleImageLoadingListener()
          {
            @Override
            public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
            {
              super.onLoadingComplete(paramString, paramView, paramBitmap);
              ((ImageView)paramView).setImageBitmap(paramBitmap);
            }
          });
        }
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
      if ((this.imageUri != null) && (!this.imageUri.equals("")))
      {
        ImageFileManager localImageFileManager = ImageFileManager.getInstance();
        String str2 = this.imagePath;
        String str3 = ImageFileManager.getImageName(str2);
        // imagePath is redirected to the large-file path before the download starts, because the
        // completion case decodes from it.
        this.imagePath = ImageFileManager.getInstance().getLargePath(str3);
        ImageFileManager.getInstance().downloadImage(this, this.imageUri, str3, this.downloadHandler);
      }
      else
      {
        Toast.makeText(this, "对不起，下载失败!", 0).show();
      }
    }
  }

  @Override
  public void onDestroy()
  {
    // Both bitmaps are recycled only when not already recycled, and any running download is
    // cancelled.
    super.onDestroy();
    if ((this.largeBitmap != null) && (!this.largeBitmap.isRecycled()))
      this.largeBitmap.recycle();
    if ((this.smallBitmap != null) && (!this.smallBitmap.isRecycled()))
      this.smallBitmap.recycle();
    DownloadThread.cancel();
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is Back; returning true consumes every key, so other keys are ignored.
    if (paramInt == 4)
      finish();
    return true;
  }

  @Override
  public void onPostExecute(int paramInt, Map<String, Object> paramMap)
  {
  }
}
