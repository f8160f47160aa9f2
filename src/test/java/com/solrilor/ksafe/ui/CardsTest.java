package com.solrilor.ksafe.ui;

import static com.solrilor.ksafe.ui.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Examine a card, create, list, remove and replace card sets, replace the admin card set. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CardsTest {
    @BeforeAll
    static void startWithAWorld() throws Exception {
        start();
        initWorld(2, 1, false, true, true);
    }

    static Component cards(String button) throws Exception {
        clickKey("Keysafe_CardsButton");
        Component c = screen(MainPanelCards.class, true);
        press(c, button);
        return c;
    }

    /** Cards, Create: the form filled in with the name, N and K. */
    static Component createForm(String name, String n, String k) throws Exception {
        cards("MainPanelCards_CreateOCSButton");
        Component form = panel(MainPanelInitOCS.class);
        typeKey("MainPanelInitOCS_NameDescription", name);
        typeKey("MainPanelInitOCS_NDescription", n);
        typeKey("MainPanelInitOCS_KDescription", k);
        return form;
    }

    static String create(Component form, String name, String n, String k) throws Exception {
        typeKey("MainPanelInitOCS_NameDescription", name);
        typeKey("MainPanelInitOCS_NDescription", n);
        typeKey("MainPanelInitOCS_KDescription", k);
        press(form, "MainPanelInitOCS_CreateButton");
        return answer("OK");
    }

    @Test
    @Order(1)
    void badCardSetSettingsAndAnUnusableModuleAreRefused() throws Exception {
        cards("MainPanelCards_CreateOCSButton");
        Component form = panel(MainPanelInitOCS.class);
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_BadNameBody"), create(form, " ", "2", "1"));
        choose("MainPanelInitOCS_TimeoutDescription", true);
        typeKey("MainPanelInitOCS_TimeoutLabel", "31622401");
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_BadTimeoutBody") + "31622400", create(form, "x", "2", "1"));
        choose("MainPanelInitOCS_TimeoutDescription", false);
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_BadNBody"), create(form, "x", "0", "1"));
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_BadKBody"), create(form, "x", "2", "65"));
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_BadKgreaterNBody"), create(form, "x", "2", "3"));
        mode("init");
        waitTree("State: InitMode");
        cards("MainPanelCards_ExamineButton");
        assertEquals(Keysafe.getString("ExamineCardDynamicPanel_Dialog_UnusableModuleSelectedBody"), answer("OK"));
        mode("operational");
        waitTree("State: Operational - Usable");
    }

    @Test
    @Order(2)
    void createAnOperatorCardSet() throws Exception {
        Component form = createForm("ocs1", "2", "1");
        choose("MainPanelInitOCS_PersistentDescription", true);
        press(form, "MainPanelInitOCS_CreateButton");
        writeCards("ocs1", 2, "oper");
        assertEquals(Keysafe.getString("MainPanelInitOCS_Dialog_FinishedBody"), answer("OK"));
        insertCard(HOME.resolve("ocs1-2"));
        waitTree("Card set: ocs1");
        waitTree("Card number: 2");
    }

    @Test
    @Order(3)
    void aCancelledCreationLeavesItsCardsPartial() throws Exception {
        Component form = createForm("ocs2", "2", "1");
        press(form, "MainPanelInitOCS_CreateButton");
        writeCards("ocs2", 1, "oper");
        press(panel(MainPanelInsertCard.class), "MainPanelInsertCard_CancelButton");
        waitFor("the form again", () -> CurrentPanel.getCurrentPanel() == form);
        insertCard(HOME.resolve("ocs2-1"));
        waitTree("Slot 0: Partial");
        typeKey("MainPanelInitOCS_NameDescription", "ocs3");
        choose("MainPanelInitOCS_RecoveryDescription", false);
        press(form, "MainPanelInitOCS_CreateButton");
        Component insert = panel(MainPanelInsertCard.class);
        waitText(Keysafe.getString("MainPanelInsertCard_SlotPartialcreate"));
        press(insert, "MainPanelInsertCard_EraseButton");
        press(insert, "MainPanelInsertCard_OKButton");
        newPassphrase("oper");
        waitFor("card 1", () -> Files.readString(SLOT).contains("share=1"));
        takeCard("ocs3-first");
        writeCards("ocs3", 1, "oper");
        answer("OK");
    }

    @Test
    @Order(4)
    void listSortAndRemoveCardSets() throws Exception {
        cards("MainPanelCards_ListOCSButton");
        Component list = panel(MainPanelListOCS.class);
        assertEquals(List.of("ocs1", "ocs2", "ocs3"), column(0));
        selectRow("ocs1");
        sortBy(0);
        assertEquals(List.of("ocs3", "ocs2", "ocs1"), column(0));
        // The selected card set stays selected through the sort.
        assertEquals(2, (int) onEdt(() -> table().getSelectedRow()));
        sortBy(3);
        assertEquals("ocs1", column(0).get(2));
        sortBy(3);
        assertEquals("ocs1", column(0).get(0));
        assertEquals(List.of("ocs1", "1", "2", "Yes", "0", "0", "0"), List.of(column(0).get(0), column(1).get(0),
                column(2).get(0), column(3).get(0), column(4).get(0), column(5).get(0), column(6).get(0)));
        insertCard(HOME.resolve("ocs1-1"));
        waitTree("Card set: ocs1");
        selectRow("ocs1");
        press(list, "ListOCSDynamicPanel_RemoveButton");
        answer("Yes");
        assertEquals(MessageFormat.format(Keysafe.getString("ListOCSDynamicPanel_Dialog_CardInSlotBody"), "0", "1"), answer("OK"));
        assertTrue(column(0).contains("ocs1"));
        selectRow("ocs2");
        press(list, "ListOCSDynamicPanel_RemoveButton");
        answer("Yes");
        assertEquals(Keysafe.getString("ListOCSDynamicPanel_Dialog_FinishedBody"), answer("OK"));
        assertEquals(List.of("ocs1", "ocs3"), column(0).stream().sorted().toList());
        assertTrue(Files.notExists(HOME.resolve("kmdata/local")) || Files.list(HOME.resolve("kmdata/local")).count() == 3);
    }

    @Test
    @Order(5)
    void examineACardChangeRecoverAndEraseIt() throws Exception {
        insertCard(HOME.resolve("ocs1-1"));
        cards("MainPanelCards_ExamineButton");
        Component examine = panel(ExamineCardDynamicPanel.class);
        waitText(MessageFormat.format(Keysafe.getString("ExamineCardDynamicPanel_SlotOperatorRecoverable"), "1", "ocs1"));
        waitText("Operator");
        blankCard();
        waitText(Keysafe.getString("ExamineCardDynamicPanel_SlotBlank"));
        // Recover is offered for an admin card, but not for a card of a set made without recovery.
        insertCard(HOME.resolve("acs-1"));
        waitFor("Recover", () -> enabled("ExamineCardDynamicPanel_RecoverButton"));
        insertCard(HOME.resolve("ocs3-1"));
        waitText(MessageFormat.format(Keysafe.getString("ExamineCardDynamicPanel_SlotOperator"), "2", "ocs3"));
        assertFalse(enabled("ExamineCardDynamicPanel_RecoverButton"));
        insertCard(HOME.resolve("ocs1-1"));
        // A wrong old passphrase changes nothing.
        press(examine, "ExamineCardDynamicPanel_ChangePassphraseButton");
        cardOK();
        passphrase("wrong");
        assertEquals(Keysafe.getString("ExamineCardDynamicPanel_Dialog_WrongPassphraseChangePassphraseBody"), answer("OK"));
        press(examine = panel(ExamineCardDynamicPanel.class), "ExamineCardDynamicPanel_ChangePassphraseButton");
        cardOK();
        passphrase("oper");
        newPassphrase("new");
        assertEquals(Keysafe.getString("ExamineCardDynamicPanel_Dialog_ChangePassphraseFinishedBody"), answer("OK"));
        // Forgotten: K admin cards, then the card again with a new passphrase.
        press(examine = panel(ExamineCardDynamicPanel.class), "ExamineCardDynamicPanel_RecoverButton");
        loadCards("acs", 1, "admin");
        giveCard(HOME.resolve("ocs1-1"));
        newPassphrase("oper");
        assertEquals(Keysafe.getString("ExamineCardDynamicPanel_Dialog_RecoverPassphraseFinishedBody"), answer("OK"));
        takeCard("ocs1-1");
        insertCard(HOME.resolve("ocs2-1"));
        press(examine = panel(ExamineCardDynamicPanel.class), "ExamineCardDynamicPanel_EraseButton");
        answer("Yes");
        assertEquals(Keysafe.getString("ExamineCardDynamicPanel_Dialog_EraseFinishedBody"), answer("OK"));
        assertEquals(0, Files.size(SLOT));
    }

    @Test
    @Order(6)
    void replaceAnOperatorCardSetMovingItsRecoverableKeys() throws Exception {
        Component form = KeysTest.generateForm();
        type("Key identifier : ", "rk");
        KeysTest.pick("Protected by", "Operator card set");
        KeysTest.pick("Operator card set", "ocs1");
        press(form, "GenerateKeyDetailDynamicPanel_Next");
        loadCards("ocs1", 1, "oper");
        answer("OK");
        cards("MainPanelCards_ReplaceOCSButton");
        Component replace = screen(MainPanelReplaceOCS.class, false);
        selectRow("ocs1");
        press(replace, "ReplaceOCSDynamicPanel_ReplaceButton");
        loadCards("acs", 1, "admin");
        writeCards("ocs1new", 2, "oper");
        assertEquals(Keysafe.getString("MainPanelReplaceOCS_Dialog_FinishedBody"), answer("OK"));
        insertCard(HOME.resolve("ocs1-1"));
        waitTree("Slot 0: Unidentified");
        insertCard(HOME.resolve("ocs1new-1"));
        waitTree("Card set: ocs1");
        KeysTest.listKeys();
        assertEquals(List.of(Keysafe.getString("ListKeysDynamicPanel_OperatorCardSet") + "ocs1"), column(2));
    }

    @Test
    @Order(7)
    void replaceTheAdminCardSet() throws Exception {
        cards("MainPanelCards_ReplaceACSButton");
        press(panel(MainPanelReplaceACS.class), "MainPanelReplaceACS_InitButton");
        loadCards("acs", 1, "admin");
        writeCards("acsnew", 2, "admin");
        assertEquals(Keysafe.getString("MainPanelReplaceACS_Dialog_FinishedBody"), answer("OK"));
        insertCard(HOME.resolve("acs-1"));
        waitTree("Slot 0: Unidentified");
        insertCard(HOME.resolve("acsnew-2"));
        waitTree("Slot 0: Admin");
    }
}
