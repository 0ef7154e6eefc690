package com.ibm.toolkit.bo.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalObjectFieldBase complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LogicalObjectFieldBase">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalObjectFieldBase")
@XmlSeeAlso({
    // No properties of its own. @XmlSeeAlso lists the four subclasses so that a context built from
    // this base also knows them and can read and write them by xsi:type.
    LogicalObjectGroup.class,
    LogicalObjectArray.class,
    LogicalObjectField.class,
    LogicalObjectObjectReference.class
})
public class LogicalObjectFieldBase {
}
