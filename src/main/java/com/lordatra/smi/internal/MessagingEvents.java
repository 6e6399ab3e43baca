package com.lordatra.smi.internal;

import com.lordatra.smi.j.EventSender;

/**
 * Maps the messaging type chosen at init to the event the user is sent.
 */
public final class MessagingEvents {

    public static EventSender.EventType toEventType(MessagingType type) {
        return type == MessagingType.NONE ? EventSender.EventType.STOP : EventSender.EventType.START;
    }
}
