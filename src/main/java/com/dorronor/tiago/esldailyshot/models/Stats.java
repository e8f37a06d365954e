package com.dorronor.tiago.esldailyshot.models;

/**
 * A leaderboard entry: pills consumed by one user in one category ("Global" for the total),
 * stored at user-stats/<uid>/<category>, hiscores/<category> and hiscores-global/<uid>.
 */
public class Stats {

    public String uid;
    public String photoUrl;
    public String author;
    public String category;
    public int count;
    public String color;
    public String supporter;

    public Stats() {
        // Default constructor required for calls to DataSnapshot.getValue(Stats.class)
    }

    public Stats(String uid, String photoUrl, String author, String category, int count, String color, String supporter) {
        this.uid = uid;
        this.photoUrl = photoUrl;
        this.author = author;
        this.category = category;
        this.count = count;
        this.color = color;
        this.supporter = supporter;
    }
}
