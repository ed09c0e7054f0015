package standin.appserver.handlers;

/*
 * Stand-in app server: votes (votelibrary's VoteHttpUtil). Requests come as
 * POST <sysUrl>compcag/<code>?requestId=..: a JSON form {appName, securityKey, telNumber, userId,
 * msg = AES(JSON)}; answers are {response_code, response_code_desc, response_data} where
 * "000000" is success (response_data AES with the caller's key), "200000" a refusal whose text
 * the app shows.
 *
 * VOTE01 create {publishUserId, title, optionss [{name, pic}], voters [member ids], type 1 single
 *        / 2 multiple, frequency 1 once / 2 once a day, anonymous 0/1, endTime ms, canSeeVoter}
 *        -> {voteId}
 * VOTE02 delete {voteId} (the publisher only)
 * VOTE03 cast {voteId, opId, optionIds} -> the vote as VOTE06 shows it
 * VOTE04 the votes a member published, VOTE05 the votes a member is asked to cast:
 *        {opId, page, rows} -> {total, data [{id, title, endTime, publishUserId, publishUserName,
 *        status 0 running / 1 ended, anonymous}]}, newest first
 * VOTE06 detail {voteId, opId} -> {id, title, publishUserId, publishUserName, createTime,
 *        endTime, type, anonymous, status, canVote 1/0, canSeeVoter, voters (the members it was
 *        sent to), optionss / results [{id, name, pic, num, voters (who chose it), selected}]}
 * VOTE07 who has voted {voteId, voteDate yyyy-MM-dd or ""} -> {showDate, voter [{date, isPrompt,
 *        join, notJoin}]} (a once-a-day vote counts the given day, default today)
 * VOTE008 remind the members who have not voted {voteId, notJoin}: once a day
 * upload  option pictures: plain JSON [{fileName, fileInfo = Base64}] -> response_data (plain)
 *        [{fileName, filePath}]; the pictures are served under /vote/pic/.
 *
 * Data: table "votes" (one record per vote, with its options, invited voters, ballots and
 * reminders); names come from the table "members".
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.appserver.AppServer;
import standin.appserver.Crypto;
import standin.appserver.Reply;
import standin.appserver.Request;
import standin.appserver.Store;

public class VoteHandlers implements AppServer.Module {

    private static final String OK = "000000";
    private static final String REFUSED = "200000";
    /** uploaded option pictures by path */
    private static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    @Override
    public void register() {
        AppServer.register("VOTE01", VoteHandlers::create);
        AppServer.register("VOTE02", VoteHandlers::delete);
        AppServer.register("VOTE03", VoteHandlers::cast);
        AppServer.register("VOTE04", r -> list(r, true));
        AppServer.register("VOTE05", r -> list(r, false));
        AppServer.register("VOTE06", VoteHandlers::detail);
        AppServer.register("VOTE07", VoteHandlers::participants);
        AppServer.register("VOTE008", VoteHandlers::remind);
        AppServer.register("upload", VoteHandlers::upload);
        AppServer.registerPath("/vote/pic/", r -> {
            byte[] pic = pictures.get(r.path().substring(1));
            return pic == null ? Reply.raw(404, "text/plain", new byte[0]) : Reply.raw(200, "image/jpeg", pic);
        });
    }

    // ------------------------------------------------------------------ answers

    private static Reply answer(Request request, Object data) {
        JSONObject out = new JSONObject(true);
        out.put("response_code", OK);
        out.put("response_code_desc", "成功");
        out.put("response_data", data == null ? "" : Crypto.aesEncrypt(request.replyKey(),
                JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect)));
        return Reply.json(out);
    }

    private static Reply refuse(String desc) {
        JSONObject out = new JSONObject(true);
        out.put("response_code", REFUSED);
        out.put("response_code_desc", desc);
        out.put("response_data", "");
        return Reply.json(out);
    }

    private static JSONObject body(Request request) {
        JSONObject body = request.body();
        return body == null ? new JSONObject() : body;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String nameOf(Store store, String memberId) {
        JSONObject m = memberId == null ? null : store.find("members", "id", memberId);
        return m == null ? "" : m.getString("memberName");
    }

    /** the vote, unless deleted */
    private static JSONObject vote(Store store, Object id) {
        JSONObject v = id == null ? null : store.find("votes", "id", id);
        return v == null || v.getBooleanValue("deleted") ? null : v;
    }

    private static int status(JSONObject vote) {
        long end = vote.getLongValue("endTime");
        return end != 0 && end <= System.currentTimeMillis() ? 1 : 0;
    }

    /** the ballots that count now: all, or for a once-a-day vote those of the given day */
    private static List<JSONObject> ballots(JSONObject vote, String day) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : vote.getJSONArray("ballots")) {
            JSONObject b = (JSONObject) o;
            if (vote.getIntValue("frequency") != 2 || b.getString("date").equals(day)) {
                out.add(b);
            }
        }
        return out;
    }

    /** only the members the vote was sent to may vote (the publisher too if among them) */
    private static boolean invited(JSONObject vote, String memberId) {
        return vote.getJSONArray("voters").contains(memberId);
    }

    // ------------------------------------------------------------------ handlers

    private static Reply create(Request request) {
        JSONObject b = body(request);
        String publisher = b.getString("publishUserId");
        String title = b.getString("title");
        JSONArray options = b.getJSONArray("optionss");
        JSONArray voters = b.getJSONArray("voters");
        long end = b.getLongValue("endTime");
        if (publisher == null || title == null || title.trim().isEmpty() || "null".equals(title)) {
            return refuse("请输入投票主题");
        }
        if (options == null || options.size() < 2) {
            return refuse("请至少设置两个选项");
        }
        if (voters == null || voters.isEmpty()) {
            return refuse("请选择投票人");
        }
        if (end <= System.currentTimeMillis()) {
            return refuse("截止时间不能早于当前时间");
        }
        Store store = request.store();
        JSONObject vote = new JSONObject(true);
        long id = Long.parseLong(store.newId());
        vote.put("id", id);
        vote.put("title", title);
        vote.put("publishUserId", publisher);
        vote.put("publishUserName", nameOf(store, publisher));
        vote.put("createTime", System.currentTimeMillis());
        vote.put("endTime", end);
        vote.put("type", b.getIntValue("type") == 2 ? 2 : 1);
        vote.put("frequency", b.getIntValue("frequency") == 2 ? 2 : 1);
        vote.put("anonymous", b.getIntValue("anonymous"));
        vote.put("canSeeVoter", b.containsKey("canSeeVoter") ? b.getIntValue("canSeeVoter") : 1);
        JSONArray opts = new JSONArray();
        int n = 1;
        for (Object o : options) {
            JSONObject src = (JSONObject) o;
            JSONObject opt = new JSONObject(true);
            opt.put("id", id + "_" + n++);
            opt.put("name", src.getString("name"));
            opt.put("pic", src.getString("pic") == null ? "" : src.getString("pic"));
            opts.add(opt);
        }
        vote.put("options", opts);
        JSONArray invitees = new JSONArray();
        for (Object v : voters) {
            if (!invitees.contains(String.valueOf(v))) {
                invitees.add(String.valueOf(v));
            }
        }
        vote.put("voters", invitees);
        vote.put("ballots", new JSONArray());
        vote.put("reminded", new JSONArray());
        store.table("votes").add(vote);
        JSONObject data = new JSONObject();
        data.put("voteId", String.valueOf(id));
        return answer(request, data);
    }

    private static Reply delete(Request request) {
        JSONObject vote = vote(request.store(), body(request).getString("voteId"));
        if (vote == null) {
            return refuse("投票不存在或已删除");
        }
        if (!vote.getString("publishUserId").equals(request.userId())) {
            return refuse("只能删除自己发起的投票");
        }
        vote.put("deleted", true);
        return answer(request, null);
    }

    private static Reply list(Request request, boolean published) {
        JSONObject b = body(request);
        String me = b.getString("opId");
        int page = Math.max(1, b.getIntValue("page"));
        int rows = b.getIntValue("rows") <= 0 ? 10 : b.getIntValue("rows");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject v : request.store().table("votes")) {
            if (v.getBooleanValue("deleted") || me == null) {
                continue;
            }
            if (published ? me.equals(v.getString("publishUserId")) : v.getJSONArray("voters").contains(me)) {
                mine.add(v);
            }
        }
        mine.sort((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * rows; i < mine.size() && i < page * rows; i++) {
            JSONObject v = mine.get(i);
            JSONObject row = new JSONObject(true);
            row.put("id", v.getLongValue("id"));
            row.put("title", v.getString("title"));
            row.put("endTime", v.getLongValue("endTime"));
            row.put("publishUserId", v.getString("publishUserId"));
            row.put("publishUserName", v.getString("publishUserName"));
            row.put("status", status(v));
            row.put("anonymous", v.getIntValue("anonymous"));
            data.add(row);
        }
        JSONObject out = new JSONObject(true);
        out.put("total", mine.size());
        out.put("data", data);
        return answer(request, out);
    }

    /** the vote as member me sees it now */
    private static JSONObject view(JSONObject vote, String me) {
        String day = today();
        List<JSONObject> counted = ballots(vote, day);
        boolean meVoted = false;
        for (JSONObject ballot : counted) {
            meVoted |= ballot.getString("memberId").equals(me);
        }
        int status = status(vote);
        JSONArray options = new JSONArray();
        for (Object o : vote.getJSONArray("options")) {
            JSONObject opt = (JSONObject) o;
            JSONArray who = new JSONArray();
            boolean selected = false;
            for (JSONObject ballot : counted) {
                if (ballot.getJSONArray("optionIds").contains(opt.getString("id"))) {
                    who.add(ballot.getString("memberId"));
                    selected |= ballot.getString("memberId").equals(me);
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("id", opt.getString("id"));
            row.put("name", opt.getString("name"));
            row.put("pic", opt.getString("pic"));
            row.put("num", who.size());
            row.put("voters", vote.getIntValue("anonymous") == 1 ? new JSONArray() : who);
            row.put("selected", selected ? 1 : 0);
            options.add(row);
        }
        JSONObject out = new JSONObject(true);
        out.put("id", vote.getLongValue("id"));
        out.put("title", vote.getString("title"));
        out.put("publishUserId", vote.getString("publishUserId"));
        out.put("publishUserName", vote.getString("publishUserName"));
        out.put("createTime", vote.getLongValue("createTime"));
        out.put("endTime", vote.getLongValue("endTime"));
        out.put("type", vote.getIntValue("type"));
        out.put("anonymous", vote.getIntValue("anonymous"));
        out.put("status", status);
        out.put("canVote", status == 0 && invited(vote, me) && !meVoted ? 1 : 0);
        out.put("canSeeVoter", vote.getIntValue("canSeeVoter"));
        out.put("voters", vote.getJSONArray("voters"));
        out.put("optionss", options);
        out.put("results", options);
        return out;
    }

    private static Reply detail(Request request) {
        JSONObject b = body(request);
        JSONObject vote = vote(request.store(), b.getString("voteId"));
        if (vote == null) {
            return refuse("投票不存在或已删除");
        }
        return answer(request, view(vote, b.getString("opId")));
    }

    private static Reply cast(Request request) {
        JSONObject b = body(request);
        String me = b.getString("opId");
        JSONObject vote = vote(request.store(), b.getString("voteId"));
        JSONArray chosen = b.getJSONArray("optionIds");
        if (vote == null) {
            return refuse("投票不存在或已删除");
        }
        if (status(vote) == 1) {
            return refuse("投票已结束");
        }
        if (me == null || !invited(vote, me)) {
            return refuse("您不在本次投票的范围内");
        }
        synchronized (vote) {
            for (JSONObject ballot : ballots(vote, today())) {
                if (ballot.getString("memberId").equals(me)) {
                    return refuse(vote.getIntValue("frequency") == 2 ? "您今天已经投过票了" : "您已经投过票了");
                }
            }
            if (chosen == null || chosen.isEmpty()) {
                return refuse("请选择选项");
            }
            if (vote.getIntValue("type") == 1 && chosen.size() > 1) {
                return refuse("单选投票只能选择一项");
            }
            List<String> ids = new ArrayList<>();
            for (Object o : vote.getJSONArray("options")) {
                ids.add(((JSONObject) o).getString("id"));
            }
            JSONArray optionIds = new JSONArray();
            for (Object o : chosen) {
                if (!ids.contains(String.valueOf(o))) {
                    return refuse("选项不存在");
                }
                optionIds.add(String.valueOf(o));
            }
            JSONObject ballot = new JSONObject(true);
            ballot.put("memberId", me);
            ballot.put("optionIds", optionIds);
            ballot.put("date", today());
            vote.getJSONArray("ballots").add(ballot);
        }
        return answer(request, view(vote, me));
    }

    private static Reply participants(Request request) {
        JSONObject b = body(request);
        JSONObject vote = vote(request.store(), b.getString("voteId"));
        if (vote == null) {
            return refuse("投票不存在或已删除");
        }
        if (vote.getIntValue("anonymous") == 1 || vote.getIntValue("canSeeVoter") == 0) {
            return refuse("本次投票不公开投票人");
        }
        String day = b.getString("voteDate");
        if (day == null || day.trim().isEmpty()) {
            day = today();
        }
        JSONArray join = new JSONArray();
        for (JSONObject ballot : ballots(vote, day)) {
            join.add(ballot.getString("memberId"));
        }
        JSONArray notJoin = new JSONArray();
        for (Object v : vote.getJSONArray("voters")) {
            if (!join.contains(v)) {
                notJoin.add(v);
            }
        }
        JSONObject entry = new JSONObject(true);
        entry.put("date", day);
        entry.put("isPrompt", vote.getJSONArray("reminded").contains(day) ? 1 : 0);
        entry.put("join", join);
        entry.put("notJoin", notJoin);
        JSONObject out = new JSONObject(true);
        out.put("showDate", vote.getIntValue("frequency") == 2 ? 1 : 0);
        JSONArray list = new JSONArray();
        list.add(entry);
        out.put("voter", list);
        return answer(request, out);
    }

    private static Reply remind(Request request) {
        JSONObject b = body(request);
        JSONObject vote = vote(request.store(), b.getString("voteId"));
        if (vote == null) {
            return refuse("投票不存在或已删除");
        }
        JSONArray notJoin = b.getJSONArray("notJoin");
        if (notJoin == null || notJoin.isEmpty()) {
            return refuse("没有需要提醒的人");
        }
        if (vote.getJSONArray("reminded").contains(today())) {
            return refuse("今天已经提醒过了");
        }
        vote.getJSONArray("reminded").add(today());
        for (Object id : notJoin) {
            JSONObject sms = new JSONObject(true);
            sms.put("voteId", vote.getLongValue("id"));
            sms.put("memberId", String.valueOf(id));
            sms.put("text", "请参与投票：" + vote.getString("title"));
            request.store().table("voteReminders").add(sms);
        }
        return answer(request, null);
    }

    private static Reply upload(Request request) {
        JSONArray files;
        try {
            files = JSON.parseArray(new String(request.raw(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            files = null;
        }
        if (files == null) {
            return refuse("上传内容有误");
        }
        JSONArray data = new JSONArray();
        for (Object o : files) {
            JSONObject f = (JSONObject) o;
            String name = f.getString("fileName");
            String content = f.getString("fileInfo");
            JSONObject row = new JSONObject(true);
            row.put("fileName", name == null ? "" : name);
            if (name == null || name.isEmpty() || content == null || content.trim().isEmpty()) {
                row.put("filePath", "");
            } else {
                String path = "vote/pic/" + request.store().newId() + "_" + name;
                pictures.put(path, Base64.getDecoder().decode(content.trim()));
                row.put("filePath", "/" + path);
            }
            data.add(row);
        }
        JSONObject out = new JSONObject(true);
        out.put("response_code", OK);
        out.put("response_code_desc", "成功");
        out.put("response_data", data.toJSONString());
        return Reply.json(out);
    }
}
