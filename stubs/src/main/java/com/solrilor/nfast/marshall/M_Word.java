/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

/** A 32-bit word of the marshalled protocol; compares by value. */
public class M_Word {
    public long value;

    public M_Word() {
    }

    public M_Word(long value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof M_Word && ((M_Word) o).value == value;
    }

    public int hashCode() {
        return Long.hashCode(value);
    }

    public String toString() {
        return Long.toString(value);
    }
}
