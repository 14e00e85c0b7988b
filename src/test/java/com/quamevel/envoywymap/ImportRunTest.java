package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportRunTest {
    @Test
    public void anImportRunIsWorkedFromTheTerminalToTheCustomerAndTheCustomersTimeIsSent() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.workRunToTheCustomer(backOffice, CommonConstants.AllocationType.IMPORTRUN, WymapRunActivity.class, "123-1234 5675");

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
