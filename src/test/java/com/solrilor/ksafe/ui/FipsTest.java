package com.solrilor.ksafe.ui;

import static com.solrilor.ksafe.ui.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import org.junit.jupiter.api.Test;

/** In a strict FIPS world, an operation first loads FIPS authorisation from a card. */
class FipsTest {
    @Test
    void creatingACardSetFirstLoadsFipsAuthorisation() throws Exception {
        start();
        initWorld(2, 1, true, false, false);
        waitTree("FIPS 140-2: Level 3 (strict)");
        waitTree("FIPS authorization loaded: No");
        Component form = CardsTest.createForm("f", "2", "1");
        press(form, "MainPanelInitOCS_CreateButton");
        waitText(Keysafe.getString("MainPanelInsertCard_Titleloadfips"));
        giveCard(HOME.resolve("acs-1"));
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_FIPSLoadFinishedBody"), answer("OK"));
        waitTree("FIPS authorization loaded: Yes");
        press(screen(MainPanelInitOCS.class, true), "MainPanelInitOCS_CreateButton");
        writeCards("f", 2, "oper");
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_FinishedBody"), answer("OK"));
    }
}
