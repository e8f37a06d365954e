/*
 * Shows a WebView that either opens a given URL or looks up a word on one of four sources:
 * Wikipedia, a definition search, an image search or a translator. newInstance packs a show-panels
 * flag, the word and the URL into arguments, onCreate unpacks them, and onCreateView builds the
 * source buttons, the WebView and, optionally, a word chip cloud. currentSource and
 * mArgSelectedWord are the shared state that loadUrl reads. Source buttons, chips and the language
 * dialog change that state and then call loadUrl again. The chosen source and translate language
 * are saved through Config, so the next instance starts with them.
 */
package com.dorronor.tiago.esldailyshot.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.adroitandroid.chipcloud.FlowLayout;
import com.dorronor.tiago.esldailyshot.Config;
import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.MyApplication;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.helpers.TextHelper;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.views.ExpandablePanel;

public class BrowserFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the "long click" tip appears at most once per process across all instances of
     * this fragment.
     */
    private static boolean showTipTranslate = true;
    private static final String TAG = BrowserFragment.class.getSimpleName();

    private static final String ARG_SELECTED_WORD = "par_str";
    private static final String ARG_SHOW_PANELS = "par_bol";
    private static final String ARG_URL = "par_url";
    private RelativeLayout mWikiButton;
    private RelativeLayout mDefineButton;
    private RelativeLayout mImagesButton;
    private RelativeLayout mTranslateButton;
    private WebView mWebView;

    private boolean mArgShowPanels;
    private String mArgSelectedWord;
    private String mArgUrl;

    /**
     * Empty means no source chosen yet. loadUrl fills it from the saved Config value on the first
     * load.
     */
    private String currentSource = "";
    private final String SOURCE_WIKIPEDIA = "wiki";
    private final String SOURCE_DEFINE = "define";
    private final String SOURCE_IMAGE = "image";
    private final String SOURCE_TRANSLATE = "translate";

    private ChipCloud chipCloud;

    /**
     * The system recreates fragments through this no-argument constructor, so inputs must travel
     * in the arguments bundle set by newInstance rather than through constructor parameters.
     */
    public BrowserFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment BrowserFragment.
     */
    public static BrowserFragment newInstance(boolean showPanels, String selectedWord, String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_PANELS, showPanels);
        args.putString(ARG_SELECTED_WORD, selectedWord);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: panels hidden, and both the word and
        // the URL null.
        if (getArguments() != null) {
            mArgShowPanels = getArguments().getBoolean(ARG_SHOW_PANELS);
            mArgSelectedWord = getArguments().getString(ARG_SELECTED_WORD);
            mArgUrl = getArguments().getString(ARG_URL);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_webview, container, false);

        ((MainActivity)getActivity()).initBottomPanel(false, false, false);

        mWikiButton = rootview.findViewById(R.id.wiki_button_RL);
        mDefineButton = rootview.findViewById(R.id.define_button_RL);
        mImagesButton = rootview.findViewById(R.id.images_button_RL);
        mTranslateButton = rootview.findViewById(R.id.translate_button_RL);

        LinearLayout mButtonsLL = rootview.findViewById(R.id.websites_LL);

        // If external url is provided somehow, just open it. Don't show default websites
        if(mArgUrl != null && !"".equals(mArgUrl)){
            // In URL mode the source row is hidden and its buttons get no listeners.
            mButtonsLL.setVisibility(View.GONE);
        } else {
            mWikiButton.setOnClickListener(this);
            mDefineButton.setOnClickListener(this);
            mImagesButton.setOnClickListener(this);
            mTranslateButton.setOnClickListener(this);

            // Returning true consumes the long press, so on release the translate button's
            // onClick does not open a second language dialog.
            mTranslateButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showLanguagesDialog();
                    return true;
                }
            });
        }

        mWebView = rootview.findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Must run before highlightSelectedButton, because loadUrl fills currentSource from
        // Config. In URL mode currentSource stays empty, so no button is marked.
        loadUrl();
        ExpandablePanel mBottomPanelEP = rootview.findViewById(R.id.expandable_panel);
        highlightSelectedButton();

        if(mArgShowPanels){
            chipCloud = rootview.findViewById(R.id.chip_cloud);
            // Joins the two trimmed parts of the pill at MainActivity.listPos with one space, then
            // splits the result into the words offered as chips.
            String pillName = MainActivity.dbList.get(MainActivity.listPos).getPillA().trim() + " " +
                            MainActivity.dbList.get(MainActivity.listPos).getPillB().trim();
            startChipCloud(TextHelper.breakPillInWords(pillName));

            // The handle label toggles between "more" and "less" to match the panel state.
            mBottomPanelEP.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
                @Override
                public void onCollapse(View handle, View content) {
                    ((TextView)handle).setText("more");
                }

                @Override
                public void onExpand(View handle, View content) {
                    ((TextView)handle).setText("less");
                }
            });
        } else{
            mBottomPanelEP.setVisibility(View.GONE);
        }

       MyApplication.getInstance().trackScreenView("Browser");

        return rootview;
    }

    /**
     * Opens Dialog to choose languages
     */
    private void showLanguagesDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Select output language")
                .setSingleChoiceItems(
                        getResources().getStringArray(R.array.translate_language_names),
                        TiagoUtils.getCodeIndex(getActivity(),
                                Config.newInstance(getActivity()).getTranslateLang()),
                        null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        final int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

                        // Saves the chosen language code. The reload that follows changes the page
                        // only while the translate source is active.
                        Config.newInstance(getActivity()).setTranslateLang(
                                TiagoUtils.getLanguageCode(getActivity(), selectedPosition));

                        Toast.makeText(getActivity(),
                                TiagoUtils.getLanguageName(getActivity(), selectedPosition),
                                Toast.LENGTH_SHORT).show();
                        loadUrl();
                    }
                }).show();
    }

    /**
     * A non-empty URL argument always wins over the source buttons. Otherwise the word is appended
     * to the address for the current source, and any unknown source value falls back to the
     * definition search. Only the Wikipedia address lower-cases the word.
     */
    private void loadUrl() {

        if(mArgUrl != null && !"".equals(mArgUrl)){
            mWebView.loadUrl(mArgUrl);
        } else {
            if("".equals(currentSource))
                currentSource = Config.newInstance(getActivity()).getWebSource();

            if (SOURCE_WIKIPEDIA.equals(currentSource))
                mWebView.loadUrl("http://en.m.wikipedia.org/wiki/" + mArgSelectedWord.toLowerCase());

            else if (SOURCE_DEFINE.equals(currentSource))
                mWebView.loadUrl("http://www.google.com/#q=define+" + mArgSelectedWord);

            else if (SOURCE_IMAGE.equals(currentSource))
                mWebView.loadUrl("https://www.google.com/search?hl=en&site=imghp&tbm=isch&source=hp&q="
                        + mArgSelectedWord);

            else if (SOURCE_TRANSLATE.equals(currentSource)){
                // The source language is fixed to English; only the target comes from Config.
                String lang_code = Config.newInstance(getActivity()).getTranslateLang();
                mWebView.loadUrl("https://translate.google.com/#en/" + lang_code +
                        "/" + mArgSelectedWord);
            }
            else mWebView.loadUrl("http://www.google.com/#q=define+" + mArgSelectedWord);
        }
    }

    /**
     * Builds word chips in REQUIRED mode and marks chip 0 as selected. Selecting a chip looks up
     * that word under the current source; deselecting reverts to the current pillcase name.
     */
    private void startChipCloud(final String[] wordsList){

        ChipCloud.Configure chipCloudConfigure = new ChipCloud.Configure()
                .chipCloud(chipCloud)
                .labels(wordsList)
                .mode(ChipCloud.Mode.REQUIRED)
                .gravity(FlowLayout.Gravity.CENTER)
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // Example: with chips "take" and "care", selecting index 1 sets the word
                        // to "care" and reloads.
                        mArgSelectedWord = wordsList[index];
                        loadUrl();
                    }

                    @Override
                    public void chipDeselected(int index) {
                        mArgSelectedWord = Pillcase.getCurrentPillcase().getName();
                        loadUrl();
                    }
                });

        chipCloudConfigure.build();
        chipCloud.setSelectedChip(0);
    }

    /**
     * Each source button sets currentSource, reloads and re-highlights. The statement after the
     * switch saves the source for later instances, and also runs for any unmatched id with
     * currentSource unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wiki_button_RL:
                currentSource = SOURCE_WIKIPEDIA;
                onSourceButtonClicked();
                break;
            case R.id.define_button_RL:
                currentSource = SOURCE_DEFINE;
                onSourceButtonClicked();
                break;
            case R.id.images_button_RL:
                currentSource = SOURCE_IMAGE;
                onSourceButtonClicked();
                break;

            case R.id.translate_button_RL:
                currentSource = SOURCE_TRANSLATE;
                // With no saved language, the page loads with an empty language code and the
                // dialog opens at once so the user can pick one.
                if("".equals(Config.newInstance(getActivity()).getTranslateLang())){
                    onSourceButtonClicked();
                    showLanguagesDialog();

                } else{
                    // The first time in the process a language is already set, the user is told
                    // the long click changes it.
                    if(showTipTranslate){
                        Toast.makeText(getActivity(),
                                "Long click to change language.",
                                Toast.LENGTH_SHORT).show();
                        showTipTranslate = false;
                    }
                    onSourceButtonClicked();
                }
                break;
        }
        Config.newInstance(getActivity()).setWebSource(currentSource);
    }

    private void onSourceButtonClicked() {
        loadUrl();
        highlightSelectedButton();
    }

    /**
     * Paints all four buttons light, then marks only the one matching currentSource. An empty or
     * unknown source leaves none marked. The null check skips painting if the views were never
     * found.
     */
    private void highlightSelectedButton() {
        // first check if views have been instantiated
        if(mWikiButton != null && mDefineButton != null && mImagesButton != null &&
                mTranslateButton != null) {

            mWikiButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_light));
            mDefineButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_light));
            mImagesButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_light));
            mTranslateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_light));

            switch (currentSource) {
                case SOURCE_WIKIPEDIA:
                    mWikiButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    break;

                case SOURCE_DEFINE:
                    mDefineButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    break;

                case SOURCE_IMAGE:
                    mImagesButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    break;

                case SOURCE_TRANSLATE:
                    mTranslateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    break;
            }
        }
    }

}
