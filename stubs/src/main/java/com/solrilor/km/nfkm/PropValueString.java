/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

public class PropValueString extends PropValue {
    public String value;
    private final boolean secret;

    PropValueString(String value, boolean secret) {
        this.value = value;
        this.secret = secret;
    }

    public boolean isSecret() {
        return secret;
    }
}
