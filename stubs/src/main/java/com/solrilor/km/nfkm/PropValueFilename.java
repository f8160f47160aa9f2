/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

public class PropValueFilename extends PropValue {
    /** The file is read. */
    static final int READ = 1;

    public String value;
    private final int operation;

    PropValueFilename(String value, int operation) {
        this.value = value;
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }
}
