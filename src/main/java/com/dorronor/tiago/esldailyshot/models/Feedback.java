/*
 * Models one feedback entry on a pill for Firebase. The empty constructor lets the database build
 * it on read, the five-argument constructor fills it for a new post, and toMap turns it into the
 * map used for writes.
 */
package com.dorronor.tiago.esldailyshot.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback on a pill, stored at feedback/<pill id>/<key>.
 */
public class Feedback {

    public String uid;
    public String photoUrl;
    public String author;
    public String title;
    public String body;

    public Feedback() {
        // Default constructor required for calls to DataSnapshot.getValue(Feedback.class)
    }

    public Feedback(String uid, String photoUrl, String author, String title, String body) {
        this.uid = uid;
        this.photoUrl = photoUrl;
        this.author = author;
        this.title = title;
        this.body = body;
    }

    /**
     * Unlike Comment, body has no default, so a Feedback built with a null body puts null under
     * "body".
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("photoUrl", photoUrl);
        result.put("author", author);
        result.put("title", title);
        result.put("body", body);
        return result;
    }
}
