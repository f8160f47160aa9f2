/* Stand-in for the outside nfast library (see README): written from what the program calls. */
package com.solrilor.nfast.marshall;

public class M_Command {
    public long cmd;
    public Object args;
}
