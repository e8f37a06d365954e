/*
 * Models a Laboratory suggestion for Firebase. The database fills the fields through the empty
 * constructor on read, and the six-argument constructor fills them for a new post. toMap produces
 * the map that is written.
 */
package com.dorronor.tiago.esldailyshot.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A Laboratory suggestion, stored at suggestion/<key>.
 */
public class Suggestion {

    public String uid;
    public String author;
    public String photoUrl;
    public String title;
    public String body;
    public String supporter;
    /**
     * A new suggestion starts with no stars, a count of 0 and an empty map, and toMap includes
     * both.
     */
    public int starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();

    public Suggestion() {
        // Default constructor required for calls to DataSnapshot.getValue(Suggestion.class)
    }

    /**
     * The parameters put photoUrl before author, while toMap lists author first; the order of keys
     * in the map has no effect.
     */
    public Suggestion(String uid, String photoUrl, String author, String title, String body, String supporter) {
        this.uid = uid;
        this.photoUrl = photoUrl;
        this.author = author;
        this.title = title;
        this.body = body;
        this.supporter = supporter;
    }

    public String getUid() {
        return uid;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("photoUrl", photoUrl);
        result.put("title", title);
        result.put("body", body);
        result.put("supporter", supporter);
        result.put("starCount", starCount);
        result.put("stars", stars);
        return result;
    }
}
