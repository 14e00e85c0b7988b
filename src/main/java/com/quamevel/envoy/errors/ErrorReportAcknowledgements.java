/*
 * Collects reports posted successfully; getReports returns the live list, filled by adding to it.
 */
package com.quamevel.envoy.errors;

import java.util.ArrayList;

public class ErrorReportAcknowledgements {
    private final ArrayList<ErrorReport> _reports = new ArrayList<ErrorReport>();

    public ArrayList<ErrorReport> getReports() {
        return _reports;
    }
}
