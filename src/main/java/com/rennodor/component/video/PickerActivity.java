package com.rennodor.component.video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.component.video.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images and/or videos from the MediaStore. Extras: "select_mode" (100 images, 101 images and
 * videos, 102 videos), "max_select_size" (bytes, long), "max_select_count" (int), "default_list"
 * (ArrayList&lt;Media&gt; already chosen). Result: RESULT_CODE with "select_result" (ArrayList&lt;Media&gt;).
 */
public class PickerActivity extends Activity {

    public static final int PICKER_IMAGE = 100;
    public static final int PICKER_IMAGE_VIDEO = 101;
    public static final int PICKER_VIDEO = 102;
    public static final int RESULT_CODE = 19901026;
    public static final String SELECT_MODE = "select_mode";
    public static final String MAX_SELECT_SIZE = "max_select_size";
    public static final String MAX_SELECT_COUNT = "max_select_count";
    public static final String DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    private final List<Media> medias = new ArrayList<Media>();
    private final ArrayList<Media> selected = new ArrayList<Media>();
    private long maxSize;
    private int maxCount;
    private ListView listView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // Any mode value other than 100 or 102 loads both images and videos, as 101 does.
        int mode = in.getIntExtra(SELECT_MODE, PICKER_IMAGE_VIDEO);
        maxSize = in.getLongExtra(MAX_SELECT_SIZE, 188743680L);
        maxCount = in.getIntExtra(MAX_SELECT_COUNT, 40);
        // Preset items are selected even when they are not in the loaded list; they still count
        // toward the count and size limits.
        ArrayList<Media> preset = in.getParcelableArrayListExtra(DEFAULT_SELECTED_LIST);
        if (preset != null) {
            selected.addAll(preset);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(mode == PICKER_VIDEO ? "选择视频" : mode == PICKER_IMAGE ? "选择图片" : "选择图片和视频");
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton);
        root.addView(bar);

        listView = new ListView(this);
        // The ListView flips the check mark itself before the click listener runs; toggle() undoes
        // it when a pick is rejected.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Images are listed before videos, each group newest first.
        if (mode != PICKER_VIDEO) {
            load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        if (mode != PICKER_IMAGE) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        List<String> labels = new ArrayList<String>();
        for (Media m : medias) {
            // Integer division: 1,536,000 bytes shows as 1500KB, and a file under 1024 bytes shows
            // as 0KB.
            labels.add(m.name + "  (" + (m.size / 1024) + "KB)");
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < medias.size(); i++) {
            // Matching goes through Media.equals, which compares paths only.
            if (selected.contains(medias.get(i))) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        updateDoneText();
    }

    private void load(Uri uri, int mediaType) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.SIZE};
        Cursor c = null;
        try {
            c = getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // Rows without a path are skipped; after an exception, rows read before it stay in the
            // list.
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                if (path == null) {
                    continue;
                }
                long size = c.getLong(4);
                // A zero or missing SIZE column falls back to the file length on disk, which is 0
                // if the file does not exist.
                if (size <= 0) {
                    size = new File(path).length();
                }
                File parent = new File(path).getParentFile();
                // Argument order is path, name, time, mediaType, size, id, parentDir; the id comes
                // from column 0.
                medias.add(new Media(path, c.getString(2), c.getLong(3), mediaType, size, c.getInt(0),
                        parent == null ? "" : parent.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void toggle(int position) {
        Media m = medias.get(position);
        if (selected.contains(m)) {
            selected.remove(m);
        } else if (selected.size() >= maxCount) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "最多只能选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
        } else if (totalSize() + m.size > maxSize) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "选择的文件总大小超出限制", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(m);
        }
        updateDoneText();
    }

    private long totalSize() {
        long total = 0;
        for (Media m : selected) {
            total += m.size;
        }
        return total;
    }

    private void updateDoneText() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void done() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_RESULT, selected);
        // Callers must compare against RESULT_CODE rather than RESULT_OK; the back button sets no
        // result, so the caller sees RESULT_CANCELED.
        setResult(RESULT_CODE, data);
        finish();
    }
}
