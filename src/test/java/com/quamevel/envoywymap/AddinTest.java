/*
 * Checks which add-ins are built for terminal 1003: one TransferAnnotator, which is
 * SealNumberAnnotator, one DepotClock, and two in all. It then runs a pickup whose seal number
 * must reach the back office among the envelope's AvanceAnnotations. The nested classes are the
 * add-in types these assertions expect.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.TigrisServer;
import com.quamevel.envoy.activation.ActivationNode;
import com.quamevel.envoy.avance.TransferAnnotator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddinTest {
    @Test
    public void theActivationsAddinsAreBuiltAndTheAnnotatorsValueGoesWithThePickup() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1003, "Bob");

        assertEquals(1, AddinManager.getAddins(TransferAnnotator.class).size());
        assertEquals(SealNumberAnnotator.class, AddinManager.getAddins(TransferAnnotator.class).get(0).getClass());
        assertEquals(1, AddinManager.getAddins(DepotClock.class).size());
        // Asking for Object counts every add-in, so the two above are the only ones built.
        assertEquals(2, AddinManager.getAddins(Object.class).size());
        pickUpWithASealNumber(backOffice, main);
    }

    /** Picks up a job for terminal 1003, giving a seal number on the notes step; waits for the back office to hold it. */
    static void pickUpWithASealNumber(BackOffice backOffice, MainActivity main) {
        // The job is allocated to terminal 1003, whose add-ins apply.
        int job = Screens.allocatePointToPoint(backOffice, main, 1003);
        Screens.row(main, R.id.wymap_run_list, "J" + job).performClick();
        // The run row's click starts the completion screen, which is built from that intent at
        // step 0.
        CompleteMovementActivity completion = Screens.openCompletion(shadowOf(main).getNextStartedActivity(), 0);
        ((EditText) Screens.notesStep(completion).findViewWithTag("seal-number")).setText("SEAL-0042");
        Screens.complete(completion, "Sam Sender", "");
        // The back office receives the envelope asynchronously, so the test polls its received
        // messages for the key and value in JSON.
        Host.waitFor(() -> backOffice.tigris.received().stream().anyMatch(message -> message.type == TigrisServer.ENVELOPE
                && message.body().contains("\"AvanceAnnotations\":[{\"Key\":\"seal-number\",\"Value\":\"SEAL-0042\"")));
    }

    /** An add-in that is not a transfer annotator. */
    public static class DepotClock {
        /**
         * Takes its settings node and keeps nothing; it exists to be counted as an add-in that is
         * not an annotator.
         */
        public DepotClock(ActivationNode settings) {
        }
    }

    /** A transfer annotator add-in: a seal number, needed when there are no notes. */
    public static class SealNumberAnnotator implements TransferAnnotator {
        /**
         * The settings node is ignored; the annotator has no configuration.
         */
        public SealNumberAnnotator(ActivationNode settings) {
        }

        /**
         * The EditText is tagged with the annotation key and added to the container; the methods
         * below cast the annotation view they get back to EditText.
         */
        public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
            EditText seal = new EditText(context);
            seal.setTag(get_annotationKey());
            container.addView(seal);
            return seal;
        }

        /**
         * The field counts as empty when it holds no characters.
         */
        public Boolean get_isEmpty(View annotationView) { return ((EditText) annotationView).getText().length() == 0; }
        /**
         * Stores the typed text under "seal-number", the key that appears in the sent annotations.
         */
        public void storeAnnotations(View annotationView, Map<String, String> annotations) { annotations.put(get_annotationKey(), ((EditText) annotationView).getText().toString()); }
        public void fetchAnnotations(View annotationView, Map<String, String> annotations) { ((EditText) annotationView).setText(annotations.get(get_annotationKey())); }
        /**
         * Never holds the step back.
         */
        public boolean onNext(Context context, View annotationView, Bundle arguments) { return true; }
        public void showMissingValueToast(Context context) { Toast.makeText(context, "Seal number?", Toast.LENGTH_SHORT).show(); }
        public String get_annotationKey() { return "seal-number"; }
        public void handleBarcode(View annotationView, String barcode) { }
        /**
         * Both pickup and delivery return "when-no-notes" as the condition for requiring the
         * value.
         */
        public String get_mandatoryOnPickupOn() { return "when-no-notes"; }
        public String get_mandatoryOnDeliveryOn() { return "when-no-notes"; }
        /**
         * The field is shown on both pickup and delivery.
         */
        public Boolean get_hideOnPickup() { return false; }
        public Boolean get_hideOnDelivery() { return false; }
    }
}
