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
public class TransferRunTest {
    @Test
    public void aTransferRunOfUnitsIsWorkedFromTheTerminalToTheCustomer() {
        BackOffice backOffice = Host.start();
        Screens.workRunToTheCustomer(backOffice, CommonConstants.AllocationType.TRANSFERRUN, WymapTransferRunActivity.class, "PMC12345QF");

        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"State\":\"completed\"")));
        List<String> transcripts = transcripts(backOffice);
        for (String status : new String[] { "arrived-at-terminal", "ready-to-load", "lodged", "lodged-awb", "arrived-at-customer" }) {
            assertEquals(status, 1, transcripts.stream().filter(json -> json.contains("\"Status\":\"" + status + "\"")).count());
        }
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"Status\":\"lodged-awb\"") && json.contains("\"TrackingIdentifier\":\"PMC12345QF\"")).count());
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"WitnessName\":\"Dana Receiver\"")
                && json.contains("\"FinishAvanceMovementMessages\"") && json.contains("PMC12345QF")).count());
    }

    private static List<String> transcripts(BackOffice backOffice) {
        return backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage);
    }
}
