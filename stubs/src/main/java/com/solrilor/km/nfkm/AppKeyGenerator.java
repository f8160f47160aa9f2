/* Stand-in for the outside km library (see README): written from what the program calls. */
package com.solrilor.km.nfkm;

import com.solrilor.nfast.NFException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import javax.crypto.KeyGenerator;

/**
 * Makes the keys of an application, or imports them from a PKCS#8 private key file (PEM or DER):
 * a form of properties, the problems that stop it, and the key kept in kmdata/local.
 */
public class AppKeyGenerator {
    private static final String APP = "simple";
    private static final String[] TYPES = { "RSA", "DSA", "EC", "AES", "DESede" };
    private static final String[] TYPE_NAMES = { "RSA", "DSA", "Elliptic curve", "AES", "Triple DES" };
    /** The sizes in bits, with the key types each suits. */
    private static final String[][] SIZES = { { "1024", "RSA DSA" }, { "2048", "RSA DSA" }, { "3072", "RSA DSA" },
            { "4096", "RSA" }, { "128", "AES" }, { "192", "AES" }, { "256", "EC AES" }, { "384", "EC" },
            { "521", "EC" }, { "168", "DESede" } };

    private final SecurityWorld world;
    private final boolean importer;
    private AppKeyGenProperty[] properties;
    private AppKeyGenProperty file, ident, name, type, size, protect, cardSet, recovery;
    private CardSet[] sets;

    AppKeyGenerator(SecurityWorld world, boolean importer) {
        this.world = world;
        this.importer = importer;
    }

    static String describe(String app) {
        return APP.equals(app) ? "Simple: a key for any application" : app;
    }

    public String getAppDescription() {
        return describe(APP);
    }

    /** Nothing runs between calls, so there is nothing to stop. */
    public void cancel() {
    }

    /** A fresh form, with the world's card sets to choose from. */
    public void reset() throws NFException {
        sets = world.getCardSets(null);
        List<AppKeyGenProperty> list = new ArrayList<>();
        if (importer)
            list.add(file = new AppKeyGenProperty("Key file", new PropValueFilename("", PropValueFilename.READ)));
        list.add(ident = new AppKeyGenProperty("Key identifier", new PropValueString("", false)));
        list.add(name = new AppKeyGenProperty("Key name", new PropValueString("", false)));
        if (!importer) {
            MenuOption[] types = new MenuOption[TYPES.length];
            for (int i = 0; i < types.length; i++)
                types[i] = new MenuOption(TYPES[i], TYPE_NAMES[i]);
            MenuOption[] sizes = new MenuOption[SIZES.length];
            for (int i = 0; i < sizes.length; i++)
                sizes[i] = new MenuOption(SIZES[i][0], SIZES[i][0] + " bits");
            list.add(type = new AppKeyGenProperty("Key type", new PropValueMenu(this, types)));
            list.add(size = new AppKeyGenProperty("Key size", new PropValueMenu(this, sizes)));
            menu(size).value = 1;
        }
        list.add(protect = new AppKeyGenProperty("Protected by", new PropValueMenu(this,
                new MenuOption("module", "Module"), new MenuOption("cardset", "Operator card set"))));
        MenuOption[] choices = new MenuOption[sets.length + 1];
        choices[0] = new MenuOption("none", "None (module protection)");
        for (int i = 0; i < sets.length; i++)
            choices[i + 1] = new MenuOption(sets[i].id, sets[i].getName());
        list.add(cardSet = new AppKeyGenProperty("Operator card set", new PropValueMenu(this, choices)));
        list.add(recovery = new AppKeyGenProperty("Key recovery", new PropValueBoolean(world.isRecoveryEnabled())));
        properties = list.toArray(new AppKeyGenProperty[0]);
        refreshMenus();
    }

    public AppKeyGenProperty[] getProperties() {
        return properties;
    }

    private static PropValueMenu menu(AppKeyGenProperty property) {
        return (PropValueMenu) property.getValue();
    }

    private boolean byCardSet() {
        return menu(protect).value == 1;
    }

    /** Marks the options that the other choices rule out, and moves a menu off an invalid choice. */
    synchronized void refreshMenus() {
        if (size != null)
            for (int i = 0; i < SIZES.length; i++)
                menu(size).options[i].valid = Arrays.asList(SIZES[i][1].split(" ")).contains(TYPES[menu(type).value]);
        MenuOption[] choices = menu(cardSet).options;
        for (int i = 0; i < choices.length; i++)
            choices[i].valid = (i > 0) == byCardSet();
        for (AppKeyGenProperty property : properties) {
            if (!(property.getValue() instanceof PropValueMenu))
                continue;
            PropValueMenu m = menu(property);
            for (int i = 0; !m.options[m.value].valid && i < m.options.length; i++)
                if (m.options[i].valid)
                    m.value = i;
        }
    }

    private String text(AppKeyGenProperty property) {
        return ((PropValueString) property.getValue()).value;
    }

    private static String fileName(String ident) {
        return "key_" + APP + "_" + ident;
    }

    /** Every problem that stops the key from being made, in the order of the form. */
    public InvalidPropValue[] check() throws NFException {
        refreshMenus();
        List<InvalidPropValue> problems = new ArrayList<>();
        if (importer) {
            try {
                readKey();
            } catch (NFException e) {
                problems.add(new InvalidPropValue(file, e.getMessage()));
            }
        }
        String id = text(ident);
        if (id.isEmpty())
            problems.add(new InvalidPropValue(ident, "An identifier is needed"));
        else if (!id.matches("[A-Za-z0-9_-]+"))
            problems.add(new InvalidPropValue(ident, "Use only letters, digits, '-' and '_'"));
        else if (nfkmUtils.local(fileName(id)).exists())
            problems.add(new InvalidPropValue(ident, "A key with this identifier already exists"));
        if (byCardSet() && sets.length == 0)
            problems.add(new InvalidPropValue(cardSet, "There is no operator card set in this Security World"));
        if (((PropValueBoolean) recovery.getValue()).value && !world.isRecoveryEnabled())
            problems.add(new InvalidPropValue(recovery, "Key recovery is not enabled in this Security World"));
        return problems.toArray(new InvalidPropValue[0]);
    }

    private PrivateKey readKey() throws NFException {
        String path = ((PropValueFilename) file.getValue()).value;
        if (path.isEmpty())
            throw new NFException("No key file given");
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Path.of(path));
        } catch (IOException | InvalidPathException e) {
            throw new NFException("Cannot read the key file: " + e.getMessage());
        }
        String pem = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String algorithm : new String[] { "RSA", "EC", "DSA" }) {
            try {
                if (pem.contains("-----BEGIN PRIVATE KEY-----"))
                    bytes = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", ""));
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(bytes));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // not a key of this algorithm
            }
        }
        throw new NFException("The file holds no PKCS#8 RSA, EC or DSA private key");
    }

    private static int bits(PrivateKey key) {
        if (key instanceof RSAKey)
            return ((RSAKey) key).getModulus().bitLength();
        if (key instanceof ECKey)
            return ((ECKey) key).getParams().getOrder().bitLength();
        return ((DSAKey) key).getParams().getP().bitLength();
    }

    /** Makes (or imports) the key; card-set protection first asks for K cards of the set. */
    public void generate(Module module, Slot slot) throws NFException {
        InvalidPropValue[] problems = check();
        if (problems.length > 0)
            throw new NFException(problems[0].problem);
        world.requireFips(module);
        Properties key = new Properties();
        key.setProperty("protect", byCardSet() ? "cardset" : "module");
        if (byCardSet()) {
            CardSet set = sets[menu(cardSet).value - 1];
            world.load(set.id, "oper", (int) set.getData().k.value, slot == null ? module.getSlots()[0] : slot, set);
            key.setProperty("cardset", set.id);
        }
        byte[] material;
        try {
            if (importer) {
                PrivateKey k = readKey();
                material = k.getEncoded();
                key.setProperty("type", k.getAlgorithm());
                key.setProperty("size", Integer.toString(bits(k)));
            } else {
                String algorithm = TYPES[menu(type).value];
                int length = Integer.parseInt(SIZES[menu(size).value][0]);
                if (menu(type).value < 3) {
                    KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
                    g.initialize(length);
                    material = g.generateKeyPair().getPrivate().getEncoded();
                } else {
                    KeyGenerator g = KeyGenerator.getInstance(algorithm);
                    g.init(length);
                    material = g.generateKey().getEncoded();
                }
                key.setProperty("type", algorithm);
                key.setProperty("size", Integer.toString(length));
            }
        } catch (GeneralSecurityException e) {
            throw new NFException("cannot make the key: " + e.getMessage());
        }
        key.setProperty("app", APP);
        key.setProperty("ident", text(ident));
        key.setProperty("name", text(name));
        key.setProperty("recoverable", Boolean.toString(((PropValueBoolean) recovery.getValue()).value));
        key.setProperty("created", Long.toString(System.currentTimeMillis()));
        key.setProperty("hash", HexFormat.of().formatHex(nfkmUtils.sha1(material)));
        key.setProperty("key", Base64.getEncoder().encodeToString(material));
        nfkmUtils.save(nfkmUtils.local(fileName(text(ident))), key);
    }
}
