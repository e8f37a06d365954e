/*
 * Models a report on a post for Firebase. postKey and postType name the post, and reportType gives
 * the reason. The empty constructor serves reads, and toMap builds the map written for a new
 * report.
 */
package com.dorronor.tiago.esldailyshot.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's report on someone else's post, stored at report/<key>.
 */
public class Report {

    public String uid;
    public String author;
    public String title;
    public String body;
    public String postKey;
    public String reportType;
    public String postType;

    public Report() {
        // Default constructor required for calls to DataSnapshot.getValue(Report.class)
    }

    /**
     * The argument order is uid, author, title, body, postKey, reportType, postType; all seven are
     * Strings, so a swapped pair still compiles.
     */
    public Report(String uid, String author, String title, String body, String postKey, String reportType, String postType) {
        this.uid = uid;
        this.author = author;
        this.title = title;
        this.body = body;
        this.postKey = postKey;
        this.reportType = reportType;
        this.postType = postType;
    }

    /**
     * Every key equals a field name, so the stored map reads back into this class unchanged.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("title", title);
        result.put("body", body);
        result.put("postKey", postKey);
        result.put("reportType", reportType);
        result.put("postType", postType);
        return result;
    }
}
