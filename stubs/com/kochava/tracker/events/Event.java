// Stand-in for the Kochava tracker SDK (an AAR tree): an event, built and then sent (kept by Events).
package com.kochava.tracker.events;

public class Event {

    private final EventType type;
    private String name;
    private double price;
    private String currency;

    private Event(EventType type) {
        this.type = type;
    }

    public static Event buildWithEventType(EventType type) {
        return new Event(type);
    }

    public Event setName(String name) {
        this.name = name;
        return this;
    }

    public Event setPrice(double price) {
        this.price = price;
        return this;
    }

    public Event setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public void send() {
        Events.getInstance().keep(type + " name=" + name + " price=" + price + " currency=" + currency);
    }
}
