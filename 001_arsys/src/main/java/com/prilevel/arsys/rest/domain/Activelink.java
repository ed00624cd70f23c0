/*
 * Describes one active link as a bean: its name, the forms it is associated with, a primary form,
 * execution options, a run-if qualification held as an untyped Object, and two action lists.
 * Identity rests on the name alone, since equals and hashCode ignore every other field. Two
 * instances with the same name therefore collapse to one entry in a HashSet, or to one key in a
 * HashMap, even when their forms or actions differ.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;

public class Activelink {
	
	private String name;
		
	private List<String> associatedForms;
	
	private String primaryForm;
	
	private ExecutionOptions executionOptions;
	
	/**
	 * Typed as Object, so any value is accepted; the only use of it here is in toString, which
	 * prints its toString.
	 */
	private Object runIfQualification;
	
	private List<ActivelinkAction> ifActions;
	
	private List<ActivelinkAction> elseActions;

	
	public String getName()
	{
		return this.name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	public List<ActivelinkAction> getIfActions()
	{
		return this.ifActions;
	}
	public void setIfActions(List<ActivelinkAction> ifActions)
	{
		this.ifActions = ifActions;
	}
	
	public List<ActivelinkAction> getElseActions()
	{
		return this.elseActions;
	}
	public void setElseActions(List<ActivelinkAction> elseActions)
	{
		this.elseActions = elseActions;
	}
	
	public Object getRunIfQualification()
	{
		return this.runIfQualification;
	}
	public void setRunIfQualification(Object qualification)
	{
		this.runIfQualification = qualification;
	}
	
	public List<String> getAssociatedForms()
	{
		return this.associatedForms;
	}
	public void setAssociatedForms(List<String> associatedForms)
	{
		this.associatedForms = associatedForms;
	}
	
	public String getPrimaryForm()
	{
		return this.primaryForm;
	}
	public void setPrimaryForm(String primaryForm)
	{
		this.primaryForm = primaryForm;
	}
	
	public ExecutionOptions getExecutionOptions() 
	{
		return executionOptions;
	}
	public void setExecutionOptions(ExecutionOptions executionOptions) 
	{
		this.executionOptions = executionOptions;
	}
	
	/**
	 * Uses only name, matching equals: a null name gives 31 * 1 + 0 = 31, and any other name gives
	 * 31 + name.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so an instance of a subclass never equals a plain Activelink,
		// even with the same name.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Activelink other = (Activelink) obj;
		// Two null names count as equal.
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return new StringBuilder("Activelink [")
				.append("name=").append(name).append(", associatedForms=").append(associatedForms)
				.append(", ").append("primaryForm=").append(primaryForm).append(", executionOptions=").append(executionOptions).append(", ")
				.append("runIfQualification=").append(runIfQualification).append(", ifActions=").append(ifActions).append(", ")
				.append("elseActions=").append(elseActions).append("]").toString();
	}
}
