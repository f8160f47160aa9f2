/*
 * Card menu page offering five actions, each shown as a button beside its description label on its
 * own row. One shared listener tells the buttons apart by identity and builds a fresh sub-panel
 * with this page as its prior, then activates it. activate re-enables the module tree and, on each
 * call, enables Replace OCS only when the world reports recovery as enabled. Create OCS first
 * requires exactly one module selected in the tree and disables the tree before opening the create
 * panel.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;
import com.solrilor.nfast.marshall.M_ModuleID;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MainPanelCards extends ParentPanel
{
	/*---------------------------------------------------------------------*/
	/*------------------------ Attributes ---------------------------------*/
	/*---------------------------------------------------------------------*/
	private JButton			mButtonExamine			= new JButton(Keysafe.getString("MainPanelCards_ExamineButton"));
	private JButton			mButtonCreate			= new JButton(Keysafe.getString("MainPanelCards_CreateOCSButton"));
	private JButton			mButtonListOCS			= new JButton(Keysafe.getString("MainPanelCards_ListOCSButton"));
	private JButton			mButtonReplaceOCS		= new JButton(Keysafe.getString("MainPanelCards_ReplaceOCSButton"));
	private JButton			mButtonReplaceACS		= new JButton(Keysafe.getString("MainPanelCards_ReplaceACSButton"));

	/*---------------------------------------------------------------------*/
	/*-------------------- Methods ----------------------------------------*/
	/*---------------------------------------------------------------------*/
	/**
		This method ensures the correct tree is showing.
	*/
	public void activate()
	{
		super.activate();
		// The Create path disables the module tree, so each activation of this page turns it back
		// on.
		Keysafe.getGUI().enableModuleTree();
		try
		{
			// This is checked on every activation, so the Replace OCS button follows the current
			// recovery setting each time the page is shown rather than only when it was built.
			if (Keysafe.getNonUpdatedWorld().isRecoveryEnabled()){
				mButtonReplaceOCS.setEnabled(true);
			} else {
				mButtonReplaceOCS.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the recovery setting ends the program through the shared
			// handler.
			ExceptionHandler.die(e);  // No recovery possible from inside here
		}
	}

	/*---------------------------------------------------------------------*/
	/*------------------- Constructo and associated methods ---------------*/
	/*---------------------------------------------------------------------*/
	public MainPanelCards(ParentPanelInterface thePrior)
	{
		super(thePrior);

		// Layout panels
		GridBagConstraints	aFillerLayout	= new GridBagConstraints();
		aFillerLayout.gridx = GridBagConstraints.RELATIVE;
		aFillerLayout.anchor = GridBagConstraints.WEST ;
		aFillerLayout.fill = GridBagConstraints.NONE;
		// Only the empty filler label added last has a vertical weight, so it takes all spare
		// height and keeps the button rows packed at the top.
		aFillerLayout.weighty = 1.0;

		GridBagConstraints	aDescriptionLayout	= new GridBagConstraints();
		aDescriptionLayout.fill = GridBagConstraints.NONE;
		// REMAINDER makes each description label end its row, so one button and its label form one
		// row.
		aDescriptionLayout.gridwidth = GridBagConstraints.REMAINDER;
		aDescriptionLayout.insets = new Insets(0,10,0,0);
		aDescriptionLayout.anchor = GridBagConstraints.WEST;

		GridBagConstraints	aButtonLayout		= new GridBagConstraints();
		aButtonLayout.fill = GridBagConstraints.HORIZONTAL;
		// RELATIVE places each button as the next-to-last cell of its row, leaving the last cell
		// to its description label.
		aButtonLayout.gridwidth = GridBagConstraints.RELATIVE;
		aButtonLayout.insets = new Insets(1,10,1,0);

		String	aTextTitle		= Keysafe.getString("MainPanelCards_Title");
		String	aTextDesc			= Keysafe.getString("MainPanelCards_Introduction");

		String	aTextDeskCard	= Keysafe.getString("MainPanelCards_ExamineButtonDescription");
		String	aTextDeskCrea	= Keysafe.getString("MainPanelCards_CreateOCSButtonDescription");
		String	aTextDeskList		= Keysafe.getString("MainPanelCards_ListOCSButtonDescription");
		String	aTextDeskReOCS	= Keysafe.getString("MainPanelCards_ReplaceOCSButtonDescription");
		String	aTextDeskReACS	= Keysafe.getString("MainPanelCards_ReplaceACSButtonDescription");

		JLabel	aDescriptionCard	= new JLabel(aTextDeskCard);
		JLabel	aDescriptionCrea	= new JLabel(aTextDeskCrea);
		JLabel	aDescriptionList	= new JLabel(aTextDeskList);
		JLabel	aDescriptionReOCS	= new JLabel(aTextDeskReOCS);
		JLabel	aDescriptionReACS	= new JLabel(aTextDeskReACS);

		Container aPanel = Utilities.createDefaultPanel(aTextTitle,aTextDesc);

		// Construct the action listeners here - one listener for all buttons
		MyButtonListener	aButtonListener = new MyButtonListener();

		// All five buttons share one listener instance; actionPerformed picks the action by
		// comparing the event source with each button field.
		mButtonExamine.addActionListener(aButtonListener);
		mButtonCreate.addActionListener(aButtonListener);
		mButtonListOCS.addActionListener(aButtonListener);
		mButtonReplaceOCS.addActionListener(aButtonListener);
		mButtonReplaceACS.addActionListener(aButtonListener);

		/*---- Layout details ----*/
		setViewportView(aPanel);

		/*---- Run through the panels ----*/
		aPanel.add(mButtonExamine,aButtonLayout);
		aPanel.add(aDescriptionCard,aDescriptionLayout);
		aPanel.add(mButtonCreate,aButtonLayout);
		aPanel.add(aDescriptionCrea,aDescriptionLayout);
		aPanel.add(mButtonListOCS,aButtonLayout);
		aPanel.add(aDescriptionList,aDescriptionLayout);
		aPanel.add(mButtonReplaceOCS,aButtonLayout);
		aPanel.add(aDescriptionReOCS,aDescriptionLayout);
		aPanel.add(mButtonReplaceACS,aButtonLayout);
		aPanel.add(aDescriptionReACS,aDescriptionLayout);
		// The filler goes after the last description row, which ended with REMAINDER, so it sits
		// in a row of its own.
		aPanel.add(new JLabel(),aFillerLayout);

		/*---- Focus ----*/
		setFirstPanelTabComponent(mButtonExamine);
	}

	/*---------------------------------------------------------------------*/
	/*----------------------------------------------------- Inner Classes --*/
	/*---------------------------------------------------------------------*/
	/**
		This inner class is used for action from the buttons

	*/
	class MyButtonListener
	implements ActionListener
	{
		/**
			This method responds to which button was clicked
		*/
		public void actionPerformed(ActionEvent e)
		{
			// Only the five buttons above register this listener, so the source is always one of
			// them and the cast holds.
			JButton aButton = (JButton) e.getSource();
			if(aButton == mButtonExamine)
			{
				// This panel's activate builds the examine panel itself; nothing else is shown
				// from here.
				MainPanelExamineCard aPanel = new MainPanelExamineCard(MainPanelCards.this);
				aPanel.activate();
			}
			else if(aButton == mButtonCreate)
			{
				M_ModuleID[] aModuleList = Keysafe.getGUI().getModuleTree().getSelectedModules();
				// A null list and any count other than one are both rejected; for example two
				// selected modules show the error dialog and return without opening a panel.
				if((aModuleList == null) || (aModuleList.length != 1))
				{
					JOptionPane.showMessageDialog(Keysafe.getGUI(),
						Keysafe.getString("MainPanelCards_Dialog_BadModuleSelectedBody"),
						Keysafe.getString("MainPanelCards_Dialog_BadModuleSelectedTitle"),
						JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Get the selected module (module IDs are 1-based)
				Module aModule = null;
				try
				{
					// Module IDs start at 1 while the array starts at 0, so module ID 2 maps to
					// getModules()[1].
					aModule = Keysafe.getWorld().getModules()[(int) aModuleList[0].value - 1];
				}
				catch (Exception ee)
				{
					ExceptionHandler.die(ee); 	// No recovery possible from inside here
				}
				// The create panel is built for aModule alone, and the tree stays disabled until
				// this page's activate runs again.
				Keysafe.getGUI().disableModuleTree();
				MainPanelInitOCS aPanel = new MainPanelInitOCS(MainPanelCards.this,aModule);
				aPanel.activate();
			}
			else if(aButton == mButtonListOCS)
			{
				// Each click builds a new panel, so no state from an earlier visit carries over.
				MainPanelListOCS aPanel = new MainPanelListOCS(MainPanelCards.this);
				aPanel.activate();
			}
			else if(aButton == mButtonReplaceOCS)
			{
				MainPanelReplaceOCS aPanel = new MainPanelReplaceOCS(MainPanelCards.this);
				aPanel.activate();
			}
			else if(aButton == mButtonReplaceACS)
			{
				MainPanelReplaceACS aPanel = new MainPanelReplaceACS(MainPanelCards.this);
				aPanel.activate();
			}

		}
  	}
}
