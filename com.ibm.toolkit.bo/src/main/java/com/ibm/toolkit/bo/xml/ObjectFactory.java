package com.ibm.toolkit.bo.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ibm.toolkit.bo.xml package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _LogicalObjectDefinition_QNAME = new QName("http://xml.bo.toolkit.ibm.com", "logicalObjectDefinition");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ibm.toolkit.bo.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LogicalObjectDefinition }
     * 
     */
    public LogicalObjectDefinition createLogicalObjectDefinition() {
        return new LogicalObjectDefinition();
    }

    /**
     * Create an instance of {@link LogicalObjectGroup }
     * 
     */
    public LogicalObjectGroup createLogicalObjectGroup() {
        return new LogicalObjectGroup();
    }

    /**
     * Create an instance of {@link LogicalObjectArray }
     * 
     */
    public LogicalObjectArray createLogicalObjectArray() {
        return new LogicalObjectArray();
    }

    /**
     * Create an instance of {@link LogicalObjectFieldBase }
     * 
     */
    public LogicalObjectFieldBase createLogicalObjectFieldBase() {
        // Builds the bare base type, which carries no data and matches none of the element names
        // in LogicalObjectDefinition's mixed list.
        return new LogicalObjectFieldBase();
    }

    /**
     * Create an instance of {@link LogicalObjectField }
     * 
     */
    public LogicalObjectField createLogicalObjectField() {
        return new LogicalObjectField();
    }

    /**
     * Create an instance of {@link SourceTable }
     * 
     */
    public SourceTable createSourceTable() {
        return new SourceTable();
    }

    /**
     * Create an instance of {@link LogicalObjectObjectReference }
     * 
     */
    public LogicalObjectObjectReference createLogicalObjectObjectReference() {
        return new LogicalObjectObjectReference();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LogicalObjectDefinition }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://xml.bo.toolkit.ibm.com", name = "logicalObjectDefinition")
    public JAXBElement<LogicalObjectDefinition> createLogicalObjectDefinition(LogicalObjectDefinition value) {
        // The definition type has no root annotation, so marshal this wrapper to get a
        // logicalObjectDefinition root element. A null scope makes it a global element
        // declaration.
        return new JAXBElement<LogicalObjectDefinition>(_LogicalObjectDefinition_QNAME, LogicalObjectDefinition.class, null, value);
    }

}
