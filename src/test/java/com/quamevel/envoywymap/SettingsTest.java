/*
 * Changes two preferences on the settings page and then shows their effect when a driver signs in.
 * The settings activity is taken through a full pause, stop and restart first. Its third page is
 * then shown, and the SettingsFragment is found among the attached fragments. The wake lock
 * preference is clicked, and the first choice in the message sound dialog is picked. Alice's
 * sign-in must then hold a wake lock, and the stored sound must read "ringtone".
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoywymap.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void theSettingsTurnOnTheWakeLockAndChooseTheMessageSound() {
        BackOffice backOffice = Host.start();
        FullscreenActivity home = Screens.activatedHome(backOffice, 1001);

        // The settings screen is left for another and returned to before its page is changed.
        TabsViewPagerFragmentActivity settings = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup().pause().stop().restart().start().resume().get();
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(2);
        Host.idle();
        // Turning to the settings page must not start another activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
        PreferenceFragmentCompat preferences = null;
        // The fragment is found by its type because the pager creates its pages itself. If no
        // SettingsFragment is attached, preferences stays null.
        for (androidx.fragment.app.Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                preferences = (PreferenceFragmentCompat) fragment;
            }
        }
        preferences.findPreference("allow_wake_lock").performClick();
        preferences.findPreference("notification_type").performClick();
        // Idling lets the click's dialog appear before getLatestDialog reads it.
        Host.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is the first entry in the list of sounds. That entry is what later reads back
        // as "ringtone".
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Host.idle();

        Screens.chooseEmployee(home, "Alice");
        home.findViewById(R.id.declaration_point_1).performClick();
        home.findViewById(R.id.declaration_point_2).performClick();
        // Both declarations are ticked, because sign-in is refused without them.
        home.findViewById(R.id.sign_in_button).performClick();
        // This can only pass if the click on allow_wake_lock left the preference on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The message sound is read from here when a chat notification is built (on Android 8 and later the
        // notification channel's sound is used instead).
        assertEquals("ringtone", PreferenceManager.getDefaultSharedPreferences(home).getString("notification_type", null));
    }
}
