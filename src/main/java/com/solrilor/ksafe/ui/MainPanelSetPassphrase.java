/*
 * Asks, during initialization, whether to set a passphrase now, then hands the result to a worker
 * thread waiting on a shared object. A Yes/No choice enables or clears and disables the two entry
 * fields. OK validates the entries and stores them with setUserPassphrase, while Cancel records an
 * abort with setUserAbort. Each of these two outcomes sets the busy cursor and calls notify on the
 * waiting object, and the panel itself never blocks. A validation failure only shows an error
 * dialog and leaves the worker waiting.
 */
package com.solrilor.ksafe.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

/*
 * MainPanelSetPassphrase.java - passphrase prompt and entry for initialization
 */
public class MainPanelSetPassphrase extends ParentPanelReturnsPassphrase {
    /**
     * Entry and confirmation fields share one width.
     */
    private JPasswordField mPass1 = new JPasswordField(Constant.PassFieldColumns);
    private JPasswordField mPass2 = new JPasswordField(Constant.PassFieldColumns);

    private final String mTxtYes = Keysafe.getString ("MainPanelSetPassphrase_PassphraseYes");
    private final String mTxtNo = Keysafe.getString ("MainPanelSetPassphrase_PassphraseNo");

    private final String mTxtCancel = Keysafe.getString ("MainPanelSetPassphrase_CancelButton");
    private final String mTxtOkay = Keysafe.getString ("MainPanelSetPassphrase_OKButton");

    /**
     * Yes starts selected, which matches the fields starting enabled.
     */
    private final JRadioButton mButtYes = new JRadioButton (mTxtYes, true);
    /**
     * Monitor the worker thread waits on; OK and Cancel notify it.
     */
    private Object mWaitingObject;

    JLabel lPass1;
    JLabel lPass2;

    MainPanelSetPassphrase (ParentPanelInterface parent, Object waitingObject) {
	super (parent);
	mWaitingObject = waitingObject;

	// A minimum equal to the preferred size stops GridBagLayout from shrinking the fields to
	// almost nothing when space is short.
	mPass1.setMinimumSize(mPass1.getPreferredSize());
	mPass2.setMinimumSize(mPass2.getPreferredSize());
	// Pressing Enter in the confirmation field runs the same check as OK.
	mPass2.addActionListener (new MyOkayButtonListener());

	GridBagConstraints thisLine = new GridBagConstraints();
	thisLine.gridx = 0;
	thisLine.weightx = 1.0;
	thisLine.weighty = 0.0;
	thisLine.anchor = GridBagConstraints.NORTHWEST;
	thisLine.gridwidth = GridBagConstraints.REMAINDER;
	thisLine.fill = GridBagConstraints.HORIZONTAL;

	GridBagConstraints leftPart = new GridBagConstraints();
	leftPart.insets = new Insets(5, 10, 5, 10);
	leftPart.weightx = 1.0;
	leftPart.weighty = 0.0;
	leftPart.anchor = GridBagConstraints.WEST;
	// With the label at width 2 and the field at REMAINDER, each label/field pair fills one row.
	leftPart.gridwidth = 2;
	leftPart.fill = GridBagConstraints.NONE;

	GridBagConstraints rightPart = new GridBagConstraints();
	rightPart.insets = new Insets(5, 10, 5, 10);
	rightPart.weightx = 1.0;
	rightPart.weighty = 0.0;
	rightPart.anchor = GridBagConstraints.WEST;
	rightPart.gridwidth = GridBagConstraints.REMAINDER;
	rightPart.fill = GridBagConstraints.NONE;

	String txtTitle;
	String introduction;
	JLabel lExplainPassphrase;
	JButton okButton;

	txtTitle = Keysafe.getString ("MainPanelSetPassphrase_Title");
	introduction = Keysafe.getString ("MainPanelSetPassphrase_Introduction");
	lExplainPassphrase = new JLabel (Keysafe.getString("MainPanelSetPassphrase_PassphraseDescription"));
	lPass1 = new JLabel (Keysafe.getString ("MainPanelSetPassphrase_PassphrasePrompt1"));
	lPass2 = new JLabel (Keysafe.getString ("MainPanelSetPassphrase_PassphrasePrompt2"));

	// OK and cancel buttons
	JButton cancelButton = new JButton (mTxtCancel);
	cancelButton.addActionListener (new MyCancelButtonListener());
	okButton = new JButton (mTxtOkay);
	okButton.addActionListener (new MyOkayButtonListener());

	// Yes, I wish to supply a passphrase now
	mButtYes.addActionListener (new MyYesButtonListener());

	// No, guess what I'm going to do
	JRadioButton mButtNo = new JRadioButton (mTxtNo, false);
	mButtNo.addActionListener (new MyNoButtonListener());

	// Create radio button list
	JRadioButton[] buttonList = new JRadioButton[] { mButtYes, mButtNo };

	JPanel radioPanel = Utilities.createButtonPanel(buttonList);

	// Add contents to the panel
	Container newPanel = Utilities.createDefaultPanel (txtTitle, introduction);
	newPanel.add (lExplainPassphrase, leftPart);
	newPanel.add (radioPanel, rightPart);
	newPanel.add (lPass1, leftPart);
	newPanel.add (mPass1, rightPart);
	newPanel.add (lPass2, leftPart);
	newPanel.add (mPass2, rightPart);

	// Add ok and cancel buttons to their own panel
	GridBagConstraints okButtonCons = new GridBagConstraints();
	okButtonCons.anchor = GridBagConstraints.CENTER;
	okButtonCons.gridwidth = GridBagConstraints.REMAINDER;
	okButtonCons.fill = GridBagConstraints.HORIZONTAL;
	okButtonCons.weightx = 1.0;
	okButtonCons.weighty = 1.0;

	JPanel okCancelButtons = new JPanel (new GridBagLayout());
	okCancelButtons.setBackground (Color.white);
	// This sub-panel spans the full width, and its weighty 1.0 takes the spare vertical space.
	newPanel.add (okCancelButtons, okButtonCons);

	// GridBagLayout copies constraints when a component is added, so changing them now affects
	// only the buttons added below.
	okButtonCons.fill = GridBagConstraints.NONE;

	okButtonCons.gridwidth = 2;
	okCancelButtons.add (okButton, okButtonCons);
	okButtonCons.gridwidth = GridBagConstraints.REMAINDER;
	okCancelButtons.add (cancelButton, okButtonCons);

	// Add partially assembled panel to JScrollPane
	setViewportView (newPanel);


	setFirstPanelTabComponent(mButtYes);
    }


    private class MyYesButtonListener implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    // Switching back to Yes discards anything typed earlier.
	    mPass1.setText (null);
	    mPass2.setText (null);
	    mPass1.setEnabled (true);
	    mPass2.setEnabled (true);

	    lPass1.setEnabled (true);
	    lPass2.setEnabled (true);
	}
    }


    private class MyNoButtonListener implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    // Clearing here means OK later stores empty text for the No choice.
	    mPass1.setText (null);
	    mPass2.setText (null);
	    mPass1.setEnabled (false);
	    mPass2.setEnabled (false);

	    lPass1.setEnabled (false);
	    lPass2.setEnabled (false);
	}
    }


    // If they have checked mButtYes, then passphrase must match mPass2
    // Otherwise we get passphrase from mPass1
    private class MyOkayButtonListener implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    String txtTooShort = Keysafe.getString ("MainPanelSetPassphrase_Dialog_TooShortBody");
	    String txtTooShortTitle = Keysafe.getString ("MainPanelSetPassphrase_Dialog_TooShortTitle");
	    String txtNoMatch = Keysafe.getString ("MainPanelSetPassphrase_Dialog_NoMatchBody");
	    String txtNoMatchTitle = Keysafe.getString ("MainPanelSetPassphrase_Dialog_NoMatchTitle");

	    // Example: "abc"/"abc" is stored and wakes the worker; "abc"/"abd" shows the mismatch
	    // dialog; two empty fields pass the match check but fail the length check.
	    if (mButtYes.isSelected()) {
		if (mPass1.getText().equals(mPass2.getText())) {
		    // Check length
		    if (mPass1.getText().length() < 1) {
			JOptionPane.showMessageDialog (Keysafe.getGUI(),
						       txtTooShort,
						       txtTooShortTitle,
						       JOptionPane.ERROR_MESSAGE);
		    } else {
			setUserPassphrase(mPass1.getText());

			// Wake worker thread
			synchronized (mWaitingObject) {
			    Keysafe.getGUI().setHourGlass();
			    mWaitingObject.notify();
			}

		    }
		} else {
		    JOptionPane.showMessageDialog (Keysafe.getGUI(),
						   txtNoMatch,
						   txtNoMatchTitle,
						   JOptionPane.ERROR_MESSAGE);
		}
	    } else {
		// No check is made on this path: the No listener cleared and disabled mPass1, so the text
		// is normally empty.
		setUserPassphrase(mPass1.getText());
		// Wake worker thread
		synchronized (mWaitingObject) {
		    Keysafe.getGUI().setHourGlass();
		    mWaitingObject.notify();
		}
	    }
	}
    }


    private class MyCancelButtonListener implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    // The abort flag is set before the notify, so the worker sees it when it wakes.
	    setUserAbort (true);

	    // Wake worker thread
	    synchronized (mWaitingObject) {
		Keysafe.getGUI().setHourGlass();
		mWaitingObject.notify();
	    }
	}
    }

}
