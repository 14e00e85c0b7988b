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
        // The toast's view, where there is one, is a LinearLayout so that the rounded background
        // can be set on it.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // Toasts have no view for apps targeting API 30 and up; they are then shown as they are.
        if (linearLayout != null)
            linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_toast));
        // Showing the toast is left to diplayProportionalToastMessage.
        WymapConstants.diplayProportionalToastMessage(toast);
    }

    // method for easy to display wymap toast
    public static void displayWymapToastError(Context context, String msg, int toastLength) {
        Toast toast = Toast.makeText(context,msg, toastLength);
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // Same as displayWymapToast but with the red background.
        if (linearLayout != null)
            linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_toast_red));
        WymapConstants.diplayProportionalToastMessage(toast);
    }
}
