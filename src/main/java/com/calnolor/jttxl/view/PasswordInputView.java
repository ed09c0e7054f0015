package com.calnolor.jttxl.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框（6 位数字）：内容变化时通知所在界面（实现了 TextChangeListener 的）
 */
public class PasswordInputView extends EditText {

	private static final int LENGTH = 6;

	/**
	 * 输入内容变化
	 */
	public interface TextChangeListener {
		void onTextChange();
	}

	public PasswordInputView(Context context) {
		this(context, null);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Number keypad; the length filter caps the text at 6 characters and cuts longer pastes.
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Only a Context that implements TextChangeListener is told of changes; other hosts get
		// nothing.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 创建时（未显示前）的初始内容不通知
		if (isAttachedToWindow() && getContext() instanceof TextChangeListener) {
			((TextChangeListener) getContext()).onTextChange();
		}
	}
}
