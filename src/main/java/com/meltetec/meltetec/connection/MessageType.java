package com.meltetec.meltetec.connection;

/**
 * Message types of a BroadcastObject; the value is what goes over the network.
 */
public enum MessageType {
    /**
     * These values are the wire format; renumbering changes what terminals read.
     */
    hello_caller(0), new_call(1), stop_call(2);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
