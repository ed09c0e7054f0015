package com.rennodor.votelibrary.activities;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import standin.appserver.AppServer;

/**
 * Votes already on the stand-in server (its table "votes", as its handlers keep them).
 */
final class VoteFixture {

    private VoteFixture() {
    }

    /** a vote published by publisher, open for the given members, with the given options */
    static long vote(AppServer server, String publisher, String publisherName, String title, int type,
                     long endTime, String[] voters, String... options) {
        // The vote id comes from the store's id sequence and also prefixes every option id, so
        // option ids never clash between votes; vote 7 with two options gets "7_1" and "7_2".
        long id = Long.parseLong(server.store().newId());
        JSONObject v = new JSONObject(true);
        v.put("id", id);
        v.put("title", title);
        v.put("publishUserId", publisher);
        v.put("publishUserName", publisherName);
        v.put("createTime", System.currentTimeMillis());
        v.put("endTime", endTime);
        v.put("type", type);
        v.put("frequency", 1);
        v.put("anonymous", 0);
        v.put("canSeeVoter", 1);
        JSONArray opts = new JSONArray();
        for (int i = 0; i < options.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put("id", id + "_" + (i + 1));
            o.put("name", options[i]);
            o.put("pic", "");
            opts.add(o);
        }
        v.put("options", opts);
        v.put("voters", new JSONArray(Arrays.asList((Object[]) voters)));
        v.put("ballots", new JSONArray());
        v.put("reminded", new JSONArray());
        server.store().table("votes").add(v);
        return id;
    }

    /**
     * One hour ahead in milliseconds (3,600,000), so the fixture votes are still open while a test
     * runs.
     */
    static long inAnHour() {
        return System.currentTimeMillis() + 3600000L;
    }
}
