/*
 * Stand-in for the outside km library (see README). The slot is the card reader of a simulated
 * module: the smart card in it is the file slot0 (none when the file is missing, blank when empty).
 */
package com.solrilor.km.nfkm;

import com.solrilor.km.marshall.NFKM_SlotState;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_SlotID;
import com.solrilor.nfast.marshall.M_SlotType;
import com.solrilor.nfast.marshall.M_Word;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class Slot {
    private final Module module;
    private final File file;
    private volatile Data data = new Data();
    private volatile long state = NFKM_SlotState.Empty;
    private volatile CardSet cardSet;
    private Properties content = new Properties();
    private String seen = "";
    private long insertCount;

    public static class Data {
        public long phystype = M_SlotType.SmartCard;
        public M_Word shareno = new M_Word();
        public Card card = new Card();
        /** Bit 0x10000: the world allows passphrase recovery. */
        public long flags;
        public M_Word partialtag = new M_Word();
        public Object exdata;
    }

    public static class Card {
        /** Bit 0: the card's set was made with passphrase recovery. */
        public long flags;
    }

    Slot(Module module, File file) {
        this.module = module;
        this.file = file;
    }

    public M_SlotID getID() {
        return new M_SlotID(0);
    }

    public Module getModule() {
        return module;
    }

    public Data getData() {
        return data;
    }

    public long getSlotState() {
        return state;
    }

    /** The card set of the operator card last read in the slot. */
    public CardSet getCardSet() {
        return cardSet;
    }

    /** Goes up whenever a card is put in, taken out or changed. */
    public synchronized M_Word getIC() {
        String now;
        try {
            now = file.lastModified() + ":" + Arrays.hashCode(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            now = file.exists() ? "unreadable" : "";
        }
        if (!now.equals(seen)) {
            seen = now;
            insertCount++;
        }
        return new M_Word(insertCount);
    }

    /** The content of the card in the slot: empty for no card or a blank one. */
    synchronized Properties read() throws NFException {
        update();
        return (Properties) content.clone();
    }

    /** Writes the card with a new passphrase; a null card makes it blank. */
    void write(Properties card, String passphrase) throws NFException {
        try {
            if (card == null) {
                Files.write(file.toPath(), new byte[0]);
            } else {
                card.setProperty("pp", SecurityWorld.passphraseHash(card, passphrase));
                nfkmUtils.save(file, card);
            }
        } catch (IOException e) {
            throw new NFException("cannot write the card: " + e.getMessage());
        }
        update();
    }

    /** Reads the card in the slot again and tells what it is. */
    public synchronized void update() throws NFException {
        SecurityWorld world = module.getSecurityWorld();
        Data d = new Data();
        long s;
        Properties card = new Properties();
        CardSet set = null;
        if (!file.exists()) {
            s = NFKM_SlotState.Empty;
        } else if (!file.isFile() || !file.canRead()) {
            s = NFKM_SlotState.Error;
        } else if (file.length() == 0) {
            s = NFKM_SlotState.Blank;
        } else {
            try {
                card = nfkmUtils.load(file);
                s = NFKM_SlotState.Unidentified;
            } catch (IOException | IllegalArgumentException e) {
                s = NFKM_SlotState.Error;
            }
            String id = card.getProperty("set", "");
            if (!world.get("id").equals(card.getProperty("world")) || id.isEmpty()) {
                // another world's card, or one of a world since erased
            } else if ("admin".equals(card.getProperty("kind"))) {
                if (id.equals(world.get("acsnew")) || (id.equals(world.get("acs")) && !world.isInitialised()))
                    s = NFKM_SlotState.Partial;
                else if (id.equals(world.get("acs")))
                    s = NFKM_SlotState.Admin;
                d.card.flags = world.isPPRecoveryEnabled() ? 1 : 0;
            } else if ("oper".equals(card.getProperty("kind")) && nfkmUtils.local("card_" + id).exists()) {
                set = new CardSet(world, id, nfkmUtils.read(nfkmUtils.local("card_" + id)));
                s = set.isComplete() ? NFKM_SlotState.Operator : NFKM_SlotState.Partial;
                d.card.flags = set.hasPPRecovery() ? 1 : 0;
            }
            try {
                d.shareno = new M_Word(Long.parseLong(card.getProperty("share", "0")));
                d.partialtag = new M_Word(Long.parseLong(card.getProperty("tag", "0")));
            } catch (NumberFormatException e) {
                s = NFKM_SlotState.Unidentified;
            }
        }
        d.flags = world.isPPRecoveryEnabled() ? 0x10000 : 0;
        content = card;
        data = d;
        state = s;
        if (s == NFKM_SlotState.Operator)
            cardSet = set;
    }
}
