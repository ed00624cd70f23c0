/*
 * Extends BackChannelRequest with fields for entry ids, the current server, schema and view, match
 * options, a field list, the RServer and RSchema pair, and the inIds, inValues, inTypes and
 * outRefs arrays. Every method is a direct getter or setter, and nothing computes or validates.
 * @XmlRootElement lets JAXB bind it as a root element.
 */
package com.prilevel.arsys.rest.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BackChannelResult extends BackChannelRequest{
	/**
	 * Ints default to 0 and booleans to false, so reqIdfield, noMatchOpt, multiMatchOpt, reload,
	 * deferLargeDiary and likeId cannot tell an unset value from an explicit 0 or false.
	 */
	private int reqIdfield;
	private boolean reload;
	private String[] TDirtyData;
	/**
	 * entryId, curEntryId and entryIds are three independent fields; setting one leaves the others
	 * untouched.
	 */
	private String entryId;
	private boolean deferLargeDiary;
	private String currentServer;
	private String currentSchema;
	private int noMatchOpt;
	private int multiMatchOpt;
	private boolean likeId;
	private String currentVui;
	private int[] fields;
	private String curEntryId;
	private String[] entryIds;
	private String form;
	private String name;
	private String RServer;
	private String RSchema;
	private String acstyle;
	private String arautocmb;
	/**
	 * inIds, inValues and inTypes are separate arrays; nothing here checks that their lengths
	 * match.
	 */
	private int[] inIds;
	private String[] inValues;
	private int[] inTypes;
	private String arrName;
	private int[] outRefs;
	
	public String getForm() {
		return form;
	}
	public void setForm(String form) {
		this.form = form;
	}
	/**
	 * Array accessors pass references straight through, so a caller that edits an array after
	 * setting or getting it changes this object's state.
	 */
	public String[] getEntryIds() {
		return entryIds;
	}
	public void setEntryIds(String[] entryIds) {
		this.entryIds = entryIds;
	}
	
	public int getReqIdfield() {
		return reqIdfield;
	}
	public void setReqIdfield(int reqIdfield) {
		this.reqIdfield = reqIdfield;
	}
	public boolean isReload() {
		return reload;
	}
	public void setReload(boolean reload) {
		this.reload = reload;
	}
	public String[] getTDirtyData() {
		return TDirtyData;
	}
	/**
	 * Assigns without this., which works because the parameter tDirtyData differs in case from the
	 * field TDirtyData.
	 */
	public void setTDirtyData(String[] tDirtyData) {
		TDirtyData = tDirtyData;
	}
	public String getEntryId() {
		return entryId;
	}
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
	public boolean isDeferLargeDiary() {
		return deferLargeDiary;
	}
	public void setDeferLargeDiary(boolean deferLargeDiary) {
		this.deferLargeDiary = deferLargeDiary;
	}
	public String getCurrentServer() {
		return currentServer;
	}
	public void setCurrentServer(String currentServer) {
		this.currentServer = currentServer;
	}
	public String getCurrentSchema() {
		return currentSchema;
	}
	public void setCurrentSchema(String currentSchema) {
		this.currentSchema = currentSchema;
	}
	/**
	 * No range check: any int is accepted for the match options, and their meaning is left to the
	 * code that reads them.
	 */
	public int getNoMatchOpt() {
		return noMatchOpt;
	}
	public void setNoMatchOpt(int noMatchOpt) {
		this.noMatchOpt = noMatchOpt;
	}
	public int getMultiMatchOpt() {
		return multiMatchOpt;
	}
	public void setMultiMatchOpt(int multiMatchOpt) {
		this.multiMatchOpt = multiMatchOpt;
	}
	public boolean isLikeId() {
		return likeId;
	}
	public void setLikeId(boolean likeId) {
		this.likeId = likeId;
	}
	public String getCurrentVui() {
		return currentVui;
	}
	public void setCurrentVui(String currentVui) {
		this.currentVui = currentVui;
	}
	public int[] getFields() {
		return fields;
	}
	public void setFields(int[] fields) {
		this.fields = fields;
	}
	public String getCurEntryId() {
		return curEntryId;
	}
	public void setCurEntryId(String curEntryId) {
		this.curEntryId = curEntryId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRServer() {
		return RServer;
	}
	/**
	 * RServer needs no this. prefix because the parameter rServer differs only in case, so the
	 * plain name already refers to the field.
	 */
	public void setRServer(String rServer) {
		RServer = rServer;
	}
	public String getRSchema() {
		return RSchema;
	}
	public void setRSchema(String rSchema) {
		RSchema = rSchema;
	}
	public String getAcstyle() {
		return acstyle;
	}
	public void setAcstyle(String acstyle) {
		this.acstyle = acstyle;
	}
	public String getArautocmb() {
		return arautocmb;
	}
	public void setArautocmb(String arautocmb) {
		this.arautocmb = arautocmb;
	}
	public int[] getInIds() {
		return inIds;
	}
	public void setInIds(int[] inIds) {
		this.inIds = inIds;
	}
	public String[] getInValues() {
		return inValues;
	}
	public void setInValues(String[] inValues) {
		this.inValues = inValues;
	}
	public int[] getInTypes() {
		return inTypes;
	}
	public void setInTypes(int[] inTypes) {
		this.inTypes = inTypes;
	}
	public String getArrName() {
		return arrName;
	}
	public void setArrName(String arrName) {
		this.arrName = arrName;
	}
	public int[] getOutRefs() {
		return outRefs;
	}
	public void setOutRefs(int[] outRefs) {
		this.outRefs = outRefs;
	}
	
}
