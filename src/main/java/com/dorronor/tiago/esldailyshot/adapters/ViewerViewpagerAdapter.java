/*
 * Builds one full-screen card page per entry of the list it is given, for a ViewPager.
 * instantiateItem inflates the card and reads the entry at the page's position. It maps the
 * entry's type to a screen number, and that number and the current Pillcase number decide which
 * widgets show and what text they get. Labelled extra rows are appended through createField.
 * Shared static state in Variables and MainActivity drives the folded-fields mode and the
 * secondary-text toggle, and the consume list from Config decides the "new" badge.
 */
package com.dorronor.tiago.esldailyshot.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.Variables;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;
import com.dorronor.tiago.esldailyshot.models.Pillcase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewerViewpagerAdapter extends PagerAdapter {

    /**
     * Text for the "Type" row. Because it is a field, it is only reassigned when the current
     * pillcase number is not 1; otherwise it keeps the value set by the last page built.
     */
    private String type_text = "";
    private Context context;
    /**
     * Used by reference, so getCount and every page read the caller's list directly.
     */
    private List<DatabaseModel> dbList = new ArrayList<>();

    public ViewerViewpagerAdapter(Context context, List<DatabaseModel> dbList) {
        this.context = context;
        this.dbList = dbList;
    }

    /**
     * The context must be an Activity because of the cast to get the inflater. The click handlers
     * further cast it to MainActivity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View viewItem = inflater.inflate(R.layout.item_row_viewer, container, false);

        String pillA_text, pillB_text, synonym_text, tense_text, title, example_text;
        final ImageView mNewIV;
        final TextView mPrimaryTV, mTitleTV, mSecondaryTV, mSearchAuthor, mFancyTV ;
        final CardView mCardView;
        final LinearLayout mOtherFieldsLL;
        final LinearLayout mContainerLLayout;
        final TextView mShowTV;

        mNewIV = viewItem.findViewById(R.id.new_pill_IV);
        mPrimaryTV = viewItem.findViewById(R.id.viewer_primary_TV);
        mTitleTV = viewItem.findViewById(R.id.title_TV);
        mSecondaryTV = viewItem.findViewById(R.id.viewer_secondary_TV);
        mSearchAuthor = viewItem.findViewById(R.id.search_button_tv);
        mFancyTV = viewItem.findViewById(R.id.fancyOrSimpleTV);
        mCardView = viewItem.findViewById(R.id.card_viewer_CV);
        mOtherFieldsLL = viewItem.findViewById(R.id.other_fields_LL);
        mShowTV = viewItem.findViewById(R.id.show_fields_TV);
        mContainerLLayout = viewItem.findViewById(R.id.container_viewer);

        // The title shows the trimmed type, while getScreenNumberByName below receives the
        // untrimmed type.
        title = dbList.get(position).getType().trim();
        pillA_text = dbList.get(position).getPillA().trim();
        pillB_text = dbList.get(position).getPillB().trim();
        dbList.get(position).getPillC().trim();
        example_text = dbList.get(position).getExample().trim();
        synonym_text = "";
        tense_text = "";
        dbList.get(position).getTier().trim();

        // The screen number picks the special cases below: 9, 10, 13 and 14 make the primary text
        // bold, 6 adds quotes and a search button, 5 adds a text toggle, 4 rewrites pillB, 12
        // hides the secondary text, and 3 always folds the extra fields.
        int pillTypeNumber = TiagoUtils.getScreenNumberByName(context, dbList.get(position).getType());

        if (Pillcase.getCurrentPillcase().getNumber() != 1)
            type_text = dbList.get(position).getTags();

        // The Tense row exists only for pillcase 16 and shows pillC.
        if (Pillcase.getCurrentPillcase().getNumber() == 16)
            tense_text = dbList.get(position).getPillC().trim();

        // The text size is chosen from the untrimmed pillA, before pillA_text gets quotes added
        // for screen 6.
        TiagoUtils.setPillTextSize(mPrimaryTV, dbList.get(position).getPillA());

        // Only mPrimaryTV is null-checked here and at setText; the other views are used directly.
        if (Arrays.asList(new Integer[]{9, 10, 13, 14}).contains(pillTypeNumber)) {
            if (mPrimaryTV != null)
                mPrimaryTV.setTypeface(null, Typeface.BOLD);

        } else {
            if (mPrimaryTV != null)
                mPrimaryTV.setTypeface(null, Typeface.NORMAL);
        }

        // This is a first pass on the secondary text. The text is replaced later by setHtmlText,
        // and visibility can be set to GONE again there. For example, screen 4 with "1x" shows the
        // view here but hides it below.
        if (!"".equals(pillB_text)) {
            mSecondaryTV.setText(pillB_text);
        } else {
            mSecondaryTV.setVisibility(View.GONE);
        }

        if (pillTypeNumber == 6) {

            //if it is a quote, add a quotation sign before and after it
            pillA_text = TextHelper.putQuotesOn(pillA_text);
            mSearchAuthor.setVisibility(View.VISIBLE);
            // The listener captures this page's position, so it opens the browser fragment with
            // this entry's raw pillB, without the HTML rendering used for display.
            mSearchAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_click));
                    ((MainActivity)context).inflateBrowserFragment(false, dbList.get(position).getPillB(), null);
                }
            });
        } else {
            mSearchAuthor.setVisibility(View.GONE);
        }

        if (pillTypeNumber == 5) {
            mFancyTV.setVisibility(View.VISIBLE);
            mFancyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle flips the shared Variables.sIsFancyIdiom flag and swaps the
                    // secondary text between pillB and pillC. It reads the entry at
                    // MainActivity.listPos, not this page's captured position, and the flag's
                    // state carries over to every other page.
                    mSecondaryTV.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
                    if (Variables.sIsFancyIdiom) {
                        Variables.sIsFancyIdiom = false;
                        mFancyTV.setText(R.string.in_fancy);
                        mSecondaryTV.setText(dbList.get(MainActivity.listPos).getPillB());
                    } else {
                        Variables.sIsFancyIdiom = true;
                        mFancyTV.setText(R.string.in_simple);
                        mSecondaryTV.setText(dbList.get(MainActivity.listPos).getPillC());
                    }
                }
            });
        } else {
            mFancyTV.setVisibility(View.GONE);
        }

        if (pillTypeNumber == 4) {
            // For example, "3x" becomes "repeat it 3x", while "1x" becomes empty and the secondary
            // view is then hidden below.
            pillB_text = ("1x".equals(pillB_text)) ? "" : "repeat it " + pillB_text;
        }

        // No later step sets the secondary view back to VISIBLE, so screen 12 never shows it.
        if (pillTypeNumber == 12) {
            mSecondaryTV.setVisibility(View.GONE);
        }
        // Rows are appended in the order Type, Synonyms, Tense, Example, and only when their text
        // is non-empty.
        if (!"".equals(type_text)) {
            createField("Type", type_text, mContainerLLayout);
        }
        if (!"".equals(synonym_text)) {
            createField("Synonyms", synonym_text, mContainerLLayout);
        }
        if (!"".equals(tense_text)) {
            createField("Tense", tense_text, mContainerLLayout);
        }
        if (!"".equals(example_text)) {
            createField("Example", example_text, mContainerLLayout);
        }

        mTitleTV.setTypeface(MainActivity.titleFont);
        mTitleTV.setText(title);

        // The "new" badge is decided by this page's own entry. The size check avoids get() on an
        // empty list.
        String mId = "";
        if (dbList.size() > 0)
            mId = dbList.get(position).get_id();

        // Ids in this list count as already consumed; any other id gets the "new" badge.
        ArrayList<String> consumeList = Config.newInstance(context).getGlobalPillConsumeList();
        Log.d("meu teste", "Contem id: " + mId + "? " + consumeList.contains(mId));

        if (!consumeList.contains(mId)) {
            mNewIV.setVisibility(View.VISIBLE);
            Log.d("meu teste", "Contem id: " + mId + "? FALSE");

        } else {
            mNewIV.setVisibility(View.GONE);
            Log.d("meu teste", "Contem id: " + mId + "? TRUE");
        }

        if (mPrimaryTV != null)
            mPrimaryTV.setText(pillA_text);

        // pillB_text is rendered as HTML, so markup stored in pillB is formatted. For screen 4
        // this includes the "repeat it" prefix.
        if (!"".equals(pillB_text)) {
            setHtmlText(mSecondaryTV, pillB_text);
        } else {
            mSecondaryTV.setVisibility(View.GONE);
        }

        TiagoUtils.applyCardColor(mCardView, true);

        // Extra fields are folded behind the show button when presentation mode is on, except on
        // screen 1; screen 3 is always folded. For example, screen 3 with the mode off is folded,
        // and screen 1 with the mode on is open.
        if ((Variables.sPresentationMode && pillTypeNumber != 1) || pillTypeNumber == 3) {
            mOtherFieldsLL.setVisibility(View.GONE);
            mShowTV.setVisibility(View.VISIBLE);

            mShowTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOtherFieldsLL.setVisibility(View.VISIBLE);
                    mShowTV.setVisibility(View.GONE);
                }
            });
        } else {
            mOtherFieldsLL.setVisibility(View.VISIBLE);
            mShowTV.setVisibility(View.GONE);
        }

        // The PagerAdapter contract needs the page added to the container here. The returned view
        // is the key that isViewFromObject compares by identity and destroyItem removes.
        container.addView(viewItem);

        return viewItem;
    }

    @SuppressWarnings("deprecation")
    private void setHtmlText(TextView textView, String text) {
        // Html.fromHtml with a flags argument exists from API 24 (N). Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(text));
        }
    }

    /**
     * Inflates one title/text row and appends it to the given container. Tapping the row passes
     * its text to MainActivity.textToSpeech, so the context must be a MainActivity.
     */
    private void createField(String title, String text, LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.include_fullscreen_viewer_fields, container, false);

        final LinearLayout mLlayout;
        final TextView mTitleTV, mTextTV;

        mLlayout = childLayout.findViewById(R.id.include_viewer_LL);
        mTitleTV = childLayout.findViewById(R.id.include_viewer_title_TV);
        mTextTV = childLayout.findViewById(R.id.include_viewer_text_TV);

        mLlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).textToSpeech(mTextTV.getText().toString());
            }
        });

        mTitleTV.setText(title);
        mTextTV.setText(text);

        container.addView(childLayout);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return (dbList != null) ? dbList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // recreate all pages when the data set changes
        return POSITION_NONE;
    }
}
