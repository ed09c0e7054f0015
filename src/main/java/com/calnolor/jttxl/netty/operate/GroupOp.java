/*
 * Sends task-group requests to the server and reports each outcome through a ResultCallback. One
 * lazily created instance holds the application context and queues every call on a single
 * background thread. Requests are therefore built and handed off one at a time, in the order they
 * were submitted. Each method builds a protocol message with a fresh UUID request id, serializes
 * it and passes it to ReqServerBack together with the matching head. The ReqServerBack answer is
 * mapped onto ResultCallback: code 0 becomes onSuccess with the UTF-8 body and server time, while
 * any other code or a transport failure becomes onFailure. A null callback makes every method
 * return without sending anything.
 */
package com.calnolor.jttxl.netty.operate;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.common.ReqServerBack;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App 聊天组织操作 处理异步工作
 */
public class GroupOp {

    /**
     * Application context taken from the first caller, so the long-lived singleton does not hold
     * on to an Activity.
     */
    private Context appContext;
    /**
     * One worker thread shared by all requests of this instance; queued tasks run strictly one
     * after another.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * 单例对象
     */
    private static volatile GroupOp instance = null;

    private GroupOp(Context context) {
        appContext = context.getApplicationContext();

    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * use their argument only for the log line.
     */
    public static GroupOp getInstance(Context context) {
        Log.e("GroupOp", context.getClass().getName());
        if (instance == null) {
            synchronized (GroupOp.class) {
                if (instance == null) {
                    instance = new GroupOp(context);
                }
            }
        }
        return instance;
    }




    /**
     * Sends TaskGroup type 4 for taskId, with the caller's own number removed from the
     * comma-separated member list.
     */
    public void addTaskMembers(final long taskId, final String userTel, final String taskMembers, final ResultCallback callback){

        // With no callback there is no way to report a result, so nothing is queued or sent.
        if (callback == null){
            return;
        }
        // The work is queued and this method returns at once; the Future from submit is not kept,
        // so a queued request cannot be cancelled from here.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                builder.setTaskId(taskId);
                builder.setDestinationType(1);
                builder.setType(4);
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setCreateUserTel(userTel);
                // Appending a comma lets the caller's number be matched together with its
                // separator. For example, members "139,138,137" and userTel "138" become
                // "139,138,137," and then "139,137,", which keeps a trailing comma.
                String taskMembersTel = taskMembers + ",";
                //有些操作需要发给自己，有些不需要发给自己
                //去掉自己
                String result = taskMembersTel.replace(userTel + ",", "");
                builder.setTaskMembers(result);

                // sendRequest receives the same request id that is written into the serialized
                // message body.
                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.TaskGroup,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                // Code 0 counts as success; in both outcomes the response content
                                // bytes are decoded as UTF-8 text.
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                // A failure reported without a server response has no body, so an
                                // empty message goes with the code.
                                callback.onFailure(code, "");
                            }
                        });
            }
        });

    }




    /**
     * Same flow as addTaskMembers but with type 5, and the member list is sent exactly as passed,
     * without removing the caller.
     */
    public void removeTaskMembers(final long taskId, final String userTel,final String taskMembers, final ResultCallback callback){

        // Returns silently when no callback is given; no request is built.
        if (callback == null){
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                builder.setTaskId(taskId);
                builder.setDestinationType(1);
                builder.setType(5);
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setCreateUserTel(userTel);
                builder.setTaskMembers(taskMembers);

                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.TaskGroup,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                callback.onFailure(code, "");
                            }
                        });

            }
        });
    }

    /**
     * Sends type 8 and, like removeTaskMembers, forwards the member list unchanged rather than
     * stripping the caller.
     */
    public void updateTaskMembers(final long taskId, final String userTel, final String taskMembers,final ResultCallback callback){

        if (callback == null){
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                builder.setTaskId(taskId);
                builder.setDestinationType(1);
                builder.setType(8);
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setCreateUserTel(userTel);
                builder.setTaskMembers(taskMembers);

                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.TaskGroup,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                callback.onFailure(code, "");
                            }
                        });

            }
        });
    }

    /**
     * 根据所需的方式，返回数据。
     */
    public interface ResultCallback {
        /**
         * content is the server's response body decoded as UTF-8; serverTime is copied from the
         * same response.
         */
        void onSuccess(String content, long serverTime);

        /**
         * code is either the server's non-zero response code, with its body as msg, or the code
         * passed to ReqServerBack's onFailure, with msg empty.
         */
        void onFailure(int code, String msg);
    }


    /**
     * Sends type 2 with the new taskName; the member list is explicitly set to an empty string
     * rather than left unset.
     */
    public void renameTask(final long taskId, final String userTel, final String taskName, final ResultCallback callback){

        if (callback == null){
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                //设置任务组标题
                VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                builder.setTaskId(taskId);
                builder.setDestinationType(1);
                builder.setType(2);
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setCreateUserTel(userTel);
                builder.setTaskName(taskName);
                builder.setTaskMembers("");

                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.TaskGroup,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                callback.onFailure(code, "");
                            }
                        });

            }
        });
    }



    /**
     * 创建任务组
     */
    public void createTask(final String userTel, final String taskMembers, final ResultCallback callback){

        if (callback == null){
            return;
        }


        executor.submit(new Runnable() {
            @Override
            public void run() {
                //创建任务组
                VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                //taskId由服务端生成
                builder.setDestinationType(1);
                // Sends type 1 without calling setTaskId, so that field keeps its protobuf
                // default. The member list is trimmed of the caller the same way as in
                // addTaskMembers.
                builder.setType(1);
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setCreateUserTel(userTel);
                //有些操作需要发给自己，有些不需要发给自己
                //去掉自己
                String taskMembersTel = taskMembers + ",";
                String result1 = taskMembersTel.replace(userTel + ",", "");
                builder.setTaskMembers(result1);

                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.TaskGroup,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                callback.onFailure(code, "");
                            }
                        });

            }
        });
    }




    /**
     * 邀请加入任务组
     */
    public void joinTask(final long taskId, final String userTel,final  String token, final ResultCallback callback){

        if (callback == null){
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // 邀请加入任务组
                VWTProtocol.TaskGroup.Builder builder = VWTProtocol.TaskGroup.newBuilder();
                builder.setTaskId(taskId);

                // The token is passed through unchanged. The member list holds only the caller's
                // own number, and the enterprise corp id is attached below.
                builder.setToken(token);
                builder.setDestinationType(1);
                //有些操作需要发给自己，有些不需要发给自己
                builder.setType(6);
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setCreateUserTel(userTel);
                builder.setTaskMembers(userTel);
                builder.setCorpId(LoginUtil.getEnterpriseCorpId());

                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.TaskGroup,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                callback.onFailure(code, "");
                            }
                        });

            }
        });
    }


    /**
     * Uses a RequestAction of type 9 instead of a TaskGroup message. taskId, roleId and the
     * enterprise corp id travel as one JSON object in the content field.
     */
    public void queryTaskInfo(final long taskId, final String roleId, final ResultCallback callback){

        if (callback == null){
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setType(9);
                JSONObject object = new JSONObject();
                // taskId is stored as a number and roleId as a string, so the content looks like
                // {"taskId":5,"roleId":"r1","corpId":...}.
                object.put("taskId",taskId);
                object.put("roleId",roleId);
                object.put("corpId",LoginUtil.getEnterpriseCorpId());
                builder.setContent(object.toString());

                // Sent under the RequestAction head to match the message built above; the response
                // is handled the same way as in the TaskGroup calls.
                ReqServerBack.getInstance(appContext).sendRequest(builder.getRequestId(),
                        VWTProtocol.Packet.Head.RequestAction,
                        builder.build().toByteString(),
                        new ReqServerBack.ResponseCallback() {
                            @Override
                            public void onResponse(VWTProtocol.Response response) {
                                if (response.getResponseCode() == 0){
                                    callback.onSuccess(response.getResponseContent().toStringUtf8(), response.getServerTime());

                                }else {
                                    callback.onFailure(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                // Transport failures reach the caller with an empty message here
                                // too, so callers cannot tell them apart from a server error by
                                // the message alone.
                                callback.onFailure(code, "");
                            }
                        });

            }
        });
    }








}
