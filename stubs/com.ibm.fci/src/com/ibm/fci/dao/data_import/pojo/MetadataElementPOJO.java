/*
 * Stand-in for the FCI platform's CFDB metadata element (com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO):
 * a schema, table or column, as a bean Jackson reads and writes under the snake_case names of its getters.
 * focal_element is the column a foreign key references, written without its children.
 */
package com.ibm.fci.dao.data_import.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ibm.fci.dao.common.pojo.GenericTypePOJO;

import java.util.ArrayList;
import java.util.Collection;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetadataElementPOJO {

	private Long metadata_element_id;
	private String name;
	private String qualified_identifier;
	private String stereotype;
	private GenericTypePOJO metadata_element_type;
	private GenericTypePOJO metadata_element_datatype;
	private Short min_cardinality = 0;
	private boolean read_only;
	private boolean indexed;
	@JsonIgnoreProperties({ "children" })
	private MetadataElementPOJO focal_element;
	private Collection<MetadataElementPOJO> children = new ArrayList<MetadataElementPOJO>();

	public Long getMetadata_element_id() {
		return metadata_element_id;
	}

	public void setMetadata_element_id(Long metadata_element_id) {
		this.metadata_element_id = metadata_element_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQualified_identifier() {
		return qualified_identifier;
	}

	public void setQualified_identifier(String qualified_identifier) {
		this.qualified_identifier = qualified_identifier;
	}

	public String getStereotype() {
		return stereotype;
	}

	public void setStereotype(String stereotype) {
		this.stereotype = stereotype;
	}

	public GenericTypePOJO getMetadata_element_type() {
		return metadata_element_type;
	}

	public void setMetadata_element_type(GenericTypePOJO metadata_element_type) {
		this.metadata_element_type = metadata_element_type;
	}

	public GenericTypePOJO getMetadata_element_datatype() {
		return metadata_element_datatype;
	}

	public void setMetadata_element_datatype(GenericTypePOJO metadata_element_datatype) {
		this.metadata_element_datatype = metadata_element_datatype;
	}

	public Short getMin_cardinality() {
		return min_cardinality;
	}

	public void setMin_cardinality(Short min_cardinality) {
		this.min_cardinality = min_cardinality;
	}

	public boolean isRead_only() {
		return read_only;
	}

	public void setRead_only(boolean read_only) {
		this.read_only = read_only;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public MetadataElementPOJO getFocal_element() {
		return focal_element;
	}

	public void setFocal_element(MetadataElementPOJO focal_element) {
		this.focal_element = focal_element;
	}

	public Collection<MetadataElementPOJO> getChildren() {
		return children;
	}

	public void setChildren(Collection<MetadataElementPOJO> children) {
		this.children = children;
	}

	/** The child columns whose type stereotype is dbpkey. */
	@JsonIgnore
	public ArrayList<MetadataElementPOJO> getPrimaryKeys() {
		ArrayList<MetadataElementPOJO> result = new ArrayList<MetadataElementPOJO>();
		if (children != null) {
			for (MetadataElementPOJO child : children) {
				if (child.getMetadata_element_type() != null && "dbpkey".equalsIgnoreCase(child.getMetadata_element_type().getStereotype())) { //$NON-NLS-1$
					result.add(child);
				}
			}
		}
		return result;
	}
}
