package com.solrilor.ksafe.ui;

import javax.swing.JPanel;

/**
* The panel top level which has controlled everything under key
* management
* 
*/
public abstract class AbstractMainKeyPanel extends ParentPanel
{
	/**
	* called when the key at index i has been selected
	* @param i the current index
	*/
	public abstract void selectedKey(int i);
	/**
	* called when there is a backRequest from the panel
	* @param o the JPanel that requested it
	*/
	public abstract void backRequest(JPanel o);
	/**
	* called when key creation failed
	*/
	public abstract void keyCreationFailed();
	/**
	* called when key creation succeeded
	*/
	public abstract void keyCreationSucceded();
	/**
	* the default call
	*/
	public AbstractMainKeyPanel(ParentPanelInterface parentPanel)
	{
		// The parent is passed unchanged to ParentPanel; AbstractKeyListPanel only calls
		// selectedKey with an index of 0 or more.
		super(parentPanel);
	}
}
