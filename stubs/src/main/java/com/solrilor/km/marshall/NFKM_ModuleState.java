/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.marshall;

/** A module's state: its mode switch, and in operational mode the world it holds. */
public class NFKM_ModuleState {
    public static final long Usable = 1;
    public static final long InitMode = 2;
    public static final long MaintMode = 3;
    public static final long Unititialised = 4;
    public static final long Foreign = 5;
    public static final long Failed = 6;

    private static final String[] NAMES = { "Usable", "InitMode", "MaintMode", "Unititialised", "Foreign", "Failed" };

    public static String toString(long state) {
        return (state >= 1 && state <= NAMES.length) ? NAMES[(int) state - 1] : "ModuleState" + state;
    }
}
