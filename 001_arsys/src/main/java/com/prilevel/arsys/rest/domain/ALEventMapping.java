/*
 * Pairs a set of event maps, held in the inner ALExecOption, with a name-keyed map of Activelink
 * definitions; both are plain mutable holders with no logic.
 */
package com.prilevel.arsys.rest.domain;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ALEventMapping {
	
	/**
	 * Created eagerly, so getAlMap returns null only if setAlMap is given null; alDef, by
	 * contrast, starts null.
	 */
	private ALExecOption alMap = new ALExecOption();
	private Map<String,Activelink> alDef;
	
	public ALExecOption getAlMap() {
		return alMap;
	}
	public void setAlMap(ALExecOption alMap) {
		this.alMap = alMap;
	}
	public Map<String, Activelink> getAlDef() {
		return alDef;
	}
	public void setAlDef(Map<String, Activelink> alDef) {
		this.alDef = alDef;
	}
	
	
	/**
	 * Inner, non-static class, so each instance is tied to an enclosing ALEventMapping.
	 */
	public class ALExecOption 
	{
		private Map<String, Set<String>> formEvents = new HashMap<String, Set<String>>();
		private Map<Long, Map<String,Set<String>>> fieldEvents = new HashMap<Long, Map<String,Set<String>>>();
		
		public Map<String,Set<String>> getFormEvents() {
			return formEvents;
		}
		public void setFormEvents(Map<String,Set<String>> formEvents) {
			this.formEvents = formEvents;
		}
		public Map<Long, Map<String,Set<String>>> getFieldEvents() {
			return fieldEvents;
		}
		public void setFieldEvents(Map<Long, Map<String,Set<String>>> fieldEvents) {
			this.fieldEvents = fieldEvents;
		}
	}
}
