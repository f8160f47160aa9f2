/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.nfast.NFException;

/** The data asked for is not in the Security World (any more). */
public class nfkmNoDataException extends NFException {
    public nfkmNoDataException(String message) {
        super(message);
    }
}
