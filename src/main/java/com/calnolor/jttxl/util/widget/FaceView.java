/*
 * Builds an emoji picker inside an activity's existing layout and types the chosen emoji into an
 * EditText. The constructor looks up the panel, pager and indicator views, fills the pager with
 * one seven-column grid per page and applies a transition effect taken from preferences. Each
 * grid's click handler either deletes text before the cursor or uses selectedPage to map the
 * tapped cell to an emoji, then inserts that emoji's key at the cursor as text carrying an image
 * span. Keys come from faceNames and images from the map's values, so both rely on the same
 * iteration order.
 */
package com.calnolor.jttxl.util.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.adapter.GridViewFaceAdapter;
import com.calnolor.jttxl.adapter.ViewPagerAdapter;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.util.SharePreferenceUtil;
import com.calnolor.jttxl.view.CirclePageIndicator;
import com.calnolor.jttxl.view.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FaceView {

    Activity activity;
    EditText editText;
    RelativeLayout faceLayout;
    JazzyViewPager viewPager;
    HorizontalScrollView tabScroll;
    SharePreferenceUtil prefs;
    /**
     * A copy of the emoji map's keys; position i must match the i-th entry of
     * getEmojiResIds().values().
     */
    List<String> faceNames;
    /**
     * The current pager page, updated only by the indicator's listener and read by every grid's
     * click handler to turn a cell into a global index.
     */
    int selectedPage = 0;
    public FaceView(Activity activity,EditText et){
        this.activity = activity;
        this.editText = et;
        prefs = VWeChatApplication.getInstance().getPreferenceUtil();
        faceLayout = (RelativeLayout)activity.findViewById(R.id.facelayout);
        // tabScroll is looked up only for IMDetailActivity and stays null otherwise; show() checks
        // the same condition before touching it.
        if(activity instanceof IMDetailActivity)
         tabScroll = (HorizontalScrollView) activity.findViewById(R.id.faceTabLayout);
        viewPager = (JazzyViewPager)activity.findViewById(R.id.tabpager);
        Set<String> faces =  VWeChatApplication.getInstance().getEmojiResIds().keySet();
        faceNames = new ArrayList<String>();
        faceNames.addAll(faces);
        List<View> views = new ArrayList<View>();
        // One grid is built per page up to maxPages, and each grid's adapter receives its page
        // number.
        for(int i = 0;i<VWeChatApplication.getInstance().maxPages;i++){
            views.add(createFaceGrid(i));
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views,viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedPage);
        // transitionEffects is declared below, but as a field initializer it is filled before this
        // constructor body runs. The stored preference must be 0 to 11, the array's twelve
        // indexes.
        JazzyViewPager.TransitionEffect effect = transitionEffects[prefs.getFaceEffects()];
        viewPager.setTransitionEffect(effect);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
        adapter.notifyDataSetChanged();
        // The listener is set on the indicator, which was bound to the pager just above.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void hide(){
        faceLayout.setVisibility(View.GONE);
    }

    public void show(){
        faceLayout.setVisibility(View.VISIBLE);
        if(activity instanceof IMDetailActivity)
          tabScroll.setVisibility(View.GONE);
    }

    /**
     * position here is the page number handed to the adapter; inside the click handler it is
     * shadowed by the handler's own position parameter, the cell index.
     */
    public GridView createFaceGrid(int position) {
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(7);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setCacheColorHint(0);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(10);
        gridView.setScrollbarFadingEnabled(false);
        gridView.setFastScrollEnabled(false);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new GridViewFaceAdapter(activity,position));
        gridView.setOnTouchListener(createTouchListener());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 每页最后一格为删除键
                if(position==VWeChatApplication.getInstance().facesPerPage){
                    try {
                        int selects = editText.getSelectionStart();
                        String text = editText.getText().toString();
                        // A selection start of 0, or -1 when there is no cursor, leaves the text
                        // unchanged.
                        if (selects > 0) {
                            String text2 = text.substring(selects - 1, selects);
                            // Only the character before the cursor is checked; a whole emoji is
                            // removed when it is "]". It then deletes back to the nearest "["
                            // before the cursor, or only the "]" when there is none.
                            if("]".equals(text2)){
                                // For "hi[smile]" with the cursor at 9, lastIndexOf finds "[" at
                                // 2, and characters 2 to 9 are deleted, leaving "hi".
                                int start = text.lastIndexOf("[", selects - 1);
                                if (start < 0) start = selects - 1;
                                int end = selects;
                                editText.getText().delete(start, end);
                                return;
                            }
                            editText.getText().delete(selects - 1, selects);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Global index = page * facesPerPage + cell; with 20 faces per page, cell 5 on
                    // page 2 is index 45.
                    int index = selectedPage * VWeChatApplication.getInstance().facesPerPage + position;
                    Object[] emojis = VWeChatApplication.getInstance().getEmojiResIds().values().toArray();
                    // Taps past the last emoji on a partly filled final page fall outside the
                    // array and do nothing.
                    if (emojis != null && emojis.length > index) {
                        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), (Integer) emojis[index]);
                        if(bmp != null){
                            int facefontHeight = bmp.getHeight();
                            int facefontWidth = bmp.getHeight();
                            int faceSize = 38;
                            try {
                                // 按屏幕高度选择表情显示尺寸
                                DisplayMetrics metric = new DisplayMetrics();
                                Display display = activity.getWindowManager().getDefaultDisplay();
                                display.getMetrics(metric);
                                int height = metric.heightPixels;
                                // Heights below 1200 px use 38, heights strictly between 1200 and
                                // 1900 use 45, and all others use 65.
                                if(height<1200){
                                    faceSize = 38;
                                }else if(height>1200 && height<1900){
                                    faceSize = 45;
                                }else {
                                    faceSize = 65;
                                }
                            } catch (Exception e) {
                            }
                            // Scales the bitmap to faceSize; for example, a 64 px image with a
                            // faceSize of 45 gets a factor of 45 / 64 ≈ 0.70.
                            float scaleW = faceSize / (float)facefontHeight;
                            float scaleH = faceSize / (float)facefontWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleW, scaleH);
                            bmp = Bitmap.createBitmap(bmp, 0, 0, facefontWidth, facefontHeight, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(activity, bmp);
                            String faceKey = faceNames.get(index);
                            // Inserts only while the result stays within 500 characters; otherwise
                            // the tap is silently ignored.
                            if ((editText.getText().toString().length() + faceKey.length()) <= 500){
                                SpannableString spannableString = new SpannableString(faceKey);
                                // The span covers the key from [ through ], so every key must
                                // contain both brackets.
                                spannableString.setSpan(imageSpan, faceKey.indexOf('['), faceKey.indexOf(']') + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editText.getText().insert(editText.getSelectionStart(), spannableString);
                            }

                        }else {
                            String str = editText.getText().toString();// 获取编辑框内容
                            int location = editText.getSelectionStart();// 获取光标所在位置
                            StringBuilder sb = new StringBuilder(str);
                            sb.insert(location, faceNames.get(index));// 把字符串添加到光标位置
                            editText.setText(sb.toString());// 给编辑框重新赋值
                            editText.setSelection(location + faceNames.get(index).length());// 把光标定位到插入字符串之后
                        }
                    }
                }
            }
        });
        return gridView;
    }

    /**
     * Consumes only ACTION_MOVE, so the grid does not act on drags, while down and up events still
     * reach it and item clicks keep working.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    /**
     * Order matters, because the value from getFaceEffects indexes this array directly.
     */
    JazzyViewPager.TransitionEffect[] transitionEffects = {
            JazzyViewPager.TransitionEffect.Standard,
            JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn,
            JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal,
            JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn,
            JazzyViewPager.TransitionEffect.ZoomOut,
            JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion,
    };
}
