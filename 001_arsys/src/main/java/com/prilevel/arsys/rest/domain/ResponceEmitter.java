/*
 * Gathers the result of a request into one object: entry data lists for retrieved entries,
 * set-entry results and status, a list of messages, and an integer error type. @XmlRootElement
 * lets JAXB marshal it as a root element, and by default JAXB takes its properties from the public
 * getter and setter pairs.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResponceEmitter {

	private List<EntryResponceData> entryList;
	private List<EntryResponceData> setEntryResult;
	private List<EntryResponceData> status;
	private List<MessageAction> messageList;
	/**
	 * Defaults to 0 when it is never set. The meaning of its values is not defined in this class.
	 */
	private int errorType;
	
	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public List<MessageAction> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageAction> messageList) {
		this.messageList = messageList;
	}

	public List<EntryResponceData> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<EntryResponceData> entryList) {
		this.entryList = entryList;
	}

	public List<EntryResponceData> getSetEntryResult() {
		return setEntryResult;
	}

	public void setSetEntryResult(List<EntryResponceData> setEntryResult) {
		this.setEntryResult = setEntryResult;
	}

	public List<EntryResponceData> getStatus() {
		return status;
	}

	public void setStatus(List<EntryResponceData> status) {
		this.status = status;
	}
	
}
