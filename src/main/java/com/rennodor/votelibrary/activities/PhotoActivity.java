/*
 * Lets the user pick up to a caller-given number of device images, then returns either processed
 * copies of them or a close result. On creation it reads every image row from the media store into
 * one combined album plus one album per folder, and shows the combined album in a grid; a popup
 * grid switches which album the main grid shows. Taps update three parallel selection lists
 * (paths, ids, chosen items) and the send button label. Sending runs each chosen path through two
 * thumbnail passes on a background task and returns both lists. Preview hands the paths to a
 * preview screen, whose reply either rewrites the selection or is passed straight back as the
 * final result.
 */
package com.rennodor.votelibrary.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.adapters.PhotoAdappter;
import com.rennodor.votelibrary.adapters.PhotoAibumAdapter;
import com.rennodor.votelibrary.models.PhotoAibum;
import com.rennodor.votelibrary.models.PhotoItem;
import com.rennodor.votelibrary.utils.LoadingDialog;
import com.rennodor.votelibrary.utils.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择的页面
 */
public class PhotoActivity extends BaseVoteActivity {

    /**
     * 显示图片的网格
     */
    private GridView gv;

    /**
     * 根据图片信息设置的相册对象
     */
    private PhotoAibum aibum;
    /**
     * 存放的是PhotoAibum 相册的列表
     */
    private List<PhotoAibum> aibums = new ArrayList<PhotoAibum>();

    /**
     * 组装的适配器
     */
    private PhotoAdappter adapter;
    private TextView album_txt;
    /**
     * One loading dialog at a time: each user cancels any dialog still showing before replacing
     * it.
     */
    private LoadingDialog dlg;

    /**
     * Incremented on each select and decremented on each deselect in the grid listener; the count
     * on the send button comes from gl_arr instead.
     */
    private int chooseNum = 0;

    /**
     * Set when the album popup opens and cleared only when album_txt closes it; the toggle itself
     * checks mPopuWindow.isShowing().
     */
    private boolean isShowing = false;

    int height;

    /**
     * Album picker popup, built once in initPhotoAlibumPop and reused for every show.
     */
    private PopupWindow mPopuWindow;

    private GridView photo_album;
    private RadioButton isSelectRB;
    TextView album_txt_copy;

    private Button btn_sure;

    /**
     * 查询手机图片时使用的列
     */
    private static final String[] STORE_IMAGES = {"_display_name", "_data", "longitude", "_id", "bucket_id",
            "bucket_display_name"};
    /**
     * Chosen PhotoItem objects; its size is the selection count checked against selectNumber and
     * shown on the send button.
     */
    private ArrayList<PhotoItem> gl_arr = new ArrayList<PhotoItem>();
    // 最多可选的图片张数，默认是9张图片
    private int selectNumber = 9;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the setup below, because initPhotoAlibumPop hands aibums to the album
        // adapter and getInitImg hands aibum to the grid adapter, and both are filled only here.
        // It reads the media store synchronously on the main thread.
        getPhotoAlbum(); // 初始化相册数据

        setContentView(R.layout.activity_photoalbum_gridview);

        btn_sure = (Button) findViewById(R.id.btn_sure);
        // Read from the launching intent's "imageCount" extra, falling back to 9 when absent.
        selectNumber = this.getIntent().getIntExtra("imageCount", 9);
        // 获取控件
        gv = (GridView) findViewById(R.id.photo_gridview);
        album_txt = (TextView) findViewById(R.id.album_txt);

        // 设置GridView的选择器和点击监听
        gv.setSelector(new ColorDrawable(0));
        // Taps on grid cells toggle selection through gvItemClickListener; the transparent
        // selector above hides the default pressed highlight.
        gv.setOnItemClickListener(gvItemClickListener);

        initPhotoAlibumPop();
        initListener();

        // At this point aibum is the combined all-photos album, so the grid opens on every image.
        getInitImg(); // 初始化图片适配器

    }

    void initListener() {

        /**
         * 选择完毕后进行单击点击操作
         */
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send needs at least one chosen path; myInitData(2) takes the non-preview branch,
                // so the processed paths go back to the caller.
                if (path == null || path.size() == 0) {
                    Toast.makeText(PhotoActivity.this, "请选择要发送的图片", Toast.LENGTH_SHORT).show();
                } else {
                    myInitData(2);
                }

            }
        });
        /**
         * 预览图片
         */
        findViewById(R.id.btn_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (path == null || path.size() == 0) {
                    Toast.makeText(PhotoActivity.this, "请选择要预览的图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PhotoActivity.this, PreviewPictureActivity.class);
                    intent.putExtra("pathList", path);
                    // Request code 2 routes the preview's reply to onActivityResult, which either
                    // rewrites the selection or forwards a final result.
                    startActivityForResult(intent, 2);
                }
            }
        });

        /**
         * 关闭相册
         */
        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("type", "1");
                // Result code 1 with type "1" marks a closed picker; onKeyDown returns the same
                // pair when back is pressed with no popup open.
                setResult(1, i);
                finish();
            }
        });

        /**
         * 显示或关闭相册列表弹窗
         */
        album_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dismiss listener set in show() also resets this arrow and restores window
                // alpha, so closing here and closing any other way end in the same state.
                if (mPopuWindow.isShowing()) {
                    Drawable drawable_click = ContextCompat.getDrawable(PhotoActivity.this, R.drawable.ic_menu_up2);
                    album_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_click, null);
                    mPopuWindow.dismiss();
                    isShowing = false;
                } else {
                    Drawable drawable_click = ContextCompat.getDrawable(PhotoActivity.this, R.drawable.ic_menu_down2);
                    album_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_click, null);
                    show();
                }
            }
        });

    }

    private void initPhotoAlibumPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.photo_album_popupwindow, null);
        height = contentView.getHeight();

        photo_album = (GridView) contentView.findViewById(R.id.photo_album_gridview);
        isSelectRB = (RadioButton) contentView.findViewById(R.id.album_is_select);
        album_txt_copy = (TextView) contentView.findViewById(R.id.album_txt_copy);
        // aibums is already filled by getPhotoAlbum, with the all-photos album at position 0 and
        // folder albums after it.
        PhotoAibumAdapter pad = new PhotoAibumAdapter(aibums, ctx);
        photo_album.setAdapter(pad);

        photo_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching albums only replaces the main grid's data; the selection lists are not
                // cleared, so entries chosen in other albums remain.
                aibum = aibums.get(position);

                adapter.setData(aibum);
                adapter.notifyDataSetChanged();
                // Dismissing fires the listener from show(), which undims the window and resets
                // the arrow.
                mPopuWindow.dismiss();
            }
        });

        album_txt_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopuWindow.isShowing()) {
                    mPopuWindow.dismiss();
                }
            }
        });

        mPopuWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

    }


    /**
     * 显示popuwindow
     */
    private void show() {

        mPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopuWindow.showAsDropDown(findViewById(R.id.popupwindow_reply), 0, 0);

        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is up; onDismiss restores it to
        // 1f.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                Drawable drawable_click = ContextCompat.getDrawable(PhotoActivity.this, R.drawable.ic_menu_up2);
                album_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_click, null);
            }
        });
        isShowing = true;

    }


    /**
     * 初始化图片列表的适配器
     */
    private void getInitImg() {

        // The third argument is passed as null; the popup's item listener later swaps the album
        // through setData.
        adapter = new PhotoAdappter(this, aibum, null);
        gv.setAdapter(adapter);

    }

    private void myInitData(final int type) {
        // Cancels a loading dialog still on screen before creating a new one, so only one is
        // shown.
        if (dlg != null && dlg.isShowing()) {
            dlg.cancel();
        }
        dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        dlg.show();
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Both output lists are rebuilt on each run, so repeated sends don't append to
                // earlier results.
                paths.clear();
                tempSmall.clear();
                for (int i = 0; i < path.size(); i++) {
                    try {
                        // The second, smaller pass reads the first pass's output file, not the
                        // original image. A NullPointerException drops that image: if the first
                        // call throws, neither list gains an entry; if the second throws, paths
                        // gains one that tempSmall lacks.
                        String temp = ThumbnailUtil.createThumbnail(path.get(i), true, 960, 200 * 1024L);
                        paths.add(temp);
                        String temp1 = ThumbnailUtil.createThumbnail(temp, 320, 10 * 1024L);
                        tempSmall.add(temp1);
                    } catch (NullPointerException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }
                // The only shown caller passes 2, so the result branch runs; type 1 would open the
                // preview instead.
                if (type == 1) {// 如果是预览
                    Intent intent = new Intent(PhotoActivity.this, PreviewPictureActivity.class);
                    intent.putExtra("pathList", path);
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent();
                    // The caller gets the first-pass paths under "pathsList" and the second-pass
                    // paths under "tempList".
                    intent.putExtra("pathsList", paths);
                    intent.putExtra("tempList", tempSmall);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }.execute();

    }

    private ArrayList<String> path = new ArrayList<String>(); // 存放已选图片路径
    private ArrayList<String> paths = new ArrayList<String>();// 存放图片压缩路径
    /**
     * Ids are stored as strings, so remove calls with a String match by equals rather than using
     * the remove-by-index overload.
     */
    private ArrayList<String> ids = new ArrayList<String>();// 存放已选图片ID
    /**
     * Second-pass thumbnail paths, filled alongside paths in myInitData.
     */
    ArrayList<String> tempSmall = new ArrayList<String>();

    /**
     * 点击图片的监听器
     */
    private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // When the album holds more than selectNumber items and the item at index selectNumber
            // has a path, the tapped item is first dropped from all three lists. A selected item
            // then reaches the deselect branch below with a smaller gl_arr.
            if (aibum.getBitList().size() > selectNumber && aibum.getBitList().get(selectNumber).getPath() != null) {
                path.remove(aibum.getBitList().get(position).getPath());
                ids.remove("" + aibum.getBitList().get(position).getPhotoID());
                gl_arr.remove(aibum.getBitList().get(position));
            }
            /**
             * 超过规定值的处理
             */
            if (gl_arr.size() == selectNumber) {

                // Reached when the selection is full. Tapping a selected item removes it, and the
                // count drops below the limit with no toast. Tapping an unselected one removes
                // nothing, so gl_arr stays full and the toast fires; for example, with
                // selectNumber 9 and nine chosen, a tenth tap only shows the limit message.
                aibum.getBitList().get(position).setSelect(false);
                path.remove(aibum.getBitList().get(position).getPath());
                ids.remove("" + aibum.getBitList().get(position).getPhotoID());
                gl_arr.remove(aibum.getBitList().get(position));
                if (gl_arr.size() >= selectNumber) {
                    showToast("最多支持" + selectNumber + "张图片");
                }
                inite(aibum.getBitList().get(position), aibum.getBitList().get(position).isSelect());
                adapter.notifyDataSetChanged();
            } else {
                /**
                 * 如果是选择状态
                 */
                if (aibum.getBitList().get(position).isSelect()) {
                    /** 取消选择的处理 **/

                    aibum.getBitList().get(position).setSelect(false);
                    path.remove(aibum.getBitList().get(position).getPath());
                    ids.remove("" + aibum.getBitList().get(position).getPhotoID());
                    gl_arr.remove(aibum.getBitList().get(position));
                    chooseNum--;
                    inite(aibum.getBitList().get(position), aibum.getBitList().get(position).isSelect());
                } else {

                    /**
                     * 添加
                     */
                    aibum.getBitList().get(position).setSelect(true);
                    ids.add("" + aibum.getBitList().get(position).getPhotoID());
                    // A path is added only once, while ids and gl_arr are appended on every
                    // select.
                    if (!path.contains(aibum.getBitList().get(position).getPath())) {
                        path.add(aibum.getBitList().get(position).getPath());
                    }
                    gl_arr.add(aibum.getBitList().get(position));
                    chooseNum++;

                    inite(aibum.getBitList().get(position), aibum.getBitList().get(position).isSelect());
                }
                adapter.notifyDataSetChanged();
            }


        }
    };


    /**
     * 更新发送按钮上显示的已选数量
     *
     * @param photoItem  被点击的图片
     * @param isSelected 图片是否被选中
     */
    private void inite(PhotoItem photoItem, boolean isSelected) {
        // Both branches write the same label, the current gl_arr size, so the flag doesn't change
        // the text.
        if (isSelected) {
            btn_sure.setText("发送(" + gl_arr.size() + ")");
        } else {
            btn_sure.setText("发送(" + gl_arr.size() + ")");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // Whether the preview's reply carries a "paths" list decides the branch: present
                // means an edited selection, absent means a final result.
                ArrayList<String> pathsArrayList = data.getExtras().getStringArrayList("pathsList");
                ArrayList<String> pathArrayList = data.getExtras().getStringArrayList("paths");
                if (pathArrayList != null) {
                    path.clear();
                    path.addAll(pathArrayList);
                    // Only items of the album on screen are reset and then reselected from the
                    // returned paths; chosen items from other albums stay in gl_arr, and ids is
                    // left as it was.
                    for (int i = 0; i < aibum.getBitList().size(); i++) {
                        gl_arr.remove(aibum.getBitList().get(i));
                        aibum.getBitList().get(i).setSelect(false);
                    }
                    for (int i = 0; i < aibum.getBitList().size(); i++) {
                        if (pathArrayList.contains(aibum.getBitList().get(i).getPath())) {
                            aibum.getBitList().get(i).setSelect(true);
                            gl_arr.add(aibum.getBitList().get(i));
                        }
                    }

                    btn_sure.setText("发送(" + gl_arr.size() + ")");
                    adapter.notifyDataSetChanged();
                } else {
                    // The preview finished the choice, so its result is passed on to this
                    // activity's caller with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("pathsList", pathsArrayList);
                    intent.putExtra("tempList", data.getStringExtra("tempList"));
                    intent.putExtra("tempListByte", data.getExtras().getStringArrayList("tempListByte"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key acts, and returning true consumes the event so
        // default back handling doesn't also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mPopuWindow != null && mPopuWindow.isShowing()) {
                mPopuWindow.dismiss();
            } else {
                Intent i = new Intent();
                i.putExtra("type", "1");
                setResult(1, i);
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getPhotoAlbum() {

        if (dlg != null && dlg.isShowing()) {
            dlg.cancel();
        }
        dlg = new LoadingDialog(ctx, R.style.dialogNeed, "正在加载中");
        dlg.show();
        List<String> list = new ArrayList<String>();
        // 得到一个游标,直接得到手机内所有的图片
        ContentResolver cr = getContentResolver();
        // Cursor indexes below follow STORE_IMAGES: 1 is _data, 3 is _id, 4 is bucket_id and 5 is
        // bucket_display_name.
        Cursor cursor = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
        Map<String, PhotoAibum> map = new HashMap<String, PhotoAibum>();
        aibum = new PhotoAibum();

        PhotoAibum aibumtemp = null;
        int count = 0;

        while (cursor.moveToNext()) {
            // count rises for every row, including rows skipped below, so PhotoItem counts and the
            // combined album's count reflect rows read rather than images kept.
            count++;
            String path = cursor.getString(1);// 大图路径
            // 如果是在该集合下的文件，直接忽略
            if (path.contains("/V_WeChat/")) {
                continue;
            }
            // 获取图片ID
            String photoid = cursor.getString(3);
            String bucketId = cursor.getString(4);// 该图片所在文件夹的ID
            String bucketDisplayName = cursor.getString(5);// 该图片所在的文件夹名称
            // 文件不存在则跳过
            if (!new File(path).exists()) {
                continue;
            }
            // Only the first cursor row sets the combined album's bitmap id, and only if that row
            // wasn't skipped.
            if (count == 1) {

                aibum.setBitmap(Integer.parseInt(photoid));
            }
            // Overwritten on every row; the final path is set after sorting.
            aibum.setPath(path);
            aibum.setCount("" + count);
            // 用photoItem保存的到相册的单元格素材中
            PhotoItem pitem = new PhotoItem(Integer.valueOf(photoid), path, count);
            // The combined album and the folder album each get their own PhotoItem for the same
            // image, so selecting it in one leaves the other's item unselected.
            aibum.getBitList().add(pitem);

            if (!map.containsKey(bucketId)) {
                aibumtemp = new PhotoAibum();
                aibumtemp.setPath(path);
                aibumtemp.setName(bucketDisplayName);

                aibumtemp.setBitmap(Integer.parseInt(photoid));
                aibumtemp.setCount("1");
                PhotoItem pitem1 = new PhotoItem(Integer.valueOf(photoid), path, count);
                aibumtemp.getBitList().add(pitem1);
                map.put(bucketId, aibumtemp);

            } else {
                // aibumtemp still refers to the album touched by the previous row here; every
                // folder album's path is reset after sorting, so this value doesn't last.
                aibumtemp.setPath(path);
                aibumtemp = map.get(bucketId);
                // Counts are kept as strings, so each increment parses and re-formats the value,
                // e.g. "3" becomes "4".
                aibumtemp.setCount(String.valueOf(Integer.parseInt(aibumtemp.getCount()) + 1));
                PhotoItem pitem1 = new PhotoItem(Integer.valueOf(photoid), path, count);
                aibumtemp.getBitList().add(pitem1);
            }

        }
        cursor.close();
        // Sorted by PhotoItem's own ordering; the first item after sorting becomes the cover path,
        // or an empty path when no image passed the filters.
        Collections.sort(aibum.getBitList());
        aibum.setName("所有照片");
        if (aibum.getBitList().size() == 0) {
            aibum.setPath("");
        } else {
            aibum.setPath(aibum.getBitList().get(0).getPath());
        }
        // The combined album goes first, so position 0 in the popup is all photos; folder albums
        // follow in HashMap iteration order, which has no fixed sort.
        aibums.add(aibum);
        for (String bucketId : map.keySet()) {
            aibums.add(map.get(bucketId));
            Collections.sort(map.get(bucketId).getBitList());
            // get(0) can't fail here, because each folder album was created with one item.
            map.get(bucketId).setPath(map.get(bucketId).getBitList().get(0).getPath());
        }

        // The dialog shown at the start is closed on the same thread once loading ends.
        if (dlg != null && dlg.isShowing()) {
            dlg.cancel();
        }
    }

    private boolean isPicOk(String path) {
        BitmapFactory.Options opts = null;

        if (opts == null)
            opts = new BitmapFactory.Options();

        // Bounds-only decoding reads the image header without allocating pixels; a file that can't
        // be decoded leaves outWidth and outHeight at -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // True only when decoding wasn't cancelled and both dimensions were read.
        return !opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1;
    }
}
