/*
 * Carries an integer type plus a parameter map through the message bus. The string constructors
 * each build a fresh map with one entry.
 */
package com.lorvelia.mh.service.message;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private int type;
    private Map<String, Object> params;

    public Event(int type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
    }

    public Event(int type, String key, String value) {
        this.type = type;
        if (params == null)
            params = new HashMap<>();
        params.put(key, value);
    }

    /**
     * Stores the message under error_text, the key that getErrorText reads.
     */
    public Event(int type, String errorMsg) {
        this.type = type;
        if (params == null)
            params = new HashMap<>();
        params.put("error_text", errorMsg);
    }

    public int getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Returns empty only when params is null, which the map constructor allows. A map without
     * error_text gives null.
     */
    public String getErrorText() {
        if (params == null) return "";
        return (String) params.get("error_text");
    }

    @Override
    public String toString() {
        return "OneEvent{" +
                "type=" + type +
                ", params=" + params +
                '}';
    }
}
