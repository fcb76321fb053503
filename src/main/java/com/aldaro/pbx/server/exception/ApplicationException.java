/*
 * Unchecked exception that carries a DisplayType next to its message. The one-argument constructor
 * leaves the message null, and getDisplayType returns whatever was passed, including null.
 */
package com.aldaro.pbx.server.exception;

import com.aldaro.pbx.common.notification.DisplayType;

public class ApplicationException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    private DisplayType displayType;

    public ApplicationException(String message, DisplayType dt) {
        super(message);
        this.displayType = dt;        
    }

    public ApplicationException(DisplayType dt) {
        this.displayType = dt;
    }
    public DisplayType getDisplayType() {
        return displayType;
    }
    
}
