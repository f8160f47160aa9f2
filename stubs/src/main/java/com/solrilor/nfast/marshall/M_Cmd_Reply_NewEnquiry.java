/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_NewEnquiry {
    public Object data;

    public M_Cmd_Reply_NewEnquiry(Object data) {
        this.data = data;
    }
}
