/*
 * Stand-in for the FCI platform's registered logical object type (com.ibm.fci.dao.logicalobject.LogicalTypeInfo):
 * a bean Jackson reads and writes as {"loType", "name", "description", "stereotype", "baseCfObject"}.
 */
package com.ibm.fci.dao.logicalobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogicalTypeInfo {

	private long loType;
	private String name;
	private String description;
	private String stereotype;
	private String baseCfObject;

	public long getLoType() {
		return loType;
	}

	public void setLoType(long loType) {
		this.loType = loType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStereotype() {
		return stereotype;
	}

	public void setStereotype(String stereotype) {
		this.stereotype = stereotype;
	}

	public String getBaseCfObject() {
		return baseCfObject;
	}

	public void setBaseCfObject(String baseCfObject) {
		this.baseCfObject = baseCfObject;
	}
}
