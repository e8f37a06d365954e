package com.dorronor.tiago.esldailyshot.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorronor.tiago.esldailyshot.R;

public class PillcaseOptionsFragmentDialog extends AppCompatDialogFragment {

    private static final String TAG = PillcaseOptionsFragmentDialog.class.getSimpleName();

    private CardView mOptionsCV;

    private CheckBox mAudioFirstCB;
    private CheckBox mShowPrimaryCB;
    private CheckBox mShowSecondaryCB;
    private CheckBox mShowExtraCB;

    /**
     * Shows a no-title dialog built from fragment_pillcase_options. It looks up four option
     * checkboxes and a card view into fields, but attaches no listeners to them and reads or
     * stores no settings.
     */
    public PillcaseOptionsFragmentDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pillcase_options, container);

        // The ids must exist in fragment_pillcase_options, otherwise findViewById returns null.
        mAudioFirstCB = view.findViewById(R.id.audio_first_CB);
        mShowPrimaryCB = view.findViewById(R.id.show_primary_CB);
        mShowSecondaryCB = view.findViewById(R.id.show_secondary_CB);
        mShowExtraCB = view.findViewById(R.id.show_extra_CB);
        mOptionsCV = view.findViewById(R.id.options_CV);

        return view;
    }
}
