package standin.chatserver;

/*
 * Stand-in for the chat server (its netty/protobuf service can't be had): a small real netty
 * server on a free local port that speaks the app's VWTProtocol (varint32 length prefix + Packet,
 * src/main/proto/VWTProtocol.proto). It logs members in with the tokens it issued (the app server
 * hands them out with function 9007), answers heartbeats, stamps and acknowledges chat messages
 * and delivers them to the members they are for (one to one, or every other member of a group it
 * knows), keeping what it can't deliver until that member logs in. Group requests (TaskGroup:
 * 1 create, 2 rename, 4 add members, 5 leave or (the creator only) remove members, 6 join with
 * the group's token) change its groups, are answered with the group and passed on to the other
 * members and those removed, as the changes the app's GroupInfoHandler shows (5 left, 6 removed:
 * a removed member's client drops the chat, 7 joined by QR code); RequestAction 9 (group info
 * for its QR code) is answered with the group and its join token. Other requests get a plain
 * "0" answer. Everything it received is kept for whoever started it to look at.
 */

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.Head;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.MessageType;
import com.google.protobuf.ByteString;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.AttributeKey;

public final class ChatServer {

    /** a group (task) the server knows: members are member ids separated by commas */
    public static final class Group {
        public final long taskId;
        public volatile String name;
        public volatile String members;
        public final String creator;
        /** the join token its QR code carries (RequestAction 9 hands it out, TaskGroup 6 needs it) */
        public final String token = UUID.randomUUID().toString();

        Group(long taskId, String name, String members, String creator) {
            this.taskId = taskId;
            this.name = name;
            this.members = members;
            this.creator = creator;
        }

        boolean has(String memberId) {
            for (String m : members.split(",")) {
                if (m.trim().equals(memberId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final AttributeKey<List<String>> ROLES = AttributeKey.valueOf("roles");
    private static volatile ChatServer current;

    private final EventLoopGroup boss = new NioEventLoopGroup(1);
    private final EventLoopGroup workers = new NioEventLoopGroup(2);
    private final Channel serverChannel;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Channel> online = new ConcurrentHashMap<>();
    private final Map<String, List<Packet>> waiting = new ConcurrentHashMap<>();
    private final Map<Long, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Packet> received = Collections.synchronizedList(new ArrayList<Packet>());
    private final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong groupIds = new AtomicLong(9000);
    private volatile String fileUrl = "";
    private boolean stopped;

    private ChatServer(int port) throws InterruptedException {
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder());
                        ch.pipeline().addLast(new ProtobufDecoder(Packet.getDefaultInstance()));
                        ch.pipeline().addLast(new ProtobufVarint32LengthFieldPrepender());
                        ch.pipeline().addLast(new ProtobufEncoder());
                        ch.pipeline().addLast(new Session());
                    }
                });
        serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
    }

    /** a new server on a free local port */
    public static synchronized ChatServer start() {
        try {
            current = new ChatServer(0);
            return current;
        } catch (InterruptedException e) {
            throw new IllegalStateException("chat server did not start", e);
        }
    }

    /** the server started last, or null */
    public static ChatServer current() {
        return current;
    }

    /** stops it (again: nothing) */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        serverChannel.close().syncUninterruptibly();
        for (Channel c : online.values()) {
            c.close();
        }
        boss.shutdownGracefully();
        workers.shutdownGracefully();
        if (current == this) {
            current = null;
        }
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /** a fresh login token for a login name (the phone number); earlier ones stop working */
    public String issueToken(String loginName) {
        String token = UUID.randomUUID().toString();
        tokens.put(loginName, token);
        return token;
    }

    /** the file server address sent with a successful login (FastDFSUrl) */
    public void setFileUrl(String url) {
        fileUrl = url == null ? "" : url;
    }

    /** a group the server knows, or null */
    public Group group(long taskId) {
        return groups.get(taskId);
    }

    public Group addGroup(long taskId, String name, String members, String creator) {
        Group group = new Group(taskId, name, members, creator);
        groups.put(taskId, group);
        return group;
    }

    public boolean isOnline(String memberId) {
        Channel c = online.get(memberId);
        return c != null && c.isActive();
    }

    /** sends a request packet to a member now, or when the member next logs in */
    public void push(String memberId, Packet packet) {
        Channel c = online.get(memberId);
        if (c != null && c.isActive()) {
            c.writeAndFlush(packet);
        } else {
            waiting.computeIfAbsent(memberId, k -> Collections.synchronizedList(new ArrayList<Packet>())).add(packet);
        }
    }

    /**
     * A chat message as another member's client would send it, delivered like one: to the
     * member "to" (targetType 1) or to every other member of group "to" (targetType 2).
     */
    public void sendAs(VWTProtocol.ImMessage message, byte[] fileData) {
        deliver(message, fileData);
    }

    /** every request the clients sent, in order */
    public List<Packet> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** the chat messages the clients sent, in order */
    public List<VWTProtocol.ImMessage> messages() {
        List<VWTProtocol.ImMessage> list = new ArrayList<>();
        for (Packet p : received()) {
            if (p.getHead() == Head.ImMessage) {
                try {
                    list.add(VWTProtocol.ImMessage.parseFrom(p.getBody()));
                } catch (Exception e) {
                    // not a chat message body: left out
                }
            }
        }
        return list;
    }

    /** the requests waiting for a member who is not online, in order */
    public List<Packet> pending(String memberId) {
        List<Packet> queued = waiting.get(memberId);
        if (queued == null) {
            return new ArrayList<>();
        }
        synchronized (queued) {
            return new ArrayList<>(queued);
        }
    }

    /** request ids the clients acknowledged (their answers to what the server sent) */
    public List<String> acks() {
        synchronized (acks) {
            return new ArrayList<>(acks);
        }
    }

    /** bytes of a file a client sent with a message, by the fileAddr the server gave it */
    public byte[] file(String fileAddr) {
        return files.get(fileAddr);
    }

    private long now() {
        // strictly increasing server times: two messages never share one
        long t = System.currentTimeMillis();
        return clock.updateAndGet(last -> Math.max(last + 1, t));
    }

    private static Packet answer(Head head, String requestId, int code, String content, long serverTime) {
        VWTProtocol.Response response = VWTProtocol.Response.newBuilder().setRequestId(requestId)
                .setResponseCode(code).setResponseContent(ByteString.copyFromUtf8(content))
                .setServerTime(serverTime).build();
        return Packet.newBuilder().setMessageType(MessageType.RESPONSE).setHead(head)
                .setBody(response.toByteString()).build();
    }

    /** stamps a message and hands it to each member it is for; returns the answer's content */
    private String deliver(VWTProtocol.ImMessage message, byte[] fileData) {
        long serverTime = now();
        String fileAddr = "";
        if (fileData != null && fileData.length > 0) {
            fileAddr = "group1/M00/" + message.getMsgUUID() + "/" + message.getFileOriginalName();
            files.put(fileAddr, fileData);
        }
        List<String> targets = new ArrayList<>();
        VWTProtocol.ImMessage.Builder copy = message.toBuilder().setServerTime(serverTime);
        if (!fileAddr.isEmpty()) {
            copy.setFileAddr(fileAddr);
        }
        if (message.getTargetType() == 2) {
            Group group = groups.get(parseLong(message.getTo()));
            if (group == null || !group.has(message.getFrom())) {
                return null;
            }
            copy.setTaskId(group.taskId).setTaskGroup(ByteString.copyFromUtf8(groupJson(group).toJSONString()));
            for (String m : group.members.split(",")) {
                if (!m.trim().isEmpty() && !m.trim().equals(message.getFrom())) {
                    targets.add(m.trim());
                }
            }
        } else {
            targets.add(message.getTo());
        }
        for (String member : targets) {
            long seq = sequences.computeIfAbsent(member, k -> new AtomicLong()).incrementAndGet();
            VWTProtocol.ImMessage out = copy.setTo(member).setSequence(seq)
                    .setRequestId(UUID.randomUUID().toString()).build();
            Packet.Builder packet = Packet.newBuilder().setMessageType(MessageType.REQUEST)
                    .setHead(Head.ImMessage).setBody(out.toByteString());
            if (fileData != null) {
                packet.setFileData(ByteString.copyFrom(fileData));
            }
            push(member, packet.build());
        }
        JSONObject content = new JSONObject(new LinkedHashMap<String, Object>());
        content.put("serverTime", serverTime);
        content.put("fileAddr", fileAddr);
        return content.toJSONString();
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void login(ChannelHandlerContext ctx, Packet packet) throws Exception {
        VWTProtocol.Login login = VWTProtocol.Login.parseFrom(packet.getBody());
        String expected = tokens.get(login.getLoginName());
        if (expected == null || !expected.equals(login.getToken())) {
            ctx.writeAndFlush(answer(Head.LOGIN, login.getRequestId(), -1001, "", now()));
            return;
        }
        List<String> roles = new ArrayList<>();
        for (String role : login.getRoleIds().split(",")) {
            if (!role.trim().isEmpty()) {
                roles.add(role.trim());
            }
        }
        ctx.channel().attr(ROLES).set(roles);
        JSONObject content = new JSONObject();
        content.put("FastDFSUrl", fileUrl);
        ctx.writeAndFlush(answer(Head.LOGIN, login.getRequestId(), 0, content.toJSONString(), now()));
        for (String role : roles) {
            online.put(role, ctx.channel());
            List<Packet> queued = waiting.remove(role);
            if (queued != null) {
                synchronized (queued) {
                    for (Packet p : queued) {
                        ctx.channel().write(p);
                    }
                }
                ctx.channel().flush();
            }
        }
    }

    /** one client connection */
    private final class Session extends SimpleChannelInboundHandler<Packet> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) throws Exception {
            if (packet.getMessageType() == MessageType.RESPONSE) {
                acks.add(packet.getBody().toStringUtf8());
                return;
            }
            received.add(packet);
            if (packet.getHead() == Head.LOGIN) {
                login(ctx, packet);
                return;
            }
            List<String> roles = ctx.channel().attr(ROLES).get();
            String requestId = requestIdOf(packet);
            if (roles == null) {
                // not logged in: refused, the client logs in again
                ctx.writeAndFlush(answer(packet.getHead(), requestId, -1002, "", now()));
                return;
            }
            if (packet.getHead() == Head.ImMessage) {
                VWTProtocol.ImMessage message = VWTProtocol.ImMessage.parseFrom(packet.getBody());
                String content = roles.contains(message.getFrom())
                        ? deliver(message, packet.getFileData().toByteArray()) : null;
                ctx.writeAndFlush(content == null
                        ? answer(Head.ImMessage, requestId, 1, "不能发送到该会话", now())
                        : answer(Head.ImMessage, requestId, 0, content, now()));
                return;
            }
            if (packet.getHead() == Head.TaskGroup) {
                VWTProtocol.TaskGroup request = VWTProtocol.TaskGroup.parseFrom(packet.getBody());
                Group group = changeGroup(request, roles.get(0));
                ctx.writeAndFlush(group == null
                        ? answer(Head.TaskGroup, requestId, 1, "群组不存在", now())
                        : answer(Head.TaskGroup, requestId, 0, groupJson(group).toJSONString(), now()));
                return;
            }
            if (packet.getHead() == Head.RequestAction) {
                VWTProtocol.RequestAction action = VWTProtocol.RequestAction.parseFrom(packet.getBody());
                if (action.getType() == 9) {
                    JSONObject query = JSONObject.parseObject(action.getContent());
                    Group group = groups.get(query.getLongValue("taskId"));
                    if (group == null || !group.has(roles.get(0))) {
                        ctx.writeAndFlush(answer(Head.RequestAction, requestId, 1, "群组不存在", now()));
                    } else {
                        JSONObject info = groupJson(group);
                        info.put("token", group.token);
                        ctx.writeAndFlush(answer(Head.RequestAction, requestId, 0, info.toJSONString(), now()));
                    }
                    return;
                }
            }
            ctx.writeAndFlush(answer(packet.getHead(), requestId, 0, "", now()));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            List<String> roles = ctx.channel().attr(ROLES).get();
            if (roles != null) {
                for (String role : roles) {
                    online.remove(role, ctx.channel());
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private static JSONObject groupJson(Group group) {
        JSONObject json = new JSONObject(new LinkedHashMap<String, Object>());
        json.put("taskId", group.taskId);
        json.put("taskName", group.name);
        json.put("taskMembers", group.members);
        json.put("createUserTel", group.creator);
        return json;
    }

    private static String join(List<String> ids) {
        return String.join(",", ids);
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * applies a group request of a member; returns the group as it is now (null: no such group,
     * the member isn't in it, or someone but the creator removes others) and tells its other
     * members (and those removed) of the change
     */
    private Group changeGroup(VWTProtocol.TaskGroup request, String from) {
        Group group;
        List<String> told = new ArrayList<>();
        String operated = request.getTaskMembers();
        int shown = request.getType();
        if (request.getType() == 1) {
            List<String> members = ids(from + "," + request.getTaskMembers());
            String name = request.getTaskName().isEmpty() ? "群聊" : request.getTaskName();
            group = addGroup(groupIds.incrementAndGet(), name, join(members), from);
        } else {
            group = groups.get(request.getTaskId());
            boolean joining = request.getType() == 6 && group != null && group.token.equals(request.getToken());
            if (group == null || !(group.has(from) || joining)) {
                return null;
            }
            List<String> members = ids(group.members);
            if (joining) {
                members.add(from);
                group.members = join(ids(join(members)));
                operated = from;
                shown = 7;
            } else if (request.getType() == 2) {
                group.name = request.getTaskName();
            } else if (request.getType() == 4) {
                members.addAll(ids(request.getTaskMembers()));
                group.members = join(ids(join(members)));
            } else if (request.getType() == 5) {
                List<String> gone = request.getTaskMembers().isEmpty() ? ids(from) : ids(request.getTaskMembers());
                if (!gone.equals(ids(from))) {
                    // removing others: the creator only, and the members are told "removed"
                    if (!from.equals(group.creator)) {
                        return null;
                    }
                    shown = 6;
                }
                members.removeAll(gone);
                told.addAll(gone);
                group.members = join(members);
                operated = join(gone);
            }
        }
        long serverTime = now();
        told.addAll(ids(group.members));
        for (String member : told) {
            if (member.equals(from)) {
                continue;
            }
            VWTProtocol.TaskGroup change = VWTProtocol.TaskGroup.newBuilder().setRequestId(UUID.randomUUID().toString())
                    .setTaskId(group.taskId).setTaskName(group.name).setTaskMembers(group.members)
                    .setOperationMembers(operated).setCreateUserTel(group.creator).setFrom(from).setTo(member)
                    .setType(shown).setServerTime(serverTime).build();
            push(member, Packet.newBuilder().setMessageType(MessageType.REQUEST).setHead(Head.TaskGroup)
                    .setBody(change.toByteString()).build());
        }
        return group;
    }

    /** the requestId of a request body (each request message has it as field 1) */
    private static String requestIdOf(Packet packet) {
        try {
            return VWTProtocol.HeartBeat.parseFrom(packet.getBody()).getRequestId();
        } catch (Exception e) {
            return "";
        }
    }
}
