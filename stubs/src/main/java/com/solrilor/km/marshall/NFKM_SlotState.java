/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.marshall;

/** What a slot holds, as the library reads it. */
public class NFKM_SlotState {
    public static final long Unused = 1;
    public static final long Empty = 2;
    public static final long Blank = 3;
    public static final long Admin = 4;
    public static final long Operator = 5;
    public static final long Unidentified = 6;
    public static final long Error = 7;
    public static final long Partial = 8;

    private static final String[] NAMES = { "Unused", "Empty", "Blank", "Admin", "Operator", "Unidentified", "Error", "Partial" };

    public static String toString(long state) {
        return (state >= 1 && state <= NAMES.length) ? NAMES[(int) state - 1] : "SlotState" + state;
    }
}
