package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Hyphenate's chat manager (a chat server's client): sent messages are kept in
 * memory, per receiver.
 */
public class EMChatManager {
    private final HashMap<String, List<EMMessage>> sent = new HashMap<String, List<EMMessage>>();

    public synchronized void sendMessage(EMMessage message) {
        getMessages(message.getTo()).add(message);
    }

    /** The messages sent to one receiver, oldest first. */
    public synchronized List<EMMessage> getMessages(String to) {
        List<EMMessage> list = sent.get(to);
        if (list == null) {
            list = new ArrayList<EMMessage>();
            sent.put(to, list);
        }
        return list;
    }
}
