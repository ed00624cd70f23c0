/*
 * Holds the attributes of one entry value, with boxed fields so any attribute never set stays
 * null. Fields are filled through plain setters or through four typed put methods that pick a
 * field by a string key. One key can reach different fields depending on the put method: "p" as
 * int goes to precision but as String to p, "t" as int goes to t but as String to ft, "n" as int
 * goes to n but as long to l, and "v" as String goes to v but as Number to num. A key a method
 * does not list is ignored without error.
 */
package com.prilevel.arsys.rest.domain;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * No constructor is declared, so the implicit public no-argument one is what JAXB uses to create
 * instances of this root element.
 */
@XmlRootElement
public class EntryResponceData {
	
	private Integer t;
	private String v;
	private Integer i;
	private Integer n;
	private String id;
	private String reqStr;
	private String p;
	private Long l;
	private String m;
	private String a;
	private Number num;
	private Integer dt;
	private Integer dLen;
	private Integer et;
	private Integer precision;
	private String ft;
	private Map<Long, String> enumIdwithLable;
	private Map<Long, String> enumIdwithVal;
	
	public Integer getEt() {
		return et;
	}
	public void setEt(Integer et) {
		this.et = et;
	}
	public Integer getDt() {
		return dt;
	}
	public void setDt(Integer dt) {
		this.dt = dt;
	}
	public Integer getdLen() {
		return dLen;
	}
	public void setdLen(Integer dLen) {
		this.dLen = dLen;
	}
	public String getFt() {
		return ft;
	}
	public void setFt(String ft) {
		this.ft = ft;
	}
	public Map<Long, String> getEnumIdwithLable() {
		return enumIdwithLable;
	}
	public void setEnumIdwithLable(Map<Long, String> enumIdwithLable) {
		this.enumIdwithLable = enumIdwithLable;
	}
	public Map<Long, String> getEnumIdwithVal() {
		return enumIdwithVal;
	}
	public void setEnumIdwithVal(Map<Long, String> enumIdwithVal) {
		this.enumIdwithVal = enumIdwithVal;
	}
	public Integer getPrecision() {
		return precision;
	}
	public void setPrecision(Integer precision) {
		this.precision = precision;
	}
	
	
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReqStr() {
		return reqStr;
	}
	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}
	
	public Integer getT() {
		return t;
	}
	public void setT(Integer t) {
		this.t = t;
	}
	public Integer getI() {
		return i;
	}
	public void setI(Integer i) {
		this.i = i;
	}
	public Integer getN() {
		return n;
	}
	public void setN(Integer n) {
		this.n = n;
	}
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	
	/**
	 * Keys are compared by calling equals on the literal, so a null or unlisted type matches no
	 * branch and leaves every field unchanged; a repeated call with the same key overwrites the
	 * earlier value.
	 */
	public void intValuePut(String type, int value) {
		
		if("t".equals(type)) {
			t = new Integer(value);
		} else if("i".equals(type)) {
			i = new Integer(value);
		} else if("n".equals(type)) {
			n = new Integer(value);
		} else if("p".equals(type)) {
			// The int "p" key fills precision, not the String field p, which only stringValuePut
			// sets.
			precision = new Integer(value);
		}
		else if("dt".equals(type)) {
			dt = new Integer(value);
		}
		else if("dLen".equals(type)) {
			dLen = new Integer(value);
		}
		else if("et".equals(type)) {
			et = new Integer(value);
		}
	}
	
	/**
	 * A null value is stored as is, clearing whatever the matched field held before.
	 */
	public void stringValuePut(String type, String value) {
		
		if("v".equals(type)) {
			v = value;
		} else if("reqStr".equals(type)) {
			reqStr = value;
		} else if("id".equals(type)) {
			id = value;
		} else if("p".equals(type)) {
			p = value;
		} else if("m".equals(type)) {
			setM(value);
		} else if("a".equals(type)) {
			setA(value);
		}
		else if("t".equals(type)) {
			// The String "t" key fills ft, so the Integer t set by intValuePut("t", ...) is left
			// as it was.
			setFt(value);
		}
	}
	
	/**
	 * Only "n" is handled here, and it fills l; the Integer n from intValuePut("n", ...) is
	 * untouched, so both can hold values at once.
	 */
	public void longValuePut(String type, long value) {
		if("n".equals(type)) {
			setL(new Long(value));
		}
	}
	public Long getL() {
		return l;
	}
	public void setL(Long l) {
		this.l = l;
	}
	
	/**
	 * Only "v" is handled, and it fills num, leaving the String v separate.
	 */
	public void NumberValuePut(String type, Number value) {
		if("v".equals(type)) {
			setNum(value);
		}
	}
	public String getM() {
		return m;
	}
	public void setM(String m) {
		this.m = m;
	}
	public String getA() {
		return a;
	}
	public void setA(String a) {
		this.a = a;
	}
	public Number getNum() {
		return num;
	}
	public void setNum(Number num) {
		this.num = num;
	}
}
