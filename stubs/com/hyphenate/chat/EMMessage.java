/*
 * Holds only text, receiver and attributes, unlike Hyphenate's EMMessage, which also has an id.
 */
package com.hyphenate.chat;

import java.util.HashMap;

/**
 * Stand-in for Hyphenate's chat message: a text to one receiver with string attributes.
 */
public class EMMessage {
    private final String text;
    private final String to;
    private final HashMap<String, String> attributes = new HashMap<String, String>();

    private EMMessage(String text, String to) {
        this.text = text;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(text, to);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    public String getText() {
        return text;
    }

    public String getTo() {
        return to;
    }
}
