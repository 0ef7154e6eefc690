/**
 * Puts this package's JAXB-bound types and elements into one shared XML namespace.
 */
@XmlSchema(namespace = "http://xml.bo.toolkit.ibm.com")
package com.ibm.toolkit.bo.xml;

import javax.xml.bind.annotation.XmlSchema;
