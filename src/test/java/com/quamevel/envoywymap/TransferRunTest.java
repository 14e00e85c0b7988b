package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferRunTest {
    @Test
    public void aTransferRunOfUnitsIsWorkedFromTheTerminalToTheCustomer() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        WymapTransferRunActivity runScreen = Screens.openAllocatedRun(backOffice, main, CommonConstants.AllocationType.TRANSFERRUN, WymapTransferRunActivity.class);
        int run = runScreen.getIntent().getIntExtra("AllocationId", 0);

        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        Screens.click(runScreen, "Add AWB");
        Screens.includeAirWaybill("PMC12345QF", "900", "1");
        shadowOf(runScreen).clickMenuItem(R.id.lodge_air_waybills);
        Host.idle();
        ListView airWaybills = runScreen.findViewById(android.R.id.list);
        shadowOf(airWaybills).populateItems();
        airWaybills.getChildAt(0).performClick();
        Dialog work = ShadowDialog.getLatestDialog();
        work.findViewById(R.id.load_all_button).performClick();
        work.findViewById(R.id.button_include).performClick();
        shadowOf(runScreen).clickMenuItem(R.id.finish_loading);
        Host.idle();

        WymapTransferRunActivity atCustomer = Robolectric.buildActivity(WymapTransferRunActivity.class, new Intent(main, WymapTransferRunActivity.class).putExtra("AllocationId", run)).setup().get();
        Host.idle();
        shadowOf(Host.application()).clearNextStartedActivities();
        shadowOf(atCustomer).clickMenuItem(R.id.arrive_at_customer);
        Intent complete = shadowOf(atCustomer).getNextStartedActivity();
        assertEquals(CompleteRunActivity.class.getName(), complete.getComponent().getClassName());
        CompleteRunActivity completion = Robolectric.buildActivity(CompleteRunActivity.class, complete).setup().get();
        ((EditText) completion.findViewById(R.id.witness_name)).setText("Dana Receiver");
        shadowOf(completion).clickMenuItem(R.id.action_complete_delivery);
        assertEquals(MainActivity.class.getName(), shadowOf(completion).getNextStartedActivity().getComponent().getClassName());

        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"State\":\"completed\"")));
        List<String> transcripts = transcripts(backOffice);
        for (String status : new String[] { "arrived-at-terminal", "ready-to-load", "lodged", "lodged-awb", "arrived-at-customer" }) {
            assertEquals(status, 1, transcripts.stream().filter(json -> json.contains("\"Status\":\"" + status + "\"")).count());
        }
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"StartAvanceMovementMessages\"") && json.contains("PMC12345QF")).count());
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"WitnessName\":\"Dana Receiver\"")
                && json.contains("\"FinishAvanceMovementMessages\"") && json.contains("PMC12345QF")).count());
    }

    private static List<String> transcripts(BackOffice backOffice) {
        return backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage);
    }
}
