/*
 * Holds one pill comment as a Firebase Realtime Database model. The no-argument constructor and
 * public fields let the database fill it on read, and toMap flattens it back into a key-value map
 * for writes. Star state is kept as a map of flags next to a running counter.
 */
package com.dorronor.tiago.esldailyshot.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A comment on a pill, stored at comment/<pill id>/<key> and all-comments/<key>. reply holds the
 * developer's answer.
 */
public class Comment {

    public String uid;
    public String author;
    public String photoUrl;
    public String title;
    /**
     * body and reply start as empty strings, so a comment built by the six-argument constructor
     * writes "" rather than null for them.
     */
    public String body = "";
    public String reply = "";
    public String pill_id;
    public String supporter;
    /**
     * starCount and stars are initialised here, so a new comment writes 0 and an empty map.
     */
    public int starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();

    public Comment() {
        // Default constructor required for calls to DataSnapshot.getValue(Comment.class)
    }

    public Comment(String uid, String photoUrl, String author, String title, String pill_id, String supporter) {
        this.uid = uid;
        this.photoUrl = photoUrl;
        this.author = author;
        this.title = title;
        this.pill_id = pill_id;
        this.supporter = supporter;
    }

    public String getUid() {
        return uid;
    }

    public String getPill_id() {
        return pill_id;
    }

    /**
     * Each key matches its field name exactly, so a map written here reads back into the same
     * fields through getValue(Comment.class).
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("photoUrl", photoUrl);
        result.put("title", title);
        result.put("body", body);
        result.put("reply", reply);
        result.put("pill_id", pill_id);
        result.put("supporter", supporter);
        result.put("starCount", starCount);
        result.put("stars", stars);
        return result;
    }
}
