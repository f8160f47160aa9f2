/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

/** One problem that stops a key from being made. */
public class InvalidPropValue {
    public AppKeyGenProperty property;
    public String problem;

    InvalidPropValue(AppKeyGenProperty property, String problem) {
        this.property = property;
        this.problem = problem;
    }
}
