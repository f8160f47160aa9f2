package com.solrilor.ksafe.ui;

import static com.solrilor.ksafe.ui.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrilor.ksafe.Autoversion;
import com.solrilor.km.kmversion;
import com.solrilor.nfast.nfjavaversion;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, About, Exit and the version print. */
class StartTest {
    @BeforeAll
    static void startProgram() throws Exception {
        // A locale with no bundle of its own falls back to the English one.
        start("fr", "FR");
    }

    @Test
    void startShowsTheModuleTreeAndFollowsTheCardInTheSlot() throws Exception {
        String esn = Files.readString(MODULE.resolve("esn")).trim();
        waitTree("Module 1");
        waitTree("ESN: " + esn);
        waitTree("State: InitMode");
        waitTree("Initialized: No");
        waitTree("Firmware version: 2.6.3");
        assertTrue(!enabled("Keysafe_KeysButton") && !enabled("Keysafe_CardsButton"));
        waitTree("Slot 0: Empty");
        blankCard();
        waitTree("Slot 0: Blank");
        Files.writeString(SLOT, "world=elsewhere\nkind=oper\nset=1\nshare=1\n");
        waitTree("Slot 0: Unidentified");
        assertTrue(Files.readString(HOME.resolve("log/keysafe.log")).contains("KeySafe (version 1.3.1 ) started"));
    }

    @Test
    void aboutShowsTheThreeVersions() throws Exception {
        clickKey("Keysafe_IntroductionButton");
        clickKey("MainPanelIntroduction_AboutButton");
        waitText("Java KeySafe (ksafe): " + Autoversion.versionString());
        waitText("kmjava API:           " + kmversion.versionString());
        waitText("nfjava API:           " + nfjavaversion.versionString());
    }

    @Test
    void exitAnsweredNoKeepsTheWindow() throws Exception {
        clickKey("Keysafe_ExitButton");
        assertEquals(Keysafe.getString("MainPanelExit_Dialog_SureBody"), answer("No"));
        assertTrue(onEdt(() -> Keysafe.getGUI().isShowing()));
    }

    @Test
    void closingTheWindowAnsweredYesEndsWithStatusZero() throws Exception {
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), CloseAndExit.class.getName()).inheritIO().start();
        assertEquals(0, child.waitFor());
    }

    /** Run in a JVM of its own: closes the main window and answers Yes. */
    static class CloseAndExit {
        public static void main(String[] args) throws Exception {
            try {
                start();
                SwingUtilities.invokeLater(() -> Keysafe.getGUI().dispatchEvent(new WindowEvent(Keysafe.getGUI(), WindowEvent.WINDOW_CLOSING)));
                answer("Yes");
                Thread.sleep(20000);
            } finally {
                System.exit(3);
            }
        }
    }

    @Test
    void autoversionPrintsItsVersionLines() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Autoversion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("This is Autoversion 1.3.1cam21 2003-07-09 17:14:46\nksafe 1.3.1cam21\n"));
    }
}
