/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class ProcessResult {

    private final String output;

    public ProcessResult(String output) {
        this.output = output;
    }

    public String getOutput() {
        return output;
    }
}
