/*
 * Builds the reply rows under one work-circle post, where each row is a single TextView showing a
 * clickable "sender: " or "sender回复receiver: " prefix followed by the emoji-rendered reply text.
 * The constructor merges a deduplicated, sorted first list with a second list into replyList,
 * which getView, the long-press menu and the click spans all index by position. Tapping a name
 * opens a personal page, and tapping the content hands the reply to the host activity as a reply
 * target; both depend on sourceType and on the context being the matching activity. Long-pressing
 * offers copy, plus delete for one's own reply, which posts to the server and broadcasts the
 * outcome.
 */
package com.calnolor.jttxl.adapter.workCircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.ReplyInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.util.TextViewFixTouchConsume;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.PersonalWorkCircleActivity;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity;
import com.calnolor.jttxl.util.ExpressionUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleReplyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ReplyInfo> replyList = new ArrayList<ReplyInfo>();
	private ReplyInfo currentReply;
	private Context context;
	private LoadingDialog loadingDialog;
	int itemPosition = -1;
	/**
	 * Value 2 is also handled by both click spans: content taps do nothing, and name taps open any
	 * page except currentUserPhone's.
	 */
	int sourceType = 0;//广场-0 个人-1
	private String currentUserPhone;//点击该号码时不跳转个人动态页
	private ACache cache;
	/**
	 * Keyed by trimmed reply text and filled only from the host activity's faceSpans in the
	 * constructor; getView reads it and falls back to ExpressionUtil.toSpannable on a miss without
	 * storing the result.
	 */
	private HashMap<String, SpannableString> spannableCache = new HashMap<String, SpannableString>();
	/**
	 * Overwritten by every getView call, so the delete broadcast carries the message key of the
	 * row bound most recently.
	 */
	private String pkMessage = "";
	
	/**
	 * The caller's replyMeList is modified in place: duplicates are dropped through a HashSet, so
	 * ReplyInfo equality decides them, and it is then sorted by ReplyInfo's natural order.
	 * replyOtherList is appended afterwards exactly as given.
	 */
	public WorkCircleReplyAdapter(Context context, ArrayList<ReplyInfo> replyMeList, ArrayList<ReplyInfo> replyOtherList, int itemPosition, int sourceType, String currentUserPhone) {
		this.context = context;
		this.itemPosition = itemPosition;
		this.sourceType = sourceType;
		Set<ReplyInfo> replySet = new HashSet<ReplyInfo>();
		replySet.addAll(replyMeList);
		replyMeList.clear();
		replyMeList.addAll(replySet);
		Collections.sort(replyMeList);
		replyList.clear();
		replyList.addAll(replyMeList);
		replyList.addAll(replyOtherList);
		this.currentUserPhone = currentUserPhone;
		cache = ACache.get(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The face spans are copied once here, so later changes to the activity's map are not seen
		// by this adapter.
		if(this.context instanceof WorkCircleActivity){
			spannableCache.clear();
			spannableCache.putAll(((WorkCircleActivity) this.context).faceSpans);
		}else if(this.context instanceof PersonalWorkCircleActivity){
			spannableCache.clear();
			spannableCache.putAll(((PersonalWorkCircleActivity) this.context).faceSpans);
		}
	}
	
	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentReply = replyList.get(position);
		pkMessage = currentReply.getPk_message();
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.workcircle_reply_item_change, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.replyContentTextView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A transparent highlight keeps a tapped span from flashing a colored background.
		holder.contentView
				.setHighlightColor(context.getResources().getColor(
						android.R.color.transparent));

		final ViewHolder finalHolder = holder;

		if (null != currentReply) {
			holder.sender = currentReply.getSender();
			holder.receiver = currentReply.getReceiver();
			holder.content = currentReply.getContent();
		}

		String sender = holder.sender == null ? "" : holder.sender;
		final String content = holder.content == null ? "" : holder.content;
		String receiver = holder.receiver == null ? "" : holder.receiver;

		// ClickableSpan only receives taps when the TextView has a link-style movement method set.
		holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		String s = content;
		// Short text is padded so that the content click span, which covers all of s, gives a
		// wider tap area; for example "ok" becomes "ok     " (7 chars), while the cache lookup
		// still uses the key "ok".
		if (s.length() <= 5) {
			s = s + "     ";
		}
		SpannableString contentSpannableString = spannableCache.get(s.trim());
		if (contentSpannableString == null) {
			contentSpannableString = ExpressionUtil.toSpannable(s);
		}
		final SpannableStringBuilder contentSp = new SpannableStringBuilder(contentSpannableString);

		// Views are recycled, so old text is cleared before the prefix and content are appended.
		holder.contentView.setText("");
		if (StringUtils.isEmpty(receiver)) {
			String prefix = sender + ": ";
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(prefix);
			String ss = spannableStringBuilder.toString();
			int start = ss.indexOf(sender);
			if (start != -1) {
				spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4c5991")), start, start + sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
				spannableStringBuilder.setSpan(new NoLineClickSpan(currentReply.getSenderPhoneNumber()), start, start + sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击
			}
			holder.contentView.append(spannableStringBuilder);
		} else {
			String prefix = sender + "回复" + receiver + ": ";
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(prefix);
			String ss = spannableStringBuilder.toString();
			int start = ss.indexOf(sender);
			if (start != -1) {
				spannableStringBuilder.setSpan(new NoLineClickSpan(currentReply.getSenderPhoneNumber()), start, start + sender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击
			}
			// 发送者名包含接收者名时，从发送者名之后查找接收者
			if (sender.equals(receiver) || sender.contains(receiver)) {
				int startReceiver = lastMatchEnd(spannableStringBuilder.toString(), receiver);
				if (startReceiver != -1) {
					spannableStringBuilder.setSpan(new NoLineClickSpan(currentReply.getReceiverPhoneNumber()), startReceiver, startReceiver + receiver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击
				}
			}else {
				int startReceiver = spannableStringBuilder.toString().indexOf(receiver);
				if (startReceiver != -1) {
					spannableStringBuilder.setSpan(new NoLineClickSpan(currentReply.getReceiverPhoneNumber()), startReceiver, startReceiver + receiver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击
				}
			}
			holder.contentView.append(spannableStringBuilder);
		}

		// The listener reads replyList at press time by position instead of using the currentReply
		// field, which later rows overwrite.
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finalHolder.contentView.setBackgroundColor(Color.parseColor("#D9D9D9"));
				String pk_reply = replyList.get(position).getPk_reply();
				String senderPhoneNumber = replyList.get(position).getSenderPhoneNumber();
				showReplyMenu(pk_reply, senderPhoneNumber, content, finalHolder.contentView );
				
				return true;
			}
		});

		contentSp.setSpan(new ContentClickSpan(position), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击
		holder.contentView.append(contentSp);
		return convertView;
	}

	/**
	 * Offers only copy unless the logged-in member id equals the reply's sender phone number, in
	 * which case delete is also offered; the chosen label string decides the action.
	 */
	private void showReplyMenu(String pk_reply, String senderPhoneNumber, String content, TextView view) {
		String flag = "复制";
		//判断是回复自己的还是别人的，自己可复制和删除，别人可复制，不可删除
		if(!LoginUtil.getCurrentMemberId().equals(senderPhoneNumber)){
			flag = "复制";
		}else {
			flag = "复制;删除";
		}
		final String pkReply = pk_reply;
		final String items[] = flag.split(";");
		final TextView finalView = view;
		final String finalContent = content;
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(items[which].equals("复制")){
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(finalContent);
					Toast.makeText(context, R.string.copy_tip, Toast.LENGTH_SHORT).show();
				}else if(items[which].equals("删除")){
					deleteReply(pkReply);
				}
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Restores the row after the menu closes; setBackgroundResource replaces the color set on
		// the line before it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finalView.setBackgroundColor(Color.parseColor("#eeeeee"));
				finalView.setBackgroundResource(R.drawable.item_pinglun_click);
			}
		});
	}

	//删除评论的接口
	public void deleteReply(final String pkReply){
		loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "正在删除...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("replyId", pkReply);
				// Posts the single parameter replyId under request code 1410 and returns the raw
				// response text.
				String response = HttpUtil.getInstance().postSafely(map, "1410");
				return response;
			}

			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					// A null or empty response is reported as a network error; otherwise
					// response_code selects the message, and unparsable JSON counts as a failed
					// delete.
					if(null != result && !"".equals(result)){
						JSONObject object = new JSONObject(result);
						String response_code = object.getString("response_code");
						if("0000".equals(response_code)){
							UIHelper.showToast(context, "删除成功");
							// 发送删除评论广播
							Intent intentBroadcast = new Intent("com.calnolor.jttxl.workCircleWarn");
							intentBroadcast.putExtra("WORK_TYPE", 20000);
							intentBroadcast.putExtra("pk_message", pkMessage);
							intentBroadcast.putExtra("replyId", pkReply);//需要传递要删除的评论id
							context.sendBroadcast(intentBroadcast);
						}else if("-1010".equals(response_code)){
							UIHelper.showToast(context, "评论不存在");
						}else {
							UIHelper.showToast(context, "删除失败");
						}
					}else {
						UIHelper.showToast(context, "连接异常，请检查网络！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.showToast(context, "删除失败");
				}
			};
		}.execute();
	}
	/**
	 * Returns the start index of the last occurrence of regex as plain text, skipping the first
	 * regex.length() chars, which is where the sender name begins. Example: string "AB回复A: ",
	 * regex "A": temp is "B回复A: ", lastIndexOf gives 3, and 3 + 1 = 4, the index of the receiver
	 * "A". Because regex.length() is added, a missing match returns regex.length() - 1, which is
	 * -1 only for an empty regex.
	 */
	int lastMatchEnd(String string, String regex) {
        String temp = string.substring(regex.length());
        int position = temp.lastIndexOf(regex) + regex.length();
        return position;
    }
	
	
	/**
	 * Holds the row's TextView and the strings from its last bind, so recycled views skip
	 * findViewById.
	 */
	public final class ViewHolder {
		public TextView contentView;
		private String sender;
		private String receiver;
		private String content;
	}

	/**
	 * Draws the reply body black without an underline; a tap on it picks that reply as the target
	 * for a new reply.
	 */
	private class ContentClickSpan extends ClickableSpan {
		int position;

		public ContentClickSpan(int position) {
			this.position = position;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false); // 去掉下划线
		}

		@Override
		public void onClick(View widget) {
			// The context is cast to the activity that matches sourceType, so the adapter must be
			// created with that activity as its context.
			if(sourceType == 0){
				WorkCircleActivity activity = (WorkCircleActivity) context;
				if (!isBlacklisted()) {
					activity.setReplyTarget(itemPosition, replyList
							.get(position));
				}
			}else if (1 == sourceType) {
				if (!isBlacklisted()) {
					((PersonalWorkCircleActivity) context).setReplyTarget(itemPosition,
							replyList.get(position));
				}
			}else if(2 == sourceType){
			}
		}
	}

	/**
	 * Draws a name in the same blue as the sender color, with no underline, and opens the personal
	 * work-circle page for the stored phone number.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		String phoneNumber;

		public NoLineClickSpan(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#4c5991"));
			ds.setUnderlineText(false); // 去掉下划线
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
			intent.putExtra("personalNum", phoneNumber);
			// Square rows always navigate; for types 1 and 2, currentUserPhone must be non-null,
			// and taps on that number are ignored. Type 1 also finishes the current personal page.
			if(sourceType == 0){
				context.startActivity(intent);
			}else if (1 == sourceType && !currentUserPhone.equals(phoneNumber)) {
				context.startActivity(intent);
				((PersonalWorkCircleActivity) context).finish();//需要关闭个人动态页
			}else if(2 == sourceType && !currentUserPhone.equals(phoneNumber)){
				context.startActivity(intent);
			}
		}
	}
	/**
	 * Only the exact cached string "true" counts; a missing "isBlack" entry gives false, so
	 * content taps then proceed.
	 */
	public boolean isBlacklisted(){
		String isBlack = cache.getAsString("isBlack");
		boolean result = "true".equals(isBlack);
		return result;
	}
}
