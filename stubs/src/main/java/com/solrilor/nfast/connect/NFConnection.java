/*
 * Stand-in for the outside nfast library (see README). The hardware it talks to is the simulated
 * module of $NFAST_HOME/sim/moduleN: a plain device stand-in.
 */
package com.solrilor.nfast.connect;

import com.solrilor.km.nfkm.nfkmUtils;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Cmd_Args_NewEnquiry;
import com.solrilor.nfast.marshall.M_Cmd_Reply_NewEnquiry;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_EnqVer_Data_One;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.MarshallTypeError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class NFConnection {
    /** The firmware every simulated module reports. */
    private static final long[] FIRMWARE = { 2, 6, 3 };

    /** Opens the connection; a first start with no simulated module gets module1 in init mode. */
    public NFConnection(int flags) throws ConnectionClosed {
        File sim = new File(nfkmUtils.nFastHome(), "sim");
        if (!new File(sim, "module1").isDirectory()) {
            File module = new File(sim, "module1");
            try {
                Files.createDirectories(module.toPath());
                Files.writeString(new File(module, "mode").toPath(), "init\n");
            } catch (IOException e) {
                throw new ConnectionClosed("cannot create the simulated module: " + e);
            }
        }
    }

    public M_Reply transact(M_Command command) throws MarshallTypeError, CommandTooBig, ConnectionClosed, ClientException {
        M_Reply reply = new M_Reply();
        if (command.cmd != M_Cmd.NewEnquiry) {
            reply.status = 1;
        } else if (!(command.args instanceof M_Cmd_Args_NewEnquiry)) {
            throw new MarshallTypeError("NewEnquiry needs its own arguments");
        } else {
            M_Cmd_Args_NewEnquiry args = (M_Cmd_Args_NewEnquiry) command.args;
            if (!new File(nfkmUtils.nFastHome(), "sim" + File.separator + "module" + args.module.value).isDirectory()) {
                reply.status = 2;
            } else {
                reply.reply = new M_Cmd_Reply_NewEnquiry(new M_EnqVer_Data_One(FIRMWARE[0], FIRMWARE[1], FIRMWARE[2]));
            }
        }
        return reply;
    }
}
