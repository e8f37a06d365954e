package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The developer's message shown in the home console, read from release/message:
 * {id, message, action, toast}. An action made of digits is a number of tickets the user can
 * collect once; toast is the text shown with them. The ids of dismissed messages and collected
 * actions are kept in the default preferences.
 */
public class MessageHelper {

    private static final String TAG = MessageHelper.class.getSimpleName();

    private static final String PREF_DISMISSED_ID = "dev_message_dismissed";
    private static final String PREF_CONSUMED_ID = "dev_action_consumed";

    public static String devNewMessage = "";
    public static String devNewAction = "";
    public static String devNewToast = "";
    /**
     * True when there is no reward to collect, so the console offers dismiss instead of the
     * action.
     */
    public static boolean devActionConsumed = true;
    private static String sMessageId = "";

    private final Context mContext;

    public MessageHelper(Context context) {
        mContext = context;
    }

    /**
     * Loads the current message once. A message already dismissed stays hidden.
     */
    public void checkDevMessage() {
        FirebaseDatabase.getInstance().getReference().child("release").child("message")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String message = readString(dataSnapshot, "message");
                        String id = readString(dataSnapshot, "id");
                        if ("".equals(id)) id = message;

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        if ("".equals(message) || id.equals(sp.getString(PREF_DISMISSED_ID, ""))) {
                            devNewMessage = "";
                            devNewAction = "";
                            devNewToast = "";
                            devActionConsumed = true;
                        } else {
                            sMessageId = id;
                            devNewMessage = message;
                            devNewAction = readString(dataSnapshot, "action");
                            devNewToast = readString(dataSnapshot, "toast");
                            devActionConsumed = !devNewAction.matches("[0-9]+")
                                    || id.equals(sp.getString(PREF_CONSUMED_ID, ""));
                        }
                        refreshConsole();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "checkDevMessage:onCancelled", databaseError.toException());
                    }
                });
    }

    public void dismissDevMessage() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_DISMISSED_ID, sMessageId).apply();
        devNewMessage = "";
        devNewAction = "";
        devNewToast = "";
        devActionConsumed = true;
        refreshConsole();
    }

    /**
     * Marks the reward of the current message as collected.
     */
    public void consumeAction() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_CONSUMED_ID, sMessageId).apply();
        devActionConsumed = true;
    }

    private void refreshConsole() {
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).refreshConsole();
        }
    }

    private static String readString(DataSnapshot dataSnapshot, String name) {
        Object value = dataSnapshot.child(name).getValue();
        return value == null ? "" : String.valueOf(value);
    }
}
