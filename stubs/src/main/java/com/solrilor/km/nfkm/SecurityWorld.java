/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.km.marshall.NFKM_SlotState;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.connect.NFConnection;
import com.solrilor.nfast.marshall.M_Word;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The Security World: its options and admin card set (kmdata/local/world), its card sets
 * (card_<id>), its keys (key_<app>_<ident>) and the modules of the simulated hardware.
 */
public class SecurityWorld {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final NFConnection connection;
    final CmdCallBack3 callback;
    private volatile Properties world = new Properties();
    private final List<Module> modules = new ArrayList<>();
    /** The FIPS authorisation loaded into each module, by module number. */
    private final Map<Long, M_Word> fipsTokens = new HashMap<>();

    public SecurityWorld(NFConnection connection, CmdCallBack3 callback) throws NFException {
        this.connection = connection;
        this.callback = callback;
        update();
    }

    public NFConnection getConnection() {
        return connection;
    }

    /** Reads the world again and refreshes the same Module and Slot objects. */
    public void update() throws NFException {
        synchronized (this) {
            world = nfkmUtils.read(nfkmUtils.local("world"));
        }
        Module[] all;
        synchronized (modules) {
            File sim = new File(nfkmUtils.nFastHome(), "sim");
            while (new File(sim, "module" + (modules.size() + 1)).isDirectory())
                modules.add(new Module(this, modules.size() + 1));
            all = getModules();
        }
        for (Module m : all)
            m.update();
    }

    public Module[] getModules() {
        synchronized (modules) {
            return modules.toArray(new Module[0]);
        }
    }

    String get(String name) {
        return world.getProperty(name, "");
    }

    private boolean flag(String name) {
        return Boolean.parseBoolean(world.getProperty(name));
    }

    private synchronized void save(Properties p) throws NFException {
        nfkmUtils.save(nfkmUtils.local("world"), p);
        world = p;
    }

    public boolean isInitialised() throws NFException {
        return flag("complete");
    }

    public boolean isStrictFips140() throws NFException {
        return flag("fips");
    }

    public boolean isRecoveryEnabled() throws NFException {
        return flag("keyrecovery");
    }

    public boolean isPPRecoveryEnabled() throws NFException {
        return flag("pprecovery");
    }

    public boolean hasRTCKey() throws NFException {
        return flag("rtc");
    }

    public boolean hasNVRamKey() throws NFException {
        return flag("nvram");
    }

    public boolean hasSEEDebugKey() throws NFException {
        return flag("seedebug");
    }

    public boolean allowsSeeDebugAlways() throws NFException {
        return flag("seedebugalways");
    }

    public boolean hasFTOKey() throws NFException {
        return flag("fto");
    }

    static String newId() {
        return String.format("%08x", RANDOM.nextInt());
    }

    /** Removes the world's data: its options, card sets and keys. */
    public synchronized void erase() throws NFException {
        File[] files = nfkmUtils.local("").listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
        world = new Properties();
        synchronized (fipsTokens) {
            fipsTokens.clear();
        }
    }

    public void initialise(Module module, SWInitialiseParams params, MInitialiseParams mparams) throws NFException {
        module.requireInitMode();
        Properties p = new Properties();
        p.putAll(params.options);
        p.setProperty("id", newId());
        p.setProperty("acs", newId());
        save(p);
        write(p.getProperty("acs"), "admin", Integer.parseInt(p.getProperty("n")), module.getSlots()[0], null);
        p = (Properties) p.clone();
        p.setProperty("complete", "true");
        save(p);
        module.hold(get("id"), mparams.getRemoteShares());
    }

    int adminK() {
        return Integer.parseInt(get("k"));
    }

    /** The admin card set's quorum is asked for: K cards of it with their passphrases. */
    void loadAdmin(Slot slot) throws NFException {
        load(get("acs"), "admin", adminK(), slot, null);
    }

    public void replaceAdminCardSet(Slot slot) throws NFException {
        loadAdmin(slot);
        Properties p = (Properties) world.clone();
        p.setProperty("acsnew", newId());
        save(p);
        write(p.getProperty("acsnew"), "admin", Integer.parseInt(get("n")), slot, null);
        p = (Properties) p.clone();
        p.setProperty("acs", (String) p.remove("acsnew"));
        save(p);
    }

    public void createCardSet(Slot slot, int k, int n, boolean persistent, int timeout, boolean recovery,
            boolean remote, String name) throws NFException {
        requireFips(slot.getModule());
        Properties p = new Properties();
        p.setProperty("name", name);
        p.setProperty("k", Integer.toString(k));
        p.setProperty("n", Integer.toString(n));
        p.setProperty("persistent", Boolean.toString(persistent));
        p.setProperty("timeout", Integer.toString(timeout));
        p.setProperty("recovery", Boolean.toString(recovery));
        p.setProperty("remote", Boolean.toString(remote));
        createCardSet(slot, p);
    }

    /** Writes the cards of a new card set with these options, then marks the set complete. */
    CardSet createCardSet(Slot slot, Properties p) throws NFException {
        p.setProperty("created", Long.toString(System.currentTimeMillis()));
        CardSet set = new CardSet(this, newId(), p);
        set.save();
        write(set.id, "oper", Integer.parseInt(p.getProperty("n")), slot, set);
        p.setProperty("complete", "true");
        set.save();
        return set;
    }

    /** Every card set of the world, or the one whose card is in the slot when a slot is given. */
    public CardSet[] getCardSets(Slot slot) throws NFException {
        List<CardSet> sets = new ArrayList<>();
        for (File f : files("card_")) {
            CardSet set = new CardSet(this, f.getName().substring(5), nfkmUtils.read(f));
            if (slot == null || set.equals(slot.getCardSet()))
                sets.add(set);
        }
        return sets.toArray(new CardSet[0]);
    }

    /** The keys of one application, or of all of them when app is null. */
    public Key[] listKeys(String app) throws NFException {
        List<Key> keys = new ArrayList<>();
        for (File f : files(app == null ? "key_" : "key_" + app + "_"))
            keys.add(new Key(this, f));
        return keys.toArray(new Key[0]);
    }

    private static File[] files(String prefix) {
        File[] files = nfkmUtils.local("").listFiles((dir, name) -> name.startsWith(prefix));
        if (files == null)
            return new File[0];
        java.util.Arrays.sort(files);
        return files;
    }

    public AppKeyGenerator[] getAppKeyGenerators() throws NFException {
        return new AppKeyGenerator[] { new AppKeyGenerator(this, false) };
    }

    public AppKeyGenerator[] getAppKeyImporters() throws NFException {
        return new AppKeyGenerator[] { new AppKeyGenerator(this, true) };
    }

    public M_Word getFipsLT(Module module) throws NFException {
        synchronized (fipsTokens) {
            return fipsTokens.get(module.getID().value);
        }
    }

    void dropFipsLT(Module module) {
        synchronized (fipsTokens) {
            fipsTokens.remove(module.getID().value);
        }
    }

    /** Loads FIPS authorisation from the admin or operator card of this world in the slot. */
    public void loadFipsAuth(Slot slot) throws NFException {
        slot.update();
        long state = slot.getSlotState();
        if (state != NFKM_SlotState.Admin && state != NFKM_SlotState.Operator)
            throw new NFException("The card in the slot is not a card of this Security World");
        synchronized (fipsTokens) {
            fipsTokens.put(slot.getModule().getID().value, new M_Word(RANDOM.nextInt() & 0x7fffffffL));
        }
    }

    /** In a strict FIPS world, this operation needs FIPS authorisation loaded into the module. */
    void requireFips(Module module) throws NFException {
        if (isStrictFips140() && getFipsLT(module) == null)
            throw new NFException("FIPS authorisation is needed for this operation");
    }

    public void eraseCard(Slot slot) throws NFException {
        requireFips(slot.getModule());
        slot.write(null, null);
    }

    public void changePP(Slot slot) throws NFException {
        Properties card = askAgain(slot, slot.read());
        if (!passphraseMatches(card, callback.reqPPCallBack("load")))
            throw new NFException("error (st=DecryptFailed) : NFKM_checkpp");
        slot.write(card, callback.reqPPCallBack("create"));
    }

    public void recoverPP(Slot slot) throws NFException {
        Properties card = slot.read();
        loadAdmin(slot);
        Properties again = askAgain(slot, card);
        while (!again.getProperty("set", "").equals(card.getProperty("set"))
                || !again.getProperty("share", "").equals(card.getProperty("share"))) {
            retry("WrongCard", "This is not the card whose passphrase is being recovered");
            again = askAgain(slot, card);
        }
        slot.write(again, callback.reqPPCallBack("create"));
    }

    /** Asks, in a phase of its own, for the card of this kind again; it must be of this world. */
    private Properties askAgain(Slot slot, Properties card) throws NFException {
        boolean admin = "admin".equals(card.getProperty("kind"));
        callback.startCallBack(null, null);
        callback.reqCardCallBack(admin ? "admin" : "oper", admin ? "load" : "changepp", 0, 1, slot);
        Properties again = slot.read();
        if (!get("id").equals(again.getProperty("world")))
            throw new NFException("The card in the slot is not a card of this Security World");
        return again;
    }

    static boolean passphraseMatches(Properties card, String passphrase) {
        return passphraseHash(card, passphrase).equals(card.getProperty("pp"));
    }

    static String passphraseHash(Properties card, String passphrase) {
        return nfkmUtils.hash(card.getProperty("set") + "/" + card.getProperty("share") + "/"
                + (passphrase == null ? "" : passphrase));
    }

    /** A wrong card or passphrase: the user says whether to try again. */
    private void retry(String code, String message) throws NFException {
        if (callback.errorCallBack("card", code, message))
            throw new NFException(message);
    }

    /** LOAD: k cards of the set, each with its passphrase, none given twice. */
    void load(String set, String kind, int k, Slot slot, CardSet cardSet) throws NFException {
        callback.startCallBack(cardSet, null);
        Set<String> given = new HashSet<>();
        while (given.size() < k) {
            callback.reqCardCallBack(kind, "load", given.size(), k, slot);
            Properties card = slot.read();
            String share = card.getProperty("share");
            if (!get("id").equals(card.getProperty("world")) || !set.equals(card.getProperty("set"))
                    || !kind.equals(card.getProperty("kind")))
                retry("WrongCard", "The card in the slot is not part of the card set asked for");
            else if (given.contains(share))
                retry("AlreadyLoaded", "This card has already been given");
            else if (!passphraseMatches(card, callback.reqPPCallBack("load")))
                retry("DecryptFailed", "The passphrase is wrong");
            else
                given.add(share);
        }
    }

    /** WRITE: n new cards of the set, each with a new passphrase, whatever they held before. */
    private void write(String set, String kind, int n, Slot slot, CardSet cardSet) throws NFException {
        long tag = RANDOM.nextInt() & 0x7fffffffL;
        callback.startCallBack(cardSet, new M_Word(tag));
        for (int share = 1; share <= n; share++) {
            callback.reqCardCallBack(kind, "create", share - 1, n, slot);
            String passphrase = callback.reqPPCallBack("create");
            Properties card = new Properties();
            card.setProperty("world", get("id"));
            card.setProperty("kind", kind);
            card.setProperty("set", set);
            card.setProperty("share", Integer.toString(share));
            card.setProperty("tag", Long.toString(tag));
            slot.write(card, passphrase);
        }
    }
}
