/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

import com.solrilor.nfast.NFException;

public class MarshallTypeError extends NFException {
    public MarshallTypeError(String message) {
        super(message);
    }
}
