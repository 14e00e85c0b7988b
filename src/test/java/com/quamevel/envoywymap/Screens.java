package com.quamevel.envoywymap;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.avance.SynchronisedManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's own screens through the steps that several tests share, as a user would. */
final class Screens {
    private Screens() {}

    /** From the home screen, gives the activation address of this terminal; returns the activation
     * screen once it has finished or said why it could not. */
    static ActivationActivity activate(BackOffice backOffice, int hostNumber) {
        FullscreenActivity home = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        home.findViewById(R.id.employee_name_text_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();

        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, request.intent).setup().get();
        Host.idle();
        ((EditText) activation.findViewById(R.id.activation_address)).setText(backOffice.activation.address(hostNumber));
        activation.findViewById(R.id.activate_button).performClick();
        Host.waitFor(() -> activation.isFinishing() || ShadowToast.getLatestToast() != null);
        return activation;
    }

    /** Activates this terminal, waits for the drivers to arrive, and opens the home screen the app relaunches. */
    static FullscreenActivity activatedHome(BackOffice backOffice, int hostNumber) {
        ActivationActivity activation = activate(backOffice, hostNumber);
        Host.waitFor(() -> SynchronisedManager.fetchAllEmployees().size() == backOffice.data.drivers.size());
        return Robolectric.buildActivity(FullscreenActivity.class, shadowOf(activation).getNextStartedActivity()).setup().get();
    }
}
