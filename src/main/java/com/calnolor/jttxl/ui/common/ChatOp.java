/*
 * Process-wide singleton that sends chat messages on a three-thread pool. sendMessage turns a
 * ChatEntity into a protocol ImMessage, and waitForResponse sends it and polls the shared
 * responses map, keyed by request id, until a result, the 60 s deadline or destroy. Results update
 * the message database and broadcast intents so the message list can refresh. The class also runs
 * 30 s burn-after-reading timers that delete a message when they finish. destroy stops polling,
 * clears state and drops the singleton so the next getInstance builds a fresh instance.
 */
package com.calnolor.jttxl.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatOp {

  /**
   * onSuccess and onFailure end a wait. onDelayed only signals a slow reply while polling
   * continues.
   */
  public interface ResultCallback {
    void onSuccess(String content);

    void onFailure(int resultCode, String content);

    void onDelayed();


  }

  /**
   * Entries are put here from outside this class under the request id. waitForResponse removes the
   * entry it reads and also removes it after a timeout.
   */
  public ConcurrentHashMap<String, VWTProtocol.Response> responses;
  /**
   * Overall deadline for one message: 60 000 ms.
   */
  private final long timeoutMillis = 60 * 1000;
  private Context context = null;
  private ExecutorService executor = null;

  private volatile static ChatOp instance = null;
  MessageManager messageManager;
  /**
   * Cleared by destroy; the polling loop checks it on every pass so pending sends stop and report
   * failure.
   */
  boolean running = true;

  private ChatOp(Context context) {
    this.responses = new ConcurrentHashMap<>();
    this.countDowns = new HashMap<String, MyCountDown>();
    // The application context is kept because the singleton outlives any single screen.
    this.context = context.getApplicationContext();
    messageManager = MessageManager.getInstance(this.context);
    // At most three messages are sent and awaited at once; further submissions queue behind them.
    executor = Executors.newFixedThreadPool(3);
    running = true;
  }

  /**
   * Double-checked locking on a volatile field. The context is used only when the instance is
   * first created, and later calls ignore the argument.
   */
  public static ChatOp getInstance(Context context) {
    if (instance == null) {
      synchronized (ChatOp.class) {
        if (instance == null) {
          instance = new ChatOp(context);
        }
      }
    }
    return instance;
  }

  public boolean isCountDownFull() {
    // True once five or more burn-after-reading timers are registered.
    return countDowns.size() >= 5;
  }


  /**
   * Setting instance to null makes the next getInstance create a new ChatOp. running=false makes
   * waits still looping in this instance exit and report failure -9999.
   */
  public void destroy() {
    try {
      responses.clear();
      executor.shutdown();
      clearCountDowns();
      ChatOp.instance = null;
      running = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 发送消息并轮询等待服务器响应，超时则回调失败
   * 
   * @param callNum 请求id
   * @param hasFile 是否随消息发送文件数据
   * @param builder
   * @param fileData
   * @param callback
   */
  private void waitForResponse(final String callNum, final boolean hasFile, final VWTProtocol.ImMessage.Builder builder, final byte[] fileData,
      final ResultCallback callback) {
    // Polls about every 10 ms; n counts passes and drives both the resend interval and the delay
    // notice.
    long startAt = System.currentTimeMillis();
    boolean sended = false;
    int n = 0;
    while (true && running) {
      if (System.currentTimeMillis() - startAt >= timeoutMillis)
        break;
      if (sended) {
        VWTProtocol.Response result = responses.get(callNum);
        if (result != null) {
          responses.remove(callNum);
          int status = result.getResponseCode();
          // Code 0 is success. A negative code is treated as a connection error: the connection is
          // told it disconnected and sended is reset, so the next pass sends again. A positive
          // code is passed to onFailure with the server's content.
          if (status == 0) {
            callback.onSuccess(result.getResponseContent().toStringUtf8());
          } else if (status < 0) {
            LogFileUtil.getInstance().log("errorConn连接异常：" + result.getResponseCode());
            ChatConnection.getInstance().onDisconnected(context);
            sended = false;
            continue;
          } else {
            callback.onFailure(result.getResponseCode(), result.getResponseContent().toStringUtf8());
          }

          return;
        } else {
          // With no response yet, messages without a file are re-sent at n = 500, 1000 and so on,
          // roughly every five seconds given the 10 ms sleep. Messages carrying a file are not
          // re-sent once a send succeeded.
          if (!hasFile && n % 500 == 0) {
            sended = sendPacket(hasFile, builder, fileData);
          }
        }
      } else {
        // When sendPacket returns false, sending is retried on every pass until it succeeds or the
        // deadline passes.
        sended = sendPacket(hasFile, builder, fileData);
      }
      // After 20 passes without a result (about 200 ms), onDelayed fires exactly once.
      if (n == 20) {
        callback.onDelayed();
      }
      try {
        // An interrupt is swallowed; finally still advances n so the resend and delay counts keep
        // moving.
        Thread.sleep(10);
      } catch (InterruptedException e) {

      } finally {
        n++;
      }

    }
    // Reached on timeout or when running is cleared. A response arriving late is removed so it
    // does not linger in the map.
    callback.onFailure(-9999, "");
    responses.remove(callNum);
  }

  /**
   * Sends the bare message or the message plus file bytes, and returns the connection's own
   * success flag.
   */
  boolean sendPacket(boolean hasFile, VWTProtocol.ImMessage.Builder builder, byte[] fileData) {
    boolean isSend = false;
    if (!hasFile) {
      isSend = ChatConnection.getInstance().sendPacket(context, VWTProtocol.Packet.Head.ImMessage, builder.build().toByteString());
    } else {
      isSend = ChatConnection.getInstance().sendPacketWithFile(context, VWTProtocol.Packet.Head.ImMessage, builder.build().toByteString(), fileData);
    }
    return isSend;
  }

  /**
   * 发送消息
   * 
   * @param type "1" 为单聊
   * @param listId 单聊对方id
   * @param entity 消息完整实体
   */
  public void sendMessage(final String type, final String listId, final ChatEntity entity) {
    // Building and waiting run on a pool thread, so the caller is never blocked by the up-to-60 s
    // wait.
    executor.submit(new Runnable() {
      @Override
      public void run() {
        // The message uuid doubles as the request id, which is the key the response is looked up
        // under.
        String requestId = entity.getUuid();
        String chatType = entity.getReserve3();
        boolean hasFile = false;
        byte[] hasFileData = null;
        VWTProtocol.ImMessage.Builder builder = VWTProtocol.ImMessage.newBuilder();
        try {
        builder.setRequestId(requestId);
        
        builder.setMsgUUID(entity.getUuid());
        // reserve3 holds the chat type and must parse as an integer, and chatTime must parse as a
        // long. A NumberFormatException is a RuntimeException, so it lands in the catch below and
        // marks the message failed.
        builder.setType(new Integer(chatType));
        builder.setFrom(LoginUtil.getMemberId(context));
        builder.setUserName(LoginUtil.getVwtUsername(context));
        builder.setTime(Long.parseLong(entity.getChatTime()));
        builder.setAvatar(LoginUtil.getUserAvatar());
        // 目标类型：1：单对单；2：多对多；3：翻牌
        builder.setDestinationType(1);

        // 是否需要回复
        builder.setNeedAck(false);
        // protrait 2 asks for an acknowledgement, 9 sets a destroy time of 30, and 6 marks a
        // forward unless the type is SHARE.
        if (entity.getProtrait() == 2) {
          builder.setNeedAck(true);
        }
        // 阅后即焚
        if (entity.getProtrait() == 9) {
          builder.setDestroyTime(30);
        }
        // 是否转发
        if (entity.getProtrait() == 6 && !ChatType.SHARE.getValue().equals(chatType)) {
          builder.setIsForward(true);
          builder.setFileAddr(entity.getReserve2());
        } else {
          builder.setIsForward(false);
        }
        // In a single chat with an empty listId, the target is the entity's list id without its
        // first character; for example "a42" becomes "42".
        if ("1".equals(type)) {// 单聊
          builder.setTargetType(1);
          if (StringUtils.isEmpty(listId)) {
            builder.setTo(entity.getListId().substring(1));
          } else {
            builder.setTo(listId);
          }
        } else {
          builder.setTargetType(2);
          builder.setTo(entity.getListId());
        }
        // Text, location, card and vote messages carry everything inline; all other types resolve
        // a file whose bytes, MD5 and name are attached.
        if (ChatType.TEXT.getValue().equals(chatType) || ChatType.LOCATION.getValue().equals(chatType)
            || ChatType.CARD.getValue().equals(chatType) || ChatType.VOTE.getValue().equals(chatType)) {
          builder.setContent(entity.getContent());
          builder.setRemindUsers(entity.getAudioInfo());
          if (ChatType.CARD.getValue().equals(chatType)) {
            builder.setRelatedName(entity.getTvInfoDes());
          } else if (ChatType.LOCATION.getValue().equals(chatType)) {
            builder.setCapacity(entity.getShowImage());
          }
        } else {
          File imgFile = null;
          if (ChatType.IMAGE.getValue().equals(chatType) || ChatType.VIDEO.getValue().equals(chatType)) {
            imgFile = new File(entity.getContent());
            builder.setCapacity(entity.getShowImage());
            if (entity.getProtrait() == 6)
              builder.setContent(entity.getAudioInfo());
          } else if (ChatType.VOICE.getValue().equals(chatType)) {
            imgFile = new File(Constant.getUserRootPath() + ".voice/", entity.getAudioInfo());
            builder.setCapacity(entity.getShowImage());
          } else if (ChatType.FILE.getValue().equals(chatType)) {
            imgFile = new File(entity.getAudioInfo());
            builder.setCapacity(entity.getShowImage());
          } else if (ChatType.SHARE.getValue().equals(chatType)) {
            imgFile = new File(entity.getAudioInfo());
            builder.setCapacity(entity.getContent());
            builder.setShortpath(entity.getTvInfoDes());
            builder.setFullpath(entity.getShowImage());
          }
          // The whole file is read into memory to go with the packet.
          hasFileData = FileUtils.readFileToBytes(imgFile);
          
          // If hashing fails, the MD5 field is left unset and the message is still sent.
          try {
            builder.setFileMD5(FileUtils.encodeFileMD5(imgFile.getAbsolutePath()));
          } catch (IOException e) {
          }
          builder.setFileOriginalName(imgFile.getName());
          
          // A forwarded non-share message leaves hasFile false, so only metadata plus the fileAddr
          // set earlier is sent. Every other file message sends its bytes.
          if (entity.getProtrait() == 6 && !ChatType.SHARE.getValue().equals(chatType)) {// 转发
            if (ChatType.FILE.getValue().equals(chatType)) {// 转发文件
              builder.setFileOriginalName(entity.getTvInfoDes());
            }
          } else {
            hasFile = true;
          }
        }
        } catch (RuntimeException e) {
          // A message the builder rejects is marked failed instead of staying pending.
          e.printStackTrace();
          messageManager.updateDetailReserve(entity.getId(), "false", entity.getTvInfoTime());
          Intent intent = new Intent("com.calnolor.jttxl.V3");// 刷新item状态
          intent.putExtra("TASKID", entity.getListId());
          intent.putExtra("MSGID", entity.getUuid());
          // 1001 is the refresh type sent on failure and after a success; 1002 is sent on delay
          // and 1003 when a timer deletes a message.
          intent.putExtra("type", 1001);
          context.sendBroadcast(intent);
          return;
        }

        // Blocks this pool thread for up to 60 s until a result, the timeout or destroy.
        waitForResponse(requestId, hasFile, builder, hasFileData, new ResultCallback() {
          @Override
          public void onSuccess(String body) {
            handleSendResult(entity, body);
          }

          @Override
          public void onFailure(int resultCode, String content) {
            // "false" marks the stored message as failed, keeping its existing time.
            messageManager.updateDetailReserve(entity.getId(), "false", entity.getTvInfoTime());
            Intent intent = new Intent("com.calnolor.jttxl.V3");// 刷新item状态
            intent.putExtra("TASKID", entity.getListId());
            intent.putExtra("MSGID", entity.getUuid());
            intent.putExtra("type", 1001);
            context.sendBroadcast(intent);

          }

          @Override
          public void onDelayed() {
            Intent intent = new Intent("com.calnolor.jttxl.V3");// 刷新item状态
            intent.putExtra("TASKID", entity.getListId());
            intent.putExtra("MSGID", entity.getUuid());
            intent.putExtra("type", 1002);
            context.sendBroadcast(intent);
          }
        });
      }
    });
  }

  /**
   * Keyed by the current member id concatenated with the message id, so the same message id under
   * another login is a separate entry.
   */
  Map<String, MyCountDown> countDowns;

  class MyCountDown extends CountDownTimer {

    private String TASKID;
    private String msgid;
    public MyCountDown(String TASKID, String msgid) {
      // Runs 30 000 ms with 1 000 ms ticks; onTick does nothing, so only onFinish has an effect.
      super(30000, 1000);
      this.TASKID = TASKID;
      this.msgid = msgid;
    }

    @Override
    public void onFinish() {
      // Deletes the message for the current member, broadcasts 1003 for its conversation, drops
      // the map entry, then broadcasts V2 type 3.
      messageManager.deleteDetailByUuid(msgid, LoginUtil.getCurrentMemberId());
      Intent intent = new Intent("com.calnolor.jttxl.V3");// 刷新item状态
      intent.putExtra("TASKID", TASKID);
      intent.putExtra("type", 1003);
      context.sendBroadcast(intent);
      countDowns.remove(LoginUtil.getCurrentMemberId() + msgid);
      Intent intentSession = new Intent("com.calnolor.jttxl.V2");
      intentSession.putExtra("type", 3);
      context.sendBroadcast(intentSession);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

  }

  /**
   * 开启阅后即焚倒计时
   * 
   * @param TASKID 会话id
   * @param msgid 消息id
   */
  public void startCountDown(String TASKID, String msgid) {
    // If a timer with the same key already exists, put replaces its map entry while the earlier
    // timer keeps running and still reaches onFinish.
    MyCountDown cd = new MyCountDown(TASKID, msgid);
    cd.start();
    countDowns.put(LoginUtil.getCurrentMemberId() + msgid, cd);

  }

  /**
   * 取消阅后即焚倒计时
   * 
   * @param msgid 消息id
   */
  public void cancelCountDown(String msgid) {
    // The entry is removed and the timer cancelled, so onFinish never runs. An unknown id does
    // nothing.
    MyCountDown count = countDowns.get(LoginUtil.getCurrentMemberId() + msgid);
    if (count != null) {
    	countDowns.remove(LoginUtil.getCurrentMemberId() + msgid);
    	count.cancel();
    }
    
  }

  /**
   * 清空map
   * 
   */
  public void clearCountDowns() {
    // Only the map is emptied; timers already started are not cancelled and still fire onFinish.
    countDowns.clear();
  }

  /**
   * 处理消息发送结果
   * 
   * @param entity 发送的消息对象
   * @param body 服务器返回的消息体文件地址等
   */
  private void handleSendResult(ChatEntity entity, String body) {// 后台获取的值更新
    // A body without serverTime throws JSONException, which marks the message failed. Otherwise
    // reserve1 becomes "200" and the time becomes the server time.
    String fileAddr = "";
    try {
      JSONObject object = new JSONObject(body);
      long serverTime = object.getLong("serverTime");
      entity.setReserve1("200");
      entity.setTvInfoTime(serverTime + "");
      // Text with protrait 3 takes no address. Image, voice, video and file read fileAddr, falling
      // back to "" if it is absent.
      if (ChatType.TEXT.getValue().equals(entity.getReserve3()) && 3 == entity.getProtrait()) {
      } else if (ChatType.IMAGE.getValue().equals(entity.getReserve3())
          || ChatType.VOICE.getValue().equals(entity.getReserve3())
          || ChatType.VIDEO.getValue().equals(entity.getReserve3())
          || ChatType.FILE.getValue().equals(entity.getReserve3())) {
        try {
          fileAddr = object.getString("fileAddr");// 音频等文件取得地址
        } catch (JSONException e) {
          fileAddr = "";
        }
      }
      // Every other type, SHARE included, gets reserve2 overwritten with "".
      entity.setReserve2(fileAddr);
      int code = 0;
      // A result of 0 means no row was updated, so the update is tried once more.
      code = messageManager.updateChatEntity(entity);
      if (code == 0) {// 没有更新到记录时再更新一次
        messageManager.updateChatEntity(entity);
      }
      // 群聊回执
      if (2 == entity.getProtrait()) {
        String member;
        try {
          member = object.getString("members");
        } catch (JSONException e) {
          member = messageManager.getChatListInfo(entity.getListId(), entity.getLoginNum()).getReserve1();
        }
        MsgRelatedSharedPre msgRelatedSharedPre = new MsgRelatedSharedPre(context);
        msgRelatedSharedPre.removeSelfFromUnread(entity.getUuid(), member);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      messageManager.updateDetailReserve(entity.getId(), "false", entity.getTvInfoTime());
    } finally {
      Intent intent = new Intent("com.calnolor.jttxl.V3");// 刷新item状态
      intent.putExtra("TASKID", entity.getListId());
      intent.putExtra("MSGID", entity.getUuid());
      intent.putExtra("type", 1001);
      if (entity.getProtrait() == 9) {
        intent.putExtra("isFire", true);
      }
      context.sendBroadcast(intent);
    }
  }
}
