/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km;

public class kmversion {
    public static String versionString() {
        return "1.0.0 stand-in";
    }
}
