/* Stand-in for the reporting server's web service client (not available here): its checked error. */
package com.zaldetra.inapp.reporting.tools.srwsclient;

public class SmartReportingWSClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public SmartReportingWSClientException(String message) {
        super(message);
    }
}
