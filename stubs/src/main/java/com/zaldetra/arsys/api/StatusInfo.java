/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class StatusInfo {

    private final int messageType;
    private final long messageNum;
    private final String messageText;
    private final String appendedText;

    public StatusInfo(int messageType, long messageNum, String messageText, String appendedText) {
        this.messageType = messageType;
        this.messageNum = messageNum;
        this.messageText = messageText;
        this.appendedText = appendedText;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getMessageNum() {
        return messageNum;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getAppendedText() {
        return appendedText;
    }

    @Override
    public String toString() {
        return "ERROR (" + messageNum + "): " + messageText + (appendedText == null ? "" : "; " + appendedText);
    }
}
