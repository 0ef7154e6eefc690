package com.ibm.toolkit.bo.xml;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalObjectObjectReference complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LogicalObjectObjectReference">
 *   &lt;complexContent>
 *     &lt;extension base="{http://xml.bo.toolkit.ibm.com}LogicalObjectFieldBase">
 *       &lt;sequence>
 *         &lt;element name="referenceObjectName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="physicalFieldQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="prominence" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="readOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="minCount" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="maxCount" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="sourceTableReference" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalObjectObjectReference", propOrder = {
    "referenceObjectName",
    "physicalFieldQualifiedIdentifier",
    "prominence",
    "required",
    "readOnly",
    "minCount",
    "maxCount",
    "sourceTableReference"
})
public class LogicalObjectObjectReference
    extends LogicalObjectFieldBase
{

    // Identified by referenceObjectName rather than fieldname, and it has no selector elements,
    // unlike the other field types.
    @XmlElement(required = true)
    protected String referenceObjectName;
    // Optional here, unlike the field, group and array types where it is required; it may be null
    // after reading.
    protected String physicalFieldQualifiedIdentifier;
    // Unbounded BigInteger, null until set.
    @XmlElement(required = true)
    protected BigInteger prominence;
    // Primitive booleans default to false and are always written, so false cannot be told apart
    // from absent.
    protected boolean required;
    protected boolean readOnly;
    // Counts are unbounded BigIntegers. Nothing here checks their sign or that minCount does not
    // exceed maxCount.
    @XmlElement(required = true)
    protected BigInteger minCount;
    @XmlElement(required = true)
    protected BigInteger maxCount;
    // Optional and held as a plain string; nothing here resolves it to a SourceTable.
    protected String sourceTableReference;

    /**
     * Gets the value of the referenceObjectName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReferenceObjectName() {
        return referenceObjectName;
    }

    /**
     * Sets the value of the referenceObjectName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReferenceObjectName(String value) {
        this.referenceObjectName = value;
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

}
