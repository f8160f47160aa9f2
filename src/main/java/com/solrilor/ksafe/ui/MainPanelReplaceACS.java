/*
 * Shows a panel with Back and start buttons for replacing the administrator card set. Start checks
 * that exactly one usable module is selected, then runs the replacement on a background thread
 * while the GUI shows the busy cursor and its buttons are disabled. When the worker ends, it
 * restores the GUI on the event thread. It returns to the previous screen on success and
 * reactivates this panel after an error.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_ModuleID;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/*
 * MainPanelReplaceACS.java - menu for admin card set replacement.
 */
public class MainPanelReplaceACS extends ParentPanel {
    private JButton mBackButton = new JButton(Keysafe.getString("MainPanelReplaceACS_BackButton"));
    private JButton mInitButton = new JButton(Keysafe.getString("MainPanelReplaceACS_InitButton"));
    /**
     * Lets the anonymous Runnable in the worker name the outer panel, since "this" there is the
     * Runnable.
     */
    MainPanelReplaceACS mThisPanel = this;

    /**
     * Target both of the Back button and of a successful replacement.
     */
    ParentPanelInterface mPriorScreen = null;

    public MainPanelReplaceACS (ParentPanelInterface parent) {
	super(parent);

	mPriorScreen = parent;

	String txtTitle = Keysafe.getString("MainPanelReplaceACS_Title");
	String introduction = Keysafe.getString("MainPanelReplaceACS_Introduction");

	// Template
	Container newPanel = Utilities.createDefaultPanel (txtTitle, introduction);
	setViewportView (newPanel);

	// The start button, not Back, gets first tab focus.
	setFirstPanelTabComponent(mInitButton);


	// Back button
	GridBagConstraints gridBagC;

	gridBagC = new GridBagConstraints();
	gridBagC.anchor = GridBagConstraints.SOUTHWEST;
	gridBagC.fill = GridBagConstraints.NONE;
	gridBagC.weighty = 1.0;
	// RELATIVE makes Back the next-to-last cell, so the start button, which uses REMAINDER, ends
	// the same row; weighty 1.0 pushes the row to the bottom.
	gridBagC.gridwidth = GridBagConstraints.RELATIVE;
	// top left bottom right
	gridBagC.insets = new Insets (10, 10, 10, 10);
	mBackButton.addActionListener (new MyButtonListener());
	newPanel.add (mBackButton, gridBagC);


	// Initialization button
	gridBagC = new GridBagConstraints();
	gridBagC.anchor = GridBagConstraints.SOUTHEAST;
	gridBagC.fill = GridBagConstraints.NONE;
	gridBagC.weighty = 1.0;
	gridBagC.gridwidth = GridBagConstraints.REMAINDER;
	// top left bottom right
	gridBagC.insets = new Insets (10, 10, 10, 10);
	mInitButton.addActionListener (new MyButtonListener());
	newPanel.add (mInitButton, gridBagC);
    }


    /**
     * Shared by both buttons: Back is recognised by source, and any other source is treated as the
     * start button.
     */
    class MyButtonListener implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    if (e.getSource() == mBackButton) {
		mPriorScreen.activate();
		return;
	    }

	    // getSelectedModules may itself select the first module when nothing is selected, so an
	    // empty selection here usually means no module nodes exist.
	    M_ModuleID[] selection = Keysafe.getGUI().getModuleTree().getSelectedModules();
	    if ((selection == null) || (selection.length != 1)) {
		JOptionPane.showMessageDialog (Keysafe.getGUI(),
					       Keysafe.getString("MainPanelReplaceACS_Dialog_BadModuleSelectedBody"),
					       Keysafe.getString("MainPanelReplaceACS_Dialog_BadModuleSelectedTitle"),
					       JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    try {
		SecurityWorld world = Keysafe.getWorld();
		// The module ID is used as a 1-based index, so ID 1 maps to getModules()[0].
		Module module = world.getModules()[(int)selection[0].value - 1];

		// Check this module is in a usable state
		if (!module.isUsable()) {
		    JOptionPane.showMessageDialog (Keysafe.getGUI(),
						   Keysafe.getString("MainPanelReplaceACS_Dialog_BadModuleNotUsableBody"),
						   Keysafe.getString("MainPanelReplaceACS_Dialog_BadModuleNotUsableTitle"),
						   JOptionPane.ERROR_MESSAGE);
		    return;
		}

		// The replacement always works through the module's first slot.
		Slot slot = module.getSlots()[0];
		
		ReplaceACSWorkerThread newThread = new ReplaceACSWorkerThread (world, slot);
		// The GUI is made busy before the thread starts; only the worker's invokeLater callbacks
		// undo this.
		Keysafe.getGUI().setHourGlass();
		Keysafe.getGUI().disableButtons();
		new Thread(newThread).start();
	    } catch (Exception ex) {
		// Any setup failure, including an out-of-range module index, goes to ExceptionHandler.die.
		ExceptionHandler.die (ex);
	    }
	}
    }

    
    // Thread to replace ACS
    class ReplaceACSWorkerThread implements Runnable {
	private SecurityWorld world;
	private Slot slot;

	public void run() {
	    try {
		// Blocking call, kept off the event thread so the window still repaints while it runs.
		world.replaceAdminCardSet (slot);

		// Become AWT thread friendly
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			Keysafe.getGUI().clearHourGlass();
			Keysafe.getGUI().enableButtons();

			// Finished
			JOptionPane.showMessageDialog (Keysafe.getGUI(),
						       Keysafe.getString("MainPanelReplaceACS_Dialog_FinishedBody"),
						       Keysafe.getString("MainPanelReplaceACS_Dialog_FinishedTitle"),
						       JOptionPane.INFORMATION_MESSAGE);

			mPriorScreen.activate();

			return;
		    }
		});
	    } catch (NFException e) {
		Keysafe.log(e);

		// Become AWT thread friendly
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			Keysafe.getGUI().clearHourGlass();
			Keysafe.getGUI().enableButtons();
			
			// NFUserException failures are logged but get no dialog.
			if (!(e instanceof NFUserException))
			    JOptionPane.showMessageDialog (Keysafe.getGUI(),
							   Keysafe.getString("MainPanelReplaceACS_Dialog_BadReplaceACSBody") + e.getMessage(),
							   Keysafe.getString("MainPanelReplaceACS_Dialog_BadReplaceACSTitle"),
							   JOptionPane.ERROR_MESSAGE);

			// Returning to this panel rather than the prior screen lets the user try again.
			mThisPanel.activate();
		    }	    
		});
	    }
	}
	
	ReplaceACSWorkerThread (SecurityWorld w, Slot s) {
	    world = w;
	    slot = s;
	}
    }
}
