/*
 * Backs a pinned-section list of subscribed services. updateItems deduplicates and sorts the items
 * and records where each index letter starts, for the alphabet bar. getView then draws each row as
 * a section header (kind 1), a row with a resource icon (kind 2), or a service row (kind 0 and
 * other kinds) whose icon comes from a URL. The adapter registers itself as the list's scroll
 * listener, so icon downloads start when scrolling stops or when rows first appear, and the loader
 * is shut down while the list scrolls. Tapping a service row opens a browser activity or
 * ServiceNoIMActivity; some services first fetch a single sign-on token through openService on a
 * background task.
 */
package com.calnolor.jttxl.ui.setting.subscribe.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.util.CircleImageView;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.setting.subscribe.util.ImageDownLoader;
import com.calnolor.jttxl.ui.setting.subscribe.util.Item;
import com.calnolor.jttxl.ui.setting.subscribe.util.PinYinUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.widget.PinnedSectionListView;
import com.calnolor.jttxl.util.widget.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 服务列表数据
 */
public class SubscribeListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedSectionListView.PinnedSectionListAdapter {

    public Context context;
    protected LayoutInflater inflater = null;
    /**
     * Sorted, deduplicated copy of the last list passed to updateItems; every position, view type
     * and click refers to this list.
     */
    private List<Item> items = new ArrayList<>();
    PinnedSectionListView listView;
    private ImageDownLoader imageLoader;
    /**
     * Latest visible range reported by onScroll, kept so onScrollStateChanged can load icons for
     * it when scrolling turns idle.
     */
    private int scrollFirstVisible, scrollVisibleCount;
    /**
     * Stays true until onScroll first reports at least one visible row; that call loads icons
     * once, so they appear without waiting for a scroll to end.
     */
    private boolean initialLoadPending = true;
    LoadingDialog loadingDialog;
    /**
     * Maps each index letter to the position of the first item that has it. Example: sorted items
     * with letters A, A, B give A to 0 and B to 2.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Index letters in ascending order, rebuilt on each updateItems.
     */
    private String[] sectionLetters;

    /**
     * updateItems runs before listView and imageLoader are assigned, which works because it uses
     * neither; setting the scroll listener ties the list's scrolling to icon loading.
     */
    public SubscribeListAdapter(Context context, PinnedSectionListView listView, List<Item> oldList, List<Item> newList, QuickAlphabeticBar alpha) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        updateItems(oldList, newList, alpha);
        this.listView = listView;
        imageLoader = new ImageDownLoader(context);
        listView.setOnScrollListener(this);
    }

    /**
     * Changes the caller's newList in place: it is deduplicated through a HashSet by Item's
     * equality, refilled in the set's unordered iteration and then sorted by Item's natural order
     * before being copied into items. The adapter does not notify the list itself.
     */
    public void updateItems(List<Item> oldList, List<Item> newList, QuickAlphabeticBar alpha) {
        Set<Item> uniqueSet = new HashSet<>();
        uniqueSet.addAll(newList);
        newList.clear();
        newList.addAll(uniqueSet);
        Collections.sort(newList);
        items.clear();
        items.addAll(newList);

        letterPositions = new HashMap<String, Integer>();
        sectionLetters = new String[newList.size()];
        for (int i = 0; i < newList.size(); i++) {
            String currentStr = PinYinUtils.getIndexLetter(newList.get(i)
                    .getPinyin());
            // Only the first occurrence is kept, so each letter maps to where its run starts in
            // the sorted list.
            if (!letterPositions.containsKey(currentStr)) {
                letterPositions.put(currentStr, i);
            }
        }
        Set<String> letters = letterPositions.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(letters);
        Collections.sort(sectionList);
        sectionLetters = new String[sectionList.size()];
        sectionList.toArray(sectionLetters);
        // A later updateItems builds a new map and passes that one to the bar.
        alpha.setAlphaIndexer(letterPositions);
    }

    /**
     * Agrees with isEnabled, which returns false for every position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports itself disabled, so the ListView's own item clicks never fire; service
     * rows react only through the click listener getView sets on infoLayout.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Passes observers on to BaseAdapter, so notifyDataSetChanged reaches the list after
     * updateItems.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Item kinds double as view types, so getKind must return 0, 1 or 2 to stay within this count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getKind();
    }

    /**
     * Kind 1 rows, which getView draws as section titles, are the ones the list pins at the top.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder stored as the view's tag caches the child lookups, so a recycled view skips
        // findViewById.
        ChatHolder holder = null;
        if (convertView == null) {
            holder = new ChatHolder();
            convertView = inflater.inflate(R.layout.subscribe_list_item, null);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_image_info);
            holder.usernameText = (TextView) convertView.findViewById(R.id.tv_username);
            holder.lineDivider = convertView.findViewById(R.id.ll_line);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        final Item item = items.get(position);
        // Kind 2 rows show a name and a drawable icon; their divider is hidden between two
        // consecutive kind 2 rows and shown before any other kind.
        if (item.getKind() == 2) {
            holder.titleLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.usernameText.setText(item.toString());
            try {
                // For the last row, position + 1 is past the end, and the caught
                // IndexOutOfBoundsException hides the divider.
                if (items.get(position + 1).getKind() == 2) {
                    holder.lineDivider.setVisibility(View.GONE);
                } else {
                    holder.lineDivider.setVisibility(View.VISIBLE);
                }
            } catch (IndexOutOfBoundsException e) {
                holder.lineDivider.setVisibility(View.GONE);
            }
            // getWeight holds a drawable resource id here; 0 leaves the avatar as it is.
            if (item.getWeight() != 0) {
                holder.avatar.setImageResource(item.getWeight());
            }
        } else if (item.getKind() == 1) {
            // A section header shows only the title layout.
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.toString());
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            // Service rows hide the divider before a section header and after the last row.
            holder.infoLayout.setTag(position + "");
            holder.titleLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.usernameText.setText(item.toString());
            try {
                if (items.get(position + 1).getKind() == 1) {
                    holder.lineDivider.setVisibility(View.GONE);
                } else {
                    holder.lineDivider.setVisibility(View.VISIBLE);
                }
            } catch (IndexOutOfBoundsException e) {
                holder.lineDivider.setVisibility(View.GONE);
            }
            String urlString;
            // Relative paths are joined onto the system base URL. Spaces are stripped first.
            if (item.getExtra() != null) {
                // Example: an extra of " img/a.png" becomes "img/a.png", has no "http" in it, and
                // is prefixed with the getSysUrl value; a null extra gives an empty tag.
                urlString = item.getExtra().replaceAll(" ", "");
                if (!urlString.contains("http")) {
                    urlString = URLConnect.getSysUrl(context) + urlString;
                }
            } else {
                urlString = "";
            }
            int defaultResource;
            // The detail code also picks the placeholder: "2" and "3" have their own, and anything
            // else gets the generic application icon. loadVisibleImages repeats this choice.
            if ("2".equals(item.getDetail())) {
                defaultResource = R.drawable.work_default_2;
            } else if ("3".equals(item.getDetail())) {
                defaultResource = R.drawable.work_default_3;
            } else {
                defaultResource = R.drawable.application_default_icon;
            }
            // loadVisibleImages builds the same URL from child.getExtra() and finds this view by it.
            holder.avatar.setTag(urlString);
            // Only what getBitmap returns is shown now; loading from the network is left to
            // loadVisibleImages, which replaces the placeholder.
            Bitmap bitmap = imageLoader.getBitmap(urlString);
            if (bitmap != null) {
                holder.avatar.setImageBitmap(bitmap);
            } else {
                holder.avatar.setImageResource(defaultResource);
            }

            //点击进入应用 开启服务
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only kind 0 rows act on a tap.
                    if (item.getKind() != 2 && item.getKind() == 0) {
                        if ("2".equals(item.getDetail())) {
                            // A missing contactMap entry for the key makes the tap do nothing.
                            String[] values = VWeChatApplication.getInstance().contactMap.get(item.getKey());
                            // values[2] equal to "1" means a single sign-on token is fetched
                            // before the page opens. Otherwise, when values exists, values[0] is
                            // used directly as the URL.
                            if (values != null && values.length > 2 && "1".equals(values[2])) {
                                //先获取单点登录令牌再打开
                                openService("HTML", item.getKey(), item.getText());
                            } else if (values != null) {
                                //tbs打开
                                Intent intent = new Intent(context, ServiceBrowserActivity.class);
                                intent.putExtra("app_id", item.getKey());
                                intent.putExtra("app_name", item.getText());
                                intent.putExtra("req_type", "system");
                                intent.putExtra("url", values[0]);
                                context.startActivity(intent);
                            }
                        } else if ("3".equals(item.getDetail())) {
                            //非IM
                            Intent intent = new Intent(context, ServiceNoIMActivity.class);
                            intent.putExtra("app_id", item.getKey());
                            intent.putExtra("app_name", item.getText());
                            // Passes the raw extra, not the space-stripped and prefixed URL used
                            // for the icon.
                            intent.putExtra("app_url", item.getExtra());
                            intent.putExtra("req_type", "system");
                            context.startActivity(intent);
                        }
                    }
                }
            });

        }
        return convertView;
    }

    protected static final class ChatHolder {
        LinearLayout titleLayout;
        TextView titleText;
        LinearLayout infoLayout;
        CircleImageView avatar;
        TextView usernameText;//用户名
        View lineDivider;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An idle state loads icons for the last range onScroll reported; a touch scroll or fling
        // stops the loader instead.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            loadVisibleImages(scrollFirstVisible, scrollVisibleCount);
        else
            cancelImageLoading();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollFirstVisible = firstVisibleItem;
        scrollVisibleCount = visibleItemCount;
        //first time show UI,do not need loading icon when scrolling
        if (initialLoadPending && visibleItemCount > 0) {
            loadVisibleImages(scrollFirstVisible, scrollVisibleCount);
            initialLoadPending = false;
        }
    }

    /**
     * start loading icons when list is stop scrolling
     */
    private void loadVisibleImages(int firstVisible, int visibleCount) {
        // Positions follow onScroll's first visible index. Any exception, such as an index past
        // the end of items, ends the loop and is discarded, so the remaining rows keep their
        // current image until the next idle state.
        try {
            for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                Item child = items.get(i);
                // Only kind 0 rows with an extra have URL icons; kind 2 rows use the resource
                // icons set in getView.
                if (child.getKind() == 0 && !StringUtils.isEmpty(child.getExtra())) {
                    String fullUrl = child.getExtra().replaceAll(" ", "");
                    if (!fullUrl.contains("http")) {
                        fullUrl = URLConnect.getSysUrl(context) + fullUrl;
                    }
                    // Finds the avatar by the URL tag getView set; a row whose view is no longer
                    // on screen has no match and is skipped.
                    final ImageView imageView = (ImageView) listView.findViewWithTag(fullUrl);
                    if (imageView != null) {
                        // loadImage may return a bitmap at once, and that bitmap is shown here;
                        // otherwise the placeholder stays until the listener receives the bitmap.
                        Bitmap bitmap = imageLoader.loadImage(fullUrl,
                                new ImageDownLoader.onImageLoaderListener() {
                                    @Override
                                    public void onImageLoaded(Bitmap bitmap, String urlString) {
                                        if (imageView != null && bitmap != null) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            int defaultResource;
                            if ("2".equals(child.getDetail())) {
                                defaultResource = R.drawable.work_default_2;
                            } else if ("3".equals(child.getDetail())) {
                                defaultResource = R.drawable.work_default_3;
                            } else {
                                defaultResource = R.drawable.application_default_icon;
                            }
                            imageView.setImageResource(defaultResource);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * stop loading icons when list view is scrolling
     */
    public void cancelImageLoading() {
        // Called when scrolling starts; the next idle state calls loadVisibleImages again.
        imageLoader.shutdown();
    }

    /**
     * args[0] is "HTML" for a web service and otherwise a package name to launch. args[1] is the
     * service key sent as squareId, and args[2], if given, is the app name. At least two arguments
     * are required.
     */
    public void openService(final String... args) {
        // A new dialog is created on each call and held in the field so onPostExecute can dismiss
        // it.
        loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<>();
                // The SSO base URL comes from the ACache entry "SSOURL"; without it the form is
                // posted to an empty URL.
                String ssoUrl = ACache.getCache(context).getAsString("SSOURL");
                params1.put("squareId", args[1]);
                params1.put("telNum", LoginUtil.getCurrentUserName());
                return URLClientUtil.postForm(params1, ssoUrl == null ? "" : ssoUrl + "/SSO/SSO/getToken");
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread; the dialog is dismissed first, so it closes on every
                // outcome.
                loadingDialog.dismiss();
                try {
                    // A null or empty response gives the network toast, and a result other than
                    // "200" gives the data error toast.
                    if (!"".equals(result) && null != result) {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("200")) {
                            //1、成功
                            if ("HTML".equals(args[0])) {
                                //打开服务中心，同时更新缓存中的url
                                String[] values = VWeChatApplication.getInstance().contactMap.get(args[1]);
                                // Overwrites values[0] in the shared array with the returned url.
                                // values[2] is left unchanged, so later taps still go through
                                // openService. A missing contactMap entry throws here and ends in
                                // the catch toast.
                                values[0] = json.getString("url");
                                VWeChatApplication.getInstance().contactMap.put(args[1], values);

                                Intent intent = new Intent(context, ServiceBrowserActivity.class);
                                intent.putExtra("app_id", args[1]);
                                intent.putExtra("req_type", "system");
                                if (args.length > 2)
                                    intent.putExtra("app_name", args[2]);
                                intent.putExtra("url", json.getString("url"));
                                context.startActivity(intent);
                            } else {
                                // For a package name, the launch intent carries the user's phone
                                // number, member id and token. It is then handed to
                                // checkUpAddressUtil.startAppOrDetail along with "system" and the
                                // service key.
                                Intent intent = AppUtils.getLaunchIntentForPackage(context, args[0]);
                                intent.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
                                intent.putExtra("FromUserId", LoginUtil.getMemberId(context));
                                intent.putExtra("token", json.getString("token"));
                                intent.putExtra("src", "v");
                                checkUpAddressUtil.startAppOrDetail(context, intent, "system", args[1]);
                            }
                        } else {
                            UIHelper.showToast(context, "数据异常，请重试！");
                        }
                    } else {
                        UIHelper.showToast(context, "连接异常，请检查网络！");
                    }
                } catch (Exception e) {
                    // Any exception, including JSON without the expected keys, ends in this toast.
                    UIHelper.showToast(context, "连接异常，请重试！");
                }
            }
        }.execute();
    }
}
