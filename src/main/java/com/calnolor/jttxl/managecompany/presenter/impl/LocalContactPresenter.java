/*
 * Loads the device contacts asynchronously and lets the user pick one. The constructor hands a
 * MyAsyncQueryHandler to ContactModel. When the query finishes, each row becomes a
 * ContactLocationBean, buildSectionIndex inserts letter header rows and records where each letter
 * starts, and the view receives the letters and the list. searchContacts scrolls to a letter
 * through that index. loadContactsByType returns the chosen contact as an InviterWorker under
 * "key_selected" and finishes.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import com.calnolor.jttxl.managecompany.bean.ContactLocationBean;
import com.calnolor.jttxl.managecompany.bean.InviterWorker;
import com.calnolor.jttxl.managecompany.model.impl.ContactModel;
import com.calnolor.jttxl.managecompany.presenter.ILocalContactPresenter;
import com.calnolor.jttxl.managecompany.view.ILocalContactView;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactPresenter implements ILocalContactPresenter {
	/**
	 * Maps each alpha code to the list position of its header row. It is cleared and rebuilt on
	 * every buildSectionIndex call.
	 */
	private Map<String, Integer> letterIndex = new HashMap<String, Integer>();
	private ILocalContactView view;

	public LocalContactPresenter(ILocalContactView view, Activity owner) {
		this.view = view;
		this.activity = owner;
		ContactModel model = new ContactModel();
		MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(
				owner.getContentResolver());
		model.queryContacts(asyncQuery);
	}

	/**
	 * Changes the passed list in place. The first time a code appears, a type-0 header bean is
	 * created for it. The headers are then inserted and the list is sorted with
	 * ContactLocationBean's ordering. For example, contacts with codes B, A, B produce headers A
	 * and B, and the method returns ["A", "B"].
	 */
	public String[] buildSectionIndex(List<ContactLocationBean> list) {
		letterIndex.clear();
		if (list != null) {
			List<ContactLocationBean> letterCode = new ArrayList<ContactLocationBean>();
			for (int i = 0; i < list.size(); i++) {
				String code = list.get(i).getAlpha();
				if (!letterIndex.containsKey(code)) {
					ContactLocationBean codeItem = new ContactLocationBean();
					codeItem.setAlpha(code);
					// type 0 marks a letter header row
					codeItem.setType(0);
					letterCode.add(codeItem);
					letterIndex.put(code, i);
				}
			}
			list.addAll(0, letterCode);
			Collections.sort(list);
			for (ContactLocationBean item : letterCode) {
				// Positions stored in the first pass refer to the list before headers were added.
				// Here they are replaced with each header's index after the sort.
				letterIndex.put(item.getAlpha(), list.indexOf(item));
			}
		}
		// With a null list the map stays empty, and an empty array is returned.
		List<String> keys = new ArrayList<String>();
		for (String key : letterIndex.keySet()) {
			keys.add(key);
		}
		Collections.sort(keys);
		return keys.toArray(new String[keys.size()]);
	}

	public int positionOf(String letter) {
		// The map value is unboxed, so a letter with no entry throws NullPointerException.
		return letterIndex.get(letter);
	}

	@Override
	public void loadContactsByType(int index) {
		// If the view returns null for this index, the screen stays open and nothing is returned.
		ContactLocationBean contactInfo = view.getContact(index);
		
		if (contactInfo != null) {
			InviterWorker inviterWorker = new InviterWorker();
			inviterWorker.setInviterName(contactInfo.getName());
			inviterWorker.setInviterTelNum(contactInfo.getPhoneNum());
			Intent result = new Intent();
			result.putExtra("key_selected", inviterWorker);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		}
	}

	@Override
	public void searchContacts(String keyword) {
		view.setSelectedLetter(keyword);
		view.scrollToLetter(positionOf(keyword));
	}
	private Activity activity;
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			List<ContactLocationBean> resultList = new ArrayList<ContactLocationBean>();
			try {
				while (cursor.moveToNext()) {
					ContactLocationBean in = new ContactLocationBean();
					in.setId(cursor.getString(0));
					in.setName(cursor.getString(1));
					// Spaces are removed from numbers. A null number column throws, and the catch
					// logs it, keeping the rows read so far. A null cursor is handled the same
					// way.
					in.setPhoneNum(cursor.getString(2).replaceAll(" ", ""));
					in.setSortKey(cursor.getString(3));
					resultList.add(in);
				}
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Letters must be built before setContacts, because buildSectionIndex adds the header
			// rows into resultList.
			view.setLetters(buildSectionIndex(resultList));
			view.setContacts(resultList);
		}

	}
	
	
}
