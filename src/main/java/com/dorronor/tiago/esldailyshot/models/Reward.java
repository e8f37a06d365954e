package com.dorronor.tiago.esldailyshot.models;

/**
 * A promo code's reward, stored at promo-codes/<code>. reward is a number of tickets or
 * "supporter"; the code is valid while redeem_count is below redeem_max.
 */
public class Reward {

    public String message = "";
    public String reward = "";
    public int redeem_count;
    public int redeem_max;

    public Reward() {
        // Default constructor required for calls to DataSnapshot.getValue(Reward.class)
    }

    public String getMessage() {
        return message;
    }

    public String getReward() {
        return reward;
    }

    public int getRedeem_count() {
        return redeem_count;
    }

    public int getRedeem_max() {
        return redeem_max;
    }
}
