/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

/** Extra data of a slot whose reader is not connected: why it is not. */
public class M_SlotType_SlotExData_Unconnected {
    public StatusInfo stinfo = new StatusInfo();

    public static class StatusInfo {
        public long st;
        public Object einfo;
    }
}
