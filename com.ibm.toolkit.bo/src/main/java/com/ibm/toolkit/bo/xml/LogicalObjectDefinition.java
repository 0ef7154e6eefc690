package com.ibm.toolkit.bo.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalObjectDefinition complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LogicalObjectDefinition">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="logicalObjectName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="logicalObjectQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="logicalObjectDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="primaryObjectQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="primaryObjectKeyColumnQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="logicalObjectType" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectType"/>
 *         &lt;element name="createable" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 *         &lt;element name="expandedTable" type="{http://xml.bo.toolkit.ibm.com}SourceTable" maxOccurs="unbounded"/>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element name="logicalObjectField" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectField"/>
 *           &lt;element name="logicalObjectGroup" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectGroup"/>
 *           &lt;element name="logicalObjectArray" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectArray"/>
 *           &lt;element name="logicalObjectReference" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectObjectReference"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalObjectDefinition", propOrder = {
    "logicalObjectName",
    "logicalObjectQualifiedIdentifier",
    "logicalObjectDescription",
    "primaryObjectQualifiedIdentifier",
    "primaryObjectKeyColumnQualifiedIdentifier",
    "logicalObjectType",
    "createable",
    "expandedTable",
    "logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray"
})
public class LogicalObjectDefinition
{

    // Top-level type with no @XmlRootElement, so reading or writing it as a document goes through
    // the JAXBElement wrapper made by ObjectFactory.
    @XmlElement(required = true)
    protected String logicalObjectName;
    @XmlElement(required = true)
    protected String logicalObjectQualifiedIdentifier;
    // The description is the only optional string. The other strings are marked required in the
    // mapping, but their setters still accept null.
    protected String logicalObjectDescription;
    @XmlElement(required = true)
    protected String primaryObjectQualifiedIdentifier;
    @XmlElement(required = true)
    protected String primaryObjectKeyColumnQualifiedIdentifier;
    // Written as the enum's XML text, "logical_analytic" or "logical_ui", not the constant name.
    // Input text outside those two values cannot map to a constant.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected LogicalObjectType logicalObjectType;
    // The declared default "false" matches the primitive's own default, so an absent element and
    // an explicit false read back the same.
    @XmlElement(defaultValue = "false")
    protected boolean createable;
    // Required by the mapping but created lazily, so a new instance holds null here until
    // getExpandedTable is called.
    @XmlElement(required = true)
    protected List<SourceTable> expandedTable;
    // The four element names share one list, which keeps their document order. On input the
    // element name picks the Java class. On output the runtime class of each item picks the
    // element name. An item whose class is LogicalObjectFieldBase itself matches none of the four
    // names.
    @XmlElements({
        @XmlElement(name = "logicalObjectField", type = LogicalObjectField.class),
        @XmlElement(name = "logicalObjectGroup", type = LogicalObjectGroup.class),
        @XmlElement(name = "logicalObjectArray", type = LogicalObjectArray.class),
        @XmlElement(name = "logicalObjectReference", type = LogicalObjectObjectReference.class)
    })
    protected List<LogicalObjectFieldBase> logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray;

    /**
     * Gets the value of the logicalObjectName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogicalObjectName() {
        return logicalObjectName;
    }

    /**
     * Sets the value of the logicalObjectName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogicalObjectName(String value) {
        this.logicalObjectName = value;
    }

    /**
     * Gets the value of the logicalObjectQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogicalObjectQualifiedIdentifier() {
        return logicalObjectQualifiedIdentifier;
    }

    /**
     * Sets the value of the logicalObjectQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogicalObjectQualifiedIdentifier(String value) {
        this.logicalObjectQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the logicalObjectDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogicalObjectDescription() {
        return logicalObjectDescription;
    }

    /**
     * Sets the value of the logicalObjectDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogicalObjectDescription(String value) {
        this.logicalObjectDescription = value;
    }

    /**
     * Gets the value of the primaryObjectQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryObjectQualifiedIdentifier() {
        return primaryObjectQualifiedIdentifier;
    }

    /**
     * Sets the value of the primaryObjectQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryObjectQualifiedIdentifier(String value) {
        this.primaryObjectQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the primaryObjectKeyColumnQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryObjectKeyColumnQualifiedIdentifier() {
        return primaryObjectKeyColumnQualifiedIdentifier;
    }

    /**
     * Sets the value of the primaryObjectKeyColumnQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryObjectKeyColumnQualifiedIdentifier(String value) {
        this.primaryObjectKeyColumnQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the logicalObjectType property.
     * 
     * @return
     *     possible object is
     *     {@link LogicalObjectType }
     *     
     */
    public LogicalObjectType getLogicalObjectType() {
        return logicalObjectType;
    }

    /**
     * Sets the value of the logicalObjectType property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogicalObjectType }
     *     
     */
    public void setLogicalObjectType(LogicalObjectType value) {
        this.logicalObjectType = value;
    }

    /**
     * Gets the value of the createable property.
     * 
     */
    public boolean isCreateable() {
        return createable;
    }

    /**
     * Sets the value of the createable property.
     * 
     */
    public void setCreateable(boolean value) {
        this.createable = value;
    }

    /**
     * Gets the value of the expandedTable property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the expandedTable property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExpandedTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SourceTable }
     * 
     * 
     */
    public List<SourceTable> getExpandedTable() {
        // Created on first access, never null from this getter; the caller changes the object's
        // own list.
        if (expandedTable == null) {
            expandedTable = new ArrayList<SourceTable>();
        }
        return this.expandedTable;
    }

    /**
     * Gets the value of the logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LogicalObjectField }
     * {@link LogicalObjectGroup }
     * {@link LogicalObjectArray }
     * {@link LogicalObjectObjectReference }
     * 
     * 
     */
    public List<LogicalObjectFieldBase> getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray() {
        // Lazily created single list for all four kinds of item. Callers must check each item's
        // class before casting, because the order follows the document, not the kind.
        if (logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray == null) {
            logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray = new ArrayList<LogicalObjectFieldBase>();
        }
        return this.logicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray;
    }

}
