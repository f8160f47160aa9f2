/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_ASCIIString {
    public String s;

    public M_ASCIIString(String s) {
        this.s = s;
    }
}
