/*
 * Stand-in for the outside km library (see README). The module itself is the simulated one of
 * $NFAST_HOME/sim/module<N>: a plain device stand-in whose mode switch is the file "mode".
 */
package com.solrilor.km.nfkm;

import com.solrilor.km.marshall.NFKM_ModuleState;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_ModuleID;
import com.solrilor.nfast.marshall.M_Word;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

public class Module {
    private final SecurityWorld world;
    private final M_ModuleID id;
    private final File dir;
    private final Slot slot;
    private final String esn;
    private volatile Data data = new Data();
    private volatile boolean shareTarget;

    public static class Data {
        public long state;
        /** Bit 0x20: real-time clock; bit 0x40: NVRAM. */
        public M_Word e4flags = new M_Word(0x60);
    }

    Module(SecurityWorld world, int number) throws NFException {
        this.world = world;
        id = new M_ModuleID(number);
        dir = new File(nfkmUtils.nFastHome(), "sim" + File.separator + "module" + number);
        slot = new Slot(this, new File(dir, "slot0"));
        File esnFile = new File(dir, "esn");
        try {
            if (!esnFile.exists())
                Files.writeString(esnFile.toPath(), String.format("%04X-%s%n", number, SecurityWorld.newId().toUpperCase()));
            esn = Files.readString(esnFile.toPath()).trim();
        } catch (IOException e) {
            throw new NFException("module " + number + " has no serial number: " + e.getMessage());
        }
    }

    public M_ModuleID getID() {
        return id;
    }

    public Slot[] getSlots() {
        return new Slot[] { slot };
    }

    public SecurityWorld getSecurityWorld() {
        return world;
    }

    public String getESN() {
        return esn;
    }

    public Data getData() {
        return data;
    }

    /** The hardware can take card shares from remote slots. */
    public boolean hasShareACL() {
        return true;
    }

    /** The module was initialised to accept remote shares. */
    public boolean hasShareTarget() {
        return shareTarget;
    }

    public boolean isUsable() {
        return data.state == NFKM_ModuleState.Usable;
    }

    public boolean isInInitMode() {
        return data.state == NFKM_ModuleState.InitMode;
    }

    /** Reads the mode switch and what the module holds, then the card in its slot. */
    public void update() throws NFException {
        Properties held = nfkmUtils.read(new File(dir, "state"));
        String mode;
        try {
            mode = Files.readString(new File(dir, "mode").toPath()).trim();
        } catch (IOException e) {
            mode = "";
        }
        String worldId = held.getProperty("world", "");
        Data d = new Data();
        if (mode.equals("init"))
            d.state = NFKM_ModuleState.InitMode;
        else if (mode.equals("maintenance"))
            d.state = NFKM_ModuleState.MaintMode;
        else if (!mode.equals("operational"))
            d.state = NFKM_ModuleState.Failed;
        else if (worldId.isEmpty())
            d.state = NFKM_ModuleState.Unititialised;
        else if (worldId.equals(world.get("id")) && world.isInitialised())
            d.state = NFKM_ModuleState.Usable;
        else
            d.state = NFKM_ModuleState.Foreign;
        data = d;
        shareTarget = Boolean.parseBoolean(held.getProperty("remote"));
        slot.update();
    }

    void requireInitMode() throws NFException {
        update();
        if (!isInInitMode())
            throw new NFException("module " + id.value + " is not in initialisation mode");
    }

    /** The module now holds this world (none when null). */
    void hold(String worldId, boolean remoteShares) throws NFException {
        Properties p = new Properties();
        if (worldId != null)
            p.setProperty("world", worldId);
        p.setProperty("remote", Boolean.toString(remoteShares));
        nfkmUtils.save(new File(dir, "state"), p);
        world.dropFipsLT(this);
        update();
    }

    /** Reprograms the module into the world, once K admin cards have been given. */
    public void initialise(MInitialiseParams params) throws NFException {
        requireInitMode();
        world.loadAdmin(slot);
        hold(world.get("id"), params.getRemoteShares());
    }

    public void erase() throws NFException {
        requireInitMode();
        hold(null, false);
    }
}
