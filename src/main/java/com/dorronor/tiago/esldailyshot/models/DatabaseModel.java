/*
 * Carries one row of the local pills table as plain strings, with a getter and setter for each
 * column. Every field stays null until set, and nothing here parses or checks a value.
 */
package com.dorronor.tiago.esldailyshot.models;

/**
 * One row of pillsTable(_id, pillA, pillB, pillC, example, tags, tier, type).
 */
public class DatabaseModel {

    /**
     * The fields are private, so unlike the Firebase models this class is filled only through its
     * setters.
     */
    private String _id;
    private String pillA;
    private String pillB;
    private String pillC;
    private String example;
    private String tags;
    private String tier;
    private String type;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPillA() {
        return pillA;
    }

    public void setPillA(String pillA) {
        this.pillA = pillA;
    }

    public String getPillB() {
        return pillB;
    }

    public void setPillB(String pillB) {
        this.pillB = pillB;
    }

    public String getPillC() {
        return pillC;
    }

    public void setPillC(String pillC) {
        this.pillC = pillC;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
