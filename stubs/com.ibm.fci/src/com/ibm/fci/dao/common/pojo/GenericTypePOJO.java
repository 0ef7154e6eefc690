/*
 * Stand-in for the FCI platform's code table row (com.ibm.fci.dao.common.pojo.GenericTypePOJO):
 * a bean Jackson reads and writes as {"id", "name", "description", "stereotype"}.
 */
package com.ibm.fci.dao.common.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericTypePOJO {

	private long id;
	private String name;
	private String description;
	private String stereotype;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
}
