/*
 * Provides a phone dial pad as a FrameLayout that builds its own children from the custom_keyboard
 * layout only once inflation finishes, so every view field and listener is set up in
 * onFinishInflate. A three-column grid of twelve keys edits an EditText at its cursor, the delete
 * button trims or clears that text, and the call button hands it to an OnCallListener. The
 * keyboard panel and a separate show button swap visibility, and keyboardShown records which of
 * the two is up.
 */
package com.calnolor.jttxl.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.groupmanage.view.RecycleViewDivider;

public class CustomPhoneNumKeyBoard extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Key text and key images are parallel arrays: grid position n types keyLabels[n] and shows
     * keyIcons[n], so both must keep the same order and length, and the adapter counts its items
     * from keyLabels alone.
     */
    private static final String[] keyLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#",};

    private static final int[] keyIcons = {R.drawable.one_icon, R.drawable.two_icon, R.drawable.three_icon, R.drawable.four_icon,
            R.drawable.five_icon, R.drawable.six_icon, R.drawable.seven_icon, R.drawable.eight_icon, R.drawable.nine_icon,
            R.drawable.left_icon, R.drawable.zero_icon, R.drawable.right_icon};

    public CustomPhoneNumKeyBoard(Context context) {
        super(context);
    }

    public CustomPhoneNumKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPhoneNumKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPhoneNumKeyBoard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * These views stay null until onFinishInflate runs, so onClick, onLongClick, showKeyboard and
     * hideKeyboard, which use them without a null check, need inflation to have finished first.
     */
    private View keyboardLayout;
    private View showButton;
    private EditText inputField;
    private OnCallListener callListener;
    /**
     * Changed by showKeyboard, hideKeyboard and the keyboard_show button.
     */
    private boolean keyboardShown = false;
    /**
     * Holds a watcher passed to addTextWatcher before the input field exists, and onFinishInflate
     * attaches it; a second call before inflation replaces the first, so only the last one is
     * kept.
     */
    private TextWatcher pendingWatcher;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are added under this view from custom_keyboard, so every findViewById call
        // below must come after this line.
        inflate(getContext(), R.layout.custom_keyboard, this);

        showButton = findViewById(R.id.keyboard_show);
        keyboardLayout = findViewById(R.id.keyboard_layout);
        inputField = (EditText) findViewById(R.id.keyboard_input);

        showButton.setOnClickListener(this);
        // Keeps the system soft keyboard from opening when the field gets focus, so the text
        // changes only through this view's keys.
        inputField.setShowSoftInputOnFocus(false);

        findViewById(R.id.keyboard_delete).setOnClickListener(this);
        findViewById(R.id.keyboard_delete).setOnLongClickListener(this);
        findViewById(R.id.keyboard_hide).setOnClickListener(this);
        findViewById(R.id.keyboard_call).setOnClickListener(this);

        if (pendingWatcher != null) {
            addTextWatcher(pendingWatcher);
        }
        RecyclerView rvKeys = (RecyclerView) findViewById(R.id.keyboard_keys);
        rvKeys.setLayoutManager(new GridLayoutManager(getContext(), 3) {
            // MeasureSpec keeps its mode in the top two bits, so the bound is shifted right by two
            // to fit the size bits; with AT_MOST the grid takes as much height as its rows need.
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                // measure the height against a large upper bound instead of the parent's constraint
                heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        });
        // One 0.5dp divider per orientation draws the lines between the keys.
        rvKeys.addItemDecoration(new RecycleViewDivider(getContext(), RecyclerView.HORIZONTAL, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        rvKeys.addItemDecoration(new RecycleViewDivider(getContext(), RecyclerView.VERTICAL, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        rvKeys.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new KeyViewHolder(View.inflate(getContext(), R.layout.keyboard_key, null));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((KeyViewHolder) holder).bind();
            }

            @Override
            public int getItemCount() {
                return keyLabels.length;
            }

            class KeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                View keyView;

                public KeyViewHolder(View itemView) {
                    super(itemView);
                    keyView = itemView.findViewById(R.id.key);
                    itemView.setOnClickListener(this);
                }

                public void bind() {
                    // The icon comes from the holder's layout position; for example, position 9
                    // shows left_icon, which matches the * label.
                    keyView.setBackgroundResource(keyIcons[getLayoutPosition()]);
                }

                @Override
                public void onClick(View view) {
                    // A selected range is replaced by the key's label, and otherwise the label is
                    // inserted at the cursor; for example, text 1234 with range 2 to 3 selected
                    // and key 0 pressed becomes 1204.
                    Editable val = inputField.getText();
                    int from = inputField.getSelectionStart();
                    int to = inputField.getSelectionEnd();
                    if (from < to) {
                        val.replace(from, to, keyLabels[getLayoutPosition()]);
                    } else {
                        val.insert(inputField.getSelectionStart(), keyLabels[getLayoutPosition()]);
                    }
                }
            }
        });
    }

    /**
     * Attaches the watcher at once after inflation; before that it waits in pendingWatcher.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        if (inputField != null) {
            inputField.addTextChangedListener(textWatcher);
        } else {
            pendingWatcher = textWatcher;
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setOnCallListener(OnCallListener callListener) {
        this.callListener = callListener;
    }
    /**
     * Before inflation the number is dropped, because the field does not exist yet.
     */
    public void setCallNum(String phoneNum) {
        if (inputField != null) {
            inputField.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Unlike showKeyboard, this path keeps the typed number and puts the cursor at its
            // end.
            case R.id.keyboard_show:
                keyboardLayout.setVisibility(VISIBLE);
                inputField.requestFocus();
                inputField.setSelection(inputField.getText().length());
                showButton.setVisibility(GONE);
                keyboardShown = true;
                break;
            case R.id.keyboard_hide:
                hideKeyboard();
                break;
            case R.id.keyboard_delete:
                // Deletes the selection if there is one, and otherwise the character before the
                // cursor: with the cursor at 5, from becomes 4 and delete(4, 5) removes one digit;
                // with the cursor at 0, from becomes -1, is clamped to 0, and delete(0, 0) removes
                // nothing.
                Editable val = inputField.getText();
                int from = inputField.getSelectionStart();
                int to = inputField.getSelectionEnd();
                if (from >= to) {
                    from = to - 1;
                }
                val.delete(from >= 0 ? from : 0, to);
                break;
            case R.id.keyboard_call:
                // Pressing call with no listener set does nothing.
                if (callListener != null) {
                    callListener.onCall(inputField.getText().toString());
                }
                break;
        }
    }

    /**
     * Hiding also empties the field, so a number typed before hiding is lost.
     */
    public void hideKeyboard() {
        keyboardLayout.setVisibility(GONE);
        showButton.setVisibility(VISIBLE
        );
        inputField.setText("");
        keyboardShown = false;
    }

    public void showKeyboard() {
        keyboardLayout.setVisibility(VISIBLE);
        showButton.setVisibility(GONE);
        // Showing always starts from an empty field and sets keyboardShown. The keyboard_show
        // button path also sets keyboardShown but keeps the typed number.
        inputField.setText("");
        keyboardShown = true;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.keyboard_delete:
                // Returning false leaves the long press unconsumed, so the normal delete click can
                // still follow on release; the field is already empty then, so that click removes
                // nothing.
                inputField.getText().clear();
                break;
        }
        return false;
    }

    /**
     * Receives the field's current text, which may be empty, when the call button is pressed.
     */
    public interface OnCallListener {
        void onCall(String number);
    }
}
