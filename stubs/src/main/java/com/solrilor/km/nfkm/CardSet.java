/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_Word;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/** An operator card set, kept in kmdata/local/card_<id>. */
public class CardSet {
    private final SecurityWorld world;
    final String id;
    private final Properties p;

    public static class Data {
        public M_Word k;
        public M_Word n;
        public M_Word timeout;
        /** 1 exactly when the set is persistent. */
        public long flags;
    }

    CardSet(SecurityWorld world, String id, Properties p) {
        this.world = world;
        this.id = id;
        this.p = p;
    }

    void save() throws NFException {
        nfkmUtils.save(nfkmUtils.local("card_" + id), p);
    }

    boolean isComplete() {
        return Boolean.parseBoolean(p.getProperty("complete"));
    }

    boolean hasPPRecovery() {
        return Boolean.parseBoolean(p.getProperty("recovery"));
    }

    private long number(String name) {
        return Long.parseLong(p.getProperty(name, "0"));
    }

    public String getName() {
        return p.getProperty("name", "");
    }

    public Date getCreationDate() {
        return new Date(number("created"));
    }

    public Data getData() {
        Data d = new Data();
        d.k = new M_Word(number("k"));
        d.n = new M_Word(number("n"));
        d.timeout = new M_Word(number("timeout"));
        d.flags = Boolean.parseBoolean(p.getProperty("persistent")) ? 1 : 0;
        return d;
    }

    public Key[] listKeys() throws NFException {
        List<Key> keys = new ArrayList<>();
        for (Key key : world.listKeys(null))
            if (key.isCardSetProtected() && id.equals(key.cardSetId()))
                keys.add(key);
        return keys.toArray(new Key[0]);
    }

    /** Forgets the set; its cards then read as unidentified. */
    public void erase() throws NFException {
        nfkmUtils.local("card_" + id).delete();
    }

    /**
     * With K admin cards, writes a new set with the same name and options, moves the recoverable
     * keys to it and forgets this one.
     */
    public void replaceCardSet(Slot slot) throws NFException {
        world.loadAdmin(slot);
        Properties options = (Properties) p.clone();
        options.remove("complete");
        CardSet fresh = world.createCardSet(slot, options);
        for (Key key : listKeys())
            if (key.isRecoverable())
                key.moveTo(fresh.id);
        erase();
    }

    public boolean equals(Object o) {
        return o instanceof CardSet && ((CardSet) o).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}
