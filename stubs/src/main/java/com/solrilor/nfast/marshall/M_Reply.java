/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_Reply {
    public long status;
    public Object errorinfo;
    public Object reply;
}
