/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

public class PropValueBoolean extends PropValue {
    public boolean value;

    PropValueBoolean(boolean value) {
        this.value = value;
    }
}
