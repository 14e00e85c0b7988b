package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.TigrisServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointToPointTest {
    @Test
    public void aConsignmentIsPickedUpAndDeliveredWithWitnessesSignaturesAndNotes() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        int job = Screens.allocatePointToPoint(backOffice, main);
        Screens.row(main, R.id.wymap_run_list, "J" + job).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        complete(open, "Sam Sender", "Two cartons wrapped");
        Host.waitFor(() -> transfer(backOffice, "StartAvanceMovementMessages") != null);
        TigrisServer.Message pickup = transfer(backOffice, "StartAvanceMovementMessages");
        assertTrue(pickup.body().contains("\"WitnessName\":\"Sam Sender\"") && pickup.body().contains("\"ClientNotes\":\"Two cartons wrapped\""));
        assertTrue(pickup.body().contains("\"StartAvanceMovementMessages\":[{"));
        assertTrue(pickup.envelope().hasAttachment("attachment-" + job));

        complete(open, "Rita Receiver", "");
        Host.waitFor(() -> transfer(backOffice, "FinishAvanceMovementMessages") != null);
        TigrisServer.Message delivery = transfer(backOffice, "FinishAvanceMovementMessages");
        assertTrue(delivery.body().contains("\"WitnessName\":\"Rita Receiver\"") && delivery.body().contains("\"FinishAvanceMovementMessages\":[{"));
        assertTrue(delivery.envelope().hasAttachment("attachment-" + job));
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE Active AND NetworkId = " + job));
    }

    /** Opens the job as the jobs screen does, takes its action (pickup, then delivery), and completes it with a witness, a signature and notes. */
    private static void complete(Intent open, String witness, String notes) {
        PointToPointActivity p2p = Robolectric.buildActivity(PointToPointActivity.class, open).setup().get();
        Host.idle();
        p2p.findViewById(R.id.job_action_button).performClick();
        CompleteMovementActivity completion = Robolectric.buildActivity(CompleteMovementActivity.class, shadowOf(p2p).getNextStartedActivity()).setup().get();
        Host.idle();
        View notesDialog = ((DialogFragment) completion.getSupportFragmentManager().findFragmentByTag("transfer_dialog")).getView();
        ((EditText) notesDialog.findViewById(R.id.notes)).setText(notes);
        notesDialog.findViewById(R.id.next_button).performClick();
        ((TextView) completion.findViewById(R.id.witness_name)).setText(witness);
        sign(completion.findViewById(R.id.signature_view));
        boolean pickup = completion.getIntent().getBooleanExtra("PickupRequested", true);
        shadowOf(completion).clickMenuItem(pickup ? R.id.action_complete_pickup : R.id.action_complete_delivery);
        Host.idle();
    }

    private static TigrisServer.Message transfer(BackOffice backOffice, String movements) {
        for (TigrisServer.Message message : backOffice.tigris.received()) {
            if (message.type == TigrisServer.ENVELOPE && message.body().contains("\"TransfersCreated\"") && message.body().contains("\"" + movements + "\":[{")) {
                return message;
            }
        }
        return null;
    }

    private static void sign(View signature) {
        long now = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 80, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 90, 25, 0));
    }
}
