/*
 * Shows a toast built from a custom layout, with a message and an optional "Received N" row that
 * appears only for a nonzero count. All work happens in one static method, and the private
 * constructor keeps the class from being instantiated.
 */
package com.dorronor.tiago.esldailyshot.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.tiago.esldailyshot.R;

public class CustomToast {

    public final static String TOAST_PRESCRIPTION = "prescription";
    public final static String TOAST_FAVORITES = "favorites";


    private static final String TAG = CustomToast.class.getSimpleName();

    private CustomToast() {

    }

    public static void showToastCustom ( Activity context, String text, boolean shortDuration, int addVitamin) {


        LayoutInflater inflater = LayoutInflater.from(context);

        View viewRoot = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) context.findViewById(R.id.custom_toast_layout));

        TextView txtMessage = viewRoot.findViewById(R.id.txtMessage);
        TextView receivedCountTV = viewRoot.findViewById(R.id.receivedCountTV);
        LinearLayout addVitaminLL = viewRoot.findViewById(R.id.addVitaminLL);

        // Only exactly zero hides the row; any other value, negative included, shows it, so 3
        // displays "Received 3".
        if ( addVitamin == 0) {
            addVitaminLL.setVisibility(View.GONE);
        } else {

            addVitaminLL.setVisibility(View.VISIBLE);
            receivedCountTV.setText("Received "+ String.valueOf(addVitamin));
        }
        txtMessage.setText(text);

        Toast toast = new Toast(context.getApplicationContext());
        // With CENTER gravity, the y offset of 200 pixels moves the toast down from the screen's
        // middle.
        toast.setGravity(Gravity.CENTER , 0, 200);
        // The boolean only picks between the platform's short and long toast lengths.
        toast.setDuration(shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setView(viewRoot);
        toast.show();

    }

}
