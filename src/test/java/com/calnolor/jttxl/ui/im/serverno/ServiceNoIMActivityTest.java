package com.calnolor.jttxl.ui.im.serverno;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.hanlder.ServiceNoHandler;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.operate.IMFilePreviewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A service number's chat, opened as the chat list opens a service-number row, after the chat
 * server pushed a message of that service (through the program's ServiceNoHandler); a typed reply
 * goes to the app server (1906).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoIMActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();
    private String me;

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        me = LoginUtil.getCurrentMemberId();
        push("{\"msgUUID\":\"p1\",\"serviceId\":\"sn9\",\"serviceName\":\"通知服务\",\"serviceType\":\"3\","
                + "\"msgType\":\"text\",\"mainTitle\":\"放假通知\",\"content\":\"周五放假\",\"createTime\":3000}");
    }

    private void push(String push) {
        VWTProtocol.ServicePushAction action = VWTProtocol.ServicePushAction.newBuilder().setRequestId("sp1").setType(1)
                .setToRoleId(me).setContent(push).setServerTime(3000).build();
        new EmbeddedChannel(new ServiceNoHandler(VWeChatApplication.getInstance())).writeInbound(
                VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                        .setHead(VWTProtocol.Packet.Head.ServicePushAction).setBody(action.toByteString()).build());
    }

    /** the Intent IMMainAdapter builds for a service-number row */
    private static Intent rowIntent(ChatListInfo info) {
        Intent intent = new Intent(VWeChatApplication.getInstance(), ServiceNoIMActivity.class);
        intent.putExtra("app_id", info.getListID());
        intent.putExtra("app_name", info.getSenderName());
        intent.putExtra("app_url", info.getReserve1());
        intent.putExtra("req_type", info.getSenderId());
        intent.putExtra("SN_TYPE", info.getReserve3());
        intent.putExtra("SN_MENU", info.getReserve2());
        intent.putExtra("SERVICE_TYPE", info.getBkField());
        return intent;
    }

    private ServiceNoIMActivity open() {
        ChatListInfo row = MessageManager.getInstance(VWeChatApplication.getInstance()).getChatListInfo("sn9", me);
        return Robolectric.buildActivity(ServiceNoIMActivity.class, rowIntent(row)).setup().get();
    }

    private static ListAdapter messages(ServiceNoIMActivity screen) {
        ListView list = screen.findViewById(R.id.im_message_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void showsThePushedMessagesUnderTheServicesName() {
        ServiceNoIMActivity screen = open();
        assertEquals("通知服务", ((TextView) screen.findViewById(R.id.txt_sender)).getText().toString());
        assertEquals(1, messages(screen).getCount());
        assertEquals("周五放假", ((ChatEntity) messages(screen).getItem(0)).getContent());
    }

    @Test
    public void aFileTheServiceSentOpensInThePreview() {
        push("{\"msgUUID\":\"p2\",\"serviceId\":\"sn9\",\"serviceName\":\"通知服务\",\"serviceType\":\"3\","
                + "\"msgType\":\"6\",\"mainTitle\":\"合同\",\"content\":\"f1#合同.doc#2048\",\"createTime\":4000}");
        ServiceNoIMActivity screen = open();
        ListView list = screen.findViewById(R.id.im_message_list);
        messages(screen).getView(1, null, list).findViewById(R.id.ll_file).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        IMFilePreviewActivity page = Robolectric.buildActivity(IMFilePreviewActivity.class, preview).setup().get();
        assertEquals("合同.doc", ((TextView) page.findViewById(R.id.tv_file_name)).getText().toString());
    }

    @Test
    public void aTypedReplyGoesToTheServiceAndIsMarkedSent() {
        ServiceNoIMActivity screen = open();
        ((EditText) screen.findViewById(R.id.msg_content)).setText("收到，谢谢");
        screen.findViewById(R.id.msg_submit).performClick();

        session.idleUntil(() -> messages(screen).getCount() == 2
                && "200".equals(((ChatEntity) messages(screen).getItem(1)).getReserve1()), 10000, "the reply marked sent");
        assertEquals("收到，谢谢", ((ChatEntity) messages(screen).getItem(1)).getContent());
        assertEquals("收到，谢谢", session.server.lastRequest("1906").body().getString("sendMessage"));
    }
}
