/*
 * Feeds announcement rows to an Android list view, either as one placeholder row or as one row per
 * AnnounceInfoVo in the held list. The isShowEmpty flag set in the constructor or in
 * setInterestCircleInfoList decides which mode getCount and getView use. Each row binds the
 * announcement's cover image, title, content, formatted send time, pinned background and
 * attachment marker through a cached ViewHolder.
 */
package com.calnolor.jttxl.ui.im.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Holds no copy of the list; it reads the caller's ArrayList on every call.
 */
public class AnnouncementListAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  Context context;
  private ArrayList<AnnounceInfoVo> interestCircleInfoList;
  private boolean isShowEmpty = false;

  public AnnouncementListAdapter(Context context, ArrayList<AnnounceInfoVo> interestCircleInfoList, boolean isShowEmpty) {
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.interestCircleInfoList = interestCircleInfoList;
    this.isShowEmpty = isShowEmpty;
  }

  @Override
  public int getCount() {
    // Empty mode reports exactly one row even when the list is null; otherwise a null or empty
    // list gives 0 rows.
    return isShowEmpty ? 1 : (interestCircleInfoList == null || interestCircleInfoList.size() == 0) ? 0 : interestCircleInfoList.size();
  }

  @Override
  public Object getItem(int position) {
    return interestCircleInfoList.get(position);
  }

  @Override
  public long getItemId(int id) {
    // The row id is simply the position.
    return id;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {


    if (isShowEmpty) {
      // The placeholder view is inflated fresh each time; it carries no ViewHolder tag, so when the
      // list hands it back for reuse a row is inflated in its place.
      view = inflater.inflate(R.layout.announcement_empty_view, null);

    } else {
      AnnounceInfoVo bean = interestCircleInfoList.get(position);
      ViewHolder holder = null;
      // A tagless view, such as the placeholder, is inflated anew instead of being reused as a
      // row.
      if (view == null || view.getTag() == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.businessinfo_image_item, null);
        holder.rl_all_info = (RelativeLayout) view.findViewById(R.id.rl_all_info);
        holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        holder.contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        holder.imageImageView = (ImageView) view.findViewById(R.id.imageImageView);
        holder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        holder.file_sign = (ImageView) view.findViewById(R.id.file_sign);
        holder.readAllRelativeLayout = (LinearLayout) view.findViewById(R.id.readAllRelativeLayout);
        view.setTag(holder);

      } else {
        holder = (ViewHolder) view.getTag();
      }

      String icon_url = bean.getAnnounceCover();
      if(!"".equals(StringUtils.defaultIfEmpty(icon_url))){
        holder.imageImageView.setVisibility(View.VISIBLE);
        // The placeholder picture is set before the load starts, so a recycled row does not keep
        // the previous row's cover while the new one arrives.
        holder.imageImageView.setImageResource(R.drawable.picture_of_a_landscape);
        ImageLoaderUtil.displayImage(URLConnect.resolveUrl(icon_url), holder.imageImageView);
      }else {
        // GONE rather than INVISIBLE lets the text reclaim the image's space when there is no
        // cover.
        holder.imageImageView.setVisibility(View.GONE);
      }

      if (null != bean) {
        holder.title = bean.getAnnounceTitle();
        holder.content = bean.getAnnounceContent();
        holder.date = AllUtil.formatDisplayTime(bean.getSendTime());
      }
      // Only the exact string "1" marks a pinned announcement; any other value, null included,
      // gets the normal background.
      if ("1".equals(bean.getIsTop())) {
        holder.rl_all_info.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_xml_top));
      } else {
        holder.rl_all_info.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_xml));
      }
      // A missing flag counts as "false"; only the exact lowercase "true" shows the attachment
      // marker, so "TRUE" hides it.
      String isAnnex = StringUtils.isEmpty(bean.getHasAnnex()) ? "false" : bean.getHasAnnex();
      if ("true".equals(isAnnex)) {
        holder.file_sign.setVisibility(View.VISIBLE);

      } else {
        holder.file_sign.setVisibility(View.GONE);
      }
      // Empty fields are cleared explicitly so a recycled row never keeps the previous
      // announcement's text.
      if (null != holder.title && !"".equals(holder.title)) {
        holder.titleTextView.setText(holder.title.trim());
      } else {
        holder.titleTextView.setText("");
      }

      if (null != holder.content && !"".equals(holder.content)) {
        holder.contentTextView.setText(holder.content);
      } else {
        holder.contentTextView.setText("");
      }

      if (null != holder.date && !"".equals(holder.date)) {
        // The label reads "Release time:" before the formatted time, for example "发布时间：" followed
        // by the trimmed date.
        holder.timeTextView.setText("发布时间：" + holder.date.trim());

      } else {
        holder.timeTextView.setText("");
      }

    }

    return view;

  }

  public final class ViewHolder {
    public TextView titleTextView;
    public TextView contentTextView;
    public TextView timeTextView;
    public String title;
    public String content;
    public String date;
    public ImageView file_sign;
    public ImageView imageImageView;
    public RelativeLayout rl_all_info;
    public LinearLayout readAllRelativeLayout;
  }


  public ArrayList<AnnounceInfoVo> getInterestCircleInfoList() {
    return interestCircleInfoList;
  }

  /**
   * Only swaps the reference and mode; the list view redraws with them once notifyDataSetChanged
   * is called or it next lays out.
   */
  public void setInterestCircleInfoList(ArrayList<AnnounceInfoVo> interestCircleInfoList, boolean isShowEmpty) {
    this.interestCircleInfoList = interestCircleInfoList;
    this.isShowEmpty = isShowEmpty;
  }

}
