/*
 * Unchecked exception carrying only a caller-supplied message, so it can be thrown without a
 * throws clause.
 */
package com.ibm.toolkit.bo.exception;

public class InvalidLogicalObjectFieldException extends RuntimeException
{
    /**
     * Fixed serial version keeps serialized instances of this exception compatible across
     * recompiles.
     */
    private static final long serialVersionUID = -431427837778058827L;
    
    public static final String COPYRIGHT = "\n\n" + 
        "Licensed Materials - Property of Example Vendor\n\n" + 
        "PID 5725-P56\n\n" + 
        "(C) Copyright Example Vendor Ltd. 2013, 2016  All Rights Reserved\n\n" + 
        "US Government Users Restricted Rights - Use, duplication or\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with\n" + 
        "Example Vendor Ltd.\n\n";    
    
    public InvalidLogicalObjectFieldException(String errMsg)
    {
        super(errMsg);
    }

}
