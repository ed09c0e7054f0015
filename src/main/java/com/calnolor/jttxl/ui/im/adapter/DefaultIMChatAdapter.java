/*
 * Binds a list of chat messages to two row layouts, one for messages where getIsComeMsg is "true"
 * and one for the rest. getView picks the layout, caches its child views in a ChatHolder, decides
 * whether to show a timestamp, sets sender, status and avatar, then dispatches on getReserve3 to
 * one bind step per content type. Each bind step shows one content container, hides the others and
 * sets click handlers that open viewer activities with a "listId#chatKey#entityId" key. Voice
 * playback is shared across rows through mediaPlayer and isPlaying, and notifyDataSetChanged
 * rebinds rows when playback is stopped early.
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

public class DefaultIMChatAdapter extends BaseAdapter
{
    /**
     * Holds the child views of one inflated row so a recycled convertView is rebound without
     * repeated findViewById calls. Left and right layouts both fill every field, so each layout
     * must contain every id looked up in getView.
     */
    protected static final class ChatHolder
    {
        LinearLayout loadingLayout;
        public LinearLayout contentLayout;
        LinearLayout textLayout;
        public TextView timeText;
        public ImageView headImage;
        public TextView contentText;
        public ImageView contentImage;
        public LinearLayout voiceLayout;
        public ImageView audioAnimImage;
        public TextView voiceDurationText;
        public TextView senderText;
        public ImageView loadingImage;
        public ImageView failImage;

        /**
         * Taken from the loading image's background and started once when the row is inflated;
         * later binds only toggle visibility of the image.
         */
        AnimationDrawable loadingAnimation;

        public FrameLayout mapLayout;
        public ImageView mapImage;
        public TextView mapText;

        public FrameLayout videoLayout;
        public ImageView videoPicImage;
        public ImageView videoImage;

        public LinearLayout fileLayout;
        public ImageView fileIconImage;
        public TextView fileNameText;
        public TextView fileSizeText;

		public LinearLayout serviceNoLayout;
        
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
        public TextView fireContentText;

        FrameLayout titleInfoLayout;
        public ImageView titleImage;
        public TextView titleDesText;
        
        public LinearLayout childInfoLayout;
        public View allContentView;
      
    }

    /**
     * Set in initManagers rather than at declaration so a subclass can supply its own instances.
     */
    protected MessageManager messageManager;

    protected WeixinService weixinService;
    protected AsyncDownFileLoader fileLoader;

    protected Context context = null;
    /**
     * The adapter's own copy of the messages; setChatList fills it, and getView, getCount and the
     * voice click handlers read it.
     */
    protected List<ChatEntity> chatList = new ArrayList<ChatEntity>();
    protected LayoutInflater inflater = null;

    protected MediaPlayer mediaPlayer;
    /**
     * Shared by every voice row: true while one clip plays, so a click on any voice row while it
     * is true stops playback instead of starting another.
     */
    public boolean isPlaying = false;
    protected AudioManager audioManager;

    protected String userId = "";
    /**
     * Passed as the first part of the "listId#chatKey#entityId" key given to the viewer activities
     * and as "listID" to the member details screen.
     */
    String listId = "0";
    protected String chatKey = "";

    int retryCount = 0;

    /**
     * Maps message text to its parsed span so setRichText does not rebuild expression and link
     * spans each time a row is rebound.
     */
    Map<String, SpannableStringBuilder> htmlSpanCache = new HashMap<String, SpannableStringBuilder>();

    /**
     * Ids of messages whose timestamp is always shown; only the message at position 0 is added, so
     * its time stays visible if it later moves down the list.
     */
    List<Integer> timeShownIds = new ArrayList<Integer>();

    int scrollOffset = 0;

    /**
     * Formats epoch milliseconds for the timestamp line, e.g. 1700000000000 becomes a "yyyy-MM-dd
     * HH:mm" string in the device's time zone.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    Bitmap bitmap = null;

    ACache cache;
    ACache secureCache;

    /**
     * this.context is assigned before initManagers runs because both managers are created from it.
     */
    public DefaultIMChatAdapter(Context context, List<ChatEntity> chatList, String userId,
                                String listId, String chatKey)
    {
        inflater = LayoutInflater.from(context);
        weixinService = new WeixinService();
        this.context = context;
        setChatList(chatList);
        this.userId = userId;
        this.listId = listId;
        this.chatKey = chatKey;
        cache = ACache.get(context);
        secureCache = ACache.get(context, true);
        initManagers();
    }

    /**
     * Creates the message manager singleton and the file downloader for this adapter's context.
     */
    protected void initManagers()
    {
        messageManager = MessageManager.getInstance(context);
        fileLoader = new AsyncDownFileLoader(context);
    }

    /**
     * Rewrites the caller's list in place and then copies it into chatList, so the caller and the
     * adapter end up with the same deduplicated, sorted content.
     */
    public void setChatList(List<ChatEntity> chatList)
    {
        // remove duplicates, then sort
        Set<ChatEntity> set = new HashSet<ChatEntity>();
        // Duplicate removal depends on ChatEntity's equals and hashCode; the HashSet loses order,
        // which is why the sort follows.
        set.addAll(chatList);
        chatList.clear();
        chatList.addAll(set);
        try
        {
            // Order comes from ChatEntity's natural ordering; if sorting throws
            // ArrayIndexOutOfBoundsException the list stays in the set's order.
            Collections.sort(chatList);
        } catch (ArrayIndexOutOfBoundsException e)
        {

        }
        // Clearing first means a second call replaces the messages rather than appending to them.
        this.chatList.clear();
        this.chatList.addAll(chatList);
    }

    /**
     * Turns web-address text in the view into links whose target is the fixed prefix followed by
     * the matched text.
     */
    protected void linkifyText(TextView textView)
    {
        String USER_SCHEME = "linkclick";
        final String MESSAGE_PRIVATE_URL = USER_SCHEME + "://" + "message_private_url";

        Linkify.addLinks(textView, Patterns.WEB_URL,
                String.format("%s/?%s=", MESSAGE_PRIVATE_URL, "uid"));
    }

    @Override
    public int getCount()
    {
        return chatList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Type 0 matches the left layout and type 1 the right one, mirroring the choice in getView, so
     * a recycled view always comes from the same layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (chatList.get(position).getIsComeMsg().equals("true"))
        {
            return 0;
        } else
        {
            return 1;
        }

    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Builds or reuses a row, then sets timestamp, sender, status, avatar and finally the content
     * for the type in getReserve3; every visibility set here must be reset on each call because
     * rows are recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ChatEntity entity = chatList.get(position);
        ChatHolder holder = null;

        // Only a new row is inflated and searched for its children; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null)
        {
            holder = new ChatHolder();
            View view;

            if (chatList.get(position).getIsComeMsg().equals("true"))
            {
                view = inflater.inflate(R.layout.im_chat_left_item, null);
            } else
            {
                view = inflater.inflate(R.layout.im_chat_right_item, null);
            }
            
            holder.serviceNoLayout = (LinearLayout) view.findViewById(R.id.ll_serviceno);
            holder.titleInfoLayout = (FrameLayout) view.findViewById(R.id.ri_title_info);
            holder.titleImage = (ImageView) view.findViewById(R.id.title_image);
            holder.titleDesText = (TextView)view.findViewById(R.id.title_des);
            holder.childInfoLayout = (LinearLayout) view.findViewById(R.id.ll_child_info);
            holder.allContentView = view.findViewById(R.id.all_content_view);

            holder.senderText = (TextView) view.findViewById(R.id.txt_sender);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);

            holder.textLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);

            holder.headImage = (ImageView) view.findViewById(R.id.iv_touxiang);

            holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.contentImage = (ImageView) view.findViewById(R.id.iv_content);

            holder.voiceLayout = (LinearLayout) view.findViewById(R.id.ll_yuyin);
            holder.audioAnimImage = (ImageView) view.findViewById(R.id.iv_audio_anim);
            holder.voiceDurationText = (TextView) view.findViewById(R.id.tv_yuyin_howlong);

            holder.loadingLayout = (LinearLayout) view.findViewById(R.id.ll_Loading);
            holder.loadingImage = (ImageView) view.findViewById(R.id.welcomeLoading);
            holder.failImage = (ImageView) view.findViewById(R.id.nosend);

            holder.mapLayout = (FrameLayout) view.findViewById(R.id.ll_map);
            holder.mapImage = (ImageView) view.findViewById(R.id.iv_map);
            holder.mapText = (TextView) view.findViewById(R.id.tv_map);

            holder.videoLayout = (FrameLayout) view.findViewById(R.id.ll_vedio);
            holder.videoPicImage = (ImageView) view.findViewById(R.id.ll_vedio_pic);
            holder.videoImage = (ImageView) view.findViewById(R.id.iv_vedio);

            // The loading image's background must be an AnimationDrawable or this cast throws.
            holder.loadingAnimation = (AnimationDrawable) holder.loadingImage.getBackground();
            holder.loadingAnimation.start();

            holder.fileLayout = (LinearLayout) view.findViewById(R.id.ll_file);
            holder.fileIconImage = (ImageView) view.findViewById(R.id.iv_file_icon);
            holder.fileNameText = (TextView) view.findViewById(R.id.tv_file_name);
            holder.fileSizeText = (TextView) view.findViewById(R.id.tv_file_size);

            // android:id="@+id/ll_carte"
            holder.cardLayout = (LinearLayout) view.findViewById(R.id.ll_carte);
            // Card and web link blocks start hidden and appear only when showOnlyContent selects
            // them.
            holder.cardLayout.setVisibility(View.GONE);
            holder.cardHeadImage = (ImageView) view.findViewById(R.id.carte_headimg);
            holder.cardNameText = (TextView) view.findViewById(R.id.carte_name);
            holder.cardNumText = (TextView) view.findViewById(R.id.carte_num);
            holder.cardNumText.setVisibility(View.GONE);

            // android:id="@+id/ll_weblink"
            holder.webLinkLayout = (LinearLayout) view.findViewById(R.id.ll_weblink);
            holder.webLinkLayout.setVisibility(View.GONE);
            holder.webLinkHeadImage = (ImageView) view.findViewById(R.id.weblink_headimg);
            holder.webLinkTitleText = (TextView) view.findViewById(R.id.weblink_title);
            holder.webLinkNameText = (TextView) view.findViewById(R.id.weblink_name);

            holder.fireTextLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content_fire);
            holder.fireSignImage = (ImageView) view.findViewById(R.id.iv_fire_sign);
            holder.fireContentText = (TextView) view.findViewById(R.id.tv_content_fire);

            // Stores the holder on the view so the else branch can retrieve it when the view is
            // recycled.
            view.setTag(holder);
            convertView = view;
        } else
        {
            holder = (ChatHolder) convertView.getTag();
        }

        // Time text is parsed with Long.valueOf, so a non-numeric getTvInfoTime throws
        // NumberFormatException here.
        if (position > 0)
        {
            long nextTime = Long.valueOf(chatList.get(position - 1).getTvInfoTime());
            long curTime = Long.valueOf(entity.getTvInfoTime());

            // Shown when this message is at least one minute after the previous one, e.g. previous
            // 1000 and current 61000 gives a gap of 60000, which counts.
            boolean b = isTimeGapOver(nextTime, curTime);

            if (b || timeShownIds.contains(entity.getId()))
            {
                holder.timeText.setVisibility(View.VISIBLE);
                // Incoming rows display getTvInfoTime, other rows getChatTime, while the gap test
                // above uses getTvInfoTime for both.
                if (entity.getIsComeMsg().equals("true"))
                {
                    holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity
                            .getTvInfoTime()))));
                } else
                {
                    holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity
                            .getChatTime()))));
                }
            } else
            {
                holder.timeText.setVisibility(View.GONE);
            }
        } else
        {
            // The first row always shows its time, and its id is kept so the time stays visible
            // after older messages are inserted above it.
            timeShownIds.add(entity.getId());
            holder.timeText.setVisibility(View.VISIBLE);
            if (entity.getIsComeMsg().equals("true"))
            {
                holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
            } else
            {
                holder.timeText.setText(timeFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
            }
        }

      // Incoming rows show the member name looked up by getNameId and fall back to the raw id when
      // the lookup returns an empty string.
      if (entity.getIsComeMsg().equals("true"))
      {
    	  holder.senderText.setVisibility(View.VISIBLE);

          String memberName = weixinService.getMemberName(entity.getNameId(), context);
          holder.senderText.setText("".equals(memberName) ? entity.getNameId() : memberName);
          
          holder.headImage.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View v)
              {
            	  if (!"6".equals(entity.getReserve2())) {
            	  }
              }
          });
          // When getReserve2 is "6" the sender line is hidden again after being made visible
          // above.
          if ("6".equals(entity.getReserve2())) {
        	  holder.senderText.setVisibility(View.GONE);
          }
      }
      else
      {
          // For other rows the sender line is reused as a note built from getReserve1, "200"
          // giving the success text and anything else the failure text.
          if (ChatType.TEXT.equals(entity.getReserve3()) && entity.getShowImage() != null && !entity.getShowImage().equals(""))
          {
        	  holder.senderText.setVisibility(View.VISIBLE);
        	  if(entity.getReserve1().equals("200")){
        		  holder.senderText.setText("已成功发送安全短信");
        	  }else{
        		  holder.senderText.setText("安全短信发送失败");
        	  }
        	  
          } else
          {
        	  holder.senderText.setVisibility(View.GONE);
          }
      } 

        // getReserve1 carries send state: "200" hides the status area, "sending" shows the
        // spinner, any other value shows the failure icon.
        if (entity.getReserve1().equals("200"))
        {
            // INVISIBLE rather than GONE keeps the status area's space so the bubble does not
            // shift.
            holder.loadingLayout.setVisibility(View.INVISIBLE);
        } else if (entity.getReserve1().equals("sending"))
        {
            
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.VISIBLE);
            holder.failImage.setVisibility(View.GONE);

        } else
        {
            
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.GONE);
            holder.failImage.setVisibility(View.VISIBLE);
            if (entity.getIsComeMsg().equals("false"))
            {
            }
        }
        
        holder.headImage.setVisibility(View.VISIBLE);
        String nameId = entity.getNameId();
        String reserver3 = entity.getReserve3();
        
        // Resets visibility a previous bind may have changed, since an unknown type hides the
        // whole row.
        holder.allContentView.setVisibility(View.VISIBLE);
        convertView.setVisibility(View.VISIBLE);
        holder.serviceNoLayout.setVisibility(View.GONE);
        
        
        // The default avatar is set first so a recycled row never keeps the previous message's
        // picture, then replaced only if a head URL is found.
        DefaultHeadUtil.getInstance().setDefaultHead(nameId, holder.headImage);
        String headisUrl = LoginUtil.getHeadUrl(nameId);
        if (StringUtils.isEmpty(headisUrl) || !StringUtils.isNotEmpty(headisUrl)) {
        } else {
			HeadIconLoader.getInstance().loadHeadIcon(headisUrl, holder.headImage);
		}

        boolean isSelf = entity.getIsComeMsg().equals("true");
        

        // Each branch hands showOnlyContent the one container it fills; any type not listed here
        // hides the whole row.
        if (ChatType.TEXT.getValue().equals(reserver3))
        {
            
        	// A getProtrait value of 9 shows the text inside the fire layout without its sign
        	// image.
        	if (entity.getProtrait() == 9){
                showOnlyContent(holder, holder.fireTextLayout);
                
                holder.fireSignImage.setVisibility(View.GONE);
                holder.fireContentText.setTextColor(context.getResources().getColor(R.color.chat_txt_color));
                setRichText(holder.fireContentText, entity.getContent());
            }else if (entity.getProtrait() == 16){
                showOnlyContent(holder, holder.fireTextLayout);
                
                holder.fireSignImage.setVisibility(View.VISIBLE);
                holder.fireContentText.setText("点击查看");
                holder.fireContentText.setTextColor(Color.parseColor("#989898"));
            }else{
                showOnlyContent(holder, holder.textLayout);
                setRichText(holder.contentText, entity.getContent());
            }
        } else if (ChatType.IMAGE.getValue().equals(reserver3))
        {
            
            showOnlyContent(holder, holder.contentLayout);

            // getAudioInfo holds either a file path, when getShowImage is "old", or Base64 image
            // bytes; an empty value shows the failure picture.
            String content1 = entity.getAudioInfo();
            if (StringUtils.isNotEmpty(content1))
            {
                byte[] imageData = null;
                if ("old".equals(entity.getShowImage()))
                {
                    bindImagePath(holder, content1, entity);
                } else
                {

                    imageData = Base64.decode(content1, Base64.NO_WRAP);
                    bindImageBytes(holder, imageData, entity);
                }
            } else
            {
                holder.contentImage.setImageResource(R.drawable.im_pic_fail);
            }

        } else if (ChatType.VOICE.getValue().equals(reserver3))
        {
            showOnlyContent(holder, holder.voiceLayout);

            // The clip is stored under the user's ".voice/" folder by the file name in
            // getAudioInfo, while getContent carries its Base64 data.
            String path = Constant.getUserRootPath() + ".voice/" + entity.getAudioInfo();
            // The file is written only if missing and only if its canonical path stays inside the
            // voice folder, so an existing file is never overwritten.
            if (!fileExists(path) && isInVoiceFolder(path))
            {
                byte[] voice = Base64.decode(entity.getContent(), Base64.NO_WRAP);
                try
                {
                    FileUtils.writeByteArrayToFile(new File(path), voice);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Bound even when the write failed; playback then fails inside playVoice and is only
            // logged.
            bindVoiceMessage(holder, path, entity);
        } else if (ChatType.LOCATION.getValue().equals(reserver3))
        {
            showOnlyContent(holder, holder.mapLayout);

            // Location content is '#'-separated and the third field is the place text, e.g.
            // "a#b#Park" shows "Park"; fewer fields show "未知".
            String[] info = entity.getContent().split("#");

            if (StringUtils.isNotEmpty(entity.getShowImage()))
            {
                byte[] imageData = Base64.decode(entity.getShowImage(), Base64.NO_WRAP);
                holder.mapImage.setImageBitmap(ImageUtils.getBitmap(imageData, 0, Constant.ImageValue.createRgb565Options()));
            }
            if (info.length > 2)
            {
                holder.mapText.setText(entity.getContent().split("#")[2]);
            } else 
            {
                holder.mapText.setText("未知");
            }

        } else if (ChatType.VIDEO.getValue().equals(reserver3))
        {
            showOnlyContent(holder, holder.videoLayout);

            // For video, getTvInfoDes of "old" means getAudioInfo is a file path for the
            // thumbnail; otherwise it is Base64 data, and an empty value shows the failure
            // picture.
            String imageB64Data = chatList.get(position).getAudioInfo();
            
            if (StringUtils.isNotEmpty(imageB64Data)){
                byte[] imageData = null;
                if ("old".equals(entity.getTvInfoDes())){
                    try {
                        Bitmap oldBitmap = ImageUtils.getBitmap(imageB64Data, Constant.ImageValue.createRgb565Options());
                        holder.videoPicImage.setImageBitmap(oldBitmap);
                    } catch (Exception e) {
                    }
                }else{
                    imageData = Base64.decode(imageB64Data, Base64.NO_WRAP);
                    if (imageData != null && imageData.length != 0) {
                        holder.videoPicImage.setImageBitmap(ImageUtils.getBitmap(imageData, 0 , Constant.ImageValue.createRgb565Options()));
                    } 
                }

                
            } else {
                
                holder.videoPicImage.setImageResource(R.drawable.im_pic_fail);
            }
            
            bindVideoMessage(holder, entity);

        } else if (ChatType.FILE.getValue().equals(reserver3))
        {
            // The file branch calls showOnlyContent itself inside bindFileMessage.
            bindFileMessage(holder, entity);
        } else if (ChatType.CARD.getValue().equals(reserver3))
        {
           showOnlyContent(holder, holder.cardLayout);
           
           // getContent holds the member id; if no member is found the card stays visible but its
           // name, picture and click handler are not updated.
           final WeixinInfo info =  weixinService.getMemberDetailWithPart(entity.getContent(), context);
           
           if(info != null){
        	   holder.cardNameText.setText(entity.getTvInfoDes());
        	   HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(), info.getAvatar(), holder.cardHeadImage);	
        	   holder.cardLayout.setOnClickListener(new View.OnClickListener() {	
        		@Override
        		public void onClick(View v) {
        			// Opens the member's details screen with this adapter's list id and the
        			// member's id.
        			if(info!=null){
        				 Intent intent = new Intent(context, WeixinDetailsActivity.class);
        					intent.putExtra("listID", listId);
        					intent.putExtra("memberId", info.getId());
        					context.startActivity(intent);
        			}
        		}
        	});
           } 
           
        } else if (ChatType.SHARE.getValue().equals(reserver3))
        {
            showOnlyContent(holder, holder.webLinkLayout);
            
            holder.webLinkTitleText.setText(entity.getTvInfoDes());
            holder.webLinkNameText.setText(entity.getContent());
            
            // For incoming rows getAudioInfo is Base64 data for the link icon, drawn with rounded
            // corners; for other rows it is a file path read only if the file exists.
            String content = entity.getAudioInfo();
    		if (isSelf) {
    			holder.loadingLayout.setVisibility(View.INVISIBLE);
    			if (content != null && !content.equals("")) {
    				byte []buf;
        			try {
        				buf = Base64.decode(content, Base64.NO_WRAP);
        				if (buf != null && buf.length != 0) {
        					holder.webLinkHeadImage.setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.getBitmap(buf, 0,
        							Constant.ImageValue.createRgb565Options()), 12.0F));
        				}
        			} catch (Exception e) {
        			}
    			}
    		} else {
				if (fileExists(content)) {
					Bitmap bitmap = ImageUtils.getBitmap(content, Constant.ImageValue.createRgb565Options());
					holder.webLinkHeadImage.setImageBitmap(bitmap);
				}
			}
        	   
           // The target address is stored in getShowImage and opened in the in-app browser.
           holder.webLinkLayout.setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			Intent intent = new Intent(context, MyBrowserActivity.class);
				intent.putExtra("url", entity.getShowImage());
				context.startActivity(intent);
       		}
       	});
        } else if (ChatType.GRAPHIC.getValue().equals(reserver3))
        {
            // A null view hides every content container, so only the header parts of the row
            // remain.
            showOnlyContent(holder, null);
        } else
        {
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Hides all nine content containers before showing the chosen one, because a recycled row may
     * still show the container of its previous message.
     */
    void showOnlyContent(ChatHolder holder, View view)
    {
        holder.contentLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        holder.cardLayout.setVisibility(View.GONE);
        holder.webLinkLayout.setVisibility(View.GONE);
        holder.fireTextLayout.setVisibility(View.GONE);
        
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Content containing anything shaped like a tag is parsed as HTML with its links replaced by
     * MyURLSpan; other content only gets expression spans, and both paths then add web links.
     */
    private void setRichText(TextView view, String content)
    {
        Pattern pattern = Pattern.compile("<([^>]*)>");
        Matcher m = pattern.matcher(content);
        // One match of "<...>" is enough to send the content down the HTML path, e.g. "a <b>x</b>"
        // does and "a > b" does not.
        if (m.find())
        {
            try
            {
               
                Spannable message = (Spannable) Html.fromHtml(content);
                
                URLSpan[] urls = message.getSpans(0, message.length(), URLSpan.class);

                SpannableStringBuilder builder = new SpannableStringBuilder(message);

                // Dropping every span also drops HTML styling; only the link spans are re-added,
                // at the start and end positions read from the parsed message.
                builder.clearSpans();

                // Each URLSpan from the HTML is replaced by a MyURLSpan over the same range so
                // clicks are handled by that class with this context.
                for (URLSpan url : urls)
                {
                    MyURLSpan myURLSpan = new MyURLSpan(context, url.getURL());
                    builder.setSpan(myURLSpan, message.getSpanStart(url), message.getSpanEnd(url),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                // The cache key is the raw HTML, so messages with the same text but different
                // links keep separate cached spans.
                SpannableStringBuilder span = htmlSpanCache.get(content);
               
                if (span == null)
                {
                    span = ExpressionUtil.parseExpressions(builder,
                            new HashMap<String, SpannableStringBuilder>());
                    htmlSpanCache.put(content, span);
                }

                view.setText(span);
                view.setMovementMethod(LinkMovementMethod.getInstance());
                linkifyText(view);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            try
            {
                // The plain path gives htmlSpanCache to parseExpressions itself and does not store
                // the result here, so any reuse depends on what parseExpressions puts in that map.
                SpannableStringBuilder span = htmlSpanCache.get(content);
                if (span == null)
                {
                    span = ExpressionUtil.parseExpressions(new SpannableStringBuilder(content),
                                                           htmlSpanCache);
                }
                view.setText(span);
                linkifyText(view);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks existence only; an empty path or a directory is not rejected separately.
     */
    private boolean fileExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Compares canonical paths so "." and ".." segments and links are resolved before the check,
     * e.g. ".voice/../x" resolves outside the folder and returns false.
     */
    private boolean isInVoiceFolder(String path)
    {
        try
        {
            String base = new File(Constant.getUserRootPath() + ".voice/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as ".voice2" from passing as a prefix
            // match; an IOException also yields false.
            return target.startsWith(base + File.separator);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The file name comes from getTvInfoDes, the byte size from getShowImage, and the download
     * state from getAudioInfo being empty or not.
     */
    private void bindFileMessage(ChatHolder holder, final ChatEntity entity)
    {
        String content = entity.getAudioInfo();
        String content_des = entity.getTvInfoDes();
        String send_state = entity.getReserve1();

        showOnlyContent(holder, holder.fileLayout);

        String info = "";

        // Messages with getIsComeMsg "false" show "已发送" once getReserve1 is "200"; incoming ones
        // show whether a local file is recorded.
        if (entity.getIsComeMsg().equals("false"))
        {
            if (send_state.equals("200"))
            {
                info += "\t\t\t\t已发送";
            }
        } else
        {

            if (content == null || "".equals(content))
            {
                info += "\t\t\t\t未下载";
            } else
            {
                info += "\t\t\t\t已下载";
            }

        }

        String sufix = FileUtils.getSuffix(content_des).toLowerCase();
        holder.fileIconImage.setBackgroundResource(FileIconUtils.getFileIcon(content_des));

        holder.fileNameText.setText(content_des);
        // getShowImage must be a decimal byte count or parseLong throws; the size text is placed
        // before the state suffix.
        info = FileUtils.byteCountToDisplaySize(Long.parseLong(entity.getShowImage())) + info;
        holder.fileSizeText.setText(info);

        holder.fileLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, IMFilePreviewActivity.class);
                intent.putExtra("activityName", IMDetailActivity.class.getName());
                // The preview activity receives the same "listId#chatKey#entityId" key used by the
                // image and video viewers.
                intent.putExtra("choice_info",
                        listId + "#" + chatKey + "#" + entity.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * getContent of "temp" opens the in-app video screen; any other value is treated as a local
     * file path handed to an external player.
     */
    private void bindVideoMessage(ChatHolder holder, final ChatEntity entity)
    {
        // getContent must be non-null here, since equals is called on it directly.
        if (entity.getContent().equals("temp"))
        {
            holder.videoImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml_d);
            holder.videoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, IMShowVideoActivity.class);
                    intent.putExtra("activityName", IMDetailActivity.class.getName());
                    intent.putExtra("choice_info",
                            listId + "#" + chatKey + "#" + entity.getId());
                    context.startActivity(intent);
                }
            });
        } else
        {
            holder.videoImage.setBackgroundResource(R.drawable.scan_detail_movie_icon_xml);
            holder.videoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(entity.getContent())), "video/*");
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Decodes the bytes with RGB_565 options to save memory, rounds the corners with radius 12 and
     * opens the full image viewer on click.
     */
    void bindImageBytes(ChatHolder holder, byte[] imageData, final ChatEntity entity)
    {
        Bitmap bmp = ImageUtils.getBitmap(imageData, 0, Constant.ImageValue.createRgb565Options());
        holder.contentImage.setImageBitmap(ImageUtils.toRoundCorner(bmp, 12.0F));
        holder.contentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, IMShowImageActivity.class);
                intent.putExtra("activityName", IMDetailActivity.class.getName());
                intent.putExtra("choice_info",
                        listId + "#" + chatKey + "#" + entity.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * A path that fails to decode leaves whatever image the recycled view showed before; the click
     * handler is still set.
     */
    void bindImagePath(ChatHolder holder, String path, final ChatEntity entity)
    {
        try
        {
            Bitmap bmp = ImageUtils.getBitmap(path, Constant.ImageValue.createRgb565Options());
            holder.contentImage.setImageBitmap(ImageUtils.toRoundCorner(bmp, 12.0F));
        } catch (Exception e)
        {

        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, IMShowImageActivity.class);
                intent.putExtra("activityName", IMDetailActivity.class.getName());
                intent.putExtra("choice_info",
                        listId + "#" + chatKey + "#" + entity.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sets duration text, a static icon picked by direction and a bubble width scaled to the
     * duration; the click swaps in the animated drawable before starting playback.
     */
    void bindVoiceMessage(ChatHolder holder, final String path, final ChatEntity entity)
    {
        holder.contentLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.VISIBLE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);

        // getShowImage holds the clip length in seconds, shown as e.g. "12''".
        holder.voiceDurationText.setText(entity.getShowImage() + "''");

        if (entity.getIsComeMsg().equals("true"))
        {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
        } else
        {
            holder.audioAnimImage.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
        }

        int viceLength = 5;
        // An empty duration falls back to 5 seconds, giving 80 + 5/3*7 = 87 dp; a non-numeric
        // value throws in the Integer constructor.
        if (!StringUtils.isEmpty(entity.getShowImage()))
        {
            viceLength = new Integer(entity.getShowImage()).intValue();
        }
        LinearLayout.LayoutParams voiceL = (LinearLayout.LayoutParams) holder.voiceLayout
                .getLayoutParams();
        // Width is written to the existing layout params so each recycled row is resized for its
        // own clip.
        voiceL.width = getVoiceWidth(viceLength);
        holder.voiceLayout.setLayoutParams(voiceL);

        holder.voiceLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (entity.getIsComeMsg().equals("true"))
                {
                    v.findViewById(R.id.iv_audio_anim)
                            .setBackgroundResource(R.drawable.anim_message_audio_playing);
                } else
                {
                    v.findViewById(R.id.iv_audio_anim)
                            .setBackgroundResource(R.drawable.anim_message_audio_playing_1);
                }

                String content1 = entity.getAudioInfo();

                // Kept in a field so the running animation is reachable from the adapter while
                // this row plays.
                animationDrawable = (AnimationDrawable) v.findViewById(R.id.iv_audio_anim)
                        .getBackground();

                playVoice(content1, animationDrawable, entity, v);
            }
        });
    }

    /**
     * Gap is current minus previous in milliseconds; a negative gap never counts.
     */
    public boolean isTimeGapOver(long nextTime, long curTime)
    {
        if (curTime - nextTime >= 60000) return true;
        return false;
    }

    protected AnimationDrawable animationDrawable;

    /**
     * Durations up to 3 seconds get 80 dp, up to 60 seconds grow by 7 dp per whole 3 seconds, and
     * longer clips are capped at 220 dp.
     */
    private int getVoiceWidth(int wayLong)
    {
        if (wayLong <= 3)
        {
            return DensityUtils.dp2px(context, 80);
        } else if (wayLong > 3 && wayLong <= 60)
        {
            // Integer division rounds down, e.g. 10 seconds gives 80 + 3*7 = 101 dp and 60 seconds
            // gives 80 + 20*7 = 220 dp, matching the cap.
            return DensityUtils.dp2px(context, (80 + wayLong / 3 * 7));
        } else
        {
            return DensityUtils.dp2px(context, 220);
        }

    }

    /**
     * Resolves a bare file name against the voice folder, e.g. "a.amr" becomes an absolute path
     * ending in ".voice/a.amr".
     */
    private String getVoicePath(String path)
    {
        File file = new File(Constant.getUserRootPath() + ".voice/", path);
        return file.getAbsolutePath();
    }

    /**
     * Starts a new player when nothing is playing; otherwise stops and releases the current one
     * and rebinds the list without starting the newly clicked clip.
     */
    private void playVoice(String path, final AnimationDrawable animationDrawable,
                           final ChatEntity entity, final View v)
    {
        // A fresh MediaPlayer is created per clip because the previous one is released on
        // completion or stop.
        if (!isPlaying)
        {
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try
            {
                String trueString = getVoicePath(path);
                mediaPlayer.setDataSource(trueString);
                // prepare is synchronous, so the clip is loaded on the calling thread before the
                // animation and playback start.
                mediaPlayer.prepare();
                animationDrawable.start();
                mediaPlayer.start();
                // Disabling the row blocks a second click on it while playing; the
                // setOnClickListener call in a later bind makes it clickable again.
                v.setClickable(false);
                isPlaying = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // The guard skips cleanup if playback was already stopped through the
                        // other branch.
                        if (isPlaying)
                        {
                            isPlaying = false;
                            animationDrawable.stop();
                            v.setClickable(true);
                            if (entity.getIsComeMsg().equals("true"))
                            {
                                v.findViewById(R.id.iv_audio_anim)
                                        .setBackgroundResource(R.drawable.ic_chat_audio_playing2);
                            } else
                            {
                                v.findViewById(R.id.iv_audio_anim)
                                        .setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
                            }
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            mp.release();
                        }

                    }
                });
            } catch (Exception e)
            {
                e.printStackTrace();
                // Releases the player if setting the source, preparing or starting fails;
                // isPlaying stays false so the next click tries again.
                mediaPlayer.release();
            }
        } else
        {
            // Both branches clear isPlaying; stop is only called while the player reports it is
            // still playing.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                isPlaying = false;
            } else
            {
                isPlaying = false;
            }
            mediaPlayer.release();

            // Rebinding resets every voice row to its static icon, including the one whose
            // animation was running.
            notifyDataSetChanged();
        }
    }

}
