/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_ModuleID extends M_Word {
    public M_ModuleID(long value) {
        super(value);
    }
}
