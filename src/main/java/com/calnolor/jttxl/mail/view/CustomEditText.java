/*
 * Email input field that autocompletes domain suffixes. The user types the name part, and the
 * drop-down lists each suffix with that name in front of it. Picking a row keeps the text before
 * the first "@" and appends the suffix. performFiltering turns the typed text into a suffix
 * filter, EmailAutoCompleteAdapter renders rows from the current text, and replaceText builds the
 * final address. When the field loses focus, its text is checked against an address pattern and a
 * toast appears if it does not match.
 */
package com.calnolor.jttxl.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;

public class CustomEditText extends AutoCompleteTextView {

	/**
	 * Default suggestion source handed to the adapter in init; entries must start with "@" for the
	 * "@"-based filtering below to match them.
	 */
	private String[] emailSuffixes = new String[] { 
			"@163.com",
			"@sina.com",
			"@139.com",
			"@qq.com"
			 };

	public CustomEditText(Context context) {
		super(context);

		init(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}
	/**
	 * Null or empty arrays are ignored, and the field is read by the adapter only when init runs.
	 */
	public void setAdapterString(String[] adapterStrings){
		if(adapterStrings!=null && adapterStrings.length>0){
			emailSuffixes=adapterStrings;
		}
	}

	public void init(final Context context) {
		// 这里可以是ArrayList
		EmailAutoCompleteAdapter adapter =  new EmailAutoCompleteAdapter(
				context, R.layout.mail_edittext_item, emailSuffixes);
		
		setAdapter(adapter);
		// One typed character is enough to open the drop-down.
		setThreshold(1);

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String currText = getText().toString();

					// Regaining focus with text present re-runs the filter so the suggestions
					// reopen.
					if (!"".equals(currText)) {
						performFiltering(currText, 0);
					}
				} else { 
					CustomEditText et = (CustomEditText) v;
					String emailAddr = et.getText().toString(); 
					if (emailAddr == null
							|| !emailAddr.matches("^[a-zA-Z0-9_]+@[a-zA-Z0-9]+((\\.[a-zA-Z0-9_-]{2,}){1,2})$")) {
						Toast toast = Toast.makeText(context, "邮件地址格式不正确", Toast.LENGTH_SHORT);
		                toast.setGravity(Gravity.TOP, 0, 50);
		                toast.show();
					}
				}
			}
		});
	}

	@Override
	protected void replaceText(CharSequence text) {
		// 不同于ArrayList,数组源数据的item没有被选中item时候的候选项
		// 此处过滤、拼装出以前输入的、未确认的源数据
		String fullText = getText().toString();
		int i = fullText.indexOf("@"); 
		if(i != -1)
			fullText = fullText.substring(0, i);

		super.replaceText(fullText + text);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// 源数据都是分类好的，按@后 分类
		String matchRule;
		String fullText = text.toString();
		int i = fullText.indexOf("@"); 
		if(i == -1){// 没@
			// A bare name such as "bob" filters on "@", which every default suffix starts with, so
			// all suffixes are offered.
			if(fullText.matches("^[a-zA-Z0-9_]+$")) {
				super.performFiltering("@", keyCode);
			}
			else {
				// 不是合法的用户名，关闭下拉列表
				dismissDropDown();
			}
		} else { // 有@ 
			// Filters from the first "@" on; for example, "bob@s" filters on "@s" and offers
			// "@sina.com".
			matchRule = fullText.substring(i);
			super.performFiltering(matchRule, keyCode);
		}
	}

	// 在每个后缀项前显示已输入的用户名
    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {
        public EmailAutoCompleteAdapter(Context context, int resourceId, String[] items) {
            super(context, resourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.mail_edittext_item, null);
            }

            String currAddrItem = getItem(position);
            TextView tv = (TextView) convertView.findViewById(com.calnolor.jttxl.R.id.tv);

            // Rows take the name part from the live field text, so they follow what the user
            // types.
            String email = getText().toString();
            int i = email.indexOf("@");
            if (i != -1)
                email = email.substring(0, i);

            tv.setText(email + currAddrItem);
            return convertView;
        }
    }
}
