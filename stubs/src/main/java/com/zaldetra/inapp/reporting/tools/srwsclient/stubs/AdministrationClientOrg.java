/* Stand-in for the reporting server's web service client (not available here): a client organisation. */
package com.zaldetra.inapp.reporting.tools.srwsclient.stubs;

public class AdministrationClientOrg {

    private final String clientName;

    public AdministrationClientOrg(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }
}
