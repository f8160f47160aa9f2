/*
 * Shows the state of the card in the first slot of the single module selected in the module tree,
 * and offers erase, change-passphrase and passphrase-recovery actions that suit that state. The
 * constructor resolves the world, module and slot, builds the layout, creates a Swing timer and
 * calls activate() to start it. On each tick the card watcher reads the slot's insert count, and
 * when that count has changed or readSlot is set, it re-reads the slot, rewrites both labels and
 * enables or disables the three action buttons. Pressing an action button stops the timer, sets
 * the hourglass, disables the GUI buttons and passes this panel, the world and the slot to a
 * worker on a new thread. The busy flag, set and cleared through its public methods, decides
 * whether deactivate() re-enables the module tree.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.marshall.NFKM_SlotState;
import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_ModuleID;
import com.solrilor.nfast.marshall.M_Word;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ExamineCardDynamicPanel extends ParentPanel
{
    /**
     * Fires every Constant.CardDelay milliseconds to poll the slot. It is stopped before any
     * action or dialog so that the labels and buttons are not rewritten meanwhile, and it is
     * started again by activate().
     */
    private javax.swing.Timer timer;
    private SecurityWorld world;
    private Module module;
    private Slot slot;
    /**
     * Forces the next tick to re-read the slot even when the insert count is unchanged. activate()
     * sets it so a panel shown again refreshes at once, and the watcher clears it after one read.
     */
    private boolean readSlot;
	/** 
	 * Set while an operation on the examined card is in progress; the module
	 * tree is then left disabled on deactivation.
	 */
	private boolean busyExamineFlag = false;
	private final ExamineCardDynamicPanel examineCardDynamicPanel = this;//Passed to the worker threads started by the button listener.

	/**
	 * Localized texts are looked up once when the panel is built. The first four are the dialog
	 * body and title for a bad or an unusable module selection.
	 */
	private String mTxtBadModBody = Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadModuleSelectedBody");
	private String mTxtBadModTitle = Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadModuleSelectedTitle");
	private String mTxtUseModBody = Keysafe.getString("ExamineCardDynamicPanel_Dialog_UnusableModuleSelectedBody");
	private String mTxtUseModTitle = Keysafe.getString("ExamineCardDynamicPanel_Dialog_UnusableModuleSelectedTitle");
	private String mTxtBack = Keysafe.getString("ExamineCardDynamicPanel_BackButton");
	private String mTxtChange = Keysafe.getString("ExamineCardDynamicPanel_ChangePassphraseButton");
	private String mTxtErase = Keysafe.getString("ExamineCardDynamicPanel_EraseButton");
	private String mTxtRecover = Keysafe.getString("ExamineCardDynamicPanel_RecoverButton");
	private String mTxtDisp = Keysafe.getString("ExamineCardDynamicPanel_SlotUnknown");
	private String mTxtDispRaw = Keysafe.getString("ExamineCardDynamicPanel_SlotUnknownRaw");


	/**
	 * Erase, Change and Recover are enabled and disabled only by the card watcher, according to
	 * the slot state it last read.
	 */
	private JButton buttBack = new JButton(mTxtBack);
	private JButton buttChange = new JButton(mTxtChange);
	private JButton buttErase = new JButton(mTxtErase);
	private JButton buttRecover = new JButton(mTxtRecover);
	private JLabel labelDisp = new JLabel (mTxtDisp);
	private JLabel labelDispRaw = new JLabel (mTxtDispRaw);

	/**
	 * mPrior is the panel that Back shows, and mainPanel is the panel that reactivate() shows.
	 * Both come from the constructor.
	 */
	ParentPanelInterface mPrior = null;
	ParentPanelInterface mainPanel = null;

	/**
	 * Sets readSlot before starting the timer so the first tick refreshes the display. The module
	 * tree is disabled while this panel is active.
	 */
	public void activate ()
	{
		super.activate();
		readSlot = true;
		timer.start();
		Keysafe.getGUI().disableModuleTree();
	}

	/**
	 * Stops polling first. The module tree is re-enabled only when no card operation is marked
	 * busy; otherwise it is left disabled.
	 */
	public void deactivate ()
	{
		timer.stop();
		if(!getBusyExamineFlag()) {
			/** Re-enable the module tree only if not busy */
			Keysafe.getGUI().enableModuleTree();
		}
		super.deactivate();
	}

	/**
	 * Shows mainPanel, not this panel and not mPrior.
	 */
	public void reactivate ()
	{
		mainPanel.activate();
	}

	/**
	 * Only deactivate() reads this flag in this class.
	 */
	public void setBusyExamineFlag() {
		busyExamineFlag = true;
	}

	public void clearBusyExamineFlag() {
		busyExamineFlag = false;
	}

	public boolean getBusyExamineFlag() {
		return busyExamineFlag;
	}

    /**
     * One listener class serves all four buttons and tells them apart by comparing the event
     * source with the button fields. Any source other than Change, Erase or Recover is treated as
     * Back.
     */
    class MyButtonListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            JButton b  = (JButton)e.getSource();

            if (b == buttChange)
            {
                // The timer is stopped before the worker starts, and this listener does not
                // restart it.
                timer.stop();
                Keysafe.getGUI().setHourGlass();
                Keysafe.getGUI().disableButtons();
                ChangeThread performer = new ChangeThread(examineCardDynamicPanel, world, slot);
                // The card operation runs on its own thread, so the event dispatch thread stays
                // free while it works.
                Thread t = new Thread(performer);
                t.start();
            }
            else if (b == buttErase)
            {
                timer.stop();
                String txtBody = Keysafe.getString("ExamineCardDynamicPanel_Dialog_EraseConfirmBody");
                String txtTitle = Keysafe.getString("ExamineCardDynamicPanel_Dialog_EraseConfirmTitle");
                // Erase goes ahead only on Yes. No, or closing the dialog, restarts the timer and
                // leaves the card untouched.
                if (JOptionPane.YES_OPTION 
                    == JOptionPane.showConfirmDialog(Keysafe.getGUI(),
                                                     txtBody,
                                                     txtTitle,
                                                     JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.QUESTION_MESSAGE))
                {
                    Keysafe.getGUI().setHourGlass();
                    Keysafe.getGUI().disableButtons();
                    EraseThread performer = new EraseThread(examineCardDynamicPanel, world, module, slot);
                    Thread t = new Thread(performer);
                    t.start();
                }
                else
                    timer.start();
            }
            else if (b == buttRecover)
            {
                timer.stop();
				
				// If the security world does not have passphrase recovery enabled then
				// present a warning about it.

				try{
					// When recovery is disabled, the listener shows the error and returns without
					// starting a worker, and the timer stays stopped.
					if (world.isPPRecoveryEnabled() == false){
						String disabledRecoveryPassophraseWarningText =
                                Keysafe.getString("ExamineCardDynamicPanel_Dialog_DisabledRecoverPassphraseBody");
						String recoverPassphraseTitle =
                                Keysafe.getString("ExamineCardDynamicPanel_Dialog_DisabledRecoverPassphraseTitle");

						JOptionPane.showMessageDialog(Keysafe.getGUI(),
											disabledRecoveryPassophraseWarningText,
											recoverPassphraseTitle,
											JOptionPane.ERROR_MESSAGE);
						return;
					}
				}catch(NFException ex)
				{
					//If the check fails, log it and carry on with the recovery
					Keysafe.log(ex);
				}
				
                Keysafe.getGUI().setHourGlass();
                Keysafe.getGUI().disableButtons();
                RecoverThread performer = new RecoverThread(examineCardDynamicPanel, world, slot);
                Thread t = new Thread(performer);
                t.start();
            }
            else // back button
            {
                // Back stops polling and hands control to the prior panel.
                timer.stop();
                mPrior.activate();
            }
        }
    }

    /**
     * Needs exactly one selected module. A missing selection, more than one module, or an unusable
     * module shows an error and returns before the layout and the timer are built.
     */
    public ExamineCardDynamicPanel (ParentPanelInterface mPrior, ParentPanelInterface mainPanel)
    {
        super(mPrior);
        this.mPrior = mPrior;
        this.mainPanel = mainPanel;
        Container contentPane;

        M_ModuleID[] mids = Keysafe.getGUI().getModuleTree().getSelectedModules();
        if (mids == null || mids.length != 1)
        {
            JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                          mTxtBadModBody, 
                                          mTxtBadModTitle, 
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        
		//get the module from the modulelist/slotlist selected
        try
        {
            world = Keysafe.getWorld();
            // Module IDs are used as 1-based indexes into the world's module array, so module ID 1
            // selects getModules()[0].
            module = world.getModules()[(int)mids[0].value - 1];
            if (module.isUsable() == false)
            {
                JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                              mTxtUseModBody, 
                                              mTxtUseModTitle, 
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            slot = module.getSlots()[0];//always the module's first slot
        }
        catch(Exception e)
        {
        	// Any failure while resolving the world, module or slot is fatal: die() logs it and
        	// schedules the error dialog.
        	ExceptionHandler.die(e);
        }

        // The introduction is a MessageFormat pattern filled with the module ID and the slot ID.
        // They are passed as strings from Long.toString, so MessageFormat applies no number
        // grouping to them; for example 1234 stays "1234".
        String introductionText = Keysafe.getString("ExamineCardDynamicPanel_Introduction");
        // body of the panel

        contentPane = Utilities.createDefaultPanel(Keysafe.getString("ExamineCardDynamicPanel_Title"),
                                      MessageFormat.format(introductionText, 
                                                           new Object[]{Long.toString(slot.getModule().getID().value), 
                                                                        Long.toString(slot.getID().value)}));

        setViewportView(contentPane);

        GridBagConstraints grbag = new GridBagConstraints();
        grbag.gridx = 0;
        grbag.insets = new Insets(10, 20, 10, 20);
        grbag.insets = new Insets(5, 10, 5, 10);
        // Only this last Insets assignment takes effect, so the labels have no padding.
        grbag.insets = new Insets(0, 0, 0, 0);
        grbag.fill = GridBagConstraints.NONE;

        // REMAINDER puts each label on a row of its own.
        grbag.gridwidth = GridBagConstraints.REMAINDER;

		// The raw state label sits above the localized description.
		contentPane.add(labelDispRaw, grbag);
        contentPane.add(labelDisp, grbag);

        // The action buttons stay disabled until the first tick has read the slot state.
        buttErase.setEnabled(false);
        buttChange.setEnabled(false);
        buttRecover.setEnabled(false);
        // Each button gets a separate listener instance, and the listener holds no state of its
        // own.
        buttChange.addActionListener(new ExamineCardDynamicPanel.MyButtonListener());
        buttErase.addActionListener(new ExamineCardDynamicPanel.MyButtonListener());
        buttBack.addActionListener(new ExamineCardDynamicPanel.MyButtonListener());
        buttRecover.addActionListener(new ExamineCardDynamicPanel.MyButtonListener());

        // spacer panel holding the buttons
        JPanel spacer = new JPanel(new GridBagLayout());
        // The labels have no weight, so the button panel takes all the remaining space in both
        // directions and the labels stay at the top.
        grbag.fill = GridBagConstraints.BOTH;
        grbag.weightx = 1.0; grbag.weighty = 1.0;
        spacer.setBackground(Color.white);
        contentPane.add(spacer, grbag);

        // panel buttons
        GridBagConstraints abConstr = new GridBagConstraints();
        abConstr.insets = new Insets(5, 10, 5, 10);
        abConstr.fill = GridBagConstraints.NONE;
        abConstr.anchor = GridBagConstraints.NORTH;
        abConstr.gridwidth = GridBagConstraints.REMAINDER;
        abConstr.weightx = 1.0;

        GridBagConstraints agrbag = new GridBagConstraints();
        agrbag.insets = new Insets(5, 10, 5, 10);
        agrbag.fill = GridBagConstraints.NONE;
        agrbag.anchor = GridBagConstraints.SOUTHWEST;
        agrbag.gridwidth = GridBagConstraints.REMAINDER;
        agrbag.weighty = 1.0;
        agrbag.weightx = 1.0;

        // gap between header and buttons
        spacer.add(Box.createVerticalStrut(20), abConstr);

        // Erase and Change span two columns each, and Recover ends that row. Back, with its own
        // constraints, sits bottom-left on the row below.
        abConstr.gridwidth = 2;
        spacer.add(buttErase, abConstr);
        spacer.add(buttChange, abConstr);
        abConstr.gridwidth = GridBagConstraints.REMAINDER;
        spacer.add(buttRecover, abConstr);

        spacer.add(buttBack, agrbag);

        setFirstPanelTabComponent(buttBack);
        
        //
        // have a watch of the slot
        timer = new javax.swing.Timer(Constant.CardDelay, new CardWatcherTimerListener());

        // Reached only when the module and slot were resolved, because the earlier failures
        // return. This call starts polling and disables the module tree.
        activate();
    }

    /**
     * Refreshes only when the slot's insert count differs from the last one seen or readSlot is
     * set. A tick with the same card still in place costs one getIC() call.
     */
    private class CardWatcherTimerListener implements ActionListener
    {
        /**
         * Holds the insert count from the last refresh. readSlot forces the first read whatever
         * this starts at.
         */
        private M_Word lastInsertCount = new M_Word();

        public void actionPerformed (ActionEvent e)
        {
            try
            {
                M_Word newIC = slot.getIC();
                if (lastInsertCount.value != newIC.value || readSlot == true)
                {
                    String mTxt = null;
                    readSlot = false;
                    lastInsertCount.value = newIC.value;
                    // update() re-reads the slot before its state, data and card set are used
                    // below.
                    slot.update();
                    // Each listed state sets the description text and all three button states. Any
                    // state not listed falls to default, which disables all three.
                    switch ((int)slot.getSlotState())
                    {
                        default:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotDefault");
                            buttErase.setEnabled(false);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                     		break;
                        }
                        case 1:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotUnused");
                            buttErase.setEnabled(false);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                            break;
                        }
                        case 2:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotEmpty");
                            buttErase.setEnabled(false);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                            break;
                        }
                        case 3:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotBlank");
                            buttErase.setEnabled(false);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                            break;
                        }
                        case 4:
                        {
			        		// In this state Change is enabled and Erase is not. Recover and the
			        		// recoverable text follow the world's recovery setting, which is
			        		// checked on every refresh.
			        		if (world.isPPRecoveryEnabled())	
								{
                            	mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotAdminRecoverable");
								buttRecover.setEnabled(true);
								}
                        	else
								{
                            	mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotAdmin");
                        		buttRecover.setEnabled(false);
								}	
 
                            buttErase.setEnabled(false);
                            buttChange.setEnabled(true);
                            break;
                        }
                        case 5:
                        {
	                        // Erase and Change are both enabled here. Recover needs both bits set;
	                        // for example, card flags 0x1 with slot flags 0x10000 gives the
	                        // recoverable text.
	                        buttErase.setEnabled(true);
	                        buttChange.setEnabled(true);
	                        
	                        // Recoverable only if both the card flag and the slot flag allow it.
	                        boolean operatorIsRecoverable = (((slot.getData()).card.flags & 1L) == 1L) && 
	                        					(((slot.getData()).flags) & 0x10000L)==0x10000L;
	                        
                            if (operatorIsRecoverable)
                            {    
								mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotOperatorRecoverable");
								buttRecover.setEnabled(true);
                            }
                            
                            else
                            {
								mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotOperator");
								buttRecover.setEnabled(false);
                            }
	                            
                        	// Both operator texts are patterns filled with the share number and
                        	// the card set name; for example, share 2 of set "ops" gives the
                        	// arguments "2" and "ops".
                        	mTxt = MessageFormat.format(mTxt, 
							                             new Object[]{Long.toString(slot.getData().shareno.value), 
							                                          slot.getCardSet().getName() });
                            break;
                        }
                        case 6:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotUnidentified");
                            // Of the three actions, only Erase is enabled; the same holds for case
                            // 8.
                            buttErase.setEnabled(true);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                            break;
                        }
                        case 7:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotError");
                            buttErase.setEnabled(false);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                            break;
                        }
                        case 8:
                        {
                            mTxt = Keysafe.getString("ExamineCardDynamicPanel_SlotPartial");
                            buttErase.setEnabled(true);
                            buttChange.setEnabled(false);
                            buttRecover.setEnabled(false);
                            break;
                        }
                    }
                    // Both labels are rewritten on every refresh. The raw label shows the name
                    // NFKM_SlotState gives the numeric state.
                    labelDisp.setText(mTxt);
                    labelDispRaw.setText(NFKM_SlotState.toString(slot.getSlotState()));
                }
            }
            catch(NFException ne)
            {
            	// An NFException while polling is fatal, and die() shows the error dialog on the
            	// event thread.
            	ExceptionHandler.die(ne);
                return;
            }
        }
    }
}
