/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_ASCIIString;

import java.io.File;
import java.util.Date;
import java.util.HexFormat;
import java.util.Properties;

/** A key of the world, kept in kmdata/local/key_<app>_<ident>. */
public class Key {
    private final SecurityWorld world;
    private final File file;
    private Properties p;

    public static class Data {
        public M_ASCIIString identseeinteg = new M_ASCIIString("");
        public Hash hash = new Hash();
    }

    public static class Hash {
        public byte[] value;
    }

    Key(SecurityWorld world, File file) throws NFException {
        this.world = world;
        this.file = file;
        update();
    }

    public void update() throws NFException {
        p = nfkmUtils.read(file);
    }

    public String getName() {
        return p.getProperty("name", "");
    }

    public String getIdent() {
        return p.getProperty("ident", "");
    }

    public String getAppDescription() {
        return AppKeyGenerator.describe(p.getProperty("app"));
    }

    public String getExtraInfo() {
        return p.getProperty("type") + " " + p.getProperty("size") + " bits";
    }

    public Date getCreationDate() {
        return new Date(Long.parseLong(p.getProperty("created", "0")));
    }

    public Data getData() {
        Data d = new Data();
        d.hash.value = HexFormat.of().parseHex(p.getProperty("hash", ""));
        return d;
    }

    public boolean isRecoverable() {
        return Boolean.parseBoolean(p.getProperty("recoverable"));
    }

    public boolean isCardSetProtected() throws NFException {
        return "cardset".equals(p.getProperty("protect"));
    }

    public boolean isModuleProtected() throws NFException {
        return "module".equals(p.getProperty("protect"));
    }

    String cardSetId() {
        return p.getProperty("cardset");
    }

    /** The card set that protects the key; gone when that set was erased. */
    public CardSet getCardSet() throws NFException {
        File set = nfkmUtils.local("card_" + cardSetId());
        if (!set.exists())
            throw new nfkmNoDataException("the card set of key " + getIdent() + " is no longer in the world");
        return new CardSet(world, cardSetId(), nfkmUtils.read(set));
    }

    void moveTo(String cardSet) throws NFException {
        p.setProperty("cardset", cardSet);
        nfkmUtils.save(file, p);
    }

    public void erase() throws NFException {
        if (!file.delete())
            throw new NFException("cannot erase key " + getIdent());
    }
}
