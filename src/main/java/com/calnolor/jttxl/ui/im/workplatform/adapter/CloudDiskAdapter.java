/*
 * Backs a list of cloud-disk entries with one extra footer row after them, which shows a "load
 * more" or "all loaded" message. Callers seed it with a first page, then grow or replace the list
 * through the append and replace methods, each of which calls notifyDataSetChanged. getView binds
 * each DirectoryInfo to a reused row holder and draws an upload progress ring from the item's
 * priority value. It also records every view it returns, tagged with its position, in itemViews,
 * so CloudUploadTask can find the row to update. The share button passes an item to CloudDiskUtil
 * unless that helper reports a load in progress.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DirectoryInfo;
import com.calnolor.jttxl.util.CloudDiskUtil;
import com.calnolor.jttxl.util.CloudICallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CloudDiskAdapter extends BaseAdapter implements CloudICallBack {
    /**
     * Raw list shared with the caller through getItems, so changes made outside show up at the
     * next notifyDataSetChanged.
     */
    private final List items;
    private final CloudDiskUtil diskUtil;
    private Context context;
    private boolean shareHidden;
    /**
     * Only changes the footer text; it does not stop the append methods from adding more items.
     */
    private boolean allLoaded = false;
    /**
     * Every view getView returns is appended here and never removed, so a reused view can appear
     * more than once; CloudUploadTask scans it by the position tag.
     */
    private List<View> itemViews = new ArrayList<>();

    public CloudDiskAdapter(List<DirectoryInfo> items, CloudDiskUtil diskUtil, boolean hide, Context context) {
        this.context = context;
        this.items = items;
        // A first page with fewer than 20 entries is taken as the whole listing, e.g. 12 items
        // makes the footer read as fully loaded at once.
        if (this.items.size() < 20) {
            this.allLoaded = true;
        }
        this.diskUtil = diskUtil;
        this.shareHidden = hide;
    }

    public void appendItems(List<DirectoryInfo> newitems) {
        items.addAll(newitems);
        notifyDataSetChanged();
    }

    public void appendMoreItems(List<DirectoryInfo> newitems) {
        items.addAll(newitems);
        notifyDataSetChanged();
    }

    /**
     * Adds the final page and sets allLoaded, so the footer switches to the finished message.
     */
    public void appendLastItems(List<DirectoryInfo> newitems) {
        items.addAll(newitems);
        allLoaded = true;  //No more Item
        notifyDataSetChanged();
    }

    public void markAllLoaded() {
        this.allLoaded = true;
        notifyDataSetChanged();
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public List<DirectoryInfo> getItems() {
        return items;
    }

    public List<View> getItemViews() {
        return itemViews;
    }

    @Override
    public int getCount() {
        // An empty list gives no rows, not even the footer; otherwise one more than the item
        // count, e.g. 20 items give 21 rows, with the footer at position 20.
        if (items == null || items.size() == 0) {
            return 0;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // The footer position equals items.size(), so it has no entry in items.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // 如果view为null,则加载listview的布局文件
        if (convertView == null) {
            // Layout inflation and child lookups run only for new rows; reused rows carry their
            // ViewHolder in the default tag.
            view = LayoutInflater.from(context).inflate(R.layout.clouddisk_item, parent, false);
            holder = new ViewHolder();
            // 获得控件对象
            holder.showLayout = (RelativeLayout) view.findViewById(R.id.show_layout);
            holder.moreLayout = (RelativeLayout) view.findViewById(R.id.more_layout);
            holder.moreText = (TextView) view.findViewById(R.id.more_text);
            holder.titleText = (TextView) view.findViewById(R.id.clouddisk_text);
            holder.timeText = (TextView) view.findViewById(R.id.clouddisk_time);
            holder.sizeText = (TextView) view.findViewById(R.id.clouddisk_size);
            holder.iconImage = (ImageView) view.findViewById(R.id.clouddisk_icon);
            holder.shareImage = (ImageView) view.findViewById(R.id.clouddisk_share);
            holder.shareContainer = (RelativeLayout) view.findViewById(R.id.share_container);
            // 圆形进度条控件
            holder.progressView = (CircleProgressView) view.findViewById(R.id.CirclePgBar);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Applied first on every bind; file rows below hide the button again whatever this flag
        // says.
        if (shareHidden) {
            holder.shareImage.setVisibility(View.INVISIBLE);
        } else {
            holder.shareImage.setVisibility(View.VISIBLE);
        }

        // The position just past the last item is the footer: item content hidden, message shown.
        if (position == items.size()) {
            holder.showLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.moreText.setText("点击或上拉加载更多");
            if (allLoaded) {
                holder.moreText.setText("已经全部加载完毕");
            }

            // A footer at position 0 would mean no items, so both layouts are hidden and the row
            // shows nothing.
            if (position == 0) {
                holder.showLayout.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.GONE);
            }

            return view;
        } else {
            // Regular row; the branches below reset the fields they show, because a reused view
            // may still hold another item's values.
            DirectoryInfo fileItem = (DirectoryInfo) items.get(position);
            holder.showLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            //设置view内容
            String kind = fileItem.getName();//1:文件夹
            String thumbUrl = fileItem.getExtra();//缩略图
            String fileType = fileItem.getDescription();//文件类型
            holder.timeText.setText(formatDate(fileItem.getUploadTime()));
            // getName() value "1" selects the catalog layout: catalog name as title, getThumbnail
            // formatted as the time (overriding the upload time set above), no size and no
            // progress ring.
            if (kind.equals("1")) {
                holder.iconImage.setImageResource(R.drawable.wenjj_28);
                holder.shareImage.setImageResource(R.drawable.bianj_28);
                holder.titleText.setText(fileItem.getCatalogName());
                holder.timeText.setText(formatDate(fileItem.getThumbnail()));
                holder.sizeText.setText("");
                holder.progressView.setVisibility(View.GONE);
            } else {
                holder.timeText.setText(formatDate(fileItem.getUploadTime()));
                holder.shareImage.setVisibility(View.INVISIBLE);
                // Priority holds the upload percentage written by CloudUploadTask; 100 hides the
                // ring, and any other value is drawn, e.g. 45 shows a ring at 45.
                if(fileItem.getPriority()==100){
                    holder.progressView.setVisibility(View.GONE);
                }else{
                    holder.progressView.setProgress(fileItem.getPriority());
                    holder.progressView.setVisibility(View.VISIBLE);
                }

                String status = fileItem.getContentType();
                holder.sizeText.setText(formatFileSize(fileItem.getContentSize()));
                // getDescription picks the icon, and every branch uses getContentType as the
                // title; codes not listed here fall through to the generic icon.
                if (fileType.equals("-1")) {
                    holder.titleText.setText(status);
                    holder.iconImage.setImageResource(R.drawable.other);
                } else if (fileType.equals("0")) {
                    holder.iconImage.setImageResource(R.drawable.other);
                    holder.titleText.setText(status);
                } else if (fileType.equals("1")) {

                    // Only code "1" loads a remote thumbnail from getExtra, bound to the
                    // application context, and falls back to picture_icon if loading fails.
                    Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(thumbUrl)
                            .error(R.drawable.picture_icon)
                            .into(holder.iconImage);
                    holder.titleText.setText(status);
                } else if (fileType.equals("2")) {
                    holder.iconImage.setImageResource(R.drawable.audio_frequency);
                    holder.titleText.setText(status);
                } else if (fileType.equals("3")) {
                    holder.iconImage.setImageResource(R.drawable.video);
                    holder.titleText.setText(status);
                } else if (fileType.equals("4")) {
                    holder.iconImage.setImageResource(R.drawable.other);
                    holder.titleText.setText(status);
                } else if (fileType.equals("5")) {
                    holder.iconImage.setImageResource(R.drawable.file);
                    holder.titleText.setText(status);
                } else if (fileType.equals("7")) {
                    holder.iconImage.setImageResource(R.drawable.form);
                    holder.titleText.setText(status);
                } else if (fileType.equals("8")) {
                    holder.iconImage.setImageResource(R.drawable.slide);
                    holder.titleText.setText(status);
                } else {
                    holder.iconImage.setImageResource(R.drawable.other);
                    holder.titleText.setText(status);
                }
            }
        }

        // A new listener is set on each bind, so it captures this bind's position rather than the
        // one the reused view had before.
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (diskUtil != null) {
                    // While CloudDiskUtil reports loading, a dismissable notice is shown instead
                    // of the options menu.
                    if (diskUtil.isLoading()) {
                        //正在加载时，不让点编辑框
                        AlertDialog alertDialog = new MyAlertDialog.Builder(context).setMessage("文件正在上传，请等待上传完成之后再进行操作！！")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.setCancelable(true);
                        alertDialog.show();

                    } else {
                        // Reads items at click time by position, so the entry must still be at
                        // that index.
                        diskUtil.showFileOptions((DirectoryInfo) items.get(position));
                    }
                }
            }
        });

        // Position is stored under its own tag id so it does not clash with the ViewHolder tag;
        // CloudUploadTask matches its position against this value.
        view.setTag(R.id.clouddisk_listview, position);
        itemViews.add(view);
        return view;
    }

    /**
     * Refills the same list object the caller may hold, after dropping repeated entries.
     */
    public void replaceItems(List dirList) {
        List newItems = removeDuplicates(dirList);
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Keeps the first occurrence of each element in order, with equality decided by the elements'
     * equals and hashCode; e.g. [a, b, a] becomes [a, b].
     */
    private List removeDuplicates(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /**
     * Required by CloudICallBack; both callbacks do nothing here.
     */
    @Override
    public void onSuccess2(String response) {

    }

    @Override
    public void onFailure(String response) {

    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(String str) {
        String string;
        // Null or empty gives an empty string; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        if (str == null || str.length() == 0) {
            string = "";
        } else {
            long v = Long.parseLong(str);
            StringBuffer sb = new StringBuffer();
            // Pattern "###.0" prints one rounded decimal place, e.g. 1536 bytes gives 1.5KB and
            // 5242880 gives 5.0MB.
            DecimalFormat df = new DecimalFormat("###.0");
            // Largest unit is tested first; 1024 * 1024 * 1024 still fits in an int.
            if (v >= 1024 * 1024 * 1024) {
                double l = v / (1024 * 1024 * 1024.00);
                sb.append(df.format(l)).append("GB");
            } else if (v >= 1024 * 1024) {
                double l = v / (1024 * 1024.00);
                sb.append(df.format(l)).append("MB");
            } else if (v >= 1024) {
                double l = v / 1024.0;
                sb.append(df.format(l)).append("KB");
            } else if (v < 1024) {
                // Zero or negative sizes print 0B; 1 to 1023 print the raw byte count.
                if (v <= 0)
                    sb.append("0B");
                else
                    sb.append((int) v).append("B");
            }

            string = sb.toString();
        }
        return string;
    }

    /**
     * 将服务器传来的时间yyyyMMddHHmm...改为"yyyy-MM-dd  HH:mm"的格式
     */
    public static String formatDate(String status) {
        String string;
        // Needs at least 13 characters, though only the first 12 are read: characters 0-3, 4-5,
        // 6-7 form the date and 8-9, 10-11 the time, with two spaces between; anything after the
        // twelfth character is dropped.
        if (status == null || status.length() < 13) {
            string = "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(status.substring(0, 4)).append("-");
            sb.append(status.substring(4, 6)).append("-");
            sb.append(status.substring(6, 8)).append("  ");
            sb.append(status.substring(8, 10)).append(":");
            sb.append(status.substring(10, 12));
            string = sb.toString();
        }
        return string;
    }

    /**
     * Cached child views of one row, stored as the row's default tag; CloudUploadTask reads
     * progressView through it, so the class keeps package access.
     */
    class ViewHolder {
        RelativeLayout showLayout;
        RelativeLayout shareContainer;
        ImageView iconImage;
        ImageView shareImage;
        TextView titleText;
        TextView timeText;
        TextView sizeText;
        RelativeLayout moreLayout;
        TextView moreText;
        CircleProgressView progressView;
    }

}
