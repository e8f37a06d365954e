/*
 * Holds app-wide mutable state as static fields: settings and notification switches, dismissed-tip
 * flags, text sizes, prescription counters, the daily tip, purchase flags, tutorial state and the
 * signed-in user's details. Any class can read and write them directly with no locking. The class
 * itself neither loads nor saves them, so its values last only while the process lives. In the
 * shown code TutorialActivity writes the tutorial flags and the comment list reads the user id and
 * reputation.
 */
package com.dorronor.tiago.esldailyshot;

public class Variables {

    // Manage tests
    public static final boolean testMode = false;

    // Settings
    public static boolean sVibrateOn = true;
    public static boolean sIsFancyIdiom = false;
    public static boolean sShowRewardedVideos = false;
    public static boolean sAutoVolume = false;
    public static boolean sPresentationMode = false;

    // Notifications
    public static boolean canNotifyTip = true;
    public static boolean canNotifyPrescription = true;
    public static boolean canNotifyTTS = true;
    public static boolean canNotifyMessage = true;

    // Check notifications
    public static boolean prescriptionReady = false;
    public static boolean prescriptionComplete = false;

    // Control dismissed tips
    public static boolean canShowTipStopSpeaking = true;
    public static boolean canShowTipHearOtherFields = true;
    public static boolean canShowTipAutoVolume = true;

    // TextSize
    public static int pillTextSize = 0;
    public static int quizTextSize = 0;
    public static boolean ttsAlertDismissed = false;

    // Prescription
    public static long prescriptionTimeLeft = 0;
    public static int prescriptionCount = 0;
    /**
     * Unlike the fields around it this has no initializer, so it starts at Java's default of 0.
     */
    public static int prescriptionRepeat;
    public static int prescriptionType = 0;
    public static int idiomTaken = 0;
    public static int provTaken = 0;
    public static int phrasalTaken = 0;
    public static int abbrTaken = 0;
    public static int riddlTaken = 0;
    public static int tongTaken = 0;
    public static int foreignTaken = 0;
    public static int silentTaken = 0;
    public static int oxymTaken = 0;
    public static int quotTaken = 0;
    public static int palinTaken = 0;
    public static int murphTaken = 0;
    public static int adjTaken = 0;
    public static int symbolTaken = 0;
    public static int philoTaken = 0;
    public static int jokeTaken = 0;
    public static int verbTaken = 0;

    // Daily tip
    public static String dailyTipTitle;
    /**
     * The daily tip fields start as null, while the user fields below start as empty strings.
     */
    public static String dailyTipText;
    public static String dailyTipType;

    // Purchases
    public static boolean isPro = false;
    public static boolean isSupporter = false;
    public static boolean showInterstitial = true;

    // Tutorial
    public static boolean completedTutorial = false;
    public static boolean tutorialOpen = false;

    // Control MainActivity for showing tip
    public static boolean tipWasSeen = false;

    // Auth information
    public static String currentUserID = "";
    /**
     * These and currentUserID above are non-null from the start, so
     * Variables.currentUserID.equals(...) in the comment list can't throw before sign-in fills
     * them.
     */
    public static String currentUserName = "";
    public static String currentUserEmail = "";
    public static String currentUserPhotoUrl = "";
    /**
     * Compared with 10 before the comment list lets a user report a comment.
     */
    public static int currentUserReputation = 0;

    public static boolean forceNewSession = false;

}
