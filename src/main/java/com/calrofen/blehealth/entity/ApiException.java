/*
 * Checked exception carrying a CgmError. Its message is the error's message, optionally followed
 * by a custom detail.
 */
package com.calrofen.blehealth.entity;

public class ApiException extends Exception
{
    public final CgmError errorCode;

    public ApiException( CgmError errorCode ) {
        super( errorCode.getMessage() );
        this.errorCode = errorCode;
    }

    public ApiException( CgmError errorCode, String customMessage ) {
        // The detail comes after a full-width colon. The enum's message is read now, so a later
        // setMessage does not change this exception's text.
        super( errorCode.getMessage()+"："+customMessage );
        this.errorCode = errorCode;
    }

    public CgmError getErrorCode() {
        return errorCode;
    }
}
