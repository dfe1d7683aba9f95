/* Stand-in for the Intertrust Wasabi (Marlin / ExpressPlay) SDK (not served here): only the members the
 * app calls. The error the engine raises. */
package com.intertrust.wasabi;

public class ErrorCodeException extends Exception {
    public ErrorCodeException(String message) { super(message); }
}
