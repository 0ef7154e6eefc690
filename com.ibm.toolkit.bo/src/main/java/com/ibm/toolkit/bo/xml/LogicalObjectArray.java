package com.ibm.toolkit.bo.xml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalObjectArray complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LogicalObjectArray">
 *   &lt;complexContent>
 *     &lt;extension base="{http://xml.bo.toolkit.ibm.com}LogicalObjectFieldBase">
 *       &lt;sequence>
 *         &lt;element name="fieldname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="selectorColumnQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="selectorOperator" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="selectorClause" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="physicalFieldQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="prominence" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="readOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="minCount" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="maxCount" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="enforceUnique" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parentLinkage" type="{http://xml.bo.toolkit.ibm.com}SourceTable"/>
 *         &lt;element name="expandedTable" type="{http://xml.bo.toolkit.ibm.com}SourceTable" maxOccurs="unbounded"/>
 *         &lt;element name="subfield" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectField" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="subfield2" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectFieldBase" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalObjectArray", propOrder = {
    "fieldname",
    "selectorColumnQualifiedIdentifier",
    "selectorOperator",
    "selectorClause",
    "physicalFieldQualifiedIdentifier",
    "prominence",
    "required",
    "readOnly",
    "minCount",
    "maxCount",
    "enforceUnique",
    "parentLinkage",
    "expandedTable",
    "subfield",
    "subfield2"
})
public class LogicalObjectArray
    extends LogicalObjectFieldBase
{

    // Field access means JAXB reads and writes these fields directly and skips the accessors.
    // propOrder fixes the element order on output, so renaming a field or reordering the list
    // changes the XML. required = true is recorded in the mapping only: the setters still accept
    // null.
    @XmlElement(required = true)
    protected String fieldname;
    // The three selector elements are optional. If they are absent from the input the fields stay
    // null, and a null value is left out on output.
    protected String selectorColumnQualifiedIdentifier;
    protected String selectorOperator;
    protected String selectorClause;
    @XmlElement(required = true)
    protected String physicalFieldQualifiedIdentifier;
    // xs:integer is held as BigInteger, so it has no size limit. It stays null until it is set or
    // read from XML.
    @XmlElement(required = true)
    protected BigInteger prominence;
    // Primitive booleans: a missing element leaves them false, and they are always written out, so
    // false cannot be told apart from absent.
    protected boolean required;
    protected boolean readOnly;
    // minCount and maxCount are unbounded BigIntegers. Nothing here checks that either is
    // non-negative or that minCount does not exceed maxCount.
    @XmlElement(required = true)
    protected BigInteger minCount;
    @XmlElement(required = true)
    protected BigInteger maxCount;
    // enforceUnique is free text, not a boolean; any string is kept exactly as given.
    protected String enforceUnique;
    @XmlElement(required = true)
    protected SourceTable parentLinkage;
    // The schema expects at least one expandedTable element, yet the list starts null and is only
    // created, empty, on first access.
    @XmlElement(required = true)
    protected List<SourceTable> expandedTable;
    // subfield holds only LogicalObjectField items. subfield2 takes any LogicalObjectFieldBase
    // subtype, written with xsi:type. They are separate elements and are emitted subfield first.
    protected List<LogicalObjectField> subfield;
    protected List<LogicalObjectFieldBase> subfield2;

    /**
     * Gets the value of the fieldname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldname() {
        return fieldname;
    }

    /**
     * Sets the value of the fieldname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldname(String value) {
        this.fieldname = value;
    }

    /**
     * Gets the value of the selectorColumnQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectorColumnQualifiedIdentifier() {
        return selectorColumnQualifiedIdentifier;
    }

    /**
     * Sets the value of the selectorColumnQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectorColumnQualifiedIdentifier(String value) {
        this.selectorColumnQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the selectorOperator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectorOperator() {
        return selectorOperator;
    }

    /**
     * Sets the value of the selectorOperator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectorOperator(String value) {
        this.selectorOperator = value;
    }

    /**
     * Gets the value of the selectorClause property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectorClause() {
        return selectorClause;
    }

    /**
     * Sets the value of the selectorClause property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectorClause(String value) {
        this.selectorClause = value;
    }

    /**
     * Gets the value of the physicalFieldQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPhysicalFieldQualifiedIdentifier() {
        return physicalFieldQualifiedIdentifier;
    }

    /**
     * Sets the value of the physicalFieldQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPhysicalFieldQualifiedIdentifier(String value) {
        this.physicalFieldQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the prominence property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getProminence() {
        return prominence;
    }

    /**
     * Sets the value of the prominence property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setProminence(BigInteger value) {
        this.prominence = value;
    }

    /**
     * Gets the value of the required property.
     * 
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     * 
     */
    public void setRequired(boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the readOnly property.
     * 
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the value of the readOnly property.
     * 
     */
    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    /**
     * Gets the value of the minCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMinCount() {
        return minCount;
    }

    /**
     * Sets the value of the minCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMinCount(BigInteger value) {
        this.minCount = value;
    }

    /**
     * Gets the value of the maxCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMaxCount() {
        return maxCount;
    }

    /**
     * Sets the value of the maxCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMaxCount(BigInteger value) {
        this.maxCount = value;
    }

    /**
     * Gets the value of the enforceUnique property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnforceUnique() {
        return enforceUnique;
    }

    /**
     * Sets the value of the enforceUnique property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnforceUnique(String value) {
        this.enforceUnique = value;
    }

    /**
     * Gets the value of the parentLinkage property.
     * 
     * @return
     *     possible object is
     *     {@link SourceTable }
     *     
     */
    public SourceTable getParentLinkage() {
        return parentLinkage;
    }

    /**
     * Sets the value of the parentLinkage property.
     * 
     * @param value
     *     allowed object is
     *     {@link SourceTable }
     *     
     */
    public void setParentLinkage(SourceTable value) {
        this.parentLinkage = value;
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
        // Creating the list on demand means this never returns null. Callers add to the returned
        // list directly, and changes appear on the next marshal because it is the field itself.
        if (expandedTable == null) {
            expandedTable = new ArrayList<SourceTable>();
        }
        return this.expandedTable;
    }

    /**
     * Gets the value of the subfield property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subfield property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubfield().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LogicalObjectField }
     * 
     * 
     */
    public List<LogicalObjectField> getSubfield() {
        // Same rule as expandedTable: created on first access, never null, and changes go straight
        // into this object.
        if (subfield == null) {
            subfield = new ArrayList<LogicalObjectField>();
        }
        return this.subfield;
    }

    /**
     * Gets the value of the subfield2 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subfield2 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubfield2().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LogicalObjectFieldBase }
     * 
     * 
     */
    public List<LogicalObjectFieldBase> getSubfield2() {
        // Created on first access; items may be any of the four LogicalObjectFieldBase subclasses
        // or the base class itself.
        if (subfield2 == null) {
            subfield2 = new ArrayList<LogicalObjectFieldBase>();
        }
        return this.subfield2;
    }

}
