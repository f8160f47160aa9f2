/*
 * Shows a form with a masked passphrase field and OK and Cancel buttons, and hands the user's
 * answer to another thread that waits on a monitor object supplied by the caller. Pressing Enter
 * in the field or clicking OK stores the field text through setUserPassphrase. Cancel sets the
 * abort flag through setUserAbort instead. Either way the listener then locks the monitor, sets
 * the hourglass cursor and calls notify once, so the waiting thread must be blocked in wait on
 * that same object.
 */
package com.solrilor.ksafe.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
* Get a passphrase from the user.
*/
public class MainPanelGetPassphrase extends ParentPanelReturnsPassphrase {

    /**
     * The constructor pins the minimum size to the preferred size because GridBagLayout falls back
     * to minimum sizes when space is short, which would otherwise let the field shrink.
     */
    private JPasswordField mPassField = new JPasswordField(Constant.PassFieldColumns);
    /**
     * Monitor shared with the waiting thread; both listeners synchronize on it, so a null here
     * makes every button press throw.
     */
    private Object mWaitingObject;

    /**
     * Make a new passphrase-get-er.
     * @param parent ParentPanelInterface with an up link to this
     * panel.
     * @param o Object on which to notify once we have the passphrase
     * or user refuses to give us it
     */
    MainPanelGetPassphrase(ParentPanelInterface parent, Object o) {
        super(parent);

        // Reuses the OK listener, so Enter in the field has the same effect as clicking OK.
        mPassField.addActionListener(new MyOkayListener());
        mPassField.setMinimumSize(mPassField.getPreferredSize());
        mWaitingObject = o;

        // One constraints object is mutated and reused for every add; GridBagLayout copies the
        // constraints on add, so later changes leave earlier components alone.
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.weightx = 1;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.fill = GridBagConstraints.HORIZONTAL;

        Container cont = Utilities.createDefaultPanel(
                Keysafe.getString("MainPanelGetPassphrase_Title"),
                Keysafe.getString("MainPanelGetPassphrase_Introduction")
        );

        AbstractButton okay = new JButton(
                Keysafe.getString("MainPanelGetPassphrase_OKButton"));
        okay.addActionListener(new MyOkayListener());

        AbstractButton cancel = new JButton(
                Keysafe.getString("MainPanelGetPassphrase_CancelButton"));
        cancel.addActionListener(new MyCancelListener());

        g.insets = new Insets(5,10,5,10);
        g.weightx = 0;
        g.weighty = 1;
        g.fill = GridBagConstraints.NONE;

        // RELATIVE places the prompt label after the previous cell, and REMAINDER on the field
        // ends the row, so label and field share one row.
        g.gridx = GridBagConstraints.RELATIVE;
        g.gridwidth = 1;
        cont.add(
            new JLabel(
               Keysafe.getString("MainPanelGetPassphrase_PassphrasePrompt")
            ), g
        );
        g.gridwidth = GridBagConstraints.REMAINDER;
        cont.add(mPassField, g);

        g.anchor = GridBagConstraints.CENTER;
        // The button panel spans the label and field columns and stretches across them; the same g
        // is then reused inside that inner grid with fill NONE, putting OK first and ending the
        // row with Cancel.
        g.gridwidth = 2;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        /* make a little panel for the buttons to live in */
        JPanel buttPanel = new JPanel(new GridBagLayout());
        buttPanel.setBackground(Color.white);
        cont.add(buttPanel, g);

        g.fill = GridBagConstraints.NONE;
        buttPanel.add(okay, g);
        g.gridwidth = GridBagConstraints.REMAINDER;
        buttPanel.add(cancel, g);

        setFirstPanelTabComponent(mPassField);
        setViewportView(cont);
    }

    private class MyOkayListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // The passphrase is stored before notify, so the woken thread can read it.
            setUserPassphrase(mPassField.getText());
            // notify is only legal while holding the object's monitor; without this block it
            // throws IllegalMonitorStateException.
            synchronized (mWaitingObject) {
                Keysafe.getGUI().setHourGlass();
                mWaitingObject.notify();
            }
        }
    }

    private class MyCancelListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Records the refusal instead of a passphrase, then wakes the waiter through the same
            // handshake as OK.
            setUserAbort(true);
            synchronized (mWaitingObject) {
                Keysafe.getGUI().setHourGlass();
                mWaitingObject.notify();
            }
        }
    }
}
