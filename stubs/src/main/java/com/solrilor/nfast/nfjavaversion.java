/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast;

public class nfjavaversion {
    public static String versionString() {
        return "1.0.0 stand-in";
    }
}
