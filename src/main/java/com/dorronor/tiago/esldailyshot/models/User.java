package com.dorronor.tiago.esldailyshot.models;

/**
 * A signed-in user, stored at users/<uid>. The counters comment, suggestion and reputation live
 * under the same node but are read on their own.
 */
public class User {

    public String username;
    public String email;
    public String photoUrl;
    public String supporter;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public User(String username, String email, String photoUrl, String supporter) {
        this.username = username;
        this.email = email;
        this.photoUrl = photoUrl;
        this.supporter = supporter;
    }
}
