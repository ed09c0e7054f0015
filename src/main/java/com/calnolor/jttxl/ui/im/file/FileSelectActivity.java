/*
 * Lets the user browse external storage, pick files within count and size limits, and hand the
 * picks back to the caller as an activity result. Directory listings are built off the UI thread
 * by loadFileListAsync, or synchronously by loadFileList after a checkbox toggle, sorted with
 * directories first, and delivered through messageHandler message 3, which refreshes
 * MyListAdapter. Selection state lives in choiceList ("path#size" strings), totalSelectedBytes and
 * selectedFilePaths; each toggle updates all three and then calls updateSelectionInfo. initViews
 * must run before updateSelectionInfo because it assigns sendButton and choiceList from the
 * intent. UploadCallback chains a cloud upload request with a multipart post and reports the
 * outcome through onUploadFinished.
 */
package com.calnolor.jttxl.ui.im.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.model.bean.NewContentBean;
import com.calnolor.jttxl.model.bean.ResultBean;
import com.calnolor.jttxl.model.bean.UploadBean;
import com.calnolor.jttxl.model.bean.UploadResultBean;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.SPUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields declared before onCreate hold defaults that initViews overwrites from intent extras, so
 * most initial values matter only when the matching extra is absent.
 */
public class FileSelectActivity extends BaseActivity {

    /**
     * Per-file limit in megabytes, not read from the intent; the total limit is this times
     * maxFileCount, for example 100 * 5 = 500 MB.
     */
    int maxFileSizeMB = 100;

    /**
     * Read from MAX_COUNT; a click that would add a file when choiceList.size() already equals
     * this is refused with a toast.
     */
    int maxFileCount = 5;

    /**
     * Read from RESULT_CODE and passed to setResult; the default -1 is the value of
     * Activity.RESULT_OK.
     */
    int resultCode = -1;

    /**
     * Read from IS_SINGLE; in the code shown it only gates the per-file size check in the item
     * click handler.
     */
    boolean singleChoice = true;

    /**
     * Read from IS_NULL_GO; when false, an empty selection makes the send button unclickable, and
     * when true that branch leaves clickability unchanged.
     */
    boolean nullGoMode = false;

    /**
     * Read from the CloudDisk extra; it switches what the send button returns, hides the search
     * bar and swaps the folder icon in getView.
     */
    boolean cloudDisk = false;

    /**
     * Base label; updateSelectionInfo appends the selection count in parentheses, so three picks
     * show the label followed by "(3)".
     */
    String buttonText = "发送";

    // Entries are "path#sizeInBytes"
    ArrayList<String> choiceList = new ArrayList();

    /**
     * Running byte sum of the selection, seeded once from the "#size" suffixes and then adjusted
     * by each toggle.
     */
    long totalSelectedBytes = 0;

    /**
     * Bare paths of files ticked by clicks in this session, returned only in cloud-disk mode;
     * entries preselected through CHOICE_LIST are not added here.
     */
    private ArrayList<String> selectedFilePaths =  new ArrayList<String>();

    /**
     * Created on the first message 3 and reused by every later refresh.
     */
    MyListAdapter adapter;

    Button sendButton;

    TextView selectedSizeView;

    /**
     * Evaluated once when the class loads; it is both the starting directory and the level at
     * which back or cancel close the activity instead of going up.
     */
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    private ListView fileListView;

    private LinearLayout cancelLayout,saveLayout;

    private TextView fileInfoView;

    private TextView cancelText;

    /**
     * Created without a Looper, so it runs on the thread that built the activity, the UI thread.
     * Message 1 is the per-file size limit, 2 a failed listing, 3 a finished listing and 4 the
     * total size limit.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast("选择的文件超过" + maxFileSizeMB + "M");
                    break;
                case 2:
                    loadingDialog.dismiss();
                    showToast("No rights to access!");
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // obj is the Boolean isFirstLoad set by the loader; true builds the adapter,
                    // false reuses it, so a false first message would hit a null adapter.
                    boolean isFirstLoad = (Boolean) msg.obj;
                    if (isFirstLoad) {
                        adapter = new MyListAdapter(FileSelectActivity.this, fileItems);
                        fileListView.setAdapter(adapter);
                    } else {
                        adapter.setItems(fileItems);
                        adapter.notifyDataSetChanged();
                    }
                    // At the root the cancel button closes the screen, so the up label is hidden
                    // there.
                    if (currentDir.equals(EXTERNAL_ROOT)) {
                        cancelText.setVisibility(View.INVISIBLE);
                    } else {
                        cancelText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    // The figure shown is the total cap, for example 5 * 100 = 500.
                    showToast("所选文件总大小超过" + maxFileCount * maxFileSizeMB + "M");
                    break;
            }
        }
    };

    /**
     * Directory being listed; item clicks and goToParentDirectory change it before each reload.
     */
    private String currentDir = EXTERNAL_ROOT;

    /**
     * Rows in display order, directories then files. Each map holds type (0 directory, 1 file),
     * name, path and img, and files also hold fileSize and fileTime. Null until the first listing.
     */
    private List<Map<String, Object>> fileItems = null;

    /**
     * Lowercased semicolon-separated extension list; the listing code only tests that it is
     * non-empty and then keeps files that have any extension at all.
     */
    private String fileFilter = null;

    /**
     * selectedPath and selectedName hold the last clicked row; the last* pair records the last
     * file that was ticked.
     */
    private String selectedPath, selectedName, lastSelectedPath, lastSelectedName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_choice_manager);
        loadingDialog = new LoadingDialog(this,R.style.dialogNeed, "文件加载中...");
        // A string literal is never null, so str is always the lowercased extension list.
        String str = ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;" == null ? ""
                : ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;".toLowerCase();
        this.fileFilter = str;
        // initViews assigns sendButton and choiceList, which updateSelectionInfo reads; passing
        // true there sums any preselected sizes once, and the first async load then builds the
        // adapter.
        initViews();
        setListeners();
        updateSelectionInfo(true);
        loadFileListAsync(true);
    }

    private void initViews() {
        this.fileListView = ((ListView) findViewById(R.id.lv_file_list));
        this.fileInfoView = ((TextView) findViewById(R.id.tv_file_info));
        this.cancelLayout = ((LinearLayout) findViewById(R.id.btn_cancel));
        this.cancelText = ((TextView) findViewById(R.id.txt_cancel));
        this.cancelText.setText("上一级");
        if(cloudDisk){
            this.cancelText.setText("");
        }
        this.saveLayout = ((LinearLayout) findViewById(R.id.btn_save));
        selectedSizeView  =  (TextView) findViewById(R.id.tv_desall_size);
        this.sendButton = ((Button) findViewById(R.id.send_btn));
        this.fileInfoView.setText(EXTERNAL_ROOT);
        Intent intent = getIntent();
        maxFileCount = intent.getIntExtra("MAX_COUNT", 5);
        resultCode = intent.getIntExtra("RESULT_CODE", -1);
        singleChoice = intent.getBooleanExtra("IS_SINGLE",true);
        nullGoMode = intent.getBooleanExtra("IS_NULL_GO",false);
        // Absent extra yields null, replaced by an empty list below. Preselected entries must be
        // "path#size" so the initial sum can parse them and getView can tick them.
        choiceList = intent.getStringArrayListExtra("CHOICE_LIST");
        if (choiceList == null) {
            choiceList = new ArrayList();
        }
        // A missing or empty label falls back to the default text.
        buttonText = intent.getStringExtra("BUTTON_STR");
        if ((buttonText == null) || ("".equals(buttonText))) {
            buttonText = "发送";
        }
        cloudDisk = intent.getBooleanExtra("CloudDisk",false);
        if(cloudDisk){
            findViewById(R.id.lineaSearch).setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the size text and the button label. For example, with entries "a#1024" and
     * "b#2048" and isInitial true, the total becomes 3072, shown as "3.0K", and the label gets
     * "(2)".
     */
    void updateSelectionInfo(boolean isInitial) {
        String desStr = "";
        String buttonLabel = "";
        if (choiceList.size() == 0) {
            desStr = "已选0.0B";
            buttonLabel = buttonText + "(0)";
            if (!nullGoMode) {
                buttonLabel = buttonText + "(0)";
                sendButton.setClickable(false);
            }
        } else {
            if (isInitial) {
                // Totals are summed from the "#size" suffix only when isInitial is true (the
                // initial call), so a preselected CHOICE_LIST is counted once. Incremental clicks
                // adjust totalSelectedBytes themselves and pass false.
                for (int i = 0; i < choiceList.size(); i++) {
                    // lastIndexOf gives -1 when there is no '#', so substring(0) returns the whole
                    // entry and parseLong throws unless it is purely numeric.
                    totalSelectedBytes += Long.parseLong(choiceList.get(i).substring(choiceList.get(i).lastIndexOf("#") + 1));
                }
            }
            desStr = "已选" + formatFileSize(totalSelectedBytes);
            buttonLabel = buttonText + "(" + choiceList.size() + ")";
            sendButton.setClickable(true);
        }
        selectedSizeView.setText(desStr);
        sendButton.setText(buttonLabel);
    }

    /**
     * Scales by powers of 1024 and formats with "#.0" in the default locale: 1536 gives "1.5K",
     * 512 gives "512.0B", and 0 gives ".0B" since the pattern has no required integer digit. Some
     * locales print a comma as the separator.
     */
    public static   String formatFileSize(long bytes) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        String str;
        if (bytes < 1024L) {
            str = decimalFormat.format(bytes) + "B";
        } else if ((bytes >= 1024L) && (bytes < 1048576L)) {
            str = decimalFormat.format(bytes / 1024.0D) + "K";
        } else if ((bytes >= 1024L) && (bytes < 1073741824L)) {
            str = decimalFormat.format(bytes / 1024.0D / 1024.0D) + "M";
        } else {
            str = decimalFormat.format(bytes / 1024.0D / 1024.0D / 1024.0D) + "G";
        }

        return str;
    }

    private void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud-disk mode returns bare paths plus the total size in megabytes instead of
                // the "path#size" list.
                if(cloudDisk) {
                    // The size sent back in this mode is the "#.0"-formatted megabyte string
                    // parsed back to a double.
                    double backNum = new Double(formatSizeMB(totalSelectedBytes));
                    Intent intent = new Intent();
                    intent.putExtra("CHOICE_LENGTH", backNum);
                    intent.putExtra("CHOICE_LIST", selectedFilePaths);
                    FileSelectActivity.this.setResult(resultCode, intent);
                    finish();

                }else {
                    Intent intent = new Intent();
                    // Entries keep their "#size" suffixes, so the receiver has to split them
                    // itself.
                    intent.putExtra("CHOICE_LIST", choiceList);
                    FileSelectActivity.this.setResult(resultCode, intent);
                    finish();
                    // finish() only schedules closing, so this reset still runs.
                    totalSelectedBytes = 0;
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same behaviour as the back key: close at the root, otherwise go up one level.
                if (currentDir.equals(EXTERNAL_ROOT)) {
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                } else {
                    goToParentDirectory();
                }
            }
        });

        // Closes without setResult, so the caller gets the default cancelled result with no data.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
                boolean t = false;
                // position indexes fileItems, which the handler refills on the UI thread, so it
                // lines up with the rows the user sees.
                selectedPath = ((String) ((Map) fileItems.get(position)).get("path"));
                selectedName = ((String) ((Map) fileItems.get(position)).get("name"));
                // Rows named ".." or with the root path are treated as "up" rows and navigate to
                // the parent of their path.
                if ((!selectedName.equals(EXTERNAL_ROOT)) && (!selectedName.equals(".."))) {

                    File file = new File(selectedPath);
                    if (file.isFile()) {
                        // The tag is the ListItemsView holder set in getView, so the checkbox of
                        // the clicked row can be toggled directly.
                        FileSelectActivity.MyListAdapter.ListItemsView itemView = (FileSelectActivity.MyListAdapter.ListItemsView) view.getTag();
                        if (!itemView.checkBox.isChecked()) {
                            // The count limit is checked before any size, so a full selection is
                            // refused even for tiny files.
                            if (choiceList.size() == maxFileCount) {
                                itemView.checkBox.setChecked(false);
                                showToast("最多只能选择" + maxFileCount + "个文件");
                                return;
                            }
                            if(cloudDisk) {
                            }
                            // formatSizeMB rounds to one decimal before comparing, so a 150 MB
                            // file gives 150.0 > 100 and is refused when singleChoice is set.
                            if ( (new Double(formatSizeMB(file.length())) > maxFileSizeMB)
                            && singleChoice) {
                                messageHandler.sendEmptyMessage(1);
                                return;
                            }
                            // Added first and rolled back below if the new total exceeds the cap,
                            // keeping totalSelectedBytes equal to the sum of the ticked files.
                            totalSelectedBytes += file.length();
                            if ((new Double(formatSizeMB(totalSelectedBytes)) > maxFileSizeMB * maxFileCount)) {
                                totalSelectedBytes = (totalSelectedBytes - file.length());
                                messageHandler.sendEmptyMessage(4);
                                return;
                            }
                            itemView.checkBox.setChecked(true);
                            itemView.checkBox.setButtonDrawable(R.drawable.check_remember);
                            // The entry string must match exactly for the remove below and for
                            // getView's contains check, so removal relies on reading the same
                            // length again.
                            choiceList.add(selectedPath + "#" + file.length());
                            FileSelectActivity.this.selectedFilePaths.add(selectedPath);
                            lastSelectedPath = selectedPath;
                            lastSelectedName = selectedName;
                        } else {
                            totalSelectedBytes = (totalSelectedBytes - file.length());
                            itemView.checkBox.setChecked(false);
                            itemView.checkBox.setButtonDrawable(R.drawable.check_unremember);
                            choiceList.remove(selectedPath + "#" + file.length());
                            FileSelectActivity.this.selectedFilePaths.remove(selectedPath);
                        }
                        // false keeps the method from re-summing choiceList on top of the
                        // incremental total.
                        updateSelectionInfo(false);

                    } else if (file.isDirectory()) {
                        // Entering a directory reloads asynchronously with the loading dialog.
                        currentDir = selectedPath;
                        t = true;
                    } else {
                        // A path that is neither file nor directory, for example one deleted since
                        // listing, just triggers a reload.
                        t = true;
                    }
                } else {
                    // Up rows move to the parent of their own path, falling back to the root when
                    // there is none.
                    File file = new File(selectedPath);
                    String parentPath = file.getParent();
                    if (parentPath != null) {
                        currentDir = parentPath.toString();
                    } else {
                        currentDir = EXTERNAL_ROOT;
                    }
                    t = true;
                }
                // The path label is set before the reload, whichever branch was taken.
                fileInfoView.setText(currentDir);
                if (t) {
                    loadFileListAsync(false);
                } else {
                    // After a toggle, the current directory is listed again synchronously on the
                    // UI thread, and message 3 redraws the checkboxes from choiceList.
                    loadFileList(false);
                }
            }
        });
    }

    /**
     * Builds a fresh icon map on each call and falls back to the entry under the "" key for
     * unknown extensions; keys match case-sensitively, and listing callers pass lowercased
     * extensions.
     */
    public static int getFileIconRes(String extension) {
        int i = 0;
        Map iconMap = createIconMap();
        if (iconMap != null) {
            if (iconMap.containsKey(extension)) {
                i = ((Integer) iconMap.get(extension)).intValue();
            } else if (iconMap.containsKey("")) {
                i = ((Integer) iconMap.get("")).intValue();
            }
        }
        return i;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
     * "README" or "file." give "".
     */
    public static String getFileExtension(String fileName) {
        String str = "";
        int i = fileName.lastIndexOf('.');
        str = i < 0 ? "" : fileName.substring(i + 1);
        return str;
    }

    /**
     * Synchronous counterpart of loadFileListAsync with the same filters. It refills fileItems on
     * the calling thread, skips the dialog and returns the raw entry count, or -1 when the
     * directory cannot be listed.
     */
    private int loadFileList(boolean isFirstLoad) {
        File[] files = null;
        try {
            // listFiles returns null for a directory that cannot be read or for a path that is not
            // a directory.
            files = new File(currentDir).listFiles();
        } catch (Exception e) {
        }
        if (files == null) {
            int size = -1;
            showToast("No rights to access!");
            return size;
        }
        if (fileItems != null) {
            fileItems.clear();
        } else {
            fileItems = new ArrayList(files.length);
        }

        ArrayList<Map<String, Object>> dirData = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> fileData = new ArrayList<Map<String, Object>>();

        for (File ifile : files) {
            // Directories that cannot be listed fall through to the isFile test, which is false
            // for them, so they are dropped; hidden ones are skipped below.
            if (ifile.isDirectory() && ifile.listFiles() != null) {
                Map<String, Object> tDir = new HashMap<String, Object>();
                if (!ifile.getName().startsWith(".")) {
                    tDir.put("type", 0);
                    tDir.put("name", ifile.getName());
                    tDir.put("path", ifile.getPath());
                    tDir.put("img", getFileIconRes("."));
                    dirData.add(tDir);
                }
            } else if (ifile.isFile()) {
                String tmpExt = getFileExtension(ifile.getName()).toLowerCase();
                // With a non-empty filter only files that have some extension are kept; the
                // extension is not matched against the list.
                if ((fileFilter == null) || (fileFilter.length() == 0) || (tmpExt.length() > 0)) {
                    // Hidden files and empty files never appear, so a zero-length file cannot be
                    // selected.
                    if ((!ifile.getName().startsWith(".")) && (ifile.length() > 0)) {
                        Map<String, Object> tFile = new HashMap<String, Object>();
                        tFile.put("type", 1);
                        tFile.put("name", ifile.getName());
                        tFile.put("path", ifile.getPath());
                        tFile.put("img", getFileIconRes(tmpExt));
                        tFile.put("fileSize", Long.valueOf(ifile.length()));
                        tFile.put("fileTime", Long.valueOf(ifile.lastModified()));
                        fileData.add(tFile);
                    }
                }
            }
        }
        sortFileList(dirData);
        sortFileList(fileData);
        fileItems.addAll(dirData);
        fileItems.addAll(fileData);
        Message msg = new Message();
        msg.what = 3;
        // isFirstLoad is autoboxed into the Boolean that handleMessage casts back.
        msg.obj = isFirstLoad;
        messageHandler.sendMessage(msg);
        return files.length;
    }

    /**
     * Lists currentDir off the UI thread, then on the handler thread refills fileItems and handles
     * message 3 so the adapter is updated. On failure it posts 2, which closes the dialog shown here
     * and shows a toast.
     */
    private void loadFileListAsync(final boolean isFirstLoad) {
        // Shown on the calling thread and dismissed by message 2 or 3.
        loadingDialog.show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File[] files = null;
                try {
                    files = new File(currentDir).listFiles();
                } catch (Exception e) {
                }

                if (files == null) {
                    // On failure fileItems and the adapter are left as they were, showing the
                    // previous directory's rows.
                    messageHandler.sendEmptyMessage(2);
                }else {

                    final ArrayList dirData = new ArrayList();
                    final ArrayList fileData = new ArrayList();
                    int i = files.length;
                    // The loop has no condition; when j reaches the array length it sorts, posts
                    // the result and breaks.
                    for (int j = 0; ; j++) {
                        if (j >= i) {
                            sortFileList(dirData);
                            sortFileList(fileData);
                            final Message msg = new Message();
                            msg.what = 3;
                            msg.obj = Boolean.valueOf(isFirstLoad);
                            // fileItems, which getCount and the item clicks read, is refilled on
                            // the UI thread, in the same turn that refreshes the adapter.
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (fileItems != null) {
                                        fileItems.clear();
                                    } else {
                                        fileItems = new ArrayList();
                                    }
                                    fileItems.addAll(dirData);
                                    fileItems.addAll(fileData);
                                    // dispatchMessage runs handleMessage directly inside this
                                    // runnable, so the refill and the adapter refresh happen in
                                    // one UI-thread step.
                                    messageHandler.dispatchMessage(msg);
                                }
                            });
                            break;
                        }

                        File file = files[j];
                        // Files, and directories that cannot be listed, take this branch; only
                        // file entries are kept, so unreadable directories vanish.
                        if ((!file.isDirectory()) || (file.listFiles() == null)) {

                            if (file.isFile()) {
                                String extension = getFileExtension(file.getName()).toLowerCase();
                                // Continuing skips the entry when a filter is set and the name has
                                // no extension.
                                if ((fileFilter != null) && (fileFilter.length() != 0) && (extension.length() <= 0)) {
                                    continue;
                                }

                                if ((file.getName().startsWith(".")) || (file.length() <= 0L)) {
                                    continue;
                                }
                                HashMap fileEntry = new HashMap();
                                fileEntry.put("type", Integer.valueOf(1));
                                fileEntry.put("name", file.getName());
                                fileEntry.put("path", file.getPath());
                                fileEntry.put("img", Integer.valueOf(getFileIconRes(extension)));
                                fileEntry.put("fileSize", Long.valueOf(file.length()));
                                fileEntry.put("fileTime", Long.valueOf(file.lastModified()));
                                fileData.add(fileEntry);
                            }
                        } else {
                            HashMap dirEntry = new HashMap();
                            if (!file.getName().startsWith(".")) {
                                dirEntry.put("type", Integer.valueOf(0));
                                dirEntry.put("name", file.getName());
                                dirEntry.put("path", file.getPath());
                                dirEntry.put("img", Integer.valueOf(getFileIconRes(".")));
                                dirData.add(dirEntry);
                            }
                        }
                    }
                }
                return null;
            }
        }
                .execute();
    }

    /**
     * Returns a new map on each call. Directory rows use the "." key and unknown extensions the ""
     * key; png and JPEG share the jpg icon.
     */
    public static Map<String, Integer> createIconMap() {
        Map<String, Integer> iconMap = new HashMap();
        iconMap.put(OpenFileDialog.externalStorageRoot, Integer.valueOf(R.drawable.filelook_root));
        iconMap.put("..", Integer.valueOf(R.drawable.filelook_folder_up));
        iconMap.put(".", Integer.valueOf(R.drawable.filelook_folder));
        iconMap.put("", Integer.valueOf(R.drawable.filelook_icon_unknow));
        iconMap.put("wav", Integer.valueOf(R.drawable.filelook_icon_mp3));
        iconMap.put("mp3", Integer.valueOf(R.drawable.filelook_icon_mp3));
        iconMap.put("txt", Integer.valueOf(R.drawable.filelook_icon_txt));
        iconMap.put("doc", Integer.valueOf(R.drawable.filelook_icon_doc));
        iconMap.put("docx", Integer.valueOf(R.drawable.filelook_icon_doc));
        iconMap.put("apk", Integer.valueOf(R.drawable.filelook_icon_apk));
        iconMap.put("jpg", Integer.valueOf(R.drawable.filelook_icon_jpg));
        iconMap.put("xls", Integer.valueOf(R.drawable.filelook_icon_xls));
        iconMap.put("ppt", Integer.valueOf(R.drawable.filelook_icon_ppt));
        iconMap.put("pdf", Integer.valueOf(R.drawable.filelook_icon_pdf));
        iconMap.put("png", Integer.valueOf(R.drawable.filelook_icon_jpg));
        iconMap.put("zip", Integer.valueOf(R.drawable.filelook_icon_zip));
        iconMap.put("mp4", Integer.valueOf(R.drawable.filelook_icon_video));
        iconMap.put("avi", Integer.valueOf(R.drawable.filelook_icon_video));
        iconMap.put("3gp", Integer.valueOf(R.drawable.filelook_icon_video));
        iconMap.put("JPEG", Integer.valueOf(R.drawable.filelook_icon_jpg));
        iconMap.put("html", Integer.valueOf(R.drawable.filelook_icon_html));
        return iconMap;
    }

    /**
     * Sorts in place and queries the file system for every comparison, since the row maps store no
     * kind flag besides type.
     */
    static void sortFileList(ArrayList<Map<String, Object>> list) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> first, Map<String, Object> second) {
                File firstFile = new File((String) first.get("path"));
                File secondFile = new File((String) second.get("path"));
                // Same kind: by name ignoring case; otherwise directories come before files
                if ((firstFile.isFile() && secondFile.isFile()) || (firstFile.isDirectory() && secondFile.isDirectory())) {
                    // Names are lowercased before compareTo, so "b.txt" and "B.txt" compare equal
                    // and keep no defined order between them.
                    return ((String) first.get("name")).toLowerCase().compareTo(((String) second.get("name")).toLowerCase());
                }
                // Mixed kinds: a file sorts after a directory.
                return firstFile.isFile() ? 1 : -1;
            }
        });
    }

    /**
     * Inner class, so getView reads the activity's choiceList, cloudDisk and dateFormat directly.
     */
    public class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        public MyListAdapter(Context context, List<Map<String, Object>> dirList) {
            inflater = LayoutInflater.from(context);
            setItems(dirList);
        }

        /**
         * Copies the rows into the adapter's own list; it is called with fileItems before
         * notifyDataSetChanged on every refresh after the first.
         */
        public void setItems(List<Map<String, Object>> dirList) {
            items.clear();
            items.addAll(dirList);
        }

        @Override
        public int getCount() {
            // The count comes from fileItems while getView reads items; the
            // IndexOutOfBoundsException catch in getView leaves a row unfilled if the two lists
            // differ in length.
            return fileItems != null ? fileItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position  ;
        }

        @Override
        public long getItemId(int position) {
            return position ;
        }

        /**
         * View holder stored as the row tag so recycled rows skip findViewById and the click
         * handler can reach the checkbox.
         */
        public final class ListItemsView {

            LinearLayout titleLayout , detailLayout;

            TextView fileNameView;

            ImageView iconView;

            CheckBox checkBox;

            TextView itemNameView;
            TextView lengthView;
            TextView timeView;
        }
        @Override
        @SuppressLint({"NewApi", "ResourceAsColor"})
        public View getView(int position, View convertView, ViewGroup parent){
           ListItemsView itemView = null;
            if(convertView == null){
                itemView = new ListItemsView();
                // Inflated with a null parent, so the item layout's root layout parameters are not
                // applied.
                convertView = inflater.inflate(R.layout.file_choice_list_item, null);
                itemView.titleLayout = ((LinearLayout)convertView.findViewById(R.id.ll_line0));
                itemView.fileNameView  = ((TextView)convertView.findViewById(R.id.file_name));
                itemView.detailLayout = ((LinearLayout)convertView.findViewById(R.id.ll_line1));
                itemView.checkBox = ((CheckBox)convertView.findViewById(R.id.checkBox1));
                itemView.iconView  = ((ImageView)convertView.findViewById(R.id.filedialogitem_img));
                itemView.itemNameView = ((TextView)convertView.findViewById(R.id.filedialogitem_name));
                itemView.lengthView = ((TextView)convertView.findViewById(R.id.filedialogitem_length));
                itemView.timeView  = ((TextView)convertView.findViewById(R.id.filedialogitem_time));
                convertView.setTag(itemView);
            }else {
                itemView = (ListItemsView)convertView.getTag();
            }
            try {
                Map itemMap = (Map)items.get(position);
                // img is stored as an Integer resource id and reparsed from its string form.
                itemView.iconView.setBackgroundResource(new Integer(""+itemMap.get("img")).intValue());
                int type = Integer.parseInt(""+itemMap.get("type"));
                // Directory rows show only the title line, with no checkbox; file rows show name,
                // size, date and checkbox.
                if (type == 0) {
                    itemView.titleLayout.setVisibility(View.VISIBLE);
                    itemView.detailLayout.setVisibility(View.GONE);
                    itemView.checkBox.setVisibility(View.GONE);
                    itemView.fileNameView.setText(""+itemMap.get("name"));
                    if(cloudDisk){
                        itemView.iconView.setBackgroundResource(R.drawable.wenjj_28);
                    }
                }else  if (type == 1) {
                    itemView.titleLayout.setVisibility(View.GONE);
                    itemView.detailLayout.setVisibility(View.VISIBLE);
                    itemView.checkBox.setVisibility(View.VISIBLE);
                    itemView.itemNameView.setText(""+itemMap.get("name"));
                    itemView.lengthView.setText(FileSelectActivity.formatFileSize(Long.parseLong(""+itemMap.get("fileSize"))));
                    long fileTime = Long.parseLong(""+itemMap.get("fileTime"));
                    itemView.timeView.setText(dateFormat.format(new Date(fileTime)));

                    String path = ""+itemMap.get("path");
                    String fileSize = ""+itemMap.get("fileSize");
                    // Check state is rebuilt from choiceList on every bind, so a recycled row
                    // never keeps another file's tick.
                    if (choiceList.contains(path +"#"+ fileSize)) {
                        itemView.checkBox.setChecked(true);
                        itemView.checkBox.setButtonDrawable(R.drawable.check_remember);
                    } else {
                        itemView.checkBox.setChecked(false);
                        itemView.checkBox.setButtonDrawable(R.drawable.check_unremember);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
            return convertView;
        }
    }

    /**
     * getParent returns null only at the top of the path, in which case the listing falls back to
     * the storage root.
     */
    void goToParentDirectory() {
        File dir = new File(currentDir);
        String  str = dir.getParent();
        if (str != null) {
            currentDir = str.toString();
        } else {
            currentDir = EXTERNAL_ROOT;
        }
        loadFileListAsync(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The repeat-count test makes a held back key act once instead of climbing several levels.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (currentDir.equals(EXTERNAL_ROOT)) {
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            } else {
                goToParentDirectory();
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private Toast toast;
    @Override
    public void showToast(CharSequence content) {
        if (toast == null) {
            toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }
    @Override
    public void showToast(CharSequence content, int gravity, int xOffset, int yOffset) {
        if (toast == null) {
            toast  = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    private LoadingDialog loadingDialog;

    /**
     * Sends the cloud-disk refresh broadcast with cloudSend 1008 before checking the code, then
     * shows a message and closes. Code 200 is success, -102 shows text only for "Network is
     * unreachable", -1 is failure, -111 is file not found, and any other code closes silently.
     */
    final void onUploadFinished(String message, int code) {
        Intent intent = new Intent("com.bramero.CloudDiskActivity");
        intent.putExtra("cloudSend", 1008);
        sendBroadcast(intent);

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (code == 200) {
            CommonUtils.showMessage(this, "文件上传成功");
        } else if (code == -102) {
            if (message.equals("Network is unreachable")) {
                CommonUtils.showMessage(this, "请检查您的网络状态");
            }
        } else if (code == -1) {
            CommonUtils.showMessage(this, "文件上传失败");
        } else if (code == -111) {
            CommonUtils.showMessage(this, "文件未找到");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the session's bare-path selection when the activity is destroyed.
        selectedFilePaths.clear();
    }

    /**
     * Uses US symbols so the separator is always '.', which lets callers parse the result with
     * Double: 1572864 bytes gives "1.5" and 0 gives ".0", which parses as 0.0.
     */
    public static   String formatSizeMB(long bytes) {
        return new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(bytes / 1024.0D / 1024.0D);
    }

    /**
     * Default-locale date pattern used by getView for each file row's modification time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Fields are filled by whoever creates it. onSuccess2 parses the upload response, builds the
     * upload XML and starts uploadFileAsync; when that answers with result code "0", the file is
     * posted as multipart data to the redirect URL and the outcome reaches
     * activity.onUploadFinished.
     */
    static class UploadCallback implements CloudICallBack {

        Context context;

        File file;

        FileSelectActivity activity;

        String catalogId;

        String filePath;

        String fileName;

        /**
         * Passed twice into the upload XML and as the size string for uploadFileAsync.
         */
        int fileSize;

        @Override
        public void onSuccess2(String val) {
            UploadBean uploadBean = CloudInterfaceTool
                    .parseUploadBean(val);
            NewContentBean uploadNewBean = uploadBean.getNewContentBean();
            UploadResultBean uploadResultBean = uploadBean
                    .getUploadResultBean();

            String redirectUrl = uploadResultBean.getRedirectionUrl();
            // The task id is Base64-encoded with DEFAULT flags, which wrap long output and end it
            // with a newline.
            String uploadTaskId = new String(Base64.encode(uploadResultBean.getUploadTaskID().getBytes(), Base64.DEFAULT));
            String xml = CloudToolUtilXml.buildUploadFileXml(
                    1, fileSize, "",
                    catalogId, filePath, fileName,
                    fileSize);
            CloudInterfaceTool.uploadFileAsync(file, xml,
                    redirectUrl, uploadTaskId,
                    "0", "1", SPUtils.getString3(context,"getTokenCloud")
                    , String.valueOf(fileSize),
                    uploadNewBean.getContentName(),
                    new CloudICallBack() {

                        @Override
                        public void onSuccess2(String response) {
                            UploadBean resultBean = CloudInterfaceTool
                                    .parseResultBean(response);
                            // getResult() is called only when resultBean is not null.
                            ResultBean aResultBean = resultBean != null
                                    ? resultBean.getResult() : null;
                            if (resultBean != null
                                    && aResultBean != null) {
                                String result = aResultBean.getResultCode();
                                // Only result code "0" proceeds to the file post. Any other code
                                // reports the upload as failed (-1).
                                if (result.equals("0")) {
                                    // The posted file is reopened from filePath rather than taken
                                    // from the file field.
                                    File file = new File(filePath);
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    try {
                                        RequestParams params = new RequestParams();
                                        // RequestParams.put checks the file and throws
                                        // FileNotFoundException if it is missing, which is
                                        // reported as code -111.
                                        params.put("file",
                                                file);
                                        client.post(redirectUrl,
                                                params,
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(
                                                            int statusCode,
                                                            String content) {
                                                        super.onSuccess(
                                                                statusCode,
                                                                content);
                                                        // A success callback with any status other than 200
                                                        // calls nothing, so the dialog and activity stay
                                                        // open.
                                                        if (200 == statusCode) {
                                                            activity.onUploadFinished("", 200);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable error, String content) {
                                                        // Any post failure is reported as a generic upload
                                                        // failure, code -1.
                                                        activity.onUploadFinished("", -1);
                                                    }
                                                });
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        activity.onUploadFinished("", -111);
                                    }
                                } else {
                                    activity.onUploadFinished("", -1);
                                }
                            } else {
                                activity.onUploadFinished("", -1);
                            }

                        }

                        @Override
                        public void onFailure(String error) {
                            activity.onUploadFinished(error, -1);

                        }
                    });

        }

        @Override
        public void onFailure(String error) {
            // Failure of the first request is reported as -102, and onUploadFinished shows text
            // only when the error is "Network is unreachable".
            activity.onUploadFinished(error, -102);

        }
    }
}
