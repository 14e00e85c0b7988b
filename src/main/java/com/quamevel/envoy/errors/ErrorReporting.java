/*
 * Captures uncaught exceptions as XML report files in app-private storage and later uploads them,
 * deleting only the files that were acknowledged. initialiseErrorReporting must run first, since
 * the other methods read the stored Context and version string. handleUncaughtException writes a
 * report when called from the installed handler, and sendSavedReports hands all saved files to an
 * ErrorReportingTask. That task's result comes back to handleAcknowledgements, which clears the
 * pending flag and removes the sent files. All state is static and shared across these calls.
 */
package com.quamevel.envoy.errors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DocumentUtilities;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ErrorReporting {
    private static final String _logTag = "ErrorReporting";

    private static Context _applicationContext;
    private static String _version;

    /**
     * Set while an upload is in flight, so sendSavedReports doesn't start another one; only
     * handleAcknowledgements clears it.
     */
    private static boolean _pendingReportAcknowledgement;

    /**
     * Counts reports attempted in this process. It is incremented before the file is written, so a
     * failed write still uses one of the five slots.
     */
    private static int _reportsGenerated;
    private static final int _reportsGeneratedLimit = 5;

    public static void initialiseErrorReporting(Context applicationContext) {
        _applicationContext = applicationContext;

        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            // Gives a string of the form "package: versionName.versionCode", which is written into
            // each report.
            _version = packageInfo.packageName + ": " + packageInfo.versionName + "." + packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            _version = "package-name-not-found-exception";
        }
    }

    public static void enableErrorReportingForThisThread() {
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so the handler installed here
        // covers every thread without a handler of its own, not just the caller.
        Thread.UncaughtExceptionHandler currentExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Skipping when the handler is already installed keeps it from wrapping itself, which
        // would write each crash report twice.
        if (currentExceptionHandler instanceof ErrorReportingUncaughtExceptionHandler)
            return;

        Thread.setDefaultUncaughtExceptionHandler(new ErrorReportingUncaughtExceptionHandler(currentExceptionHandler));

        Log.i(_logTag, "Unhandled exception reporting enabled for the current thread.");
    }

    public static void sendSavedReports() {
        if (_pendingReportAcknowledgement)
            return;

        try {
            ArrayList<ErrorReport> errorReports = new ArrayList<ErrorReport>();

            // Reads every saved report fully into memory before sending. Any read failure drops to
            // the catch below, and nothing is sent in that call.
            for (String fileName : _applicationContext.fileList()) {
                if (fileName.startsWith("error-report-")) {
                    FileInputStream inputStream = _applicationContext.openFileInput(fileName);
                    byte[] errorReportBody;
                    try {
                        errorReportBody = ByteStreams.toByteArray(inputStream);
                    }
                    finally {
                        inputStream.close();
                    }

                    errorReports.add(new ErrorReport(fileName, errorReportBody));

                    Log.i(_logTag, String.format("Preparing to send error report \"%s\".", fileName));
                }
            }

            if (errorReports.size() > 0) {
                ErrorReportingTask task = new ErrorReportingTask();

                // The reports are deleted when acknowledged; until then they are not sent again.
                _pendingReportAcknowledgement = true;
                task.execute(errorReports.toArray(new ErrorReport[0]));
            }
        }
        catch (Exception ex) {
            Log.e(_logTag, "An error occurred while attempted to send exception reports.", ex);
        }
    }

    private static byte[] createErrorReport(Throwable throwable) {
        Document document = DocumentUtilities.createDocument();
        Node errorReport = DocumentUtilities.addElement(document, document, "error-report");

        DocumentUtilities.addElement(document, errorReport, "when", DateTime.now().toString());
        DocumentUtilities.addElement(document, errorReport, "version", _version);
        DocumentUtilities.addElement(document, errorReport, "exception-message", throwable.getMessage());

        StringWriter exceptionStackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(exceptionStackTrace));

        DocumentUtilities.addElement(document, errorReport, "exception-stack-trace", exceptionStackTrace.toString());

        createIdentificationFields(document, errorReport);

        return DocumentUtilities.getByteArrayFromDocument(document);
    }

    /**
     * The host number goes under identification, while activation-details is added to the report
     * root. The catch covers any failure while loading, so the report is still written with
     * whatever fields were added before it.
     */
    private static void createIdentificationFields(Document document, Node xmlParent) {
        Node identification = DocumentUtilities.addElement(document, xmlParent, "identification");

        try {
            ActivationDetails activationDetails = ActivationDetails.load(_applicationContext);

            if (activationDetails != null) {
                DocumentUtilities.addElement(document, identification, "tigris-host-number", activationDetails.getTerminal().getHostNumber());

                DocumentUtilities.addElement(
                        document,
                        xmlParent,
                        "activation-details",
                        TextUtils.isEmpty(activationDetails.getDocumentString())
                            ? "No activation details available."
                            : activationDetails.getDocumentString());
            }
        }
        catch (Throwable t) {
            Log.e(_logTag, "An exception was thrown while gathering identification details for an exception log.");
        }
    }

    public static void handleUncaughtException(Thread thread, Throwable throwable) throws IOException {
        if (_reportsGenerated >= _reportsGeneratedLimit)
            return;

        _reportsGenerated += 1;

        // Names the file after the current UTC second. openFileOutput with MODE_PRIVATE overwrites
        // an existing file, so two reports in the same second leave only the later one.
        String fileName = DateTime.now().formatUtc("'error-report-UTC-'yyyy'-'MM'-'dd'-'HH'-'mm'-'ss");

        FileOutputStream exceptionLog = _applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE);
        exceptionLog.write(createErrorReport(throwable));
        exceptionLog.close();

        Log.i(_logTag, String.format("Generated error report \"%s\".", fileName));
    }

    /**
     * Files the task didn't acknowledge stay on disk, and the next sendSavedReports call picks
     * them up again.
     */
    public static void handleAcknowledgements(ErrorReportAcknowledgements errorReportAcknowledgements) {
        _pendingReportAcknowledgement = false;

        for (ErrorReport errorReport : errorReportAcknowledgements.getReports()) {
            _applicationContext.deleteFile(errorReport.getFileName());

            Log.i(_logTag, String.format("Removed error report \"%s\".", errorReport.getFileName()));
        }
    }
}
