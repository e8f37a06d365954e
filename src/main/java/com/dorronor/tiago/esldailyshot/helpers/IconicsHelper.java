/*
 * Builds 24dp icon drawables from the Community Material font for the app's screens: favourite
 * stars, the "cool" rating, the states of the comments button, floating buttons and end-of-session
 * actions. Every public getter goes through one of two private factories, icon taking a colour
 * resource id and iconColor taking a resolved ARGB int, so size and colour handling sit in one
 * place. Each call creates a new drawable, and nothing is cached or shared between calls.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;
import android.graphics.Color;

import com.dorronor.tiago.esldailyshot.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Icon drawables from the Community Material font.
 */
public class IconicsHelper {

    /**
     * Size in dp applied by both factories to every drawable they build, so changing it resizes
     * all icons at once.
     */
    private static final int SIZE_DP = 24;

    /**
     * colorRes is a resource id (R.color.*) that the library resolves against the context; a raw
     * colour int passed here would be read as an id.
     */
    private static IconicsDrawable icon(Context context, CommunityMaterial.Icon icon, int colorRes) {
        return new IconicsDrawable(context).icon(icon).colorRes(colorRes).sizeDp(SIZE_DP);
    }

    /**
     * Takes an already resolved ARGB colour, as used for Color.WHITE and for colours parsed from
     * hex strings.
     */
    private static IconicsDrawable iconColor(Context context, CommunityMaterial.Icon icon, int color) {
        return new IconicsDrawable(context).icon(icon).color(color).sizeDp(SIZE_DP);
    }

    // Favorites
    public static IconicsDrawable getStarChecked(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_star, R.color.star);
    }

    public static IconicsDrawable getStarUnchecked(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_star_outline, R.color.grey_disabled);
    }

    // "Cool" rating of comments and suggestions
    public static IconicsDrawable getCoolChecked(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_emoticon_cool, R.color.star);
    }

    public static IconicsDrawable getCoolUnchecked(Context context) {
        // Same glyph as getCoolChecked; only the colour tells the checked and unchecked states
        // apart.
        return icon(context, CommunityMaterial.Icon.cmd_emoticon_cool, R.color.grey_disabled);
    }

    // Comments button of the viewer
    public static IconicsDrawable getCommentsLoadingIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_comment_processing_outline, R.color.grey_disabled);
    }

    public static IconicsDrawable getCommentsEmptyIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_comment_outline, R.color.primary);
    }

    public static IconicsDrawable getCommentsExistIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_comment_text, R.color.primary);
    }

    /**
     * A numbered box for 1 to 9 comments, "9+" above that.
     */
    public static IconicsDrawable getCommentCountIcon(Context context, int count) {
        CommunityMaterial.Icon numberIcon;
        // Every count of 10 or more shares one "9+" box.
        if (count > 9) {
            numberIcon = CommunityMaterial.Icon.cmd_numeric_9_plus_box;
        } else {
            // Builds the enum constant's name from the count: count 4 gives "cmd_numeric_4_box",
            // and a negative count is raised to 0, giving "cmd_numeric_0_box". Enum.valueOf throws
            // IllegalArgumentException when no constant has the built name.
            numberIcon = CommunityMaterial.Icon.valueOf("cmd_numeric_" + Math.max(count, 0) + "_box");
        }
        return icon(context, numberIcon, R.color.primary);
    }

    // Floating buttons
    public static IconicsDrawable getPenIcon(Context context) {
        // Uses iconColor with the literal Color.WHITE, unlike the primary-coloured icons that pass
        // resource ids.
        return iconColor(context, CommunityMaterial.Icon.cmd_pencil, Color.WHITE);
    }

    public static IconicsDrawable getEndSessionIcon(Context context) {
        return iconColor(context, CommunityMaterial.Icon.cmd_flag_checkered, Color.WHITE);
    }

    public static IconicsDrawable getHelpIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_help_circle, R.color.primary);
    }

    // End of session actions
    public static IconicsDrawable getQuizIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_comment_question_outline, R.color.primary);
    }

    public static IconicsDrawable getContinueSession(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_replay, R.color.primary);
    }

    public static IconicsDrawable getClinicIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_hospital, R.color.primary);
    }

    public static IconicsDrawable getHomeIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_home, R.color.primary);
    }

    public static IconicsDrawable getReferIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_share_variant, R.color.primary);
    }

    public static IconicsDrawable getLaboratoryIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_flask, R.color.primary);
    }

    public static IconicsDrawable getGooglePlayIcon(Context context) {
        return icon(context, CommunityMaterial.Icon.cmd_google_play, R.color.primary);
    }

    public static IconicsDrawable getFacebookIcon(Context context) {
        // Color.parseColor turns the hex string into an ARGB int on each call, and that int goes
        // to iconColor because it is not a resource id.
        return iconColor(context, CommunityMaterial.Icon.cmd_facebook_box, Color.parseColor("#3B5998"));
    }

    public static IconicsDrawable getInstagramIcon(Context context) {
        return iconColor(context, CommunityMaterial.Icon.cmd_instagram, Color.parseColor("#C13584"));
    }
}
