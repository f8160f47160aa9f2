package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.CardSet;
import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
		This is the main remove OCS panel
	*/
public class ListOCSDynamicPanel extends JPanel
{
	/**
	 * Panel whose activate() the Back button calls; it and thisFakeParent both get Back as their
	 * first tab component.
	 */
	private ParentPanel mParent = null;

	private	JButton				mBackButton					= null;
	/**
	 * Starts disabled and is enabled only while the table has a selected row, so Remove always has
	 * a card set to act on.
	 */
	JButton				mNextButton					= null;
	ListOCSPane				mListOCSPane				= null;

	private	String	mTextTitle		= Keysafe.getString("ListOCSDynamicPanel_Title");
	private	String	mTextInfo		= Keysafe.getString("ListOCSDynamicPanel_Introduction");
	private	String	mTextBack		= Keysafe.getString("ListOCSDynamicPanel_BackButton");
	private	String	mTextRemove		= Keysafe.getString("ListOCSDynamicPanel_RemoveButton");

	String	mTextOkayBody		= Keysafe.getString("ListOCSDynamicPanel_Dialog_FinishedBody");
	String	mTextOkayTitle		= Keysafe.getString("ListOCSDynamicPanel_Dialog_FinishedTitle");
	String	mTextFailBody		= Keysafe.getString("ListOCSDynamicPanel_Dialog_BadEraseOCSBody");
	String	mTextFailTitle		= Keysafe.getString("ListOCSDynamicPanel_Dialog_BadEraseOCSTitle");
	private	String	mTextConfBody		= Keysafe.getString("ListOCSDynamicPanel_Dialog_ConfEraseOCSBody");
	private	String	mTextConfTitle		= Keysafe.getString("ListOCSDynamicPanel_Dialog_ConfEraseOCSTitle");
	private	String	mTextCardBody		= Keysafe.getString("ListOCSDynamicPanel_Dialog_CardInSlotBody");
	String	mTextCardTitle		= Keysafe.getString("ListOCSDynamicPanel_Dialog_CardInSlotTitle");


	/**
		This method loads the data for the table.

		@return A vector of all of the card sets.
	*/
	private final Vector loadData()
	{
		// If the world reports no card sets, this stays empty, the table has no rows and Remove
		// stays disabled.
		Vector vReturn = new Vector();
		try
		{
			int i;
			// Get the data from the HSM
			CardSet aCardSets[] = Keysafe.getWorld().getCardSets(null);

			for(i=0;i<aCardSets.length;i++)
			{
				vReturn.addElement(aCardSets[i]);
			}
		}
		catch (Exception ee)
		{
			ExceptionHandler.die(ee);  // No recovery possible from inside here
		}
		return vReturn;
	}

	/*---------------------------------------------------------------------*/
	/*--------------------------- Methods ---------------------------------*/
	/*---------------------------------------------------------------------*/
	/**
	 *
	 *	The standard intended way to make an instance
	 */
	public ListOCSDynamicPanel(ParentPanel parent, ParentPanel thisFakeParent)
	{
		// The hour glass covers the whole constructor, including the card-set load, and is cleared
		// only at its end.
		Keysafe.getGUI().setHourGlass();

		mParent = parent;

		mBackButton		= new JButton(mTextBack);
		mBackButton.addActionListener(new MyButtonListener());

		mNextButton		= new JButton(mTextRemove);
		mNextButton.setEnabled(false);
		mNextButton.addActionListener(new MyButtonListener());

		String theName = Keysafe.getString("ListOCSPane_Name");
		String theKValue = Keysafe.getString("ListOCSPane_K");
		String theNValue = Keysafe.getString("ListOCSPane_N");
		String setIsPersistent = Keysafe.getString("ListOCSPane_Persistent");
		String theTimeout = Keysafe.getString("ListOCSPane_Timeout");
		String nrRecoverableKeys = Keysafe.getString("ListOCSPane_Recoverable_Key_Count");
		String nrUnrecoverableKeys = Keysafe.getString("ListOCSPane_Unrecoverable_Key_Count");

		// Headers must keep the order of the column numbers in ListOCSPane.getObjectValue: 0 name
		// through 6 unrecoverable key count.
		String[] theHeaders = new String[ 7 ];
		theHeaders[ 0 ] =theName;
		theHeaders[ 1 ] =theKValue;
		theHeaders[ 2 ] =theNValue;
		theHeaders[ 3 ] =setIsPersistent;
		theHeaders[ 4 ] =theTimeout;
		theHeaders[ 5 ] =nrRecoverableKeys;
		theHeaders[ 6 ] =nrUnrecoverableKeys;

		// Each width pairs with the header at the same index, e.g. index 5, the recoverable key
		// count, gets 150.
		int[] theWidths = new int[ 7 ];
		theWidths[ 0 ] =75;
		theWidths[ 1 ] =50;
		theWidths[ 2 ] =50;
		theWidths[ 3 ] =75;
		theWidths[ 4 ] =50;
		theWidths[ 5 ] =150;
		theWidths[ 6 ] =150;

		mListOCSPane =  new ListOCSPane ( theHeaders,
			theWidths,
			loadData());
		mListOCSPane.addSelectionListener(new MySelectionListener());

		// The selection listener is added first so that a selection made here can reach it; an
		// empty table selects nothing.
		if (mListOCSPane.getRowCount() > 0)
			mListOCSPane.selectRow(0);

		/*---- Layout details ----*/
		GridBagConstraints aConstraints = new GridBagConstraints();

		/*---- Standard intro ----*/
		Utilities.createDefaultPanel(this,mTextTitle,mTextInfo);

		/*---- Card set table ----*/
		aConstraints.weightx = 1.0;
		// The table takes a whole row and all spare height; the buttons below get weighty 0 and
		// keep their preferred size.
		aConstraints.gridwidth = GridBagConstraints.REMAINDER;
		aConstraints.insets = new Insets(5, 10, 5,10);
		aConstraints.weighty = 1.0;
		aConstraints.fill = GridBagConstraints.BOTH;
		this.add(mListOCSPane,aConstraints);

		aConstraints.weighty = 0.0;
		aConstraints.fill = GridBagConstraints.NONE;
		// RELATIVE makes Back next-to-last and REMAINDER makes Remove last, so both sit on one row
		// at opposite corners.
		aConstraints.gridwidth = GridBagConstraints.RELATIVE;
		aConstraints.anchor = GridBagConstraints.SOUTHWEST;
		this.add(mBackButton,aConstraints);
		aConstraints.gridwidth = GridBagConstraints.REMAINDER;
		aConstraints.anchor = GridBagConstraints.SOUTHEAST;
		this.add(mNextButton,aConstraints);

		/*---- Set default button ----*/
		thisFakeParent.setFirstPanelTabComponent(mBackButton);
		mParent.setFirstPanelTabComponent(mBackButton);

		/*---- Clear the hour glass ----*/
		Keysafe.getGUI().clearHourGlass();
	}

	private class MySelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// A negative selected row means nothing is selected.
			if(mListOCSPane.getSelectedRow() >= 0)
			{
				mNextButton.setEnabled(true);
			}
			else
			{
				mNextButton.setEnabled(false);
			}
		}
	}


	/**
		This class listens to the back and remove buttons.
	*/
	class MyButtonListener
		implements ActionListener
	{
		/**
			This method goes back, or erases the selected card set after confirmation
		*/
		public void actionPerformed(ActionEvent e)
		{
			// Each button has its own listener instance; the source is compared by reference to
			// tell Back from Remove.
			JButton aButton = (JButton) e.getSource();
			if(aButton == mBackButton)
				mParent.activate();
			else
			{
		  		// Only a YES answer starts the erase; NO or closing the dialog does nothing.
		  		if(JOptionPane.showConfirmDialog(Keysafe.getGUI(), mTextConfBody, mTextConfTitle,
			       				 JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				{
					try
					{
						// Start thread, showing the hour glass and disabling buttons meanwhile
						EraseOCSWorkerThread aThread = new EraseOCSWorkerThread((CardSet)mListOCSPane.getSelectedObject());
						// Buttons are disabled before the thread starts so a second erase cannot
						// begin meanwhile; the inserted-card, success and NFException paths of the
						// worker re-enable them.
						Keysafe.getGUI().setHourGlass();
						Keysafe.getGUI().disableButtons();
						(new Thread(aThread)).start();

					}
					catch (Exception ee)
					{
			  			ExceptionHandler.die(ee); 	// No recovery possible from inside here
					}
				}
			}
	  	}
	}

	/**
		This class is a 'worker thread' responsible for handling the blocking HSM-call
		on a separate thread.
	*/
	class EraseOCSWorkerThread
	implements Runnable
	{
		// The card set selected when the erase was confirmed.
		private final CardSet theCardSet;

		EraseOCSWorkerThread(CardSet theCardSet)
		{
			this.theCardSet = theCardSet;
		}

		/**
				Routines looks through all of the modules, and returns a message
				if the passed card set is inserted.
		*/
		private final String checkIt(CardSet theCardSet)
		{
			// Returns null when no slot of any module holds this card set, otherwise a message
			// naming the slot and module IDs.
			try
			{
				// For all modules, because you might have more than one HSM
				Module aModuleList[] = Keysafe.getWorld().getModules();
				for(int i=0;i<aModuleList.length;i++)
				{
					Module aModule = aModuleList[i];
					// Work through the slots looking for the match.
					Slot aSlotList[] = aModule.getSlots();
					for(int j=0;j<aSlotList.length;j++)
					{
						Slot aSlot = aSlotList[j];
						// Only slots whose state is 5 are asked for their card set.
						if(aSlot.getSlotState() == 5L)
						{
							// Is this the Current Card Set?
							if(aSlot.getCardSet().equals(theCardSet))
								return MessageFormat.format(mTextCardBody,new Object[] { "" + aSlot.getID().value, "" + aModule.getID().value });
						}
					}
				}
				// null lets run go ahead with the erase.
				return null;

			}
			catch (Exception ee)
			{
				ExceptionHandler.die(ee); 	// No recovery possible from inside here
				// Reached only if die returns.
				return null;
			}
		}

		public void run()
		{
			try
			{
				// Do some checking - can't remove if card is inserted
				final String theText = checkIt(theCardSet);
				// A card of this set is in a slot, so nothing is erased and the message is shown
				// instead.
				if(theText != null)
				{

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							Keysafe.getGUI().clearHourGlass();
							Keysafe.getGUI().enableButtons();

							JOptionPane.showMessageDialog(Keysafe.getGUI(), theText, mTextCardTitle,JOptionPane.ERROR_MESSAGE);
						}
					}
					); // invokeLater
				}
				else // Good to go!
				{
					// The next line may throw - handle below
					// The erase runs on this worker thread
					theCardSet.erase();

					// The following will run on the UI-dispatcher thread, the correct thread to
					// do UI work.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The row goes only after erase returned, so a failed erase leaves it
							// in the table.
							mListOCSPane.removeSelectedObject();
							Keysafe.getGUI().clearHourGlass();
							Keysafe.getGUI().enableButtons();
							// With no rows left there is nothing to remove.
							if(mListOCSPane.getRowCount() == 0)
							{
								mNextButton.setEnabled(false);
							}

							JOptionPane.showMessageDialog(Keysafe.getGUI(), mTextOkayBody, mTextOkayTitle,JOptionPane.INFORMATION_MESSAGE);

						}
					}
					); // invokeLater

				}


			}
			catch (NFException e)
			{
				// The failure is logged as well as shown to the user.
				Keysafe.log(e);
				// The following will run on the UI-dispatcher thread, the correct thread to
				// do UI work.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Keysafe.getGUI().clearHourGlass();
						Keysafe.getGUI().enableButtons();

						// The exception message is appended straight onto the failure body, with
						// no separator.
						JOptionPane.showMessageDialog(Keysafe.getGUI(), mTextFailBody + e.getMessage(), mTextFailTitle,JOptionPane.ERROR_MESSAGE);
					}
				}
				); // invokeLater
			}
		}
	}
}
