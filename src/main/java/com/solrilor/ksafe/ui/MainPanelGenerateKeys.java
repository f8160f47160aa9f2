package com.solrilor.ksafe.ui;

import javax.swing.JPanel;

public class MainPanelGenerateKeys extends AbstractMainKeyPanel
{
	// Various dynamically created dynamic panels
	private GenerateKeyDynamicPanel		mMainPanel		= null;
	/**
	 * Null until selectedKey runs; backRequest and keyCreationFailed refer to it.
	 */
	private GenerateKeyDetailDynamicPanel mDetailPanel	= null;

	// This is the panel from where this is launched (store for later)
	private ParentPanelInterface	mPriorScreen	= null;


	public void activate()
	{
		// A new main panel on each activate, so the key list is rebuilt after a key is created.
		mMainPanel = new GenerateKeyDynamicPanel(this);
		setViewportView(mMainPanel);

		super.activate();
	}


	/*---------------------------------------------------------------------*/
	/*---------------------- Methods from the parent class ----------------*/
	/*---------------------------------------------------------------------*/
	/**
		Handles a request to go 'back'. The requesting panel is passed in;
		if it is the detail one, then linking back to the main panel is all
		that is needed. Otherwise the prior screen is activated.
	*/
	public void backRequest(JPanel thePanel)
	{
		// Compared by reference: only the current detail panel returns to the key list; any other
		// panel goes to the prior screen.
		if(thePanel == mDetailPanel)
	  		setViewportView(mMainPanel);
		else
			mPriorScreen.activate();
	}

	/**
		Shows the detail panel for the selected key.
	*/
	public void selectedKey(int theKeySlot)
	{
		// Each selection builds a new detail panel, replacing the one before.
		mDetailPanel = new GenerateKeyDetailDynamicPanel(this,theKeySlot);
		setViewportView(mDetailPanel);

		super.activate();
	}

	/**
		Returning 'failure' in the creation mechanism
	*/
	public void keyCreationFailed()
	{
		// Back to try again
		setViewportView(mDetailPanel);

		super.activate();
	}

	/**
		Returning 'success' in the creation mechanism
	*/
	public void keyCreationSucceded()
	{
		// Back for more
		activate();
	}

	/*---------------------------------------------------------------------*/
	/*------------------- Constructor and associated methods --------------*/
	/*---------------------------------------------------------------------*/
	public MainPanelGenerateKeys(ParentPanelInterface parent)
	{
		super(parent);

		// Kept so backRequest can leave the key list for the screen that opened it.
		mPriorScreen	= parent;
	}
}
