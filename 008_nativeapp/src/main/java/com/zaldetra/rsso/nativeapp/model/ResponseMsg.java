/*
 * Supplies the text shown to the user after an authorization attempt succeeds or fails.
 */
package com.zaldetra.rsso.nativeapp.model;

public interface ResponseMsg {
    String getSuccessMessage();
    String getErrorMessage(String error);
}
