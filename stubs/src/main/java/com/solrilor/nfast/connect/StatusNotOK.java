/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.connect;

import com.solrilor.nfast.NFException;

public class StatusNotOK extends NFException {
    public StatusNotOK(String message) {
        super(message);
    }
}
