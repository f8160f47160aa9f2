/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_SlotType {
    public static final long SmartCard = 2;
    public static final long Unconnected = 5;

    public static String toString(long type) {
        return type == SmartCard ? "SmartCard" : type == Unconnected ? "Unconnected" : "SlotType" + type;
    }
}
