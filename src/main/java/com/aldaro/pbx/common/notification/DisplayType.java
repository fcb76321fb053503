/*
 * Enumerates the two ways an error can be shown, each with the lowercase string written to or read
 * from JSON. jsonName is the key under which Utils.wrapErrorsAsResponse writes that string.
 */
package com.aldaro.pbx.common.notification;

public enum DisplayType {
    WINDOW("window"),
    NOTIFICATION("notification");

    public static String jsonName = "displayType";

    private String value;

    DisplayType(String value) {
        this.value = value;
    }

    public String getValue()        {return value;}
    
    /**
     * Matches case-sensitively against each value, so "Window" yields null, as do null, blank or
     * unknown input.
     */
    public static DisplayType getTypeByString(String s) {
        if (s == null || s.trim().length() == 0) return null;
        DisplayType result = null;
        if (WINDOW.getValue().equals(s)) {
            result = DisplayType.WINDOW;
        } else if (NOTIFICATION.getValue().equals(s)) {
            result = DisplayType.NOTIFICATION;
        }

        return result;
    }

}
