package com.quamevel.envoywymap.util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoywymap.R;

public class ToastHelper {

    // method for easy to display wymap toast
    public static void displayWymapToast(Context context, String msg, int toastLength) {
        Toast toast = Toast.makeText(context,msg, toastLength);
        // Assumes the toast's view is a LinearLayout so that the rounded background can be set on
        // it.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_toast));
        // Showing the toast is left to diplayProportionalToastMessage.
        WymapConstants.diplayProportionalToastMessage(toast);
    }

    // method for easy to display wymap toast
    public static void displayWymapToastError(Context context, String msg, int toastLength) {
        Toast toast = Toast.makeText(context,msg, toastLength);
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // Same as displayWymapToast but with the red background.
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_toast_red));
        WymapConstants.diplayProportionalToastMessage(toast);
    }
}
