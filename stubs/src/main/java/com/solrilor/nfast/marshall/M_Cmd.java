/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_Cmd {
    public static final long NewEnquiry = 53;

    public static String toString(long cmd) {
        return cmd == NewEnquiry ? "NewEnquiry" : "Command" + cmd;
    }
}
