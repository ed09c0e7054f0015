/*
 * ListView with pull-down-to-refresh and pull-up-to-load-more; a header view is added at
 * construction and a footer view with the first adapter. Drags at the top grow the header's
 * visible height, and drags at the bottom grow the footer's bottom margin. On release the list
 * calls onRefresh or onLoadMore and animates back with a Scroller that computeScroll applies frame
 * by frame. The caller ends each operation with stopRefresh or stopLoadMore. Scroll events reach
 * this class first and are then forwarded to the caller's listener.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.calnolor.jttxl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no previous touch position is known; onTouchEvent resets it on release.
     */
    private float lastTouchY = -1;
    private XListViewHeader headerView; 
    private RelativeLayout headerContent; 
    public XListViewFooter footerView; 
    private boolean pullRefreshEnabled = true; 
    private boolean pullLoadEnabled = false; 
    private TextView headerTimeView; 
    /**
     * Copied from onScroll and includes the header and footer rows, so getLastVisiblePosition() ==
     * totalItemCount - 1 means the footer row is on screen.
     */
    private int totalItemCount; 
    private IXListViewListener listViewListener;
    /**
     * Height of the header content, measured once after the first layout. It is 0 until then and
     * is the pull distance needed to refresh.
     */
    private int headerHeight; 
    private boolean loading; 
    private Scroller scroller; 
    private OnScrollListener scrollListener; 
    private boolean refreshing = false; 
    /**
     * 0 means the running Scroller animation drives the header height; 1 means it drives the
     * footer margin.
     */
    private int scrollBackMode; 
    private boolean footerAdded = false;
    public XListView(Context context) {
        super(context);
     
        this.initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        this.initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
      
        this.initView(context);
    }

    private void initView(Context context) {
           
        this.scroller = new Scroller(context, new DecelerateInterpolator());

        // setOnScrollListener is overridden to store the caller's listener, so super's method is
        // used to make this class the list's own scroll listener.
        super.setOnScrollListener(this);

        this.headerView = new XListViewHeader(context);
        this.headerContent = (RelativeLayout) this.headerView.findViewById(R.id.xlistview_header_content);
        this.headerTimeView = (TextView) this.headerView.findViewById(R.id.xlistview_header_time);
        this.addHeaderView(this.headerView);

        this.footerView = new XListViewFooter(context);
      
        this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        //noinspection deprecation
                        XListView.this.headerHeight = XListView.this.headerContent.getHeight();

                        // Removed after the first call so the height is measured only once.
                        XListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
      
        // ListView wraps the adapter together with its header and footer views when it is set, so
        // the footer is added first. The flag keeps repeated calls from adding it again.
        if (!this.footerAdded) {
            this.footerAdded = true;
            this.addFooterView(this.footerView);
        }

        super.setAdapter(adapter);
    }

    
    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnabled = enable;

        if (!this.pullRefreshEnabled) {
            // INVISIBLE hides the content but keeps its space. Dragging still changes the header
            // height; only refreshing is disabled.
            this.headerContent.setVisibility(View.INVISIBLE);
        } else {
            this.headerContent.setVisibility(View.VISIBLE);
        }
    }

    
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnabled = enable;

        if (!this.pullLoadEnabled) {
            this.footerView.hide();
            this.footerView.setOnClickListener(null);
        } else {
            // Enabling clears any pending load and puts the footer back in state 0. A click on the
            // footer then starts a load, as a release past the threshold would.
            this.loading = false;
            this.footerView.show();
            this.footerView.setState(0);
          
            this.footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XListView.this.startLoadMore();
                }
            });
        }
    }

    
    public void stopRefresh() {
        if (this.refreshing == true) {
            this.refreshing = false;
            this.resetHeaderHeight();
        }
    }

    
    public void stopLoadMore() {
        if (this.loading == true) {
            this.loading = false;
            this.footerView.setState(0);
        }
    }

   
    public void setRefreshTime(String time) {
        time = this.formatRefreshTime(time);
        this.headerTimeView.setText(time);
    }

  
    public String formatRefreshTime(String getTime) {
        String strDate = "";
        if (getTime != null && !"".equals(getTime)) {
            try {
                // Expects epoch milliseconds; a non-numeric string is logged and an empty string
                // is returned.
                long time = Long.parseLong(getTime);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
                strDate = format.format(cal.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strDate;
    }

    private void invokeOnScrolling() {
        if (this.scrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) this.scrollListener;
            l.onXScrolling(this);
        }
    }

    private void updateHeaderHeight(float delta) {
       
        // delta is added to the current height and is negative when the finger moves back up.
        this.headerView.setVisiableHeight((int) delta + this.headerView.getVisiableHeight());

        
        if (this.pullRefreshEnabled && !this.refreshing) {
          
            // The header state is 1 once pulled past the measured header height and 0 below it. It
            // is changed only while pull refresh is enabled and no refresh is running.
            if (this.headerView.getVisiableHeight() > this.headerHeight) {
                this.headerView.setState(1);
            } else {
                this.headerView.setState(0);
            }
        }

        // Keeps the list pinned at its first row while the header grows.
        this.setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = this.headerView.getVisiableHeight();
        if (height == 0) {
           
            return;
        }
     
        // While refreshing, a header at or below its full height is left open.
        if (this.refreshing && height <= this.headerHeight) {
            return;
        }
        int finalHeight = 0; 
      
        if (this.refreshing && height > this.headerHeight) {
            finalHeight = this.headerHeight;
        }
        this.scrollBackMode = 0;
       
        // Animates over 400 ms from the current height to the target. For example, when refreshing
        // with height 300 and headerHeight 200, it scrolls by -100 and stops at 200; otherwise it
        // returns to 0.
        this.scroller.startScroll(0, height, 0, finalHeight - height,
                400);
       
        this.invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = this.footerView.getBottomMargin() + (int) delta;
      
        if (this.pullLoadEnabled && !this.loading) {
          
            // A bottom margin above 50 pixels puts the footer in state 1, the same margin at which
            // a release starts loading.
            if (height > 50) {
                this.footerView.setState(1);
            } else {
                this.footerView.setState(0);
            }
        }
        this.footerView.setBottomMargin(height);

    }

    private void resetFooterHeight() {
        int bottomMargin = this.footerView.getBottomMargin();
        if (bottomMargin > 0) {
            this.scrollBackMode = 1;
            // Animates the margin back to 0; scrollBackMode routes the Scroller values to the
            // footer.
            this.scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    400);
            this.invalidate();
        }
    }

    
    private void startLoadMore() {
        this.loading = true;
        this.footerView.setState(2);
        if (this.listViewListener != null) {
            this.listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a move that arrives without a preceding ACTION_DOWN, so the first delta is 0.
        if (this.lastTouchY == -1) {
            this.lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - this.lastTouchY;
                this.lastTouchY = ev.getRawY();
             
                if (this.getFirstVisiblePosition() == 0
                        && (this.headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                
                    // The 1.8 divisor adds resistance, so a 90-pixel drag grows the header by 50
                    // pixels.
                    this.updateHeaderHeight(deltaY / 1.8F);
                  
                    this.invokeOnScrolling();
                } else if (this.getLastVisiblePosition() == this.totalItemCount - 1
                        && (this.footerView.getBottomMargin() > 0 || deltaY < 0)) {
                   
                    // deltaY is negative when the finger moves up, so it is negated to grow the
                    // footer margin.
                    this.updateFooterHeight(-deltaY / 1.8F);
                }
                break;
            default:
                // Every other action, such as ACTION_UP or ACTION_CANCEL, counts as a release.
                this.lastTouchY = -1;
                if (this.getFirstVisiblePosition() == 0) {
                
                    if (this.pullRefreshEnabled
                            && this.headerView.getVisiableHeight() > this.headerHeight) {
                        // Set before onRefresh so that resetHeaderHeight below keeps the header
                        // open at its full height instead of collapsing it.
                        this.refreshing = true;
                        this.headerView.setState(2);
                        if (this.listViewListener != null) {
                            this.listViewListener.onRefresh();
                        }
                    }
                  
                    this.resetHeaderHeight();
                } else if (this.getLastVisiblePosition() == this.totalItemCount - 1) {
                   
                    if (this.pullLoadEnabled && this.footerView.getBottomMargin() > 50) {
                        this.startLoadMore();
                    }
                  
                    this.resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.scrollBackMode == 0) {
                // Applies the Scroller's current value each frame; postInvalidate requests the
                // next frame until the animation ends.
                this.headerView.setVisiableHeight(this.scroller.getCurrY());
            } else {
                this.footerView.setBottomMargin(this.scroller.getCurrY());
            }
            this.postInvalidate();
            this.invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        this.listViewListener = l;
    }

    public interface IXListViewListener {

        
        void onRefresh();

        
        void onLoadMore();
    }

    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
