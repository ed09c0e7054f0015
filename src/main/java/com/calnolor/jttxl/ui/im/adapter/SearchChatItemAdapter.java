/*
 * Binds a list of chat messages to rows of a ListView, choosing an incoming (left) or outgoing
 * (right) layout from each ChatEntity's isComeMsg field. setChatList removes duplicates from the
 * entities and sorts them once. getView then reuses a ChatHolder per row and sets the time label,
 * sender line, send status and head icon. It picks one content panel from reserve3 and fills it
 * through the rich-text, image, voice, video, file, card or share code, with showContentView
 * hiding the other panels. Most taps open another activity with a listId#chatId#messageId
 * selector. Voice rows instead play audio in place through one MediaPlayer that all rows share,
 * guarded by the isPlaying flag.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.library_tbs.view.MyBrowserActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.MyURLSpan;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.operate.AsyncDownFileLoader;
import com.calnolor.jttxl.ui.im.operate.IMFilePreviewActivity;
import com.calnolor.jttxl.ui.im.operate.IMShowImageActivity;
import com.calnolor.jttxl.ui.im.operate.IMShowVideoActivity;
import com.calnolor.jttxl.ui.im.util.FileIconUtils;
import com.calnolor.jttxl.util.ExpressionUtil;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchChatItemAdapter extends BaseAdapter{
	protected Context context = null;
	/**
	 * Adapter-owned copy of the rows. setChatList refills it in place, so this reference never
	 * changes after construction.
	 */
	protected List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
	protected LayoutInflater inflater = null;
	/**
	 * One player shared by every voice row. playVoice creates it for each playback and releases it
	 * on completion, on a setup error, or when a second tap stops it.
	 */
	protected MediaPlayer mediaPlayer;	
	protected AnimationDrawable audioAnimation;
	protected AudioManager audioManager;
	protected AsyncDownFileLoader fileLoader;
	/**
	 * True only between a successful start in playVoice and its completion or stop. While it is
	 * true, a tap on any voice row stops playback instead of starting new audio.
	 */
	public boolean isPlaying = false;
	protected String keyword="";
	String listId="0";
	protected String chatId="";
	int position = 0;
	protected MessageManager messageManager;
	/**
	 * Rendered text keyed by the raw message content. setRichText adds entries and nothing here
	 * removes them, so the cache lives as long as the adapter.
	 */
	Map<String, SpannableStringBuilder> spanCache = new HashMap<String, SpannableStringBuilder>();
	/**
	 * Message ids whose time label shows regardless of the one-minute gap. Only the first row adds
	 * to it, and it adds again each time it is bound, so the list can hold repeats.
	 */
	List<Integer> shownTimeIds = new ArrayList<Integer>();
	int lastIndex = 0;
	/**
	 * Formats millisecond timestamps for the time label using the default locale and time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Bitmap defaultBitmap = null;
	protected WeixinService weixinService;
	ACache cache;
	ACache encryptedCache;

	
	public SearchChatItemAdapter(Context context,List<ChatEntity> chatEntities, ListView listView,String keyword, String listId, String chatId) {
		super();
		inflater = LayoutInflater.from(context);
		weixinService=new WeixinService();
		this.context = context;
		// setChatList empties and refills the caller's list as well as this adapter's copy, and it
		// runs before the caches and managers are set up.
		setChatList(chatEntities);
		this.keyword = keyword;
		this.listId = listId;
		this.chatId = chatId;

		cache = ACache.get(context);
		encryptedCache = ACache.getSecure(context, true);
		// An overridable hook, called last so that an override sees the context and chat list
		// already set.
		initManagers();
	}
	
	protected void initManagers() {
		messageManager = MessageManager.getInstance(context);
		fileLoader = new AsyncDownFileLoader(context);
	}
	
	
	
	/**
	 * Removes duplicates as ChatEntity's equals and hashCode define them, sorts by ChatEntity's
	 * natural order, and copies the result into chatEntities. The passed list is rewritten too and
	 * afterwards holds the same deduplicated, sorted entries. Passing through a HashSet loses the
	 * input order, so the sort alone gives the rows their order.
	 */
	public void setChatList(List<ChatEntity> chatEntities) {
		//去掉重复的消息
		Set set = new HashSet();
	    set.addAll(chatEntities);
	    chatEntities.clear();
	    chatEntities.addAll(set);
		// If the sort throws ArrayIndexOutOfBoundsException, the list keeps the set's iteration
		// order and is still copied below.
		try
		{
			//排序
		    Collections.sort(chatEntities);
		}catch(ArrayIndexOutOfBoundsException e)
		{
			
		}
		// Clearing before copying makes a repeat call replace the rows rather than append them.
		// This method does not call notifyDataSetChanged.
		this.chatEntities.clear();
		this.chatEntities.addAll(chatEntities);
	}

	protected void linkifyView(TextView view) {
		Linkify.addLinks(view, Patterns.WEB_URL, String.format("%s/?%s=","linkclick://message_private_url", "uid"));
	}


	@Override
	public int getCount() {
		return chatEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return chatEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns 0 for incoming messages (isComeMsg "true") and 1 for everything else, matching the
	 * left and right layouts inflated in getView. isComeMsg must be non-null.
	 */
	@Override
	public int getItemViewType(int position) {

		return chatEntities.get(position).getIsComeMsg().equals("true") ? 0 : 1;
	}
	/**
	 * Must equal the number of distinct values getItemViewType returns, so that ListView keeps a
	 * separate recycle pool per layout and a recycled view always has the right holder.
	 */
	@Override
	public int getViewTypeCount() {

		return 2;
	}
	/**
	 * Binds one row. It reuses the holder tagged on a recycled view, or inflates the layout for
	 * the row's type and looks up every child once. Each visibility is then set explicitly on
	 * every pass, because a recycled view still carries the previous message's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder = null;
		final ChatEntity entity = chatEntities.get(position);
		if (convertView != null) {
			holder = (ChatHolder) convertView.getTag();
		}else{
			holder = new ChatHolder();
			int type = getItemViewType(position);
			if (type == 0) {
				convertView = inflater.inflate(R.layout.im_chat_left_item, null);
			}else{
				convertView = inflater.inflate(R.layout.im_chat_right_item, null);

			}
			holder.serviceNoLayout = (LinearLayout) convertView.findViewById(R.id.ll_serviceno);
			holder.titleInfoLayout = (FrameLayout) convertView.findViewById(R.id.ri_title_info);
			holder.titleImage = (ImageView) convertView.findViewById(R.id.title_image);
			holder.titleDescText = (TextView) convertView.findViewById(R.id.title_des);
			holder.childInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_child_info);
			holder.allContentView = convertView.findViewById(R.id.all_content_view);
			holder.senderNameText = (TextView) convertView.findViewById(R.id.txt_sender);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.textContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_tv_content);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.headImage = (ImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.imageContent = (ImageView) convertView.findViewById(R.id.iv_content);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.ll_yuyin);
			holder.voiceAnimImage = (ImageView) convertView.findViewById(R.id.iv_audio_anim);
			holder.voiceDurationText = (TextView) convertView.findViewById(R.id.tv_yuyin_howlong);
			holder.loadingLayout = (LinearLayout) convertView.findViewById(R.id.ll_Loading);
			holder.loadingImage = (ImageView) convertView.findViewById(R.id.welcomeLoading);
			holder.sendFailImage = (ImageView) convertView.findViewById(R.id.nosend);
			holder.mapLayout = (FrameLayout) convertView.findViewById(R.id.ll_map);
			holder.mapImage = (ImageView) convertView.findViewById(R.id.iv_map);
			holder.mapText = (TextView) convertView.findViewById(R.id.tv_map);
			holder.videoLayout = (FrameLayout) convertView.findViewById(R.id.ll_vedio);
			holder.videoPicImage = (ImageView) convertView.findViewById(R.id.ll_vedio_pic);
			holder.videoPlayImage = (ImageView) convertView.findViewById(R.id.iv_vedio);
			// The spinner's background must be an AnimationDrawable. It is started once when the
			// row is created and keeps running, so its visibility alone decides whether it is
			// seen.
			holder.loadingAnimation = (AnimationDrawable) holder.loadingImage.getBackground();
			holder.loadingAnimation.start();
			holder.fileLayout = (LinearLayout) convertView.findViewById(R.id.ll_file);
			holder.fileIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
			holder.fileNameText = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.fileSizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.cardLayout = (LinearLayout) convertView.findViewById(R.id.ll_carte);
			// The card, card-number and web-link panels start hidden. showContentView later
			// toggles the card and web-link panels, while the card-number view is never shown in
			// this adapter.
			holder.cardLayout.setVisibility(View.GONE);
			holder.cardHeadImage = (ImageView) convertView.findViewById(R.id.carte_headimg);
			holder.cardNameText = (TextView) convertView.findViewById(R.id.carte_name);
			holder.cardNumText = (TextView) convertView.findViewById(R.id.carte_num);
			holder.cardNumText.setVisibility(View.GONE);
			holder.webLinkLayout = (LinearLayout) convertView.findViewById(R.id.ll_weblink);
			holder.webLinkLayout.setVisibility(View.GONE);
			holder.webLinkHeadImage = (ImageView) convertView.findViewById(R.id.weblink_headimg);
			holder.webLinkTitleText = (TextView) convertView.findViewById(R.id.weblink_title);
			holder.webLinkNameText = (TextView) convertView.findViewById(R.id.weblink_name);
			
			holder.fireTextLayout = (LinearLayout) convertView.findViewById(R.id.ll_tv_content_fire);
			holder.fireSignImage = (ImageView) convertView.findViewById(R.id.iv_fire_sign);
			holder.fireText = (TextView) convertView.findViewById(R.id.tv_content_fire);
			
			// The holder travels with the view, so a recycled convertView skips all the lookups
			// above.
			convertView.setTag(holder);
		}
		
		//关于发送者名称和时间是否显示的逻辑
		if(position > 0)
		{
			// The label shows when this message's tvInfoTime is at least 60000 ms after the
			// previous one's. For example, 1000000 then 1059999 hides it, and 1000000 then 1060000
			// shows it. Both values must parse as longs, or Long.valueOf throws.
			ChatEntity lastEntity = chatEntities.get(position - 1);
			//如果超过或等于1分钟显示时间，或者消息已经显示过时间
			if(isOverMinuteGap(
					Long.valueOf(lastEntity.getTvInfoTime()),
					Long.valueOf(entity.getTvInfoTime()))
					|| shownTimeIds.contains(entity.getId()))
			{
				holder.timeText.setVisibility(View.VISIBLE);
				// The gap is measured on tvInfoTime for both rows, but the time displayed for
				// outgoing messages comes from chatTime.
				if(entity.getIsComeMsg().equals("true"))
					holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
				else
					holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
			}else{
				holder.timeText.setVisibility(View.GONE);
			}
		}else{
			// The first row always shows its time and records its id, so it keeps a label if it
			// later moves below position 0.
			shownTimeIds.add(entity.getId());
			holder.timeText.setVisibility(View.VISIBLE);
			if(entity.getIsComeMsg().equals("true"))
				holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
			else{
				holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
			}
		}
		//收到的消息显示发送者名称
		if(entity.getIsComeMsg().equals("true")){
			holder.senderNameText.setVisibility(View.VISIBLE);
			// Looks up a display name for the sender id. An empty result falls back to the raw id.
			final String groupName=weixinService.getMemberName(entity.getNameId(),this.context);
			holder.senderNameText.setText("".equals(groupName)?entity.getNameId():groupName);
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!"6".equals(entity.getReserve2())){
					}
				}
			});
			// Senders whose reserve2 is "6" get no name line, though the head icon below still
			// shows.
			if("6".equals(entity.getReserve2())){
				holder.senderNameText.setVisibility(View.GONE);
			}
		}else if(ChatType.TEXT.equals(entity.getReserve3()) && 
				entity.getShowImage()!=null && !entity.getShowImage().equals("")){
			// Outgoing text rows with a non-empty showImage reuse the sender line as a delivery
			// notice: a success notice when reserve1 is "200", a failure notice otherwise.
			holder.senderNameText.setVisibility(View.VISIBLE);
			if(entity.getReserve1().equals("200")){
				holder.senderNameText.setText("已成功发送安全短信");
			}else{
				holder.senderNameText.setText("安全短信发送失败");
			}
		}else{
			holder.senderNameText.setVisibility(View.GONE);
		}
		//显示消息状态
		if(entity.getReserve1().equals("200")){//发送成功
			//sending,200,fail
			holder.loadingLayout.setVisibility(View.INVISIBLE);
		}else if(entity.getReserve1().equals("sending")){//发送中
			// reserve1 drives the status area. "200" makes it INVISIBLE so it keeps its space,
			// "sending" shows the spinner, and any other value shows the failure icon. reserve1
			// must be non-null, because equals is called on it.
			holder.loadingLayout.setVisibility(View.VISIBLE);
			holder.loadingImage.setVisibility(View.VISIBLE);
			holder.sendFailImage.setVisibility(View.GONE);
		}else{//发送失败
			holder.loadingLayout.setVisibility(View.VISIBLE);
			holder.loadingImage.setVisibility(View.GONE);
			holder.sendFailImage.setVisibility(View.VISIBLE);
			if(entity.getIsComeMsg().equals("false")){}
		}
		
		holder.headImage.setVisibility(View.VISIBLE);
		String name=entity.getNameId();
		String reserve3=entity.getReserve3();

		// The row and its content area are made visible again because the unknown-type branch
		// below hides the whole row, and a recycled view would otherwise stay hidden.
		convertView.setVisibility(View.VISIBLE);
		holder.allContentView.setVisibility(View.VISIBLE);
		holder.serviceNoLayout.setVisibility(View.GONE);

	    // The default head is applied first so a recycled row never shows the previous sender's
	    // icon. The loader then replaces it only when a head name exists for the sender.
	    DefaultHeadUtil.getInstance().setDefaultHead(name, holder.headImage);
	    String headName =LoginUtil.getHeadName(name);
	    if(!StringUtils.isEmpty(headName) && StringUtils.isNotEmpty(headName)){
	        HeadIconLoader.getInstance().loadHeadIcon(headName, holder.headImage);
	    }
		
		boolean isComeMsg = entity.getIsComeMsg().equals("true") ? true : false;
		
		// reserve3 holds a ChatType value and selects one content branch. TEXT is split further by
		// the value of getProtrait.
		if(ChatType.TEXT.getValue().equals(reserve3)){
			// Value 9 renders the content in the alternate text panel, with the sign image hidden
			// and the normal chat text color.
			if(entity.getProtrait() == 9){
				showContentView(holder, holder.fireTextLayout);
				holder.fireSignImage.setVisibility(View.GONE);
				holder.fireText.setTextColor(context.getResources().getColor(R.color.chat_txt_color));
				setRichText(holder.fireText, entity.getContent());
			}else if(entity.getProtrait() == 16){
				// Value 16 shows the sign and a grey placeholder instead of the content, so the
				// message text is not rendered at all.
				showContentView(holder, holder.fireTextLayout);
				holder.fireSignImage.setVisibility(View.VISIBLE);
				holder.fireText.setText("点击查看");
				holder.fireText.setTextColor(Color.parseColor("#989898"));
				
			}else{
				// Any other value uses the ordinary text bubble.
				showContentView(holder, holder.textContentLayout);
				setRichText(holder.contentText, entity.getContent());
			}
		}else if(ChatType.IMAGE.getValue().equals(reserve3)){
			showContentView(holder, holder.contentLayout);
			// audioInfo carries the picture: a file path when showImage is "old", otherwise Base64
			// image bytes. An empty value shows the failure drawable.
			String shortStr = entity.getAudioInfo();
			if (StringUtils.isNotEmpty(shortStr)) {
				if("old".equals(entity.getShowImage())){
					bindImageFile(holder,shortStr,entity);
				}else{
					byte[] data=Base64.decode(shortStr, Base64.NO_WRAP);
					bindImage(holder,data,entity);
				}
			}else {
				holder.imageContent.setImageResource(R.drawable.im_pic_fail);
			}
		}else if (ChatType.VOICE.getValue().equals(reserve3)) {
			showContentView(holder, holder.voiceLayout);
			
			//检查文件是否存在
			String filePath = Constant.getUserRootPath()+".voice/" + entity.getAudioInfo();
			// The voice file lives under the user root's .voice directory and is named by
			// audioInfo.
			boolean fileExist = fileExists(filePath);
			// A missing file is recreated from the Base64 audio in content, but only when the path
			// stays inside .voice. For example, "a.amr" passes, while "../a.amr" or an empty name
			// resolves outside or to the directory itself and is skipped. A write failure is only
			// logged, and binding still goes ahead with the same path.
			if(!fileExist && isInVoiceDir(new File(filePath))){
				//如果不存在
				byte[] data = Base64.decode(entity.getContent(), Base64.NO_WRAP);
				try {
					FileUtils.writeByteArrayToFile(new File(filePath), data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			bindVoice(holder,filePath,entity);
		}else if(ChatType.LOCATION.getValue().equals(reserve3))//位置
		{
			showContentView(holder, holder.mapLayout);
			// Location content is split on '#', and its third field is the label: "x#y#Main St"
			// shows "Main St". Fewer than three fields shows the unknown placeholder.
			String[] tmpInfo = entity.getContent().split("#");
			// showImage, when present, is the Base64 map snapshot.
			if(StringUtils.isNotEmpty(entity.getShowImage())){
				byte[] data = Base64.decode(entity.getShowImage(), Base64.NO_WRAP);
				holder.mapImage.setImageBitmap(ImageUtils.getBitmap(data, 0, Constant.ImageValue.createRgb565Options()));
			}
			if (tmpInfo.length > 2)
			{
				holder.mapText.setText(entity.getContent().split("#")[2]);	
			}
			else
			{
				holder.mapText.setText("未知");
			}			
		}else if(ChatType.VIDEO.getValue().equals(reserve3))//视频
		{
			showContentView(holder, holder.videoLayout);
			// Uses the same thumbnail scheme as images, but the "old" marker is read from
			// tvInfoDes instead of showImage. Failures on the path form are swallowed and leave
			// whatever bitmap the recycled view held.
			String videoPicInfo = chatEntities.get(position).getAudioInfo();
			if (StringUtils.isNotEmpty(videoPicInfo)) {
				if("old".equals(entity.getTvInfoDes())){
					try{
						Bitmap bit = ImageUtils.getBitmap(videoPicInfo, Constant.ImageValue.createRgb565Options());
						holder.videoPicImage.setImageBitmap(bit);
					}catch(Exception e){}
				}else{
					byte[] data = Base64.decode(videoPicInfo, Base64.NO_WRAP);
					// An empty decode result leaves the image view untouched.
					if (data != null && data.length != 0) {
						holder.videoPicImage.setImageBitmap(ImageUtils.getBitmap(data, 0, Constant.ImageValue.createRgb565Options()));
					}
				}
			}else {
				holder.videoPicImage.setImageResource(R.drawable.im_pic_fail);
			}
			bindVideo(holder,entity);
		}else if(ChatType.FILE.getValue().equals(reserve3))//其他文件
		{
			bindFile(holder, entity);
		}else if(ChatType.CARD.getValue().equals(reserve3))//名片
		{
			showContentView(holder, holder.cardLayout);
			// content is the member key for the lookup. When nothing is found, the card panel is
			// shown without its name, head or click handler being updated.
			final WeixinInfo info=weixinService.getMemberDetailWithPart(entity.getContent(),this.context);
			if(info!=null){
				// The displayed card name comes from tvInfoDes, not from the looked-up member.
				holder.cardNameText.setText(entity.getTvInfoDes());
				HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(), info.getAvatar(),holder.cardHeadImage);
				holder.cardLayout.setOnClickListener(new View.OnClickListener() {//设置该点击事件
					@Override
					public void onClick(View v) {
						if(info!=null){
							Intent intent=new Intent(context,WeixinDetailsActivity.class);
							// The target screen receives this adapter's listId and the found
							// member's id.
							intent.putExtra("listID",listId);
							intent.putExtra("memberId",info.getId());
							context.startActivity(intent);
						}
					}
				});
			}
			
		}else if(ChatType.SHARE.getValue().equals(reserve3))//分享
		{
			showContentView(holder, holder.webLinkLayout);
			holder.webLinkTitleText.setText(entity.getTvInfoDes());
			holder.webLinkNameText.setText(entity.getContent());
			String local = entity.getAudioInfo();
			// Incoming shares hide the status area regardless of reserve1 and carry a Base64
			// preview in audioInfo, drawn with rounded corners. Outgoing shares hold a local file
			// path there instead, shown only if the file exists.
			if (isComeMsg) {
				holder.loadingLayout.setVisibility(View.INVISIBLE);
				if (local != null && !local.equals("")) {
					try{
						byte[] perBmp= Base64.decode(local, Base64.NO_WRAP);
						if (perBmp != null && perBmp.length != 0) {
							Bitmap bit = ImageUtils.getBitmap(perBmp, 0, Constant.ImageValue.createRgb565Options());
							holder.webLinkHeadImage.setImageBitmap(ImageUtils.toRoundCorner(bit, 12));
						}
					}catch(Exception e){}
				}
			}else {
				boolean fileExist = fileExists(local);
				if(fileExist){
					Bitmap bitmap = ImageUtils.getBitmap(local, Constant.ImageValue.createRgb565Options());
					holder.webLinkHeadImage.setImageBitmap(bitmap);
				}
			}
			
			holder.webLinkLayout.setOnClickListener(new View.OnClickListener() {//设置该点击事件
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyBrowserActivity.class);
					// The link target is stored in showImage, not in content.
					intent.putExtra("url", entity.getShowImage());
					context.startActivity(intent);
				}
			});
		} else if (!ChatType.GRAPHIC.getValue().equals(reserve3))
		{
			// A reserve3 that matches none of the branches above and is not GRAPHIC hides the
			// whole row. GRAPHIC keeps the header and status but hides every content panel.
			convertView.setVisibility(View.GONE);
		} else {
			showContentView(holder, null);
		}
		
		return convertView;
	}
	
	/**
	 * Hides all nine content panels, then shows the given one; null leaves them all hidden. A new
	 * panel added to ChatHolder must also be hidden here, or a recycled row could show it beside
	 * the new content.
	 */
	void showContentView(ChatHolder holder, View contentView) {
		holder.contentLayout.setVisibility(View.GONE);
		holder.textContentLayout.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.GONE);
		holder.mapLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.fileLayout.setVisibility(View.GONE);
		holder.cardLayout.setVisibility(View.GONE);
		holder.webLinkLayout.setVisibility(View.GONE);
		holder.fireTextLayout.setVisibility(View.GONE);
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Renders message text through ExpressionUtil and adds links. Content containing anything
	 * shaped like a tag, such as "<a href=...>", first goes through Html.fromHtml, while plain
	 * content goes to ExpressionUtil directly. content must be non-null, since the matcher is
	 * built on it outside the try.
	 */
	private void setRichText(TextView textView,String content) {
		Matcher p = Pattern.compile("<([^>]*)>").matcher(content);
		if (p.find()) {
			try {
				Spannable html = (Spannable) Html.fromHtml(content);
				URLSpan[] lastSpans = html.getSpans(0, html.length(), URLSpan.class);
				SpannableStringBuilder builder = new SpannableStringBuilder(html);
				// clearSpans strips every span from the copy, including formatting from the HTML,
				// so only the links re-added below survive. "<b>hi</b>" renders as plain hi.
				builder.clearSpans();
				for (URLSpan span : lastSpans) {
					MyURLSpan ns = new MyURLSpan(context,span.getURL());
					// Each link is rebuilt as a MyURLSpan over the same range. Flag 33 is
					// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not
					// join the link.
					builder.setSpan(ns, html.getSpanStart(span), html.getSpanEnd(span), 33);
				}
				// The cache is keyed by the raw HTML, so two messages with the same text but
				// different links keep separate spans.
				SpannableStringBuilder cachedBuilder = spanCache.get(content);
				if (cachedBuilder == null) {
					// Expression parsing gets a throwaway map here, and only the finished result
					// is stored under the content.
					cachedBuilder = ExpressionUtil.parseExpressions(builder, new HashMap<String, SpannableStringBuilder>());
					spanCache.put(content, cachedBuilder);
				}
				textView.setText(cachedBuilder);
				// LinkMovementMethod makes the spans respond to taps. linkifyView then adds
				// web-URL links on top of the text just set.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				linkifyView(textView);
			} catch (Exception e) {
				// A failure is only logged. If it happens before setText, the view keeps its old
				// text, which on a recycled row is the previous message's.
				e.printStackTrace();
			}
		}else{
			try {
				// Plain text checks the shared cache first. On a miss, the cache is passed to
				// ExpressionUtil, and this branch does not store the result itself.
				SpannableStringBuilder builder = spanCache.get(content);
				if (builder == null) {
					builder = ExpressionUtil.parseExpressions(new SpannableStringBuilder(content), spanCache);
				}
				textView.setText(builder);
				linkifyView(textView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A plain existence check. new File throws NullPointerException for a null path.
	 */
	private boolean fileExists(String filePath) {
		File file = new File(filePath);
		boolean exists = file.exists();
		return exists;
	}

	/**
	 * Compares canonical paths so that ".." segments and symbolic links are resolved before the
	 * prefix test. Appending the separator keeps a sibling such as .voiceX from matching and
	 * excludes the directory itself. An IOException during canonicalisation counts as outside.
	 */
	private boolean isInVoiceDir(File file) {
		try {
			String base = new File(Constant.getUserRootPath() + ".voice/").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * 绑定文件类型
	 */
	private void bindFile(ChatHolder holder, final ChatEntity entity) {
		String shortStr = entity.getAudioInfo();
		final String fileName = entity.getTvInfoDes();
		String status = entity.getReserve1();

		String fileAttrText = "";
		showContentView(holder, holder.fileLayout);
		if(entity.getIsComeMsg().equals("false")){
			if(status.equals("200")){
				fileAttrText = "\t\t\t\t已发送";
			}
		}else{
			if (shortStr != null && !"".equals(shortStr)) {
				fileAttrText = "\t\t\t\t已下载";
		    }else{
		    	fileAttrText = "\t\t\t\t未下载";
		    }
		}
		FileUtils.getSuffix(fileName).toLowerCase();
		holder.fileIcon.setBackgroundResource(FileIconUtils.getFileIcon(fileName));
		holder.fileNameText.setText(fileName);
		
		// showImage must hold the size in bytes as a decimal string, or parseLong throws and the
		// row fails to bind.
		long fileSize = Long.parseLong(entity.getShowImage());
		String fileSizeText = FileUtils.byteCountToDisplaySize(fileSize) + fileAttrText;
		holder.fileSizeText.setText(fileSizeText);
		
		holder.fileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IMFilePreviewActivity.class);
				intent.putExtra("activityName", IMDetailActivity.class.getName());
				// The preview screen locates the message from listId#chatId#id, for example
				// "0#c1#42" for list 0, chat c1 and message 42.
				intent.putExtra("choice_info", listId + "#"+ chatId + "#" + entity.getId());
				context.startActivity(intent);
			}
		});
	}
	/**
	 * 绑定视频类型
	 */
	private void bindVideo(ChatHolder holder, final ChatEntity entity) {
    	if (entity.getContent().equals("temp")) {
			holder.videoPlayImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml_d);
			holder.videoLayout.setOnClickListener(new View.OnClickListener() {//设置该点击事件
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, IMShowVideoActivity.class);
					intent.putExtra("activityName", IMDetailActivity.class.getName());
					intent.putExtra("choice_info", listId + "#"+ chatId + "#" + entity.getId());
					context.startActivity(intent);
				}
			});
		}else{
			holder.videoPlayImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml);
			holder.videoLayout.setOnClickListener(new View.OnClickListener() {//设置该点击事件
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(entity.getContent())), "video/*");
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 绑定图片类型
	 */
	void bindImage(ChatHolder holder, byte[] shortStr, ChatEntity entity) {
		holder.imageContent.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.getBitmap(shortStr, 0, Constant.ImageValue.createRgb565Options()), 12));
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IMShowImageActivity.class);
				intent.putExtra("activityName", IMDetailActivity.class.getName());
				intent.putExtra("choice_info", listId + "#"+ chatId + "#" + entity.getId());
				context.startActivity(intent);
			}
		});
	}
	/**
	 * Works like bindImage but loads the picture from a file path. A load failure is swallowed and
	 * leaves the recycled image, while the click handler is still set.
	 */
	void bindImageFile(ChatHolder holder, String fileName, ChatEntity entity) {
		try{
			Bitmap bitmap = ImageUtils.getBitmap(fileName, Constant.ImageValue.createRgb565Options());
			holder.imageContent.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 12));
		}catch(Exception e){}
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IMShowImageActivity.class);
				intent.putExtra("activityName", IMDetailActivity.class.getName());
				intent.putExtra("choice_info", listId + "#"+ chatId + "#" + entity.getId());
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 绑定语音类型
	 */
	void bindVoice(ChatHolder holder, final String filePath, final ChatEntity entity) {
		holder.contentLayout.setVisibility(View.GONE);
		holder.textContentLayout.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.VISIBLE);
		holder.mapLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.fileLayout.setVisibility(View.GONE);
		
		holder.voiceDurationText.setText(entity.getShowImage() + "''");
        if (entity.getIsComeMsg().equals("true")) {
        	holder.voiceAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
        }else {
        	holder.voiceAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
		}
        int num = 5;
        if(!StringUtils.isEmpty(entity.getShowImage()))
        	num =  new Integer(entity.getShowImage()).intValue();
        LinearLayout.LayoutParams paramImg = (LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams(); 
        paramImg.width = calcVoiceWidth(num);
        holder.voiceLayout.setLayoutParams(paramImg);
        // setOnClickListener also makes the panel clickable again. This undoes the
        // setClickable(false) from an earlier playback once the row is rebound.
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        if (entity.getIsComeMsg().equals("true")) {
		        	v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing);
		        }else {
		        	v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing_1);
				}
				String audioInfo = entity.getAudioInfo();
				// The shared audioAnimation field is overwritten by each tap, so it always refers
				// to the most recently tapped row.
				audioAnimation = (AnimationDrawable) v.findViewById(R.id.iv_audio_anim).getBackground();
				playVoice(audioInfo,audioAnimation,entity,v);
        	}
		});
	}
	
	/**
	 * Maps duration to a width in dp, then converts it to pixels. Up to 3 gives 80, 4 to 60 gives
	 * 80 plus 7 per whole three, and above 60 gives 220. For 10, 10/3 is 3 by integer division, so
	 * the width is 80+21 = 101 dp; for 60 it is 80+140 = 220 dp, so the steps meet the cap
	 * exactly. Zero and negative lengths take the first branch.
	 */
	private int calcVoiceWidth(int length) {
		if (length <= 3) {
			return DensityUtils.dp2px(context, 80);
		}else if (length > 3 && length <= 60) {
			return DensityUtils.dp2px(context, 80+length/3*7);
		}else return DensityUtils.dp2px(context, 220);
	}
	/**
	 * 转化语音地址
	 */
	private String voicePath(String name) {
		String voicePath = new File(Constant.getUserRootPath()+".voice/", name).getAbsolutePath();
		return voicePath;
	}
	
	/**
	 * 播放语音
	 * @param voiceName
	 */
	private void playVoice(String voiceName,final AnimationDrawable audioAnimation,final ChatEntity entity,final View v) {
        if (!isPlaying) {
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                final String path = voicePath(voiceName);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                audioAnimation.start();
                mediaPlayer.start();
                v.setClickable(false);
                isPlaying = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                        if (isPlaying) {
                            isPlaying= false;
                            audioAnimation.stop();
                            v.setClickable(true);
    				        if (entity.getIsComeMsg().equals("true")) {
    				        	v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2);
    				        }else {
    				        	v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
    						}
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                });
            } catch (Exception e) {
                // On any setup failure the player is released and isPlaying stays false, so the
                // next tap tries again.
                e.printStackTrace();
                mediaPlayer.release();
            }
        } else {
            // Only a tap on another row can reach this branch, since the playing row was made
            // unclickable.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPlaying = false;
            } else {
                isPlaying = false;
            }
            mediaPlayer.release();
            // Rebinding puts back the idle icon through bindVoice and restores clickability on the
            // row that was playing.
            notifyDataSetChanged();
        }
	}

	/**
	 * True when time2 is at least one minute (60000 ms) after time1. A time1 later than time2
	 * gives a negative gap and false.
	 */
	public boolean isOverMinuteGap(long time1, long time2)
	{
		return (time2 - time1) >= 1000 * 60 ? true : false;
	}
	/**
	 * View references looked up once per inflated row and kept as the view's tag. getView
	 * dereferences most of them without null checks, so both the left and right layouts must
	 * contain those ids.
	 */
	protected static final class ChatHolder {
		public ImageView titleImage;
		public TextView titleDescText;
		public LinearLayout childInfoLayout;
		public View allContentView;

		public TextView senderNameText;
		public TextView timeText;
		public ImageView headImage;
		LinearLayout textContentLayout;
		public TextView contentText;
		public LinearLayout contentLayout;
		public ImageView imageContent;
		public LinearLayout voiceLayout;
		public ImageView voiceAnimImage;
		public TextView voiceDurationText;
		LinearLayout loadingLayout;
		public ImageView loadingImage;
		public ImageView sendFailImage;
		AnimationDrawable loadingAnimation;
		public FrameLayout mapLayout;
		public ImageView mapImage;
		public TextView mapText;
		public FrameLayout videoLayout;
		public ImageView videoPicImage;
		public ImageView videoPlayImage;
		public LinearLayout fileLayout;
		public ImageView fileIcon;
		public TextView fileNameText;
		public TextView fileSizeText;
		public LinearLayout cardLayout;
		public ImageView cardHeadImage;
		public TextView cardNameText;
		public TextView cardNumText;
		public LinearLayout webLinkLayout;
		public ImageView webLinkHeadImage;
		public TextView webLinkTitleText;
		public TextView webLinkNameText;
		public LinearLayout fireTextLayout;
		public ImageView fireSignImage;
		public TextView fireText;
		FrameLayout titleInfoLayout;
		public LinearLayout serviceNoLayout;
	}

}
