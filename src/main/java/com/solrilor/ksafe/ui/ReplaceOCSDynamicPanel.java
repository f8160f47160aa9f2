/*
 * Shows the card sets of the security world in a table and replaces the selected one using the
 * module selected in the module tree. The constructor loads the card sets, builds the list and
 * buttons, and lays them out; MySelectionListener keeps Replace enabled only while a row is
 * selected. Pressing Replace checks the module choice and hands the slot and card set to
 * ReplaceOCSWorkerThread on a new thread. That thread reports back on the event thread and calls
 * the prior screen's success or failure, while Back calls success directly.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.CardSet;
import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_ModuleID;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReplaceOCSDynamicPanel extends JPanel {

    private String mTextTitle = Keysafe.getString("ReplaceOCSDynamicPanel_Title");
    private String mTextInfo = Keysafe.getString("ReplaceOCSDynamicPanel_Introduction");
    private String mTextBack = Keysafe.getString("ReplaceOCSDynamicPanel_BackButton");
    private String mTextReplace = Keysafe.getString("ReplaceOCSDynamicPanel_ReplaceButton");
    private String mTextSelectBody = Keysafe.getString("MainPanelReplaceACS_Dialog_BadModuleSelectedBody");
    private String mTextSelectTitle = Keysafe.getString("MainPanelReplaceACS_Dialog_BadModuleSelectedTitle");
    private String mTextUnusableBody = Keysafe.getString("MainPanelReplaceOCS_Dialog_BadModuleNotUsableBody");
    private String mTextUnusableTitle = Keysafe.getString("MainPanelReplaceOCS_Dialog_BadModuleNotUsableTitle");

    /**
     * These are package-private so the worker's event-thread callbacks can read them.
     */
    String mTextOkayBody = Keysafe.getString("MainPanelReplaceOCS_Dialog_FinishedBody");
    String mTextOkayTitle = Keysafe.getString("MainPanelReplaceOCS_Dialog_FinishedTitle");
    String mTextFailBody = Keysafe.getString("MainPanelReplaceOCS_Dialog_BadReplaceOCSBody");
    String mTextFailTitle = Keysafe.getString("MainPanelReplaceOCS_Dialog_BadReplaceOCSTitle");

    MainPanelReplaceOCS mPriorScreen = null;
    private SecurityWorld mWorld = null;

    private ListOCSPane mListOCSPane = null;
    private JButton mBackButton = null;
    private JButton mNextButton = null;

    public ReplaceOCSDynamicPanel(MainPanelReplaceOCS prior) {
        super();
        mPriorScreen = prior;
        mBackButton = new JButton(mTextBack);
        // Back and Replace each get a MyButtonListener, and actionPerformed tells them apart by
        // event source, so any source other than Back is treated as Replace.
        mBackButton.addActionListener(new MyButtonListener());

        mNextButton = new JButton(mTextReplace);
        mNextButton.setEnabled(false);
        mNextButton.addActionListener(new MyButtonListener());

      GridBagConstraints gbc = new GridBagConstraints();
      this.setBackground(Color.white);
      this.setLayout(new GridBagLayout());

        try {
            mWorld = Keysafe.getWorld();
            CardSet[] csArray = mWorld.getCardSets(null);
            // The card sets are copied into a Vector, the form ListOCSPane takes for its rows.
            Vector<Object> vect = new Vector<Object>(csArray.length);
            for(int i = 0; i < csArray.length; ++i) {
                vect.addElement(csArray[i]);
            }
            String header1 = Keysafe.getString("ListOCSPane_Name");
            String header2 = Keysafe.getString("ListOCSPane_K");
            String header3 = Keysafe.getString("ListOCSPane_N");
            String header4 = Keysafe.getString("ListOCSPane_Persistent");
            String header5 = Keysafe.getString("ListOCSPane_Timeout");
            String header6 = Keysafe.getString("ListOCSPane_Recoverable_Key_Count");
            String header7 = Keysafe.getString("ListOCSPane_Unrecoverable_Key_Count");
            String[] cols = {header1, header2, header3, header4, header5, header6, header7};
            // There is one width per header, in the same order, so the seven headers and seven
            // widths must stay the same length.
            int[] colWidths = {75, 50, 50, 75, 50, 150, 150};
            mListOCSPane = new ListOCSPane(cols, colWidths, vect);
            MySelectionListener selectListener = new MySelectionListener();
            mListOCSPane.addSelectionListener(selectListener);
            // The first card set is preselected so Replace starts enabled whenever at least one
            // exists; with no card sets the button stays disabled.
            if (mListOCSPane.getRowCount() > 0) {
                mListOCSPane.selectRow(0);
            }
            if (mListOCSPane.getSelectedRow() >= 0) {
                mNextButton.setEnabled(true);
            }
        } catch (Exception e) {
            // Any failure while loading card sets or building the list is passed to
            // ExceptionHandler.die.
            ExceptionHandler.die(e);
        }

        // The title and introduction are added first; with RELATIVE and REMAINDER constraints,
        // each later add lands below them in add order.
        Utilities.createDefaultPanel(this, mTextTitle, mTextInfo);

      // The list spans the full row and takes all extra width and height, so it grows with the
      // panel.
      gbc.weightx = 1.0;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(5, 10, 5, 10);
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = GridBagConstraints.RELATIVE;
        this.add(mListOCSPane, gbc);
        // The buttons take no extra height; Back spans two cells anchored bottom-left, and Replace
        // ends the row anchored bottom-right.
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;

      gbc.gridwidth = 2;
        this.add(mBackButton, gbc);
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.add(mNextButton,gbc);

        // Makes Back the component that ParentPanel.activate focuses when the prior screen is
        // activated.
        mPriorScreen.setFirstPanelTabComponent(mBackButton);
    }

    private class MySelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (mListOCSPane.getSelectedRow() >= 0) {
                mNextButton.setEnabled(true);
            } else {
                mNextButton.setEnabled(false);
            }
        }
    }

    private class MyButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == mBackButton) {
                    mPriorScreen.success();
                    return;
            }
            M_ModuleID[] id = Keysafe.getGUI().getModuleTree().getSelectedModules();
            // Exactly one module must be selected; with none or several, the error dialog is shown
            // and nothing starts.
            if (id == null || id.length != 1) {
                    JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                            mTextSelectBody,
                                            mTextSelectTitle,
                                            JOptionPane.ERROR_MESSAGE);
                    return;
            }
            try {
                // Module IDs are used as one-based positions: ID 1 selects getModules()[0], and ID
                // 3 selects [2].
                Module m = Keysafe.getWorld().getModules()[(int) id[0].value - 1];
                    if (! m.isUsable()) { // Stop if module not usable.
                        JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                            mTextUnusableBody,
                                            mTextUnusableTitle,
                                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Only the module's first slot is used for the replacement.
                    Slot slot = m.getSlots()[0];
                    ReplaceOCSWorkerThread r = new ReplaceOCSWorkerThread(slot, (CardSet) mListOCSPane.getSelectedObject());
                    // The GUI is put into its busy state before the thread starts, and the worker
                    // undoes it on the event thread on both success and failure.
                    Keysafe.getGUI().setHourGlass();
                    Keysafe.getGUI().disableButtons();
                    Thread t = new Thread(r);
                    t.start();
            } catch (Exception x) {
                ExceptionHandler.die(x);
            }
        }
    }

    class ReplaceOCSWorkerThread implements Runnable {
        private Slot slot;
        // The card set selected when the button was clicked.
        private CardSet cs;

        ReplaceOCSWorkerThread(Slot s, CardSet cs) {
            this.slot = s;
            this.cs = cs;
        }

        public void run() {
            try {
                cs.replaceCardSet(slot);  // Replaces the selected card set using the current slot.
                // Swing components are touched only through invokeLater, because run executes on
                // the worker thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();
                        JOptionPane.showMessageDialog(Keysafe.getGUI(), mTextOkayBody, mTextOkayTitle, JOptionPane.INFORMATION_MESSAGE);
                        mPriorScreen.success();
                    }
                });
            }
            catch (NFException e) {
                Keysafe.log(e);
                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();
                        // An NFUserException skips the error dialog, but the GUI is still restored
                        // and failure is still reported.
                        if (!(e instanceof NFUserException)) {
                            JOptionPane.showMessageDialog(Keysafe.getGUI(), mTextFailBody + e.getMessage(), mTextFailTitle, JOptionPane.ERROR_MESSAGE);
                        }
                        mPriorScreen.failure();
                    }
                });
            }
        }
    }
}
