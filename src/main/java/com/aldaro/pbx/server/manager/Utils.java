/*
 * Static helpers that build JSON response envelopes, read typed values from request parameter
 * maps, and format second counts as clock strings. The envelopes are assembled by string
 * concatenation under a "response" object with status, optional row range, totalRows and a "data"
 * array; Gson serializes list data and escapes every free-text string through toJsonString.
 * wrapOneAsResponse goes through getOneAsList into wrapListAsResponse, and the typed parameter
 * readers all rest on getParameterAsString. There is no shared mutable state; each call builds its
 * own Gson or SimpleDateFormat.
 */
package com.aldaro.pbx.server.manager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.aldaro.pbx.common.notification.DisplayType;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class Utils {
    
    /**
     * Pattern for getParameterAsDate: the quoted literal is a single space between the date and
     * the 24-hour time.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";
    
    private Utils() {
    }
    
    /**
     * Answers the value as a quoted and escaped JSON string ("null" for null).
     */
    public static String toJsonString(Object value) {
        return new Gson().toJson(String.valueOf(value));
    }
    
    public static String wrapErrorsAsResponse(List<String> errorMessages, String friendlyErrorMessage) {
        // Passes status -1 and a null display type, so unlike the four-argument overload no
        // displayType key is written.
        return wrapErrorsAsResponse(-1, errorMessages, null, friendlyErrorMessage, null);
    }
    
    public static String wrapErrorsAsResponse(int status, List<String> errorMessages, HashMap<String, String> validationErrorMessages,
        String friendlyErrorMessage) {
        return wrapErrorsAsResponse(status, errorMessages, validationErrorMessages, friendlyErrorMessage, DisplayType.WINDOW);
    }
    
    public static String wrapErrorsAsResponse(int status, List<String> errorMessages, HashMap<String, String> validationErrorMessages,
        String friendlyErrorMessage, DisplayType displayType) {
        
        boolean hasFriendly = friendlyErrorMessage != null && !friendlyErrorMessage.isEmpty();
        boolean hasMessages = errorMessages != null && !errorMessages.isEmpty();
        boolean hasValidationMessages = validationErrorMessages != null && !validationErrorMessages.isEmpty();
        boolean hasDisplayType = displayType != null;
        
        // Callers must handle a null result whenever there is nothing to report, even if a display
        // type was given.
        if (!hasMessages && !hasFriendly && !hasValidationMessages) {
            return null;
        }
        
        StringBuilder result = new StringBuilder();
        result.append("{\"response\":{");
        result.append("\"status\":" + status);
        
        // Field names come from a HashMap, so their order in the "errors" object is not fixed.
        if (hasValidationMessages) {
            
            result.append(",\"errors\":{");
            int i = 0;
            for (String field : validationErrorMessages.keySet()) {
                if (i > 0) {
                    result.append(", ");
                }
                result.append(toJsonString(field) + ":{\"errorMessage\":" + toJsonString(validationErrorMessages.get(field)) + "}");
                i++;
            }
            result.append("}");
            
        }
        // "data" always holds exactly one object with an "errorMessages" object, which is empty
        // when there are neither messages nor a friendly message.
        result.append(",\"data\":");
        result.append("[{ \"errorMessages\":{");
        
        if (hasMessages) {
            for (int i = 0; i < errorMessages.size(); i++) {
                String message = errorMessages.get(i);
                if (message != null) {
                    // Every whitespace character, including line breaks and tabs, becomes a plain
                    // space.
                    message = message.replaceAll("\\s", " ");
                    // The key uses the index in the original list, so null entries leave gaps:
                    // ["a", null, "b"] gives mes0 and mes2.
                    result.append("\"mes");
                    result.append(String.valueOf(i));
                    result.append("\":");
                    result.append(toJsonString(message));
                    // A comma is written only if a later non-null message or the friendly message
                    // follows; for ["a", null] with no friendly message, mes0 gets no trailing
                    // comma.
                    if (hasFriendly || errorMessages.subList(i + 1, errorMessages.size()).stream().anyMatch(m -> m != null)) {
                        result.append(",");
                    }
                    
                }
            }
        }
        
        if (hasFriendly) {
            
            result.append("\"friendly_error\":");
            result.append(toJsonString(friendlyErrorMessage));
            
        }
        result.append("}");
        
        if (hasDisplayType) {
            // The enum value goes in unescaped and sits beside "errorMessages" inside the single
            // data element.
            result.append(",\"" + DisplayType.jsonName + "\":\"");
            result.append(displayType.getValue());
            result.append("\"");
        }
        result.append("}]");
        result.append("}}");
        
        return result.toString();
    }    
    
    /**
     * A non-empty list of 3 gives startRow 0, endRow 2, totalRows 3; a null or empty list gives
     * totalRows 0, an empty data array and no row range.
     */
    public static <T> String wrapListAsResponse(List<T> list, Gson gson) {
        
        StringBuilder result = new StringBuilder();
        if (list != null && list.size() > 0) {
            String json = "";
            result.append("{\"response\":{");
            result.append("\"status\":0,\"startRow\":0,\"endRow\":" + (list.size() - 1) + ",\"totalRows\":" + list.size());
            result.append(",\"data\":");
            // A lone null element is rendered as an empty object rather than [null].
            if (list.size() == 1 && list.get(0) == null) {
                json = "[{}]";
            } else {
                json = gson.toJson(list);
                if (json.equals("[null]")) {
                    json = "[{}]";
                }
            }
            result.append(json);
            result.append("}}");
        } else {
            result.append("{\"response\":{");
            result.append("\"status\":0,\"totalRows\":0");
            result.append(",\"data\":");
            result.append("[]");
            result.append("}}");
        }
        return result.toString();
    }

    /**
     * Same envelope as the unpaged overload, but with the row range derived from a 1-based page
     * number; totalRows 0 is replaced by the list size.
     */
    public static <T> String wrapListAsResponse(List<T> list, Gson gson, int totalRows, int pageNum, int pageSize) {
        StringBuilder result = new StringBuilder();
        if (list != null && list.size() > 0) {
            result.append("{\"response\":{");
            result.append("\"status\":0");

            if (pageNum != 0 && pageSize != 0) {
                // For pageNum 3 and pageSize 10: start 20, end 29, length 9; a list of 4 items (4
                // <= 9) moves end to 23, while a full page of 10 keeps 29.
                int start = pageSize * (pageNum - 1);
                int end = start + pageSize -1;
                int length = end - start;
                if (list.size() <= length) {
                    end = start + list.size() - 1;
                }
                result.append(",\"startRow\":").append(start);
                result.append(",\"endRow\":").append(end);
            } else {
                // Used when either pageNum or pageSize is zero.
                result.append(",\"startRow\":0,\"endRow\":").append(list.size() - 1);
            }
            result.append(",\"totalRows\":").append((totalRows == 0 ? list.size() : totalRows));

            if (pageSize != 0) {
                // The extra tl_pageSize key appears only when a page size was given.
                result.append(", \"tl_pageSize\":").append(pageSize);
            }

            result.append(",\"data\":");
            String json = gson.toJson(list);
            // Without the unpaged overload's pre-check, a lone null is only replaced after
            // serialization.
            if (json.equals("[null]")) {
                json = "[{}]";
            }
            result.append(json);
            result.append("}}");
        } else {
            result.append("{\"response\":{");
            result.append("\"status\":0,\"totalRows\":0");
            result.append(",\"data\":");
            result.append("[]");
            result.append("}}");
        }
        return result.toString();
    }
    
    /**
     * Returns a new mutable list; a null argument becomes a one-element list holding null.
     */
    public static <T> List<T> getOneAsList(T one) {
        List<T> list = new ArrayList<>();
        list.add(one);
        return list;
    }
    
    /**
     * A null argument yields data [{}] with totalRows 1 and endRow 0.
     */
    public static <T> String wrapOneAsResponse(T one, Gson gson) {
        List<T> list = getOneAsList(one);
        return wrapListAsResponse(list, gson);
    }
    
    /**
     * A parameter with zero or several values is treated like an absent one and yields null; the
     * map itself must not be null.
     */
    public static String getParameterAsString(Map<String, String[]> parameters, String parameterName) {
        
        String result = null;
        String[] avalue;
        if ((avalue = parameters.get(parameterName)) != null) {
            if (avalue.length == 1) {
                result = avalue[0];
            }
        }
        
        return result;
    }
    
    public static Integer getParameterAsInt(Map<String, String[]> parameters, String parameterName) {
        String asString = getParameterAsString(parameters, parameterName);
        Integer result = null;
        // Missing, empty or unparsable values, such as "12a" or a number beyond int range, all
        // yield null.
        if (asString != null && !asString.isEmpty()) {
            try {
                result = Integer.valueOf(asString);
            } catch (NumberFormatException ne) {
                
            }
        }
        return result;
    }
    
    public static Long getParameterAsLong(Map<String, String[]> parameters, String parameterName){
        String asString = getParameterAsString(parameters, parameterName);
        Long result = null;
        // Same rules as getParameterAsInt but with the long range.
        if (asString != null && !asString.isEmpty()) {
            try {
                result = Long.valueOf(asString);
            } catch (NumberFormatException ne) {
                
            }
        }
        return result;
    }
    
    public static Date getParameterAsDate(Map<String, String[]> parameters, String parameterName) {
        String asString = getParameterAsString(parameters, parameterName);
        Date result = null;
        if (asString != null && !asString.isEmpty()) {
            try {
                // A new formatter per call keeps calls independent, as SimpleDateFormat is not
                // thread-safe. Parsing is lenient by default, uses the JVM time zone, and ignores
                // text after a match; a mismatch yields null.
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                result = format.parse(asString);
            } catch (ParseException pe) {
                
            }
        }
        
        return result;
    }

    /**
     * Returns null for a null or empty list, else the elements' toString joined by commas with no
     * quoting; each element must be non-null.
     */
    public static <T> String getListAsCSV(List<T> list) {
        String result = null;
        int i = 0;

        if (list != null && list.size() > 0) {
            for (T el : list) {
                if (result == null) result = "";
                result = result + (i > 0 ? "," : "") + el.toString();
                i++;
            }
        }

        return result;
    }

    /**
     * split drops trailing empty strings and nothing is trimmed: "a,,b," gives [a, "", b], and ","
     * alone gives an empty array, so the result stays null.
     */
    public static List<String> convertCsvToList(String csv) {
        List<String> result = null;

        if (csv != null && csv.length() > 0) {
            String[] array = csv.split(",");
            if (array != null && array.length > 0) {
                if (result == null) result = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    result.add(array[i]);
                }
            }
        }

        return result;
    }

    /**
     * Renders for logging, e.g. map=[a=[1,2],b=[]], with entries in the map's iteration order.
     */
    public static String toStringMap (Map<String, String[]> parameters) {
        StringBuilder sb = new StringBuilder();

        sb.append("map=[");
        int j = 0;
        for (String key : parameters.keySet()) {
            sb.append(key);
            sb.append("=[");
            String[] sa = parameters.get(key);
            if (sa instanceof String[]) {
                if (sa != null && sa.length > 0) {
                    for (int i = 0; i < sa.length; i++) {
                        sb.append(sa[i]);
                        if (i != sa.length-1) sb.append(",");
                    }
                }
            }
            sb.append("]");
            // The counter j puts a comma between entries but not after the last.
            if (j < parameters.keySet().size()-1) sb.append(",");
            j++;
        }
        sb.append("]");

        return sb.toString();
    }
    public static String getStackTrace(final Throwable throwable) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // The message is bracketed in front of the full trace, whose first line usually repeats
        // it.
        return "["+ throwable.getMessage() +"]"+ writer.toString();
    }

    /**
     * An absent key counts as 0, so adding delta 5 to a missing key stores 5; delta must be
     * non-null for the unboxing.
     */
    public static void incrementHashMap(HashMap<String, Long> map, String key, Long delta) {
        Long val = map.get(key);
        if (val == null) {
           val = new Long(0);
        }
        val += delta;
        map.put(key, val);
    }
    
    /**
     * The default is used for unparsable text as well as null: ("x", 7) returns 7.
     */
    public static long parseLongIfNull(String sLong, long defaultLong) {
        long result = defaultLong;
        if (sLong != null) {
            try {
                result = Long.parseLong(sLong);
            } catch (NumberFormatException nfe) {
                
            }
        }
        return result;
    }
    
    /**
     * Parses every "criteria" value as a Criteria JSON object. The result is null when the
     * parameter is absent or has no values; one malformed entry is logged at debug level and
     * aborts the whole call as a RuntimeException.
     */
    public static List<Criteria> getCriteriaList(Map<String, String[]> parameters, Gson gson, Logger logger) {
        
        List<Criteria> criteriaList = null;
        
        String[] criteria;
        if ((criteria = parameters.get("criteria")) != null) {
            if (criteria.length > 0) {
                for (int i = 0; i < criteria.length; i++) {
                    Criteria crt = null;
                    try {
                        crt = gson.fromJson(criteria[i], Criteria.class);
                    } catch (JsonSyntaxException jse) {
                        logger.debug(getStackTrace(jse));
                        throw new RuntimeException(jse);
                    }
                    if (criteriaList==null) {
                        criteriaList = new ArrayList<>();
                    }
                    criteriaList.add(crt);
                }
            }
        }
        return criteriaList;
    }

    /**
     * Minutes are not capped at 60: 3725 gives m 62, s 5, so "62:05".
     */
    public static String convertSecsToMS(long secs) {
        long s = secs % 60;
        long m = secs / 60;
        return (m<10?"0"+m:""+m) + ":" + (s<10?"0"+s:""+s);
    }
    /**
     * 3725 gives h 1, m 2, s 5, so "01:02:05"; hours beyond 99 print all digits.
     */
    public static String convertSecsToHMS(long secs) {
        long s = secs % 60;
        long m = (secs % 3600) / 60;
        long h = secs / 3600;
        return (h<10?"0"+h:""+h) + ":" + (m<10?"0"+m:""+m) + ":" + (s<10?"0"+s:""+s);
    }
    /**
     * Drops leading zero units: 3725 gives "1:02:05", 3605 gives "1:00:05", 60 gives "1:00", 125
     * gives "2:05" and 5 gives "5".
     */
    public static String convertSecsToHMSShort(long secs) {
        long s = secs % 60;
        long m = (secs % 3600) / 60;
        long h = secs / 3600;
        return (h > 0 ? ""+h+":" : "") + (m > 0 ? (m<10&&h>0?"0"+m:m)+":" : (h > 0 ? "00:" : "")) + (s < 10 && (h>0||m>0)? "0"+s : s);
    }
    /**
     * Null counts as "0", but unlike the other parsers here, non-numeric text or a value beyond
     * int range throws NumberFormatException.
     */
    public static String convertSecsToHMS(String secs) {
        if (secs == null) {
            secs = "0";
        }
        int isecs = Integer.valueOf(secs);
        return convertSecsToHMS(isecs);
    }
}
