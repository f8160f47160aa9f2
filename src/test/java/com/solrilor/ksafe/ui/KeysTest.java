package com.solrilor.ksafe.ui;

import static com.solrilor.ksafe.ui.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Generate a key, list and discard keys, import a key. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeysTest {
    @BeforeAll
    static void startWithAWorldAndACardSet() throws Exception {
        start();
        initWorld(2, 1, false, false, false);
        press(CardsTest.createForm("ocsk", "2", "1"), "MainPanelInitOCS_CreateButton");
        writeCards("ocsk", 2, "oper");
        answer("OK");
    }

    /** Keys, then Generate or Import, then Next on the first application: its form. */
    static Component form(String button, Class<?> main, String next) throws Exception {
        clickKey("Keysafe_KeysButton");
        press(screen(MainPanelKeys.class, true), button);
        press(screen(main, true), next);
        waitFor("the key form", () -> !find(Keysafe.getGUI(), AbstractKeyDetailPanel.class, p -> true).isEmpty());
        return onEdt(() -> find(Keysafe.getGUI(), AbstractKeyDetailPanel.class, p -> true).get(0));
    }

    static Component listKeys() throws Exception {
        clickKey("Keysafe_KeysButton");
        press(screen(MainPanelKeys.class, true), "MainPanelKeys_ListButton");
        return screen(MainPanelListKeys.class, true);
    }

    static Component generateForm() throws Exception {
        return form("MainPanelKeys_GenerateButton", MainPanelGenerateKeys.class, "GenerateKeyDynamicPanel_Next");
    }

    static JComboBox<?> menu(String description) throws Exception {
        return (JComboBox<?>) after(description + " : ");
    }

    static void pick(String description, String option) throws Exception {
        JComboBox<?> combo = menu(description);
        onEdt(() -> {
            combo.setSelectedItem(option);
            return null;
        });
    }

    static List<Object> options(String description) throws Exception {
        JComboBox<?> combo = menu(description);
        return onEdt(() -> {
            List<Object> items = new java.util.ArrayList<>();
            for (int i = 0; i < combo.getItemCount(); i++)
                items.add(combo.getItemAt(i));
            return items;
        });
    }

    static void recovery(boolean yes) throws Exception {
        AbstractButton b = (AbstractButton) ((Container) after("Key recovery : ")).getComponent(yes ? 0 : 1);
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    static boolean next(Component form, String key) throws Exception {
        return onEdt(() -> find(form, AbstractButton.class, b -> b.getText().equals(Keysafe.getString(key))).get(0).isEnabled());
    }

    @Test
    @Order(1)
    void theFormShowsProblemsAndRebuildsItsMenus() throws Exception {
        Component form = generateForm();
        waitText("An identifier is needed");
        assertFalse(next(form, "GenerateKeyDetailDynamicPanel_Next"));
        type("Key identifier : ", "k1");
        assertTrue(next(form, "GenerateKeyDetailDynamicPanel_Next"));
        recovery(true);
        waitText("Key recovery is not enabled in this Security World");
        assertFalse(next(form, "GenerateKeyDetailDynamicPanel_Next"));
        recovery(false);
        assertEquals(List.of("1024 bits", "2048 bits", "3072 bits", "4096 bits"), options("Key size"));
        pick("Key type", "AES");
        assertEquals(List.of("128 bits", "192 bits", "256 bits"), options("Key size"));
        assertEquals("128 bits", menu("Key size").getSelectedItem());
        assertEquals(List.of("None (module protection)"), options("Operator card set"));
        pick("Protected by", "Operator card set");
        assertEquals(List.of("ocsk"), options("Operator card set"));
        press(form, "GenerateKeyDetailDynamicPanel_Back");
    }

    @Test
    @Order(2)
    void generateAModuleKeyAndACardSetKey() throws Exception {
        Component form = generateForm();
        type("Key identifier : ", "k1");
        type("Key name : ", "Module key");
        press(form, "GenerateKeyDetailDynamicPanel_Next");
        assertEquals(Keysafe.getString("GenerateKeyDetailDynamicPanel_SuccessBody"), answer("OK"));
        assertTrue(Files.exists(HOME.resolve("kmdata/local/key_simple_k1")));
        screen(MainPanelGenerateKeys.class, true);
        form = generateForm();
        type("Key identifier : ", "k2");
        pick("Key type", "Elliptic curve");
        pick("Protected by", "Operator card set");
        press(form, "GenerateKeyDetailDynamicPanel_Next");
        loadCards("ocsk", 1, "oper");
        assertEquals(Keysafe.getString("GenerateKeyDetailDynamicPanel_SuccessBody"), answer("OK"));
        assertTrue(Files.readString(HOME.resolve("kmdata/local/key_simple_k2")).contains("type=EC"));
    }

    @Test
    @Order(3)
    void importAKeyFromItsFile() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        byte[] key = g.generateKeyPair().getPrivate().getEncoded();
        Path file = HOME.resolve("imported.pem");
        Files.writeString(file, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key) + "\n-----END PRIVATE KEY-----\n");
        Component form = form("MainPanelKeys_ImportButton", MainPanelImportKeys.class, "ImportKeyDynamicPanel_Next");
        waitText("No key file given");
        type("Key file : ", HOME.resolve("missing.pem").toString());
        waitText("Cannot read the key file");
        click("Browse ...");
        waitFor("the file chooser", () -> Window.getWindows().length > 0 && !find(Window.getWindows()[Window.getWindows().length - 1], JFileChooser.class, c -> true).isEmpty());
        onEdt(() -> {
            JFileChooser chooser = find(Window.getWindows()[Window.getWindows().length - 1], JFileChooser.class, c -> true).get(0);
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
            return null;
        });
        type("Key identifier : ", "imp");
        press(form, "ImportKeyDetailDynamicPanel_Next");
        assertEquals(Keysafe.getString("ImportKeyDetailDynamicPanel_SuccessBody"), answer("OK"));
        listKeys();
        selectRow("imp");
        waitText(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(key)));
    }

    @Test
    @Order(4)
    void listAndDiscardKeys() throws Exception {
        CardsTest.cards("MainPanelCards_ListOCSButton");
        Component sets = panel(MainPanelListOCS.class);
        takeCard("out");
        selectRow("ocsk");
        press(sets, "ListOCSDynamicPanel_RemoveButton");
        answer("Yes");
        answer("OK");
        Component list = listKeys();
        assertEquals(List.of("Module key", "imp", "k2"), column(0).stream().sorted().toList());
        selectRow("k2");
        assertEquals(Keysafe.getString("ListKeysDynamicPanel_DeletedProtection"), column(2).get(column(0).indexOf("k2")));
        assertEquals(Keysafe.getString("ListKeysDynamicPanel_ModuleProtected"), column(2).get(column(0).indexOf("Module key")));
        selectRow("Module key");
        waitText("RSA 2048 bits");
        press(list, "ListKeysDynamicPanel_DiscardText");
        answer("Yes");
        waitFor("the key to go", () -> !column(0).contains("Module key"));
        assertFalse(Files.exists(HOME.resolve("kmdata/local/key_simple_k1")));
    }
}
