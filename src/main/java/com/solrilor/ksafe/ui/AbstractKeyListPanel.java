package com.solrilor.ksafe.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
* A class which displays the list of all configured
* keys in a keysafe. 
* <p>It requires getAppList, which is used to get the array of
* key names.
* 
*/

public abstract class AbstractKeyListPanel extends JPanel
{
	
	/**
	* The default constructor for the KeyListPanel.
	* Requires the parent panel to communicate with
	* @param o AbstractMainKeyPanel the parent panel
	*/
	public AbstractKeyListPanel(AbstractMainKeyPanel o)
	{
		super(new GridBagLayout());
		mParent = o;
		// getString and getAppList are called from this constructor, so a subclass override runs
		// before that subclass's own field initialisers and must not depend on them.
		Utilities.createDefaultPanel(this, getString("Title"),
			getString("Introduction"));
			
		mList = new JList(getAppList());
		mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first key so Next works without a click; on an empty list nothing is
		// selected and Next does nothing.
		mList.setSelectedIndex(0);

		JScrollPane mListScrollPane = new JScrollPane(mList,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		//create the back button and the next button and 
		//assign them their actions
		mBackButt = new JButton(getString("Back"));
		// Both buttons share this listener class, which tells them apart only by identity with
		// mNextButt, so any other button given it acts as Back.
		mBackButt.addActionListener(new MyButtonListener());
		mNextButt = new JButton(getString("Next"));
		mNextButt.addActionListener(new MyButtonListener());
				
		//add the list to the grid bag, occupying one whole row, 
		//taking up all available space (weightx = 1.0, weighty = 1.0). 
		//The parameter is the scroll pane, which holds the list. 
		//Anchor the contents to the top left and apply padding, so that
		//it aesthetically fits in the panel.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 1.0;
		c.insets = new Insets(5, 10, 5, 10);
		c.fill = GridBagConstraints.BOTH;
		add(mListScrollPane, c);
		
		//add the buttons below the list
		//no weight and no fill
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		//this will be the anchor point for the next row which
		//contains the two buttons:
		c.anchor = GridBagConstraints.NORTHWEST;
		// The constraints object is reused, so weightx and insets from the list row still apply
		// here; Back takes two cells and Next ends the row.
		c.gridwidth = 2;
		add(mBackButt, c);
		c.anchor = GridBagConstraints.NORTHEAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(mNextButt, c);
		
		mParent.setFirstPanelTabComponent(mBackButt);
	}
	
	//returns a list of all possible keys
	public abstract String [] getAppList();
	//gets the text for the input description/looks
	public abstract String getString(String where);
	
	//The object that contains the methods for interacting with new panels
	private AbstractMainKeyPanel mParent = null;
	
	//The list containing all the applications
	private JList mList = null;
	
	//The buttons for backing up and going next
	private JButton mBackButt = null;
	private JButton mNextButt = null;
	
	/**
	 * Lets the inner listener pass this panel to backRequest, since plain this there would be the
	 * listener.
	 */
	JPanel self = this;
	
	//button listener for going back or going forward
	private class MyButtonListener implements ActionListener
	{
		//the action handler
		public void actionPerformed(ActionEvent e)
		{
			//extract the JButton from the event source
			JButton t = (JButton) e.getSource();
			
			//notify the parent depending on which button was pressed
			if (t == mNextButt)
			{
				//extract the selected index
				int ind = mList.getSelectedIndex();
				//report if something has been selected
				if (ind >= 0)
					mParent.selectedKey(ind);
			}
			else
			{
				//report a 'back' event
				mParent.backRequest(self);
			}
		}
	}
}
