/*
 * Exit action for the menu: activate asks the user to confirm and, only on Yes, ends the program
 * with status 0. The constructor just passes the parent to ParentPanel.
 */
package com.solrilor.ksafe.ui;

import javax.swing.JOptionPane;

public class MainPanelExit extends ParentPanel
{
	/*---------------------------------------------------------------------*/
	/*-------------------- Methods ----------------------------------------*/
	/*---------------------------------------------------------------------*/
	/**
		This method is used if asked for 'Exit' from the menu.
	*/
	public void activate()
	{
		// Any answer other than Yes, including closing the dialog, leaves the program running
		// unchanged.
		if (JOptionPane.showConfirmDialog(Keysafe.getGUI(), Keysafe.getString("MainPanelExit_Dialog_SureBody"),
			Keysafe.getString("MainPanelExit_Dialog_SureTitle"),
			 JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
		{
			Keysafe.exit(0);
		}
	}

	/*---------------------------------------------------------------------*/
	/*------------------- Constructor and associated methods --------------*/
	/*---------------------------------------------------------------------*/
	MainPanelExit(ParentPanelInterface parent)
	{
		super(parent);
	}
}
