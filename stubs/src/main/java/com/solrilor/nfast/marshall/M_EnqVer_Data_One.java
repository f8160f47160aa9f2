/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

/** Version 1 of the NewEnquiry reply data. */
public class M_EnqVer_Data_One {
    public M_EnquiryDataOne one = new M_EnquiryDataOne();

    public M_EnqVer_Data_One(long major, long minor, long patch) {
        one.releasemajor = new M_Word(major);
        one.releaseminor = new M_Word(minor);
        one.releasepatch = new M_Word(patch);
    }
}
