/*
 * Logs app usage to Firebase Analytics through static helpers. Each helper builds a Bundle of
 * string parameters and sends one named event. No state is kept between calls: every method
 * fetches the shared FirebaseAnalytics instance from the given Context, so callers pass only a
 * Context and the values to record.
 */
package com.dorronor.tiago.esldailyshot.helpers.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireAnalytics {

    /**
     * Records a pill being read. The pill id goes in as the item id and the item name is fixed, so
     * these events differ only by id and pillcase.
     */
    public static void sendPillConsumedEvent(Context context, String pillcase_name, String pill_id) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, pill_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Random Pill");
        bundle.putString("pillcase_name", pillcase_name);
        mFirebaseAnalytics.logEvent("pill_consumed", bundle);
    }

    public static void sendAboutScreenEvents(Context context, String action) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        // The action is sent as the content type, so one event name covers every action taken on
        // this screen.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
        mFirebaseAnalytics.logEvent("about_screen", bundle);
    }

    public static void sendEndsessionEvents(Context context, String action) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
        mFirebaseAnalytics.logEvent("endsession_screen", bundle);
    }

    /**
     * The rating is stored three ways: alone, beside the action, and joined with the action into
     * the content type. A rating of 4 with action "later" gives "4 - later".
     */
    public static void sendRatingEvents(Context context, String action, int rating) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("user_rating", String.valueOf(rating));
        bundle.putString("user_action", action);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, rating + " - " +  action);
        mFirebaseAnalytics.logEvent("rating_screen", bundle);
    }

    public static void sendUnlockCategoryEvents(Context context, String pillcase, String action) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        // Action and pillcase are joined with a single space into one parameter; action "open"
        // with pillcase "Verbs" gives "open Verbs".
        bundle.putString("user_action", action + " " + pillcase);
        mFirebaseAnalytics.logEvent("unlock_category_screen", bundle);
    }


    public static void sendBuyProEvents(Context context, String action) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
        mFirebaseAnalytics.logEvent("buy_pro_screen", bundle);
    }
}
