package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.errors.ErrorReporting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    @Test
    public void aCrashIsSavedThenPostedOnceAtTheNextStart() throws Exception {
        BackOffice backOffice = Host.start();
        // The thread dies uncaught, and the app's handling of that is expected to write the report
        // file checked below.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("The scanner went away");
        });
        crashing.start();
        crashing.join();
        assertTrue(Arrays.stream(Host.application().fileList()).anyMatch(name -> name.startsWith("error-report-")));

        // The next start sends what was saved.
        ErrorReporting.sendSavedReports();
        Host.waitFor(() -> backOffice.errorReports.reports().size() == 1);
        assertTrue(backOffice.errorReports.reports().get(0).contains("The scanner went away"));

        ErrorReporting.sendSavedReports();
        Thread.sleep(500);
        Host.idle();
        assertEquals(1, backOffice.errorReports.reports().size());
    }
}
