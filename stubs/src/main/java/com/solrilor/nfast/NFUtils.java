/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast;

public class NFUtils {
    private static final String[] NAMES = { "OK", "UnknownCommand", "InvalidModule" };

    /** The name of a status code, with its error information when there is any. */
    public static String errorString(long status, Object errorinfo) {
        String name = (status >= 0 && status < NAMES.length) ? NAMES[(int) status] : "Status" + status;
        return errorinfo == null ? name : name + " (" + errorinfo + ")";
    }
}
