/*
 * Shows a prompt for one smartcard and polls its slot with a Swing timer, turning the slot state
 * into a message and into enabled or disabled OK and Erase buttons. The choice depends on the
 * requested action ("create", "load" or "changepp") and card type ("admin", "oper" or "fips"). The
 * constructor builds the labels, buttons and timer, and activate() starts polling. OK and Cancel
 * stop the timer, record whether the user aborted and call notify on the caller's waitingObject,
 * so a thread waiting on it can resume and then read isUserAbort(). A static set of share numbers
 * is shared by every instance, so a card accepted on one panel is reported as already loaded on
 * later panels until Cancel or resetLoadedCards() clears it.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.marshall.NFKM_SlotState;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_Word;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

    public class MainPanelInsertCard extends ParentPanel {

        private JButton okButton;
        private JButton eraseButton;
        private JLabel cardDisplay;         // Description of the slot state
        private JLabel cardDisplayRaw;      // Raw slot state name
        private M_Word partialTag;          // Partial tag of the card set being created
        /**
         * Compared against "create", "load" and "changepp", and also appended to resource keys, so
         * a new action needs matching keys in the Keysafe strings.
         */
        private String reqCardAction;
        /**
         * Compared against "admin", "oper" and "fips" and appended to resource keys after
         * reqCardAction.
         */
        private String reqCardType;
        private Slot slot;
        /**
         * Set to false by OK and to true by Cancel before the waiting object is notified, so the
         * woken thread reads the value for the button that was pressed.
         */
        private boolean userAbort;
        /**
         * Created in the constructor and started only by activate(); OK and Cancel stop it so no
         * later tick changes the buttons after a choice is made.
         */
        Timer timer;

        /**
         * Holds the share numbers of cards accepted with OK, across all panel instances. HashSet
         * membership uses M_Word's equals and hashCode.
         */
        private static Set loadedCards = new HashSet();
    	/**
    	 * The share number most recently added by OK, kept so removeLastCard() can take back just
    	 * that one entry.
    	 */
    	private static M_Word lastCard;

    	/**
    	 * Empties the shared set so no card counts as already loaded; Cancel calls this as well.
    	 */
    	public static void resetLoadedCards()
        {
    		loadedCards.clear();
    	}

    	/**
    	 * Removes only the most recent entry; a second call removes nothing more, because lastCard
    	 * still names the same share number.
    	 */
    	public static void removeLastCard() {
    	    loadedCards.remove(lastCard);
        }


    	/**
    	 * Reads the share number from the slot data at the moment OK is pressed, so it records the
    	 * card in the slot as of the last update().
    	 */
    	private final void addLoadedCard() {
    	    loadedCards.add(slot.getData().shareno);
    	    lastCard = slot.getData().shareno;
    	}

        /**
         * Uses the share number from the last slot update, so it is only meaningful after the
         * timer listener has called update().
         */
        private final boolean loadedAlready() {
            return loadedCards.contains(slot.getData().shareno);
        }


        /**
         * Runs on each timer tick and rebuilds the buttons and the message from the current slot
         * state, but only when the slot's insertion count has changed.
         */
        private class CardWatcherTimerListener implements ActionListener {
            /**
             * Forces a full refresh on the first tick even when the insertion count matches the
             * initial value. It also marks the first tick for the "another" messages in the
             * malformed and partial cases.
             */
            private boolean first = true;
            /**
             * The number of cards already done in this sequence, as passed to the constructor;
             * above zero, a leftover card seen on the first tick gets the "another" message.
             */
            private int reqCardsDone;
            /**
             * The insertion count seen at the last refresh; an unchanged count means the card was
             * not swapped, so the tick does nothing and the labels keep their text.
             */
            private M_Word lastInsertCount = new M_Word();

            public void actionPerformed(ActionEvent e) {
                StringBuffer message = null;
                try {
                    M_Word currentInsertCount = getSlot().getIC();
                    // Comparing only the count keeps an unchanged slot from being re-read and its
                    // labels rewritten on every tick.
                    if(lastInsertCount.value != currentInsertCount.value || first) {
                        lastInsertCount.value = currentInsertCount.value;

                        // Refreshes the slot before its state and data are read below, so the
                        // state, share number and tags all describe the same insertion.
                        getSlot().update();
                        // getSlotState() returns a long; cast it for the switch.
                        cardDisplayRaw.setText(NFKM_SlotState.toString(getSlot().getSlotState()));
                        // Each case sets both buttons and a message, and most message keys are
                        // built from the action and type. For example, SLOT_EMPTY with action
                        // "load" and type "admin" reads the key
                        // "MainPanelInsertCard_SlotEmptyloadadmin".
                        switch ((int)getSlot().getSlotState()) {
                            case 1: // SLOT_UNUSED
                                okButton.setEnabled(false);
                                eraseButton.setEnabled(false);
                                message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotUnused"));
                                break;

                            case 2: // SLOT_EMPTY
                                okButton.setEnabled(false);
                                eraseButton.setEnabled(false);
                                message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotEmpty" + reqCardAction + reqCardType));
                                break;

                            case 3: // SLOT_BLANK
                                // A blank card can only be accepted when creating; for load or
                                // changepp the blank-card message is shown with OK disabled.
                                if(reqCardAction.equals("create"))
                                    okButton.setEnabled(true);
                                else
                                    okButton.setEnabled(false);
                                eraseButton.setEnabled(false);
                                message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotBlank" + reqCardAction));
                                break;

                            case 4: // SLOT_ADMIN
                                // Loading admin cards: a card whose share number is already in the
                                // shared set is refused, so the same admin share cannot be counted
                                // twice. A "fips" load accepts any admin card.
                                if(reqCardAction.equals("load") &&
                                   reqCardType.equals("admin")) {
                                    if(loadedAlready()) {
                                        okButton.setEnabled(false);
                                        // The already-loaded message takes the share number as
                                        // argument {0}; the break skips the generic admin message
                                        // below.
                                        message = new StringBuffer(MessageFormat.format(
                                            Keysafe.getString("MainPanelInsertCard_AdminAlreadyLoaded"),
                                            Long.toString(slot.getData().shareno.value)));
                                        break;
                                    }
                                    else
                                        okButton.setEnabled(true);
                                }
                                else if(reqCardAction.equals("load") &&
                                        reqCardType.equals("fips")) {
                                    okButton.setEnabled(true);
                                }
                                else
                                    okButton.setEnabled(false);

                                eraseButton.setEnabled(false);
                                message = new StringBuffer(Keysafe.getString(
                                    "MainPanelInsertCard_SlotAdmin" + reqCardAction + reqCardType));
                                break;

                            case 5: // SLOT_IC_CARDSET
                                // Card from an existing set. Loading operator cards refuses
                                // duplicates as for admin cards. Creating admin or oper cards
                                // requires Erase first, because its listener is what turns OK on.
                                if(reqCardAction.equals("load") &&
                                   reqCardType.equals("oper")) {
                                    if(loadedAlready()) {
                                        okButton.setEnabled(false);
                                        eraseButton.setEnabled(false);
                                        message = new StringBuffer(MessageFormat.format(
                                            Keysafe.getString("MainPanelInsertCard_OperatorAlreadyLoaded"),
                                            Long.toString(slot.getData().shareno.value)));
                                        break;
                                    }
                                    else
                                    {
                                        okButton.setEnabled(true);
                                        eraseButton.setEnabled(false);
                                    }
                                }
                                else if(reqCardAction.equals("create") && reqCardType.equals("oper")) {
                                    okButton.setEnabled(false);
                                    eraseButton.setEnabled(true);
                                }
                                else if(reqCardAction.equals("load") &&
                                   reqCardType.equals("fips")) {
                                    okButton.setEnabled(true);
                                    eraseButton.setEnabled(false);
                                }
                                else if(reqCardAction.equals("create") && reqCardType.equals("admin")) {
                                    okButton.setEnabled(false);
                                    eraseButton.setEnabled(true);
                                }
                                else if(reqCardAction.equals("changepp") && reqCardType.equals("oper")) {
                                    // Card flag bit 0 and slot flag bit 16 must both be set
                                    if(  (getSlot().getData().card.flags & 1L) != 1L
                                     || (getSlot().getData().flags & 0x10000L) != 0x10000L) {
                                         // Reached when card flag bit 0 or slot flag bit 16 is
                                         // clear. For example, card flags 0x2 fail the test, so OK
                                         // stays off and the "...Not" message names the share
                                         // number and card set.
                                         okButton.setEnabled(false);
                                         message = new StringBuffer(MessageFormat.format(
                                             Keysafe.getString("MainPanelInsertCard_SlotOperator" + reqCardAction + reqCardType + "Not"),
                                             Long.toString(slot.getData().shareno.value),
                                             getSlot().getCardSet().getName()));
                                         break;
                                    }
                                    else {
                                        okButton.setEnabled(true);
                                        eraseButton.setEnabled(false);
                                    }
                                }
                                else
                                {
                                    okButton.setEnabled(false);
                                    eraseButton.setEnabled(false);
                                }
                                // Generic operator message: argument {0} is the share number and
                                // {1} is the card set name, used by every branch above that did
                                // not break early.
                                message = new StringBuffer(MessageFormat.format(
                                    Keysafe.getString("MainPanelInsertCard_SlotOperator" + reqCardAction + reqCardType),
                                    Long.toString(slot.getData().shareno.value),
                                    getSlot().getCardSet().getName()));
                                break;

                            case 6: // SLOT_MALFORMED
                                // A malformed card may only be erased when creating a card.
                                if(reqCardAction.equals("create"))
                                    eraseButton.setEnabled(true);
                                else
                                    eraseButton.setEnabled(false);

                                // When cards were already written (reqCardsDone > 0), a malformed
                                // card found on the first tick gets the "another" message, with
                                // the raw label cleared and Erase off. A later insertion, with
                                // first now false, takes the normal path.
                                if(reqCardAction.equals("create") && (reqCardsDone > 0) && first) {
                                    message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotUnidentified" + reqCardAction + "another"));
                                    cardDisplayRaw.setText("");
                                    eraseButton.setEnabled(false);
                                }
                                else
                                    message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotUnidentified" + reqCardAction));
                                okButton.setEnabled(false);
                                break;

                            case 7: // SLOT_ERROR
                                okButton.setEnabled(false);
                                eraseButton.setEnabled(false);
                                message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotError"));
                                break;

                            case 8: // SLOT_PARTIAL
                                // Same first-tick rule as the malformed case. A partial card whose
                                // tag matches the set being created is also refused outright, with
                                // both buttons off.
                                if(reqCardAction.equals("create"))
                                {
                                    okButton.setEnabled(false);
                                    eraseButton.setEnabled(true);
                                }
                                else
                                    okButton.setEnabled(false);

                                if(reqCardAction.equals("create") && (reqCardsDone > 0) && first) {
                                    message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotPartial" + reqCardAction + "another"));
                                    cardDisplayRaw.setText("");
                                    eraseButton.setEnabled(false);
                                }
                                else if(reqCardAction.equals("create") && partialCardFromCurrentCreate()) {
                                    okButton.setEnabled(false);
                                    eraseButton.setEnabled(false);
                                    message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotPartial" + reqCardAction + "current"));
                                }
                                else
                                    message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotPartial" + reqCardAction));
                                break;

                            // State codes outside 1 to 8 disable both buttons.
                            default:
                                okButton.setEnabled(false);
                                eraseButton.setEnabled(false);
                                message = new StringBuffer(Keysafe.getString("MainPanelInsertCard_SlotDefault"));
                                break;
                        } // End of switch()

                        // Every branch of the switch sets message before leaving, so it is
                        // non-null here.
                        cardDisplay.setText( message.toString() );

                        // Cleared only after a full refresh, so if the first update throws, the
                        // first-tick handling is never applied.
                        first = false;
                    }
                }
                catch(NFException ex) {
                    // A failing slot query does not update the labels; the exception is handed to
                    // ExceptionHandler.die.
                    ExceptionHandler.die(ex);
                }
            }

            /**
             * True when the card's partial tag equals the tag given to the constructor, compared
             * with M_Word's equals.
             */
            private final boolean partialCardFromCurrentCreate() {
                return getSlot().getData().partialtag.equals(partialTag);
            }

            CardWatcherTimerListener(int reqCardsDone) {this.reqCardsDone = reqCardsDone; }
        }

        /**
         * Starts polling only once the panel is shown, so constructing the panel does not touch
         * the slot. The timer fires on the Swing event thread every Constant.CardDelay
         * milliseconds.
         */
        public void activate() {
            super.activate();
            timer.start();
        }

        /**
         * Meaningful only after OK or Cancel has notified the waiting object; before that it holds
         * the default false.
         */
        public boolean isUserAbort() {
            return this.userAbort;
        }

        private final void setUserAbort(boolean abort) {
            this.userAbort = abort;
        }

        private final Slot getSlot() {
            return slot;
        }

        /*
         * tag is passed in because the current create tag must be known if the same card is seen.
         */
        MainPanelInsertCard(ParentPanelInterface parent,
                            final Object waitingObject,
                            String reqCardAction,
                            String reqCardType,
                            int reqCardsDone,
                            int reqCards,
                            final Slot slot,
                            M_Word partialTag) {

            // The request strings and slot are stored first because the resource keys and the
            // introduction text below are built from them.
            super(parent);

        this.reqCardAction = reqCardAction;
        this.reqCardType = reqCardType;
        this.slot = slot;
        this.partialTag = partialTag;

            String title = Keysafe.getString("MainPanelInsertCard_Title" + reqCardAction + reqCardType);
            String introduction;
        // When reqCards is nonzero, the introduction shows progress. For example, reqCardsDone = 1
        // and reqCards = 3 fill {0} = "2" and {1} = "3", then {2} with the module ID and {3} with
        // the slot ID.
        if(reqCards != 0) {
            introduction = MessageFormat.format(Keysafe.getString("MainPanelInsertCard_Introduction" + reqCardAction + reqCardType),
                                            Integer.toString(reqCardsDone+1),
                                            Integer.toString(reqCards),
                                            Long.toString(slot.getModule().getID().value),
                                            Long.toString(slot.getID().value));
        } else {
            // A zero reqCards means the total is unknown, so the "UnknownK" key is used and both
            // counters are passed as "0".
            introduction = MessageFormat.format(Keysafe.getString("MainPanelInsertCard_Introduction" + reqCardAction+reqCardType+"UnknownK" ),
                                            "0",
                                            "0",
                                            Long.toString(slot.getModule().getID().value),
                                            Long.toString(slot.getID().value));
        }

            final Container container = Utilities.createDefaultPanel(title, introduction);
            setViewportView(container);

            // The timer is created here but not started; activate() starts it, and the listener
            // gets reqCardsDone for its first-tick checks.
            timer = new Timer(Constant.CardDelay, new CardWatcherTimerListener(reqCardsDone));

            JButton cancelButton = new JButton(Keysafe.getString("MainPanelInsertCard_CancelButton"));
            okButton = new JButton(Keysafe.getString("MainPanelInsertCard_OKButton"));
            eraseButton = new JButton(Keysafe.getString("MainPanelInsertCard_EraseButton"));

            // REMAINDER places the raw state label and the description label each on a full row of
            // their own.
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = GridBagConstraints.REMAINDER;

            cardDisplayRaw = new JLabel(Keysafe.getString("MainPanelInsertCard_SlotUnknownRaw"));
            container.add(cardDisplayRaw, c);

            c.fill = GridBagConstraints.NONE;
            c.gridwidth = GridBagConstraints.REMAINDER;
            this.cardDisplay = new JLabel(Keysafe.getString("MainPanelInsertCard_SlotUnknown"));

            container.add(cardDisplay, c);
            // The button row spans the width and takes the extra vertical space (weights 1.0).
            c.anchor = GridBagConstraints.CENTER;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.weighty = 1.0;

            JPanel buttonsPanel = new JPanel(new GridBagLayout());
            buttonsPanel.setBackground(Color.white);
            container.add(buttonsPanel, c);

            // OK and Erase each span two columns and Cancel ends the row.
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 2;
            buttonsPanel.add(okButton, c);
            buttonsPanel.add(eraseButton, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            buttonsPanel.add(cancelButton, c);
            c.gridwidth = 1;
            c.gridx = GridBagConstraints.RELATIVE;
            c.weighty = 1.0;

            // OK is the panel's first tab component.
            setFirstPanelTabComponent(okButton);

            // The timer is stopped before the shared state changes, so a pending tick cannot
            // re-enable or disable buttons after acceptance.
            okButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed( ActionEvent e ) {
                    timer.stop();
                    setUserAbort(false);
                    addLoadedCard();
                    // notify must be called while holding waitingObject's monitor, or Java throws
                    // IllegalMonitorStateException.
                    synchronized(waitingObject) {
                        Keysafe.getGUI().setHourGlass();
                        waitingObject.notify();
                    }
                }
            });

            c.gridwidth = GridBagConstraints.RELATIVE;
            // Erase starts disabled and only the create branches of the listener enable it, so it
            // is hidden for load and changepp.
            eraseButton.setEnabled(false);
            if(reqCardAction.equals("load") || reqCardAction.equals("changepp"))
                eraseButton.setVisible(false);
            // Pressing Erase does no card operation here; it enables OK and disables itself, and a
            // later change in the insertion count re-evaluates both buttons.
            eraseButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed( ActionEvent e )
                {
                    okButton.setEnabled(true);
                    eraseButton.setEnabled(false);
                }
            });

            c.gridwidth = GridBagConstraints.REMAINDER;
            // Cancel records an abort and empties the shared set of loaded cards before waking the
            // waiting thread.
            cancelButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed( ActionEvent e ) {
                    timer.stop();
                    setUserAbort(true);
                    resetLoadedCards();
                    synchronized(waitingObject) {
                        Keysafe.getGUI().setHourGlass();
                        waitingObject.notify();
                    }
                }
            });
        }
    }
