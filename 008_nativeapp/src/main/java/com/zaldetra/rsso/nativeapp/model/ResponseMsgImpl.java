/*
 * Fixed English messages telling the user whether the authorization code arrived.
 */
package com.zaldetra.rsso.nativeapp.model;

public final class ResponseMsgImpl implements ResponseMsg {

    @Override
    public String getSuccessMessage() {
        return "The authorization code was obtained. Please close this tab.";
    }

    @Override
    public String getErrorMessage(String errorMessage) {
        String error = "The authorization code was not obtained.";
        // A null detail leaves the base sentence as is; otherwise the detail is appended in
        // quotes, so "timeout" gives "... not obtained. Error 'timeout'".
        if (errorMessage != null) error = String.format("%s Error '%s'", error, errorMessage);

        return error;
    }
}
