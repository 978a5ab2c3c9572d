package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the CC chat message SDK (the chat service is not rebuilt). Messages that arrive ({@link #receive})
 * wait in an inbox until fetchMessage takes them; control keeps the value of each command.
 */
public class CCMsgSdk {
    private static final CCMsgSdk instance = new CCMsgSdk();

    private final List<String> inbox = new ArrayList<>();
    private final Map<String, Integer> controls = new HashMap<>();

    public static CCMsgSdk shareInstance() {
        return instance;
    }

    /** Returns the command's previous value, 0 the first time. */
    public synchronized int control(String command, int data) {
        Integer previous = controls.put(command, data);
        return previous == null ? 0 : previous;
    }

    /** A message that reached the chat channel. */
    public synchronized void receive(String message) {
        inbox.add(message);
    }

    public synchronized List<String> fetchMessage() {
        List<String> messages = new ArrayList<>(inbox);
        inbox.clear();
        return messages;
    }
}
