/*
 * Carries one row of the local tips table as strings, filled column by column through the setters.
 * The getters expose only the title, the tip text and the type.
 */
package com.dorronor.tiago.esldailyshot.models;

/**
 * One row of tipsTable(_id, title, tip, action, url, level, type).
 */
public class TipModel {

    private String _id;
    private String title;
    private String tip;
    private String action;
    private String url;
    private String level;
    private String type;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
