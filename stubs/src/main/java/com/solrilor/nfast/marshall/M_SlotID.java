/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_SlotID extends M_Word {
    public M_SlotID(long value) {
        super(value);
    }
}
