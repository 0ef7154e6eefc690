package com.ibm.toolkit.bo.xml;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalObjectGroup complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LogicalObjectGroup">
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
 *         &lt;element name="sourceTableReference" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="subfield" type="{http://xml.bo.toolkit.ibm.com}LogicalObjectField"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalObjectGroup", propOrder = {
    "fieldname",
    "selectorColumnQualifiedIdentifier",
    "selectorOperator",
    "selectorClause",
    "physicalFieldQualifiedIdentifier",
    "prominence",
    "required",
    "readOnly",
    "sourceTableReference",
    "subfield"
})
public class LogicalObjectGroup
    extends LogicalObjectFieldBase
{

    // Field access and propOrder fix the XML shape. This type shares its first eight elements with
    // LogicalObjectField, in the same order.
    @XmlElement(required = true)
    protected String fieldname;
    // Optional selector elements: null when absent, omitted when null.
    protected String selectorColumnQualifiedIdentifier;
    protected String selectorOperator;
    protected String selectorClause;
    @XmlElement(required = true)
    protected String physicalFieldQualifiedIdentifier;
    // Unbounded BigInteger that stays null until it is set or read.
    @XmlElement(required = true)
    protected BigInteger prominence;
    // Primitive booleans: false when the element is missing, and always written.
    protected boolean required;
    protected boolean readOnly;
    // Required here, whereas LogicalObjectObjectReference treats its sourceTableReference as
    // optional.
    @XmlElement(required = true)
    protected String sourceTableReference;
    // Exactly one subfield, of type LogicalObjectField, not the list that LogicalObjectArray
    // keeps. It stays null until set, and setSubfield replaces any earlier value.
    @XmlElement(required = true)
    protected LogicalObjectField subfield;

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
     * Gets the value of the sourceTableReference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceTableReference() {
        return sourceTableReference;
    }

    /**
     * Sets the value of the sourceTableReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceTableReference(String value) {
        this.sourceTableReference = value;
    }

    /**
     * Gets the value of the subfield property.
     * 
     * @return
     *     possible object is
     *     {@link LogicalObjectField }
     *     
     */
    public LogicalObjectField getSubfield() {
        // Returns the held object itself, so changes to it show up on the next marshal.
        return subfield;
    }

    /**
     * Sets the value of the subfield property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogicalObjectField }
     *     
     */
    public void setSubfield(LogicalObjectField value) {
        this.subfield = value;
    }

}
