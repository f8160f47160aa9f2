package com.solrilor.ksafe.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/** Drives the program's own windows as a user would, and plays the simulated module's card slot. */
class Ui {
    static final Path HOME = Path.of(System.getenv("NFAST_HOME"));
    static final Path MODULE = HOME.resolve("sim/module1");
    static final Path SLOT = MODULE.resolve("slot0");

    /** Starts the program on a fresh installation, as Keysafe.main does. */
    static void start(String... args) throws Exception {
        if (Files.exists(HOME))
            try (var walk = Files.walk(HOME)) {
                walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        Files.createDirectories(HOME.resolve("log"));
        Keysafe.main(args);
        waitFor("the main window", () -> Keysafe.getGUI() != null && Keysafe.getGUI().isShowing());
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String fatal = onEdt(Ui::fatalError);
            if (fatal != null)
                fail("the program stopped with: " + fatal);
            if (onEdt(condition))
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what + "; showing: " + onEdt(Ui::texts));
    }

    /** The text of the program's fatal error dialog, when it shows. */
    private static String fatalError() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && Keysafe.getString("MainPanel_ExceptionHandlerDialog_DialogTitle").equals(((JDialog) w).getTitle()))
                return find(w, JTextComponent.class, t -> true).stream().map(JTextComponent::getText).reduce("", String::concat);
        return null;
    }

    static <T extends Component> List<T> find(Component root, Class<T> kind, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(root) && root.isShowing() && match.test(kind.cast(root)))
            found.add(kind.cast(root));
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents())
                found.addAll(find(c, kind, match));
        return found;
    }

    private static List<Window> windows() {
        List<Window> shown = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                shown.add(w);
        return shown;
    }

    /** Every text on screen, for failure messages and checks. */
    static String texts() {
        StringBuilder b = new StringBuilder();
        for (Window w : windows()) {
            find(w, JLabel.class, l -> true).forEach(l -> b.append(l.getText()).append(" | "));
            find(w, JTextComponent.class, t -> !(t instanceof javax.swing.JPasswordField)).forEach(t -> b.append(t.getText()).append(" | "));
            find(w, JOptionPane.class, o -> true).forEach(o -> b.append(o.getMessage()).append(" | "));
        }
        return b.toString();
    }

    static void waitText(String text) throws Exception {
        waitFor("the text '" + text + "'", () -> texts().contains(text));
    }

    static AbstractButton button(String text) throws Exception {
        AbstractButton[] b = new AbstractButton[1];
        waitFor("an enabled button '" + text + "'", () -> {
            for (Window w : windows())
                for (AbstractButton a : find(w, AbstractButton.class, a -> text.equals(a.getText()) && a.isEnabled()))
                    b[0] = a;
            return b[0] != null;
        });
        return b[0];
    }

    /** Presses the button, as a user's click; a modal dialog it opens does not block the test. */
    static void click(String text) throws Exception {
        AbstractButton b = button(text);
        SwingUtilities.invokeLater(b::doClick);
    }

    static void clickKey(String key) throws Exception {
        click(Keysafe.getString(key));
    }

    static boolean enabled(String key) throws Exception {
        return onEdt(() -> windows().stream().anyMatch(w -> !find(w, AbstractButton.class,
                a -> a.getText().equals(Keysafe.getString(key)) && a.isEnabled()).isEmpty()));
    }

    /** Waits for a dialog, answers it with the button, and returns its message. */
    static String answer(String buttonText) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor("a dialog", () -> {
            for (Window w : windows())
                for (JOptionPane o : find(w, JOptionPane.class, o -> true))
                    pane[0] = o;
            return pane[0] != null;
        });
        String message = String.valueOf(pane[0].getMessage());
        AbstractButton b = onEdt(() -> find(pane[0], AbstractButton.class, a -> buttonText.equals(a.getText())).get(0));
        SwingUtilities.invokeLater(b::doClick);
        waitFor("the dialog to close", () -> !pane[0].isShowing());
        return message;
    }

    /** The component that follows the label with this text, as the screens lay them out. */
    static Component after(String label) throws Exception {
        waitText(label);
        return onEdt(() -> {
            for (Window w : windows())
                for (JLabel l : find(w, JLabel.class, l -> label.equals(l.getText()))) {
                    Container parent = l.getParent();
                    for (int i = 0; i < parent.getComponentCount() - 1; i++)
                        if (parent.getComponent(i) == l)
                            return parent.getComponent(i + 1);
                }
            throw new AssertionError("nothing after " + label);
        });
    }

    static void type(String label, String text) throws Exception {
        JTextComponent field = (JTextComponent) after(label);
        onEdt(() -> {
            field.setText("");
            for (char c : text.toCharArray())
                field.getDocument().insertString(field.getDocument().getLength(), "" + c, null);
            return null;
        });
    }

    /** Picks Yes (or No) of the choice that follows the label with this key. */
    static void choose(String key, boolean yes) throws Exception {
        Container choice = (Container) after(Keysafe.getString(key));
        AbstractButton b = (AbstractButton) choice.getComponent(yes ? 0 : 1);
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    static void typeKey(String key, String text) throws Exception {
        type(Keysafe.getString(key), text);
    }

    /** The texts of the module tree's nodes. */
    static String tree() throws Exception {
        return onEdt(() -> {
            StringBuilder b = new StringBuilder();
            Enumeration<?> e = ((DefaultMutableTreeNode) Keysafe.getGUI().getModuleTree().getModel().getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements())
                b.append(e.nextElement()).append('\n');
            return b.toString();
        });
    }

    static void waitTree(String text) throws Exception {
        waitFor("the tree to show '" + text + "'", () -> tree().contains(text));
    }

    static void mode(String mode) throws IOException {
        Files.writeString(MODULE.resolve("mode"), mode + "\n");
    }

    static void blankCard() throws IOException {
        Files.write(SLOT, new byte[0]);
    }

    /** Takes the card out of the slot and keeps it under this name. */
    static Path takeCard(String name) throws IOException {
        return Files.move(SLOT, HOME.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }

    static void insertCard(Path card) throws IOException {
        Files.copy(card, SLOT, StandardCopyOption.REPLACE_EXISTING);
    }

    private static Object lastPanel;

    /** Waits for a new screen of this kind, the one after the last screen answered. */
    static Component panel(Class<?> kind) throws Exception {
        return screen(kind, false);
    }

    /** Waits for the screen of this kind; again means it may be the last one answered. */
    static Component screen(Class<?> kind, boolean again) throws Exception {
        waitFor("a new " + kind.getSimpleName(), () -> kind.isInstance(CurrentPanel.getCurrentPanel())
                && (again || CurrentPanel.getCurrentPanel() != lastPanel) && ((Component) CurrentPanel.getCurrentPanel()).isShowing());
        lastPanel = CurrentPanel.getCurrentPanel();
        return (Component) lastPanel;
    }

    /** Presses the button with this key on the screen, once it is enabled. */
    static void press(Component panel, String key) throws Exception {
        AbstractButton[] b = new AbstractButton[1];
        waitFor("an enabled " + key, () -> {
            List<AbstractButton> found = find(panel, AbstractButton.class, a -> a.getText().equals(Keysafe.getString(key)) && a.isEnabled());
            b[0] = found.isEmpty() ? null : found.get(0);
            return b[0] != null;
        });
        SwingUtilities.invokeLater(b[0]::doClick);
    }

    /** Answers the insert-card screen with OK once it accepts the card in the slot. */
    static void cardOK() throws Exception {
        press(panel(MainPanelInsertCard.class), "MainPanelInsertCard_OKButton");
    }

    /** At the insert-card prompt, puts the card (a blank one when null) in the slot and presses OK. */
    static void giveCard(Path card) throws Exception {
        Component prompt = panel(MainPanelInsertCard.class);
        if (card == null)
            blankCard();
        else
            insertCard(card);
        press(prompt, "MainPanelInsertCard_OKButton");
    }

    /** Gives a new passphrase twice on the set-passphrase screen. */
    static void newPassphrase(String pp) throws Exception {
        Component p = panel(MainPanelSetPassphrase.class);
        typeKey("MainPanelSetPassphrase_PassphrasePrompt1", pp);
        typeKey("MainPanelSetPassphrase_PassphrasePrompt2", pp);
        press(p, "MainPanelSetPassphrase_OKButton");
    }

    static void passphrase(String pp) throws Exception {
        Component p = panel(MainPanelGetPassphrase.class);
        typeKey("MainPanelGetPassphrase_PassphrasePrompt", pp);
        press(p, "MainPanelGetPassphrase_OKButton");
    }

    /** Writes n blank cards in turn, keeping them as name-1 ... name-n. */
    static void writeCards(String name, int n, String pp) throws Exception {
        for (int i = 1; i <= n; i++) {
            giveCard(null);
            newPassphrase(pp);
            waitFor("card " + i + " to be written", () -> Files.size(SLOT) > 0);
            takeCard(name + "-" + i);
        }
    }

    /** Gives k cards kept under name-1 ... with their passphrase. */
    static void loadCards(String name, int k, String pp) throws Exception {
        for (int i = 1; i <= k; i++) {
            giveCard(HOME.resolve(name + "-" + i));
            passphrase(pp);
        }
    }

    /** Modules, Initialize: a world of n admin cards (K = k < n) with these options, module operational. */
    static void initWorld(int n, int k, boolean fips, boolean keyRecovery, boolean ppRecovery) throws Exception {
        clickKey("Keysafe_ModulesButton");
        press(screen(MainPanelModules.class, true), "MainPanelModules_InitializeButton");
        Component form = panel(MainPanelInitWorld.class);
        typeKey("MainPanelInitWorld_NDescription", "" + n);
        typeKey("MainPanelInitWorld_KDescription", "" + k);
        choose("MainPanelInitWorld_FipsDescription", fips);
        press(form, "MainPanelInitWorld_AdvancedButton");
        Component advanced = panel(MainPanelInitWorldAdvanced.class);
        choose("MainPanelInitWorldAdvanced_KeyDescription", keyRecovery);
        choose("MainPanelInitWorldAdvanced_PinDescription", ppRecovery);
        press(advanced, "MainPanelInitWorldAdvanced_ContinueButton");
        press(screen(MainPanelInitWorld.class, true), "MainPanelInitWorld_InitializeButton");
        writeCards("acs", n, "admin");
        answer("OK");
        mode("operational");
        waitTree("State: Operational - Usable");
    }

    /** The table of the current screen. */
    static JTable table() throws Exception {
        return onEdt(() -> find((Component) CurrentPanel.getCurrentPanel(), JTable.class, t -> true).get(0));
    }

    static List<String> column(int column) throws Exception {
        JTable t = table();
        return onEdt(() -> {
            List<String> values = new ArrayList<>();
            for (int row = 0; row < t.getRowCount(); row++)
                values.add((String) t.getValueAt(row, column));
            return values;
        });
    }

    /** Selects the row whose first column is this text. */
    static void selectRow(String name) throws Exception {
        int row = column(0).indexOf(name);
        JTable t = table();
        onEdt(() -> {
            t.setRowSelectionInterval(row, row);
            return null;
        });
    }

    /** A click on the header of the column. */
    static void sortBy(int column) throws Exception {
        JTableHeader header = table().getTableHeader();
        onEdt(() -> {
            Rectangle r = header.getHeaderRect(column);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false));
            return null;
        });
    }
}
