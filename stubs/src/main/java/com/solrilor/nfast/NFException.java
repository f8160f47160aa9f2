/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast;

/** Any failure reported by the library or the module. */
public class NFException extends Exception {
    public NFException(String message) {
        super(message);
    }
}
