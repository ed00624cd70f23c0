/*
 * Adds a message's type, text, number and prompt-pane flag to an ActivelinkAction. The constructor
 * writes the inherited actionType as "message", so each new instance carries that tag before any
 * setter runs. Numeric fields start at 0 and the flag at false.
 */
package com.prilevel.arsys.rest.domain;

public class MessageAction extends ActivelinkAction {

    private long messageType;
    private String messageText;
    private long messageNumber;
    private boolean usePromptPane;

    /**
     * Assigns the inherited field directly, not through a setter.
     */
    public MessageAction() {
        actionType = "message";
    }

    /**
     * @return the messageType
     */
    public long getMessageType() {
        return messageType;
    }

    /**
     * @param messageType
     *            the messageType to set
     */
    public void setMessageType(long messageType) {
        this.messageType = messageType;
    }

    /**
     * @return the messageText
     */
    public String getMessageText() {
        return messageText;
    }

    /**
     * @param messageText
     *            the messageText to set
     */
    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * @return the messageNumber
     */
    public long getMessageNumber() {
        return messageNumber;
    }

    /**
     * @param messageNumber
     *            the messageNumber to set
     */
    public void setMessageNumber(long messageNumber) {
        this.messageNumber = messageNumber;
    }

    /*
     * (non-Javadoc)
     * @see com.prilevel.arsys.rest.domain.ActivelinkAction#toString()
     */
    @Override
    public String toString() {
        // Reads the inherited sequence and actionType; usePromptPane is not part of this text.
        return "MessageAction [messageType=" + messageType + ", messageText=" + messageText + ", messageNumber=" + messageNumber + ", sequence=" + sequence + ", actionType=" + actionType + "]";
    }

	/**
	 * Stays false unless setUsePromptPane is called, since the constructor does not set it.
	 */
	public boolean isUsePromptPane() {
		return usePromptPane;
	}

	public void setUsePromptPane(boolean usePromptPane) {
		this.usePromptPane = usePromptPane;
	}
}
