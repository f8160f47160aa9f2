/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

/** The value of one property of a key generator; the program tells the kinds apart by class. */
public abstract class PropValue {
}
