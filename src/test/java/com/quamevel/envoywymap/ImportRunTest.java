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
public class ImportRunTest {
    @Test
    public void anImportRunIsWorkedFromTheTerminalToTheCustomerAndTheCustomersTimeIsSent() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        WymapRunActivity runScreen = Screens.openAllocatedRun(backOffice, main, CommonConstants.AllocationType.IMPORTRUN, WymapRunActivity.class);
        int run = runScreen.getIntent().getIntExtra("AllocationId", 0);

        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        Screens.click(runScreen, "Add AWB");
        Screens.includeAirWaybill("123-1234 5675", "250", "4");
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

        WymapRunActivity atCustomer = Robolectric.buildActivity(WymapRunActivity.class, new Intent(main, WymapRunActivity.class).putExtra("AllocationId", run)).setup().get();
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
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"StartAvanceMovementMessages\"") && json.contains("12312345675")).count());
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"WitnessName\":\"Dana Receiver\"")
                && json.contains("\"FinishAvanceMovementMessages\"") && json.contains("12312345675")).count());

        // The customer's time goes to the back office once the customer is removed after an hour.
        Screens.execute("UPDATE AllocationTimeAdjustment SET RecordedTimeStamp = RecordedTimeStamp - 3600000 WHERE Description = 'StartTime'");
        main.findViewById(R.id.remove_customer_button).performClick();
        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"MasterJobCreationMessages\"")));
        assertEquals(1, transcripts(backOffice).stream().filter(json -> json.contains("\"BookingFormNoteMessages\"")).count());
    }

    private static List<String> transcripts(BackOffice backOffice) {
        return backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage);
    }
}
