package com.solrilor.ksafe.ui;

import static com.solrilor.ksafe.ui.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Initialise the Security World, reprogram a module, erase a module. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModulesTest {
    @BeforeAll
    static void startProgram() throws Exception {
        start();
    }

    static Component initForm() throws Exception {
        clickKey("Keysafe_ModulesButton");
        press(screen(MainPanelModules.class, true), "MainPanelModules_InitializeButton");
        return panel(MainPanelInitWorld.class);
    }

    static String initialise(Component form, String n, String k) throws Exception {
        typeKey("MainPanelInitWorld_NDescription", n);
        typeKey("MainPanelInitWorld_KDescription", k);
        press(form, "MainPanelInitWorld_InitializeButton");
        return answer("OK");
    }

    @Test
    @Order(1)
    void nAndKAreChecked() throws Exception {
        Component form = initForm();
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_BadNBody"), initialise(form, "", "1"));
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_BadNBody"), initialise(form, "65", "1"));
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_BadKBody"), initialise(form, "2", "0"));
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_BadKgreaterNBody"), initialise(form, "2", "3"));
        typeKey("MainPanelInitWorld_KDescription", "2");
        press(form, "MainPanelInitWorld_InitializeButton");
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_ConfKEqualNBody"), answer("No"));
        assertFalse(Files.exists(HOME.resolve("kmdata/local/world")));
    }

    @Test
    @Order(2)
    void aModuleNotInInitModeIsRefused() throws Exception {
        mode("operational");
        Component form = initForm();
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_BadModuleNotInitBody"), initialise(form, "2", "1"));
        assertFalse(Files.exists(HOME.resolve("kmdata/local/world")));
        mode("init");
    }

    @Test
    @Order(3)
    void cancelOnTheCardPromptEndsQuietly() throws Exception {
        Component form = initForm();
        typeKey("MainPanelInitWorld_NDescription", "2");
        typeKey("MainPanelInitWorld_KDescription", "1");
        press(form, "MainPanelInitWorld_InitializeButton");
        press(panel(MainPanelInsertCard.class), "MainPanelInsertCard_CancelButton");
        waitFor("the form again", () -> CurrentPanel.getCurrentPanel() == form && !enabled("Keysafe_KeysButton") && enabled("Keysafe_ModulesButton"));
        assertFalse(texts().contains(Keysafe.getString("MainPanelInitWorld_Dialog_BadInitWorldBody")));
    }

    @Test
    @Order(4)
    void initialiseTheWorld() throws Exception {
        Component form = initForm();
        typeKey("MainPanelInitWorld_NDescription", "3");
        typeKey("MainPanelInitWorld_KDescription", "2");
        press(form, "MainPanelInitWorld_AdvancedButton");
        panel(MainPanelInitWorldAdvanced.class);
        choose("MainPanelInitWorldAdvanced_KeyDescription", true);
        choose("MainPanelInitWorldAdvanced_PinDescription", true);
        choose("MainPanelInitWorldAdvanced_FTODescription", false);
        clickKey("MainPanelInitWorldAdvanced_ContinueButton");
        waitFor("the form", () -> CurrentPanel.getCurrentPanel() == form);
        // Cancel restores what Continue kept.
        press(form, "MainPanelInitWorld_AdvancedButton");
        Component advanced = screen(MainPanelInitWorldAdvanced.class, true);
        choose("MainPanelInitWorldAdvanced_FTODescription", true);
        press(advanced, "MainPanelInitWorldAdvanced_CancelButton");
        waitFor("the form", () -> CurrentPanel.getCurrentPanel() == form);
        press(form, "MainPanelInitWorld_SEEButton");
        panel(MainPanelInitWorldSEE.class);
        JComboBox<?> debug = (JComboBox<?>) after(Keysafe.getString("MainPanelInitWorldSEE_SeedebugDescription"));
        onEdt(() -> {
            debug.setSelectedIndex(2);
            return null;
        });
        clickKey("MainPanelInitWorldSEE_ContinueButton");
        waitFor("the form", () -> CurrentPanel.getCurrentPanel() == form);
        // The first card holds something: it is taken only after its Erase button.
        Files.writeString(SLOT, "world=elsewhere\n");
        press(form, "MainPanelInitWorld_InitializeButton");
        Component insert = panel(MainPanelInsertCard.class);
        waitText(Keysafe.getString("MainPanelInsertCard_SlotUnidentifiedcreate"));
        assertFalse(enabled("MainPanelInsertCard_OKButton"));
        press(insert, "MainPanelInsertCard_EraseButton");
        press(insert, "MainPanelInsertCard_OKButton");
        newPassphrase("admin");
        waitFor("card 1", () -> Files.readString(SLOT).contains("kind=admin"));
        takeCard("acs-0");
        writeCards("acs", 2, "admin");
        assertEquals(Keysafe.getString("MainPanelInitWorld_Dialog_FinishedBody"), answer("OK"));
        waitTree("Initialized: Yes");
        String tree = tree();
        for (String shown : new String[] { "FIPS 140-2: Level 2", "Key recovery: Yes", "Passphrase recovery: Yes",
                "SEE debug key: No", "SEE debugging always on: Yes", "Foreign token open key: No", "NVRAM key: Yes" })
            assertTrue(tree.contains(shown), shown + " in " + tree);
        assertTrue(enabled("Keysafe_KeysButton") && enabled("Keysafe_CardsButton"));
        mode("operational");
        waitTree("State: Operational - Usable");
    }

    @Test
    @Order(5)
    void initialiseAgainAsksBeforeErasingTheWorld() throws Exception {
        clickKey("Keysafe_ModulesButton");
        press(screen(MainPanelModules.class, true), "MainPanelModules_InitializeButton");
        press(panel(MainPanelInitWorldErase.class), "MainPanelInitWorldErase_BackButton");
        screen(MainPanelModules.class, true);
        assertTrue(onEdt(() -> Keysafe.getWorld().isInitialised()));
    }

    @Test
    @Order(6)
    void reprogramTheModuleAfterAWrongPassphrase() throws Exception {
        mode("init");
        clickKey("Keysafe_ModulesButton");
        press(screen(MainPanelModules.class, true), "MainPanelModules_ReprogramButton");
        Component reprogram = panel(MainPanelModuleReprogram.class);
        choose("MainPanelModuleReprogram_RemoteOCSDescription", true);
        press(reprogram, "MainPanelModuleReprogram_ReprogramButton");
        giveCard(HOME.resolve("acs-2"));
        passphrase("wrong");
        answer("No");
        assertTrue(answer("OK").startsWith(Keysafe.getString("MainPanelModuleReprogram_Dialog_BadReprogramModuleBody")));
        press(screen(MainPanelModuleReprogram.class, true), "MainPanelModuleReprogram_ReprogramButton");
        giveCard(HOME.resolve("acs-2"));
        passphrase("wrong");
        assertTrue(answer("Yes").contains(Keysafe.getString("WorldCommandCallback_Dialog_ErrorPrompt")));
        cardOK();
        passphrase("admin");
        // The same card again is refused as already loaded.
        Component prompt = panel(MainPanelInsertCard.class);
        waitText(MessageFormat.format(Keysafe.getString("MainPanelInsertCard_AdminAlreadyLoaded"), "3"));
        assertFalse(enabled("MainPanelInsertCard_OKButton"));
        insertCard(HOME.resolve("acs-0"));
        press(prompt, "MainPanelInsertCard_OKButton");
        passphrase("admin");
        assertEquals(Keysafe.getString("MainPanelModuleReprogram_Dialog_FinishedBody"), answer("OK"));
        waitTree("Remote card sets allowed: Yes");
        mode("operational");
        waitTree("State: Operational - Usable");
    }

    @Test
    @Order(7)
    void eraseTheModule() throws Exception {
        clickKey("Keysafe_ModulesButton");
        press(screen(MainPanelModules.class, true), "MainPanelModules_EraseButton");
        Component erase = panel(MainPanelModuleErase.class);
        // The mode switch turned just before Erase, before the tree shows it, is read afresh.
        mode("init");
        press(erase, "MainPanelModuleErase_EraseButton");
        assertEquals(Keysafe.getString("MainPanelModuleErase_Dialog_FinishedBody"), answer("OK"));
        mode("operational");
        waitTree("State: Unititialised");
    }
}
