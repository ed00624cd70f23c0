/*
 * Describes one editable tenant setting: key, display label, default or current value, type code,
 * display and required flags, and a sort position. The copy constructor copies every field, and
 * the nested comparator orders settings by sortOrder ascending.
 */
package com.prilevel.arsys.config;

import java.io.Serializable;
import java.util.Comparator;

public class TenantProperty implements Serializable{
	private static final long serialVersionUID = -2170962804823351260L;
	private String name;
	private String label;
	private String value;
	/**
	 * The constructors overwrite this initial value, so passing null for type leaves it null
	 * rather than C; the tenant table also uses the code CB.
	 */
	private String type = "C"; // C=Character(default), N=Number, P=Password
	private boolean displayFlag = true;
	private boolean requiredField = false;
	private int sortOrder; 
	
	public TenantProperty(String name,
			String label, 
			String value, 
			String type, 
			boolean displayFlag, 
			boolean requiredField, 
			int sortOrder ){
		this.name = name;
		this.label = label;
		this.value = value;
		this.type = type;
		this.displayFlag = displayFlag;
		this.requiredField = requiredField;
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Field-by-field copy, so setters on the copy leave the source unchanged.
	 */
	public TenantProperty(TenantProperty tp ){
		this.name = tp.name;
		this.label = tp.label;
		this.value = tp.value;
		this.type = tp.type;
		this.displayFlag = tp.displayFlag;
		this.requiredField = tp.requiredField;
		this.sortOrder = tp.sortOrder;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isDisplayFlag() {
		return displayFlag;
	}
	public void setDisplayFlag(boolean displayFlag) {
		this.displayFlag = displayFlag;
	}
	public boolean isRequiredField() {
		return requiredField;
	}
	public void setRequiredfield(boolean requiredField) {
		this.requiredField = requiredField;
	}
	public int getSortOrder()
	{
		return sortOrder;
	}
	
	public static class TenantPropertyComparator implements Comparator<TenantProperty> 
	{
		/**
		 * Compares numerically, e.g. 0 against 10 gives -1; equal orders give 0, so a stable sort
		 * keeps such settings in input order.
		 */
		public int compare(TenantProperty p1, TenantProperty p2)
		{
			 int sortOrder1 = p1.getSortOrder();

			 int sortOrder2 = p2.getSortOrder();

			 if(sortOrder1 > sortOrder2)
			 {
				   return 1;

			 } 
			 else if(sortOrder1 < sortOrder2){

			   return -1;

			 } 
			 else
			 {
				 return 0;
			 }
		}
	}
}
