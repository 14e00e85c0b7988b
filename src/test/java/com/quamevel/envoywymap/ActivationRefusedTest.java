/*
 * Checks that a refused activation of terminal 4242 leaves no trace. The failure toast shows and
 * the activation screen stays open. Nothing is stored as ActivationDetails or as an activation
 * document.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.activation.ActivationDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationRefusedTest {
    @Test
    public void aDocumentWithoutATerminalIsRefusedAndTheTerminalStaysUnactivated() {
        BackOffice backOffice = Host.start();
        ActivationActivity activation = Screens.activate(backOffice, 4242);

        assertEquals(Host.application().getString(R.string.activation_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activation.isFinishing());
        assertNull(ActivationDetails.load(Host.application()));
        // This is the preferences file and key that AddinRestartTest fills to stand for an earlier
        // activation.
        assertFalse(Host.application().getSharedPreferences("xml-activation", Context.MODE_PRIVATE).contains("xml-document"));
    }
}
