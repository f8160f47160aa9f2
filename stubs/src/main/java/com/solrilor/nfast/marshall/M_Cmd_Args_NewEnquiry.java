/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NewEnquiry {
    public long flags;
    public int version;
    public M_ModuleID module;

    public M_Cmd_Args_NewEnquiry(long flags, int version, M_ModuleID module) {
        this.flags = flags;
        this.version = version;
        this.module = module;
    }
}
