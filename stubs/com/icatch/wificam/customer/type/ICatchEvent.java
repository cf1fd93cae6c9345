// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

/**
 * A camera event on a customer property: the event id is the property that changed (0xC601 for
 * the int register, 0xD701 for the string register) and carries its new value.
 */
public class ICatchEvent {
    private final int eventID;
    private final int intValue1;
    private final String stringValue1;

    public ICatchEvent(int eventID, int intValue1, String stringValue1) {
        this.eventID = eventID;
        this.intValue1 = intValue1;
        this.stringValue1 = stringValue1;
    }

    public int getEventID() {
        return eventID;
    }

    public int getIntValue1() {
        return intValue1;
    }

    public String getStringValue1() {
        return stringValue1;
    }
}
