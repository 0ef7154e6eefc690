package com.ibm.toolkit.bo.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalObjectType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="LogicalObjectType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="logical_analytic"/>
 *     &lt;enumeration value="logical_ui"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "LogicalObjectType")
@XmlEnum
public enum LogicalObjectType {

    @XmlEnumValue("logical_analytic")
    LOGICAL_ANALYTIC("logical_analytic"),
    @XmlEnumValue("logical_ui")
    LOGICAL_UI("logical_ui");
    /**
     * Holds the XML text for the constant, which differs from the Java constant name in case.
     */
    private final String value;

    LogicalObjectType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text. "LOGICAL_UI" throws here, and so does null,
     * whose exception then carries a null message.
     */
    public static LogicalObjectType fromValue(String v) {
        for (LogicalObjectType c: LogicalObjectType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
