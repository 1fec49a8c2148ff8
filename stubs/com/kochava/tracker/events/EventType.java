// Stand-in for the Kochava tracker SDK (an AAR tree): the standard event types.
package com.kochava.tracker.events;

public enum EventType {
    PURCHASE
}
