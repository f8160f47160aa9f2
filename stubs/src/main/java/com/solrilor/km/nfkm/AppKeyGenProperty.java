/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

public class AppKeyGenProperty {
    private final String description;
    private final PropValue value;

    AppKeyGenProperty(String description, PropValue value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public PropValue getValue() {
        return value;
    }
}
