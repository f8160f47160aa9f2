/*
 * Collects the settings for a new operator card set, validates them, and creates the set on a
 * background thread. The settings are a name, passphrase recovery, remote use, persistence, an
 * optional timeout, and the counts K and N. The constructor lays out label and control pairs and
 * disables the recovery or remote choices that the security world or module cannot support. The
 * Create listener checks the inputs in a fixed order and returns on the first error or declined
 * confirmation; otherwise it starts an InitOCSWorkerThread with the hourglass shown and the
 * buttons disabled. The worker calls the security world off the event thread and posts each GUI
 * update back through SwingUtilities.invokeLater, restoring the cursor and buttons before changing
 * screen.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel for creating an operator card set.
 */
public class MainPanelInitOCS extends ParentPanel {


    /**
     * Title and introduction text are looked up in Keysafe's string table once, when the panel is
     * built.
     */
    private String mTitle = Keysafe.getString("MainPanelInitOCS_Title");

    private String mInfo =
        Keysafe.getString("MainPanelInitOCS_Introduction");

    /* name description */
    private JLabel mNameLabel =
        new JLabel(Keysafe.getString("MainPanelInitOCS_NameDescription"));

    /**
     * Only blank or whitespace-only names are rejected; the untrimmed text is what gets passed to
     * the worker.
     */
    private JTextField mNameField = new JTextField(25);

    /* persistent button question stuff */
    private JLabel mPersistentButtLabel = new JLabel(
        Keysafe.getString("MainPanelInitOCS_PersistentDescription"));

    /**
     * Persistence defaults to No; together with a Yes on remote, this triggers an extra
     * confirmation in the listener.
     */
    private JRadioButton mYesPersistentButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_PersistentYes"), false);
    private JRadioButton mNoPersistentButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_PersistentNo"), true);

    /**
     * These arrays only feed Utilities.createButtonPanel; the listener reads the selection state
     * straight from the individual buttons.
     */
    private JRadioButton[] mPersistentButtArray = {
        mYesPersistentButt,
        mNoPersistentButt};

    private JPanel mPersistentButtPanel =
        Utilities.createButtonPanel(mPersistentButtArray);

    /* timeout button question stuff */
    private JLabel mTimeoutButtLabel = new JLabel(
        Keysafe.getString("MainPanelInitOCS_TimeoutDescription"));

    private JRadioButton mYesTimeoutButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_TimeoutYes"), false);
    private JRadioButton mNoTimeoutButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_TimeoutNo"), true);

    private JRadioButton[] mTimeoutButtArray = {
        mYesTimeoutButt,
        mNoTimeoutButt};

    private JPanel mTimeoutButtPanel =
        Utilities.createButtonPanel(mTimeoutButtArray);

    private JLabel mTimeoutLabel =
        new JLabel(Keysafe.getString("MainPanelInitOCS_TimeoutLabel"));

    /**
     * The text is only parsed when mYesTimeoutButt is selected; otherwise the timeout passed on
     * stays 0.
     */
    private JTextField mTimeoutField = new
        NumberField(25, mTimeoutLabel, mYesTimeoutButt, "0");

    private JLabel mRecoveryLabel =
        new JLabel(Keysafe.getString("MainPanelInitOCS_RecoveryDescription"));

    /**
     * Recovery defaults to Yes, but the constructor forces it to No and locks it when the world
     * has passphrase recovery disabled.
     */
    private JRadioButton mYesRecoveryButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_RecoveryYes"), true);
    private JRadioButton mNoRecoveryButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_RecoveryNo"), false);

    /**
     * The constructor addresses these by index: 0 is Yes and 1 is No.
     */
    private JRadioButton[] mButtRecoveryArray = {
        mYesRecoveryButt,
        mNoRecoveryButt};

    private JPanel mButtRecoveryPanel =
        Utilities.createButtonPanel(mButtRecoveryArray);

    private JLabel mRemoteLabel =
        new JLabel(Keysafe.getString("MainPanelInitOCS_RemoteOCSDescription"));

    /**
     * Remote defaults to No, and choosing Yes always brings up a firmware warning before creation.
     */
    private JRadioButton mYesRemoteButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_RemoteOCSYes"), false);
    private JRadioButton mNoRemoteButt = new JRadioButton(
        Keysafe.getString("MainPanelInitOCS_RemoteOCSNo"), true);

    private JRadioButton[] mButtRemoteArray = {
        mYesRemoteButt,
        mNoRemoteButt};

    private JPanel mButtRemotePanel =
        Utilities.createButtonPanel(mButtRemoteArray);
    
    /* total number of cards (N) */
    private JLabel mNLabel =
        new JLabel(Keysafe.getString("MainPanelInitOCS_NDescription"));

    /**
     * N, the total number of cards; the listener requires it to be from 1 to
     * Constant.MaxTotalShares.
     */
    private JTextField mNField = new NumberField(Constant.NFieldColumns);

    /* number of cards required (K) */
    private JLabel mKLabel =
        new JLabel(Keysafe.getString("MainPanelInitOCS_KDescription"));
    /**
     * K, the number of cards needed; it has the same range as N and must not exceed it.
     */
    private JTextField mKField = new NumberField(Constant.KFieldColumns);



    private JButton  mNextButt = new JButton(
            Keysafe.getString("MainPanelInitOCS_CreateButton"));
    private JButton  mBackButt = new JButton(
            Keysafe.getString("MainPanelInitOCS_BackButton"));

    /**
     * Screen reactivated by Back and after a card set is created successfully.
     */
    ParentPanelInterface mPriorScreen = null;

    /**
     * Used by the worker's posted Runnables to come back to this form after a FIPS load or a
     * failure.
     */
    MainPanelInitOCS mThisPanel = this;
    /**
     * Module checked for share ACL support and usability; its first slot is the one the card set
     * is written from.
     */
    Module module;
    public MainPanelInitOCS(ParentPanelInterface parent, Module module) {
        super(parent);
        mPriorScreen = parent;
        this.module = module;

        mNameField.setMinimumSize(mNameField.getPreferredSize());
        mTimeoutField.setMinimumSize(mTimeoutField.getPreferredSize());
        mNField.setMinimumSize(mNField.getPreferredSize());
        mKField.setMinimumSize(mKField.getPreferredSize());

        mBackButt.addActionListener(new MyButtonListener());
        mNextButt.addActionListener(new MyButtonListener());

        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.weightx= 1;
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.fill = GridBagConstraints.HORIZONTAL;

        // Each row is a label added with one, which spans two columns, followed by its control
        // added with two, which ends the row.
        GridBagConstraints one = new GridBagConstraints();
        one.weightx = 0;
        one.gridwidth = 2;
        // Both constraint objects use the same insets and west anchor, so labels and controls line
        // up in two left-aligned columns.
        one.insets = new Insets(2,10,3,10);
        one.anchor = GridBagConstraints.WEST;
        one.fill = GridBagConstraints.NONE;

        GridBagConstraints two = new GridBagConstraints();
        two.weightx = 0;
        two.gridwidth = GridBagConstraints.REMAINDER;
        two.insets = new Insets(2,10,3,10);
        two.anchor = GridBagConstraints.WEST;
        two.fill = GridBagConstraints.NONE;


        Container cont = Utilities.createDefaultPanel(mTitle,mInfo);

        cont.add(mNameLabel,one);
        cont.add(mNameField,two);

        cont.add(mRecoveryLabel, one);
        cont.add(mButtRecoveryPanel, two);

        cont.add(mRemoteLabel, one);
        cont.add(mButtRemotePanel, two);

        cont.add(mPersistentButtLabel, one);
        cont.add(mPersistentButtPanel, two);

        cont.add(mTimeoutButtLabel, one);
        cont.add(mTimeoutButtPanel, two);

        cont.add(mTimeoutLabel, one);
        cont.add(mTimeoutField, two);

        cont.add(mNLabel, one);
        cont.add(mNField, two);

        cont.add(mKLabel, one);
        cont.add(mKField, two);
        
        /* disable the recovery choice if the security world does not
           allow passphrase recovery */
        try {
        	// When the world does not allow passphrase recovery, No is forced and both buttons and
        	// the label are disabled, so the user cannot request it.
        	if (!module.getSecurityWorld().isPPRecoveryEnabled())  {
        		mYesRecoveryButt.setSelected(false);
        		mNoRecoveryButt.setSelected(true);
        		mRecoveryLabel.setEnabled(false);
        		mButtRecoveryArray[0].setEnabled(false);
        		mButtRecoveryArray[1].setEnabled(false);
        	}
        	
        } catch (Exception e) {
            // Any failure while querying the security world goes to ExceptionHandler.die rather
            // than leaving the form half set up.
            ExceptionHandler.die(e);
        }

        /* This disables the remote choice if the module has no share ACL */
       	if (!module.hasShareACL()) {
    		// Unlike recovery, the selection is left alone here; it stays at its default of No
    		// while greyed out.
    		mRemoteLabel.setEnabled(false);
    		mButtRemoteArray[0].setEnabled(false);
    		mButtRemoteArray[1].setEnabled(false);
        } 

        setViewportView(cont);
        setFirstPanelTabComponent(mNameField);

        // These mutations affect only the two buttons added below, because earlier adds already
        // copied the constraints; weighty 1 takes the spare height, and the south anchors pin Back
        // and Create to the bottom corners.
        one.weighty=1;
        one.anchor = GridBagConstraints.SOUTHWEST;
        cont.add(mBackButt, one);

        two.weighty=1;
        two.anchor = GridBagConstraints.SOUTHEAST;
        cont.add(mNextButt, two);

    }


    class MyButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent ev) {

            // The cast relies on this listener being attached only to mBackButt and mNextButt.
            JButton src = (JButton) ev.getSource();

            if (src == mBackButt) {
                mPriorScreen.activate();
            } else {
                // Every message is looked up on each Create click, before any check runs.
                String badNameBody = Keysafe.getString("MainPanelInitOCS_Dialog_BadNameBody");
                String badNameTitle = Keysafe.getString("MainPanelInitOCS_Dialog_BadNameTitle");

                String badTimeoutTitle = Keysafe.getString("MainPanelInitOCS_Dialog_BadTimeoutTitle");
                String badTimeoutBody = Keysafe.getString("MainPanelInitOCS_Dialog_BadTimeoutBody");


                String badNBody = Keysafe.getString("MainPanelInitOCS_Dialog_BadNBody");
                String badNTitle = Keysafe.getString("MainPanelInitOCS_Dialog_BadNTitle");

                String badKBody = Keysafe.getString("MainPanelInitOCS_Dialog_BadKBody");
                String badKTitle = Keysafe.getString("MainPanelInitOCS_Dialog_BadKTitle");

                String kGreaterNBody = Keysafe.getString("MainPanelInitOCS_Dialog_BadKgreaterNBody");
                String kGreaterNTitle = Keysafe.getString("MainPanelInitOCS_Dialog_BadKgreaterNTitle");

                String kEqualNTitle = Keysafe.getString("MainPanelInitOCS_Dialog_ConfKEqualNTitle");
                String kEqualNBody = Keysafe.getString("MainPanelInitOCS_Dialog_ConfKEqualNBody");

                String remoteFirmwareTitle = Keysafe.getString("MainPanelInitOCS_Dialog_RemoteFirmwareWarnTitle");
                String remoteFirmwareBody = Keysafe.getString("MainPanelInitOCS_Dialog_RemoteFirmwareWarnBody");

                String remoteNonPersistentTitle = Keysafe.getString("MainPanelInitOCS_Dialog_RemoteNonPersistentWarnTitle");
                String remoteNonPersistentBody = Keysafe.getString("MainPanelInitOCS_Dialog_RemoteNonPersistentWarnBody");


                KeySafeInterface gui = Keysafe.getGUI();
                // Stays 0 when the No timeout button is selected, so 0 is what the worker
                // receives.
                int timeoutVal=0; 

                /* check to see if we have a bad time out */
                if (mYesTimeoutButt.isSelected()) {
                    try {
                        // A parse failure, including empty text, maps to -1 so the range check
                        // below reports it; for example "abc" becomes -1 and shows the timeout
                        // error.
                        timeoutVal = Integer.parseInt( mTimeoutField.getText());
                    } catch (Exception ex) {
                        Keysafe.log(ex);
                        timeoutVal = -1;
                    }

                    // Accepted range is 0 to MaxTimeLimit inclusive. The upper limit is appended to
                    // the error body.
                    if ((timeoutVal < 0) || (timeoutVal > Constant.MaxTimeLimit)) {
                        // The body is followed directly by Constant.MaxTimeLimit, for example body
                        // text then 300 if that were the limit.
                        JOptionPane.showMessageDialog(gui,
                            (new StringBuffer()).append(badTimeoutBody).append(Constant.MaxTimeLimit).toString(), badTimeoutTitle, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                int nVal=0;

                try {
                    // On a parse failure nVal stays 0, which then fails the 1..MaxTotalShares
                    // check, so unreadable text is reported as a bad N rather than as an
                    // exception.
                    nVal = Integer.parseInt( mNField.getText());
                } catch (Exception ex) {
                    Keysafe.log(ex);
                }

                int kVal=0;

                try {
                    // Same fallback as N: bad text leaves kVal at 0, and the K range check rejects
                    // it.
                    kVal = Integer.parseInt( mKField.getText());
                } catch (Exception ex) {
                    Keysafe.log(ex);
                }

                // The name is checked after the numbers are parsed but before they are
                // range-checked, so an empty name is reported first.
                if (mNameField.getText().trim().equals("")) {
                    JOptionPane.showMessageDialog(gui, badNameBody,
                        badNameTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }


                // Checks run in this order: name, N range, K range, K equals N confirmation, K
                // greater than N; for example N=3 and K=3 asks for confirmation, while N=3 and K=5
                // is refused.
                if ((nVal < 1) || (nVal > Constant.MaxTotalShares)) {
                    JOptionPane.showMessageDialog(gui, badNBody,
                        badNTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if ((kVal < 1) || (kVal > Constant.MaxTotalShares)) {
                    JOptionPane.showMessageDialog(gui, badKBody,
                        badKTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Requiring all cards is allowed but needs an explicit Yes; closing the dialog
                // counts as No.
                if (nVal==kVal) {

                    int okay = JOptionPane.showConfirmDialog(gui, kEqualNBody,
                        kEqualNTitle,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                    if (okay != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                // Both values are already known to be in range, so this only rejects K above N.
                if (kVal > nVal) {
                    JOptionPane.showMessageDialog(gui, kGreaterNBody,
                        kGreaterNTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // A remote set that is not persistent gets this warning and then also the firmware
                // warning below, so the user must confirm twice.
                if ((mNoPersistentButt.isSelected() && mYesRemoteButt.isSelected())) {
                    int okay = JOptionPane.showConfirmDialog(gui, remoteNonPersistentBody,
                        remoteNonPersistentTitle,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                    if (okay != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                
                if ((mYesRemoteButt.isSelected())) {
                    int okay = JOptionPane.showConfirmDialog(gui, remoteFirmwareBody,
                        remoteFirmwareTitle,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                    if (okay != JOptionPane.YES_OPTION) {
                        return;
                    }
                }


                try {

                    // Usability is checked at click time, not at construction, so a module that
                    // has become unusable is refused here.
                    if (!module.isUsable()) {
                        JOptionPane.showMessageDialog(gui,
                        Keysafe.getString("MainPanelInitOCS_Dialog_BadModuleNotUsableBody"),
                        Keysafe.getString("MainPanelInitOCS_Dialog_BadModuleNotUsableTitle"),
                        JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Always takes slot 0; an empty slot array throws and ends in
                    // ExceptionHandler.die.
                    Slot slot = module.getSlots()[0];

                    // The arguments follow the worker constructor's order, with K before N; the
                    // world comes from Keysafe.getWorld, not from the module.
                    InitOCSWorkerThread r = new InitOCSWorkerThread(Keysafe.getWorld(),
                                                                    module,
                                                                    slot,
                                                                    kVal,
                                                                    nVal,
                                                                    mYesPersistentButt.isSelected(),
                                                                    timeoutVal,
                                                                    mYesRecoveryButt.isSelected(),
                                                                    mYesRemoteButt.isSelected(),
                                                                    mNameField.getText());

                    // The hourglass and the disabled buttons are undone only by the Runnables the
                    // worker posts back to the event thread.
                    gui.setHourGlass();
                    gui.disableButtons();

                    (new Thread(r)).start();
                } catch (Exception ex0) {
                    // Anything thrown while preparing or starting the worker is fatal through
                    // ExceptionHandler.die.
                    ExceptionHandler.die(ex0);
                }
            }
        }
    }
    /**
     * Carries one creation request from the event thread to a background thread, so the blocking
     * security world calls do not freeze the GUI.
     */
    class InitOCSWorkerThread implements Runnable {
        /**
         * These fields are set once in the constructor and only read in run.
         */
        private int kValue;
        private int nValue;
        private boolean persistent;
        private int timeout;
        private boolean recovery;
        private boolean remote;
        private String name;

        private SecurityWorld world;
        private Module module;
        private Slot slot;


        public void run() {

            try {
                // In a strict FIPS 140 world with no FIPS authorization loaded for the module, a
                // card is requested and the authorization is loaded from the slot. Then the method
                // returns without creating the card set, so the user has to press Create again.
                if (world.isStrictFips140()) {
                    if (world.getFipsLT(module) == null) {
                        Keysafe.getWorldCommandCallback().reqCardCallBack("fips", "load", 0,1,slot);
                        world.loadFipsAuth(slot);

                        // Swing components may only be touched on the event thread, so the cursor,
                        // buttons and dialog are handled in a posted Runnable.
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    Keysafe.getGUI().clearHourGlass();
                                    Keysafe.getGUI().enableButtons();
                                    
                                    JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                    Keysafe.getString("MainPanelInitOCS_Dialog_FIPSLoadFinishedBody"),
                                    Keysafe.getString("MainPanelInitOCS_Dialog_FIPSLoadFinishedTitle"),
                                        JOptionPane.INFORMATION_MESSAGE);


                                    // Returns to this form rather than the prior screen, because
                                    // no card set has been made yet.
                                    mThisPanel.activate();
                                }
                            }
                        );
                        return;
                    }
                }

                // Blocking call that performs the creation; if it throws NFException, control
                // jumps to the handler below, and no success dialog is shown.
                world.createCardSet(slot, kValue, nValue, persistent, timeout,
                                                    recovery, remote, name);

                // Success path: restores the cursor and buttons, reports completion, then goes
                // back to the prior screen.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            Keysafe.getGUI().clearHourGlass();
                            Keysafe.getGUI().enableButtons();

                            JOptionPane.showMessageDialog(Keysafe.getGUI(),
                            Keysafe.getString("MainPanelInitOCS_Dialog_FinishedBody"),
                            Keysafe.getString("MainPanelInitOCS_Dialog_FinishedTitle"),
                                JOptionPane.INFORMATION_MESSAGE);


                            mPriorScreen.activate();
                        }
                    });

            } catch (final NFException e) {
                /* NFUserException is only logged, not shown to the user */

                Keysafe.log(e);
                // The exception is declared final so the anonymous Runnable can capture it; it is
                // always logged, and the dialog is decided on the event thread.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            Keysafe.getGUI().clearHourGlass();
                            Keysafe.getGUI().enableButtons();

                            // An NFUserException gets no dialog, while any other NFException shows
                            // the failure body followed by the exception message.
                            if (!( e instanceof NFUserException)) {
                                JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                    (new StringBuffer()).append(Keysafe.getString("MainPanelInitOCS_Dialog_BadInitWorldBody")).append(e.getMessage()).toString(),
                                    Keysafe.getString("MainPanelInitOCS_Dialog_BadInitWorldTitle"),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                            // After any NFException the form is shown again so the user can adjust
                            // the settings and retry.
                            mThisPanel.activate();
                        }
                    }
                );
            }
        }


        /**
         * The parameter order is world, module, slot, K, N, persistent, timeout, recovery, remote,
         * name; the call in the listener depends on it.
         */
        InitOCSWorkerThread(SecurityWorld w, Module m, Slot s,int k, int n,
            boolean p, int t, boolean r, boolean ro, String name)
        {
            world = w;
            module = m;
            slot = s;

            kValue = k;
            nValue = n;

            persistent = p;
            timeout = t;
            recovery = r;
            remote = ro;
            this.name = name;
        }

    }
}
