/*
 * Builds a file-picker dialog that browses external storage and reports the chosen file through a
 * CallbackBundle. createDialog wraps a FileSelectView in an alert dialog and stores the dialog in
 * a static field, so a file click can dismiss it. FileSelectView keeps the current directory and
 * rebuilds its rows with loadFiles after each navigation. A click moves to the storage root, to
 * the parent or into a subdirectory, or hands path, name and length to the callback. Rows are maps
 * keyed img, name and path, which a SimpleAdapter binds to the item layout.
 */
package com.calnolor.jttxl.ui.im.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFileDialog
{		
	public static String TAG = OpenFileDialog.class.getSimpleName();
	public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Holds only the most recently created dialog; a file click in any view dismisses this one.
	 */
	static Dialog dialog;
	public static Dialog createDialog(Context context, String title, CallbackBundle callback, String suffix,
			Map<String, Integer> icmap) {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		FileSelectView view = new FileSelectView(context, callback, suffix, icmap);
		view.setCacheColorHint(android.R.color.background_dark);
		view.setFadingEdgeLength(0);
		builder.setView(view);
		// The listener does nothing; clicking an AlertDialog button already dismisses the dialog.
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
					
			}
		});
		dialog=builder.create();
		dialog.setTitle(title);
		return dialog;
	}
	
	/**
	 * Orders entries by lowercase name, for example "apps" before "Notes". Across types,
	 * directories come before files, although loadFiles sorts directories and files in separate
	 * lists.
	 */
	static void sortFiles(ArrayList<Map<String, Object>> list) {
		Collections.sort(list,new Comparator<Object>(){
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object o1, Object o2) {
				return compareEntries((Map<String, Object>)o1, (Map<String, Object>)o2);
			}
			
			public int compareEntries(Map<String, Object> object1, Map<String, Object> object2) {
				File o1 = new File((String) object1.get("path"));
				File o2 = new File((String) object2.get("path"));		
		
				if ((o1.isFile() && o2.isFile()) || (o1.isDirectory() && o2.isDirectory())) { 
					return ((String) object1.get("name")).toLowerCase().compareTo(((String) object2.get("name")).toLowerCase());
				} 
	
				else if (o1.isFile()) { 
					return 1;
				}else {
					return -1;
				}
			}
		});
	}
	
	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener 
	{
		private CallbackBundle callback = null;
		private String currentPath = externalStorageRoot;
		private List<Map<String, Object>> items = null;
		private String filter = null;
		private Map<String, Integer> iconMap = null;
		
		public FileSelectView(Context context, CallbackBundle callback, String suffix, Map<String, Integer> icmap)
		{
			super(context);
			iconMap = icmap;
			// A null suffix becomes an empty filter, which keeps files of every extension.
			filter = suffix != null ? suffix.toLowerCase() : "";
			this.callback = callback;
			this.setOnItemClickListener(this);
			loadFiles();
		}
		
		/**
		 * Returns the text after the last dot, for example "report.PDF" gives "PDF", "a.tar.gz"
		 * gives "gz" and "README" gives "".
		 */
		private String getExtension(String name) {
            String suffix = "";
            int idx = name.lastIndexOf('.');
            if (idx < 0) return suffix;
            suffix = name.substring(idx + 1); return suffix;
        }
		
		/**
		 * Looks up the exact key first, then the "" entry as a default, and otherwise returns 0.
		 * Keys used are the root path, "..", "." for directories and each file's extension.
		 */
		private int getIconResource(String key) {
			int res = 0;
			if (iconMap != null) {
				if (iconMap.containsKey(key)) res = iconMap.get(key);
				else if (iconMap.containsKey("")) res = iconMap.get("");
			}
			return res;
		}
		/**
		 * Returns the number of entries in currentPath, or -1 if listing fails. On failure the
		 * previous rows and adapter are left in place, while currentPath already holds the new
		 * directory.
		 */
		private int loadFiles() {
		File[] files = null;
		try {
		files = new File(currentPath).listFiles();
		} catch (Exception e) {
		}
		if (files == null) {
		Toast.makeText(getContext(), "No rights to access!", Toast.LENGTH_SHORT).show();
		return -1;
		}
		
		if (items != null) {
		items.clear();
		} else {
		items = new ArrayList<Map<String, Object>>(files.length);
		}
		
		ArrayList<Map<String, Object>> dirs = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> fls = new ArrayList<Map<String, Object>>();
		
		// Below the root, two navigation rows come first: a jump to the root, and "..". The ".."
		// row carries the current directory as its path, so onItemClick climbs to that path's
		// parent.
		if (!currentPath.equals(externalStorageRoot)) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("name", externalStorageRoot);
		temp.put("path", externalStorageRoot); temp.put("img", getIconResource(externalStorageRoot));
		items.add(temp);
		temp = new HashMap<String, Object>();
		temp.put("name", "..");
		temp.put("path", currentPath);
		temp.put("img", getIconResource("..")); items.add(temp);
		}
		
		for (File file : files) {
		// Lists only directories whose contents can be read, and skips names starting with a dot.
		if (file.isDirectory() && (file.listFiles() != null)) {
		Map<String, Object> temp = new HashMap<String, Object>();
		if (file.getName().startsWith(".")) continue;
		
		temp.put("name", file.getName());
		temp.put("path", file.getPath());
		temp.put("img", getIconResource(".")); dirs.add(temp);
		} else if (file.isFile()) {
		// Both the extension and the filter are lowercased, so matching ignores case. For example,
		// with ".txt;.pdf;", "Doc.PDF" gives "pdf", ".pdf;" is found and the file is kept. A name
		// with no extension looks for ".;".
		String suffix = getExtension(file.getName()).toLowerCase();
		// With a non-empty filter (a list like ".txt;.pdf;"), only files whose extension is in the
		// list are kept.
		if (filter != null && filter.length() > 0 && !filter.contains("." + suffix + ";")) continue;
		
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("name", file.getName());
		temp.put("path", file.getPath());
		temp.put("img", getIconResource(suffix));
		fls.add(temp);
		}
		}
		
		// Sorting each list on its own and appending directories first guarantees directories
		// always precede files after the two navigation rows.
		sortFiles(dirs); sortFiles(fls);
		
		items.addAll(dirs);
		items.addAll(fls);
		
		SimpleAdapter m_lstAdapter = new SimpleAdapter(
		getContext(), items, R.layout.file_choice_dialog_item,
		new String[] { "img", "name", "path" },
		new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name,
		R.id.filedialogitem_path });
		
		this.setAdapter(m_lstAdapter);
		return files.length;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// The index matches items because the adapter was built on this same list.
			String path = (String) items.get(index).get("path");
			String name = (String) items.get(index).get("name");
			// The root row is recognised by its name, which is set to the full root path.
			if (name.equals(externalStorageRoot)) {
				currentPath = externalStorageRoot;
			} else if (name.equals("..")) {
				File path_file = new File(path);
				String parentPath = path_file.getParent();
				// getParent returns null at the filesystem root, in which case browsing returns to
				// the storage root.
				if (parentPath != null) currentPath = parentPath;
				else currentPath = externalStorageRoot;
			} else {
				File file = new File(path);
				if (file.isFile()) { 
					// Dismisses the dialog before the callback runs, so the callback sees it
					// already closed.
					if(dialog!=null){
					dialog.dismiss();
					}
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					bundle.putString("name", name);
					// File.length gives 0 if the file has vanished since it was listed.
					bundle.putLong("length", file.length());
					callback.onFileSelected(bundle);
					return; 
				}

				else if (file.isDirectory()) {
					currentPath = path;
				}
			}
			loadFiles();
		}
	}
}
