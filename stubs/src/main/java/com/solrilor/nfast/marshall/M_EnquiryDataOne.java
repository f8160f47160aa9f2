/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_EnquiryDataOne {
    public M_Word releasemajor;
    public M_Word releaseminor;
    public M_Word releasepatch;
}
