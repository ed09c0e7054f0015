/*
 * Shows the signed-in member's profile page: three detail tabs in a pager, a header with avatar,
 * name and signature, and a menu for changing the avatar. Start-up runs in order: onCreate loads
 * the member record and starts a background query for the manager account and phone. When that
 * query finishes, the handler builds the tabs, wires the header and prepares the avatar file path.
 * Changing the avatar chains activity results: a camera shot or album pick leads to a crop, and
 * the crop result is saved to the shared photoPath file and uploaded by SavePersonPhotoTask. A
 * successful upload updates the header, copies the file into a local cache and broadcasts the
 * change.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.fragment.PersonalDetailFragment;
import com.calnolor.jttxl.ui.im.UriUtils;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.view.UserHeadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends FragmentActivity implements View.OnClickListener {

    // 主页面元素
    private LinearLayout cancelLayout;
    /**
     * One fragment per entry of layoutIds, filled in initViews; PersonalMes serves pages from this
     * list by index.
     */
    private ArrayList<Fragment> fragments;
    private PersonalMes personalAdapter;
    private ViewPager viewPager;
    /**
     * Its length sets the pager's page count, so it must be assigned before the pager adapter is
     * attached.
     */
    private int[] layoutIds;
    private WeixinInfo userInfo;
    private ImageView headImage;
    private TextView nameText;
    private TextView signText;
    private Broad broadcastReceiver;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private ACache cache;
    private WeixinService weixinService = new WeixinService(this);
    // 更换头像
    private PopupWindow photoPopup;
    private Bitmap photo;
    private RelativeLayout headLayout;
    /**
     * Set by prepareImageFile to the avatar directory plus the user id with a .jpg suffix. The
     * camera writes here, the crop result overwrites it, and the upload reads it.
     */
    private String photoPath; // 图片名存放路径
    String accountUsername = null; // 帐号
    String telNum = null; // 手机号码
    private File dir;
    private LoadingDialog loadingDialog;

    // 帐号信息加载完成后初始化界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent once the account query ends, whether or not it succeeded.
            // initViews must run before initProfileViews because it creates personalAdapter, which
            // initProfileViews attaches to the pager.
            switch (msg.what) {
                case 1:
                    initViews();
                    initProfileViews();
                    prepareImageFile();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.activity_mycenter);
        fragments = new ArrayList<Fragment>();
        // Values saved here under accountusername and telnum are written by the account query
        // callback.
        preferences = getSharedPreferences("MyManager", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // 注册广播信息
        broadcastReceiver = new Broad();
        // Registered for the whole life of the activity and unregistered in onDestroy; Broad
        // refreshes the header when an update_view broadcast arrives.
        registerReceiver(broadcastReceiver, new IntentFilter("update_view"));

        //获取用户信息
        userInfo = weixinService.getMemberDetailWithPart(LoginUtil.getCurrentMemberId(), this);
        // The views are not built yet at this point; they are built only after this query posts
        // message 1 to the handler.
        loadAccountInfo();
    }

    /**
     * Registers the three tab titles and their underline views in matching order, so index i in
     * tabTitles, tabLines and the pager all refer to the same tab.
     */
    private void initViews() {
        cache = ACache.get(this);
        TextView centerMsg = (TextView) findViewById(R.id.contact_msg);
        centerMsg.setOnClickListener(this);
        TextView deptMsg = (TextView) findViewById(R.id.dept_msg);
        deptMsg.setOnClickListener(this);
        TextView otherMsg = (TextView) findViewById(R.id.other_msg);
        otherMsg.setOnClickListener(this);
        TextView contactLine = (TextView) findViewById(R.id.contact_line);
        TextView deptLine = (TextView) findViewById(R.id.dept_line);
        TextView otherLine = (TextView) findViewById(R.id.other_line);
        tabTitles.add(centerMsg);
        tabTitles.add(deptMsg);
        tabTitles.add(otherMsg);
        tabLines.add(contactLine);
        tabLines.add(deptLine);
        tabLines.add(otherLine);
        layoutIds = new int[]{R.layout.personal_detail1, R.layout.personal_detail2, R.layout.personal_detail3};
        for (int i = 0; i < layoutIds.length; i++) {
            // Each fragment gets its own layout, the same userInfo and an empty string; with three
            // layouts the pager has pages 0, 1 and 2.
            fragments.add(new PersonalDetailFragment().newInstance(layoutIds[i], userInfo, ""));
        }
        personalAdapter = new PersonalMes(getSupportFragmentManager());
    }

    /**
     * 查询管理员帐号和电话
     */
    private void loadAccountInfo() {
        // The dialog stays up until applyAccountInfo dismisses it on either the success path or
        // the JSON error path.
        loadingDialog = new LoadingDialog(MyCenterActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return requestAccountInfo((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object object) {
                applyAccountInfo((String) object);
            }

            // The deptId parameter is sent only when the member has a non-empty org number;
            // otherwise request 5009 goes out with an empty map.
            protected String requestAccountInfo(Void... arg0) {
                // 查询企业管理电话
                HashMap param = new HashMap<String, String>();
                if (null != userInfo && !userInfo.getOrgNum().isEmpty()) {
                    param.put("deptId", userInfo.getOrgNum());
                }
                String res = HttpUtil.getInstance().requestPlain(param, "5009");
                return res;
            }

            // Runs on the UI thread. It expects a JSON object whose response_body field is itself
            // a JSON string holding accountusername and telnum.
            protected void applyAccountInfo(String res) {
                super.onPostExecute(res);
                try {
                    JSONObject jObject = new JSONObject(res);
                    final JSONObject body = new JSONObject(jObject.getString("response_body"));
                    accountUsername = body.getString("accountusername");
                    telNum = body.getString("telnum");
                    preferencesEditor.putString("accountusername", accountUsername);
                    preferencesEditor.putString("telnum", telNum);
                    // The message is posted before the preference commit; the handler runs on a
                    // later loop turn, so the commit still finishes first in this callback.
                    handler.sendEmptyMessage(1);
                    preferencesEditor.commit();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Even when parsing fails, the page is still built; accountUsername and telNum
                    // simply stay null.
                    handler.sendEmptyMessage(1);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }.execute(new Void[0]);
    }


    /**
     * Parallel lists filled by initViews and walked by selectTab; they must stay the same length.
     */
    private List<TextView> tabTitles = new ArrayList<TextView>();
    private List<TextView> tabLines = new ArrayList<TextView>();

    private void initProfileViews() {
        // The photo popup is built here, so showPhotoPopup works only after message 1 has been
        // handled.
        initPhotoPopup();
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.personal_msg_vp);
        viewPager.setAdapter(personalAdapter);
        // Keeps the tab highlight in step when the user swipes instead of tapping a tab title.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        headImage = (ImageView) findViewById(R.id.headImage);
        UserHeadUtil.loadHead(headImage);
        nameText = (TextView) findViewById(R.id.name_txt);
        signText = (TextView) findViewById(R.id.sign_txt);
        // The header shows the member name and, as its signature line, the value of
        // getReserveField10.
        signText.setText(userInfo.getReserveField10());
        nameText.setText(userInfo.getMemberName());
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        headLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves the page controls and the popup rows. Each popup action closes the
        // popup right after starting its intent.
        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.head_layout:
                showPhotoPopup();
                break;
            case R.id.name_layout:
                // 姓名设置
                editPersonalDetail("姓名", userInfo.getMemberName());
                break;
            case R.id.sign_layout:
                // 个性签名设置
                editPersonalDetail("个性签名", userInfo.getReserveField10());
                break;
            case R.id.contact_msg:
                selectTab(0);
                break;
            case R.id.dept_msg:
                selectTab(1);
                break;
            case R.id.other_msg:
                selectTab(2);
                break;
            case R.id.take_photo_ll:
                takePhoto();
                photoPopup.dismiss();
                break;
            case R.id.photo_album_ll:
                pickFromAlbum();
                photoPopup.dismiss();
                break;
            case R.id.cancle_ll:
                photoPopup.dismiss();
                break;
        }
    }

    /**
     * On the first Back press (repeat count 0) the activity finishes; the method returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在Activity中重写监听类的方法
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Colors the chosen tab with title_btn and shows its underline, and resets the others to black
     * with hidden underlines. For example, i = 1 highlights dept_msg and dept_line.
     */
    private void selectTab(int i) {
        for (int j = 0; j < tabTitles.size(); j++) {
            if (j == i) {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.title_btn));
                tabLines.get(i).setVisibility(View.VISIBLE);
            } else {
                tabTitles.get(j).setTextColor(getResources().getColor(R.color.black));
                tabLines.get(j).setVisibility(View.INVISIBLE);
            }
        }
        // Moving the pager triggers onPageSelected, which calls selectTab again with the same
        // index. That second call lands on the page already shown, so the loop ends there.
        viewPager.setCurrentItem(i);
    }

    /**
     * 编辑详细信息
     */
    public void editPersonalDetail(String type, String value) {
        Intent intent = new Intent(this, PersonalDetailSettingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        if (type.equals("QQ") || type.equals("手机短号") || type.equals("固话长号")
                || type.equals("固话短号")) {
            intent.putExtra("isNumber", true);
        }
        if (type.equals("其他手机号")) {
            intent.putExtra("isNumber", true);
            intent.putExtra("isPhoneNum", true);
        }
        startActivity(intent);
    }

    private void takePhoto() {
        // 执行拍照前，应该先判断SD卡是否存在
        String SDState = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (SDState == null) {
            Toast.makeText(this, "SDCard不存在，无法拍照",
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The camera is told to write the full-size image into photoPath; request code 1 then
            // leads to the crop step in onActivityResult.
            File path = new File(photoPath);
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoUri = Uri.fromFile(path);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(openCameraIntent, 1);
        }
    }

    /**
     * 准备图片文件
     */
    private void prepareImageFile() {
        // 设备目录
        dir = new File(Constant.getStoragePath() + ".Avatar/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For a user id of 42 this gives <dir>/42.jpg. Every avatar step reads and writes this one
        // file.
        photoPath = dir.getAbsolutePath() + File.separator + LoginUtil.getUserId(this) + ".jpg";
        // This replaces the start-up dialog with a fresh one, which onActivityResult and
        // SavePersonPhotoTask later show and dismiss around the upload.
        loadingDialog = new LoadingDialog(MyCenterActivity.this, R.style.dialogNeed, "请稍候...");
    }

    /**
     * 打开剪裁图片action
     *
     * @param data
     * @return
     */
    public static Intent createCropIntent(Uri data) {
        // Builds a crop request with a 1:1 frame scaled to 77 by 77 pixels. It is used for both
        // camera shots and album picks, always with request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/**");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 77);
        intent.putExtra("outputY", 77);
        // With return-data set, the cropped bitmap comes back in the result's data extra, which
        // the code-3 branch of onActivityResult reads.
        intent.putExtra("return-data", true); // 是否返回数据
        return intent;

    }

    /**
     * @param activity
     * @Description: 检测网络是否可用
     */
    public boolean isNetworkAvailable(Activity activity) {
        boolean bRet = false;
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi—fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            bRet = false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                bRet = true;
            } else {
                Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
                bRet = false;
            }
        }
        return bRet;
    }

    // 网路请求成功后，将头像修改保存在本地
    public void cacheAvatar(String url) {
        // The URL must be non-empty and contain a slash. The text after the last slash becomes the
        // cached file name, so a/b/123.png gives 123.png.
        if (StringUtils.isNotEmpty(url) && url.lastIndexOf("/") > -1) {
            String imgName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
            File photo = new File(photoPath);
            try {
                // Copies the uploaded avatar from photoPath into the avatar directory under that
                // name, 1024 bytes per read, until read returns no more bytes.
                File mFile = new File(dir.getAbsolutePath() + File.separator
                        + imgName);
                FileInputStream fis = new FileInputStream(photo);
                byte[] buffer = new byte[1024];
                FileOutputStream fos = new FileOutputStream(mFile);
                int count = 0;
                while ((count = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fis.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The avatar URL is recorded for the user even when the file copy threw and only
            // printed its stack trace.
            WeixinService accountServices = new WeixinService();
            accountServices.updateAvatar(LoginUtil.getUserId(this), url, this);
        }
    }

    // 对图片进行圆角处理
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // For a tall image such as 100 by 160, the top 100 by 100 square is used and the radius is
        // 50.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            // For a 200 by 100 image, clip is 50, so the source is x 50 to 150 and the output is
            // 100 by 100 with radius 50. An odd difference such as 201 minus 100 gives clip 50, so
            // the source is 101 pixels wide and is scaled into 100.
            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle is drawn first as the mask. With the radius equal to half the
        // side, it is a full circle.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap pixels only where the mask was drawn, so the corners outside the
        // circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    // 选取本地图片
    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wrapped in a chooser. Request code 4 routes the picked image through path resolution and
        // then to the crop step.
        startActivityForResult(
                Intent.createChooser(intent, "选择图片"), 4);
    }

    // 头像选择初始化
    private void initPhotoPopup() {
        // Binds the three popup rows to this activity's onClick, which dispatches them by view id.
        View view = LayoutInflater.from(this).inflate(
                R.layout.post_photo_popuwindow_layout, null);
        view.findViewById(R.id.take_photo_ll).setOnClickListener(this);
        view.findViewById(R.id.photo_album_ll).setOnClickListener(this);
        view.findViewById(R.id.cancle_ll).setOnClickListener(this);
        photoPopup = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the shot is already in photoPath, so it is sent straight to cropping. A
        // failure here is only printed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                Uri uri = Uri.fromFile(new File(photoPath));
                Intent intent = createCropIntent(uri);
                startActivityForResult(intent, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            if (data != null) {
                // Reads the cropped bitmap returned through the data extra and keeps it in the
                // photo field; the upload callback later rounds it for the header.
                photo = (Bitmap) data.getParcelableExtra("data");
                File mNPhoto = new File(photoPath);
                if (photo != null) {
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mNPhoto));
                        // PNG is lossless, so the quality value 80 has no effect. The file keeps
                        // the name given by photoPath but holds PNG data.
                        photo.compress(Bitmap.CompressFormat.PNG,
                                80, bos);
                        bos.flush();
                        bos.close();
                        // The upload starts only after the file is flushed and closed, because the
                        // task reads photoPath from disk.
                        loadingDialog.show();
                        // 上传头像到服务器
                        new SavePersonPhotoTask().execute(new Void[0]);
                    } catch (IOException e) {
                    }
                }
            }
        } else if (requestCode == 2) {
            // This branch resolves the image path through a MediaStore query on the returned URI,
            // then sends image files on to cropping.
            finishActivity(2);
            if (2 == requestCode) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            Cursor cursor = managedQuery(
                                    uri, new String[]{
                                            MediaStore.Images.Media.DATA}, null,
                                    null, null);
                            int index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String pstr = cursor.getString(index);
                            // Non-image picks get a toast and return early, which skips the super
                            // call at the end of this method.
                            if (FileUtils.isImage(pstr)) {

                                File imageFile = new File(pstr);

                                sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                                Uri file = Uri
                                        .fromFile(imageFile);
                                Intent intent = createCropIntent(file);
                                startActivityForResult(intent, 3);
                            } else {
                                UIHelper.showToast(this, "请选择图片文件");
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } else if (requestCode == 4) {
            // Album result from pickFromAlbum. It finishes that request, then tries a direct path
            // lookup on the URI.
            finishActivity(4);
            if (4 == requestCode) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            String path = UriUtils.getFilePathFromUri(uri);
                            if (StringUtils.isEmpty(path)) {
                                // If the direct lookup gives an empty path, a content-URI query is
                                // tried as a second way to get the file path.
                                path = UriUtils.getPathFromContentUri(MyCenterActivity.this, uri);
                            }
                            if (FileUtils.isImage(path)) {

                                File imageFile = new File(path);

                                sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));

                                Intent intent = createCropIntent(Uri
                                        .fromFile(imageFile));
                                // The cropped image comes back as request code 3, joining the
                                // camera path at the save-and-upload step.
                                startActivityForResult(intent, 3);
                            } else {
                                UIHelper.showToast(this, "请选择图片文件");
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        // Reached for every request code except the early-return toast cases.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 头像选择菜单显示
    private void showPhotoPopup() {
        // Anchored to the pager's window at the bottom, spanning its width.
        photoPopup.showAtLocation(
                (View) findViewById(R.id.personal_msg_vp),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        photoPopup.setFocusable(true);
        photoPopup.setTouchable(true);
        photoPopup.setOutsideTouchable(false);
    }

    // 修改头像
    class SavePersonPhotoTask extends AsyncTask {

        /**
         * The work splits into two parts: uploadAvatar posts the file in the background, and
         * handleUploadResult then updates the UI on the main thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return uploadAvatar((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleUploadResult((String) object);
        }

        protected String uploadAvatar(Void... args) {
            HashMap param = new HashMap<String, String>();
            // Posts the file at photoPath as the avatar part of request 1601, together with the
            // current user id.
            param.put("userId", LoginUtil.getUserId(MyCenterActivity.this));
            File file = new File(photoPath);
            String jsonStr = HttpUtil.getInstance().postWithParams(param, "1601",
                    "avatar", file.getAbsolutePath());
            return jsonStr;
        }

        /**
         * Closes the loading dialog before checking the result. When the network check fails, that
         * method's own toast is the only feedback.
         */
        protected void handleUploadResult(String result) {
            super.onPostExecute(result);
            // 返回后隐藏加载动画
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (isNetworkAvailable(MyCenterActivity.this)) {
                // A null result and a JSON result field other than 200 both show the same failure
                // toast. The string offline gets its own message.
                if (result == null) {
                    Toast.makeText(MyCenterActivity.this, "头像设置失败",
                            Toast.LENGTH_SHORT).show();
                } else if (result.equals("offline")) {
                    Toast.makeText(MyCenterActivity.this,
                            "离线模式无法使用此功能，请恢复网络后重新登录！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject result_obj = new JSONObject(result);
                        // On success the response's avatar URL drives every later step: the header
                        // image, the local file copy, the stored login avatar, and the broadcasts.
                        if ("200".equals(result_obj.getString("result"))) {
                            // photo still holds the cropped bitmap saved in onActivityResult; it
                            // is replaced here by its rounded copy.
                            photo = toRoundBitmap(photo);
                            headImage.setImageBitmap(photo);
                            String imgUrl = result_obj.getString("avatar");
                            // Copies photoPath into the cache under the URL's last segment and
                            // records the URL through WeixinService.
                            cacheAvatar(imgUrl);
                            String avatar = result_obj.getString("avatar");
                            LoginUtil.setAvatar(avatar);
                            LoginUtil.setAvatarUrl(avatar);
                            // 发送广播，更新头像
                            Intent intent = new Intent(
                                    "com.bramero.WeixinAddressActivity");
                            // Four broadcasts go out for the change: one to
                            // com.bramero.WeixinAddressActivity, two on com.calnolor.jttxl.V2 with
                            // types 3 and 19, and one on com.calnolor.jttxl.V1 with type 257.
                            sendBroadcast(intent);
                            Intent intent4 = new Intent("com.calnolor.jttxl.V2");
                            intent4.putExtra("type", 3);
                            sendBroadcast(intent4);
                            Intent intent5 = new Intent("com.calnolor.jttxl.V2");
                            intent5.putExtra("type", 19);
                            sendBroadcast(intent5);
                            Intent intent7 = new Intent("com.calnolor.jttxl.V1");
                            intent7.putExtra("type", 257);
                            sendBroadcast(intent7);
                            Toast.makeText(MyCenterActivity.this, "头像设置成功",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(MyCenterActivity.this, "头像设置失败",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 用于更新详细信息界面的广播接收者
    class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on update_view intents whose update extra is true; any other intent is
            // ignored.
            if (intent.getAction().equals("update_view")) {
                if (intent.getBooleanExtra("update", false)) {
                    // Reloads the member record and refreshes only the header name and signature;
                    // the tab fragments keep the userInfo they were created with.
                    userInfo = weixinService.getMemberDetailWithPart(LoginUtil.getCurrentMemberId(),
                            MyCenterActivity.this);
                    nameText.setText(userInfo.getMemberName());
                    signText.setText(userInfo.getReserveField10());
                }
            }
        }
    }

    /**
     * Pager adapter that returns the prebuilt fragments from the outer list instead of creating
     * new ones.
     */
    class PersonalMes extends FragmentPagerAdapter {

        public PersonalMes(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from layoutIds, which matches the fragments list because initViews
            // adds exactly one fragment per layout.
            return layoutIds.length;
        }
    }
}
