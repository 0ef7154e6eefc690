package com.ibm.toolkit.bo.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SourceTable complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="SourceTable">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="sourceTableId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="tableQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localKeyColumnQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="remoteKeyColumnQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="selectorColumnQualifiedIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="selectorOperator" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="selectorClause" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceTableReference" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SourceTable", propOrder = {
    "sourceTableId",
    "tableQualifiedIdentifier",
    "localKeyColumnQualifiedIdentifier",
    "remoteKeyColumnQualifiedIdentifier",
    "selectorColumnQualifiedIdentifier",
    "selectorOperator",
    "selectorClause",
    "sourceTableReference"
})
public class SourceTable {

    // Field access and propOrder fix the XML shape. Only sourceTableId and
    // tableQualifiedIdentifier are required. There is no equals or hashCode, so two tables with
    // equal values stay distinct objects in lists and sets.
    @XmlElement(required = true)
    protected String sourceTableId;
    @XmlElement(required = true)
    protected String tableQualifiedIdentifier;
    // The local and remote key columns are each optional and independent; nothing here requires
    // them as a pair.
    protected String localKeyColumnQualifiedIdentifier;
    protected String remoteKeyColumnQualifiedIdentifier;
    // These selector elements belong to this table and are separate from the selector fields on
    // the logical field types.
    protected String selectorColumnQualifiedIdentifier;
    protected String selectorOperator;
    protected String selectorClause;
    // Optional and held as a plain string; nothing here resolves it to another SourceTable.
    protected String sourceTableReference;

    /**
     * Gets the value of the sourceTableId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceTableId() {
        return sourceTableId;
    }

    /**
     * Sets the value of the sourceTableId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceTableId(String value) {
        this.sourceTableId = value;
    }

    /**
     * Gets the value of the tableQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTableQualifiedIdentifier() {
        return tableQualifiedIdentifier;
    }

    /**
     * Sets the value of the tableQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTableQualifiedIdentifier(String value) {
        this.tableQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the localKeyColumnQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalKeyColumnQualifiedIdentifier() {
        return localKeyColumnQualifiedIdentifier;
    }

    /**
     * Sets the value of the localKeyColumnQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalKeyColumnQualifiedIdentifier(String value) {
        this.localKeyColumnQualifiedIdentifier = value;
    }

    /**
     * Gets the value of the remoteKeyColumnQualifiedIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRemoteKeyColumnQualifiedIdentifier() {
        return remoteKeyColumnQualifiedIdentifier;
    }

    /**
     * Sets the value of the remoteKeyColumnQualifiedIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRemoteKeyColumnQualifiedIdentifier(String value) {
        this.remoteKeyColumnQualifiedIdentifier = value;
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
