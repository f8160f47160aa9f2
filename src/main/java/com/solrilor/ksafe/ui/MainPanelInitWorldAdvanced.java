/*
 * Lets the user edit the advanced options held in an SWInitialiseParams: key recovery, pass-phrase
 * recovery and FTO key on/off, a card threshold for each, and the module threshold. create()
 * builds the form from the current params. activate() snapshots each CardThreshold's selected
 * index. Cancel resets the radio buttons from initParams and the thresholds from those snapshots,
 * while Continue writes the form into initParams through processParams(); either then reactivates
 * the prior screen.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.SWInitialiseParams;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Advanced World Initialization Parameter panel
 */
public class MainPanelInitWorldAdvanced extends ParentPanel { 
    /**
     * Shared with the caller; this panel reads it in create() and on Cancel, and only
     * processParams() writes to it.
     */
    private SWInitialiseParams initParams;
    /**
     * Must really be a NumberField, because create() casts it for every CardThreshold; the same
     * field is handed to all four thresholds.
     */
    private JTextField kTextField;
    private ParentPanel mPriorScreen;

    private JButton mCancelButton, mContinueButton;
    // Key-wide UI objects
    private JLabel keyLabel;
    private JRadioButton keyYesButton, keyNoButton;
    private JPanel keyRadioPanel;
    private JLabel keyCardsLabel;
    private CardThreshold thresholdKey;
    /**
     * Threshold index to restore on Cancel, refreshed when the panel is activated and after
     * Continue commits; the other UndoIndex fields play the same role for their thresholds.
     */
    private int thresholdKeyUndoIndex;
    // Key-wide Password UI objects
    private JLabel pinLabel;
    private JRadioButton pinYesButton, pinNoButton;
    private JPanel pinRadioPanel;
    private JLabel pinCardsLabel;
    private CardThreshold thresholdPin;
    private int thresholdPinUndoIndex;
    // Module UI objects
    private JLabel moduleCardsLabel;
    private CardThreshold thresholdModule;
    private int thresholdModuleUndoIndex;
    // FTO Key UI objects
    private JLabel ftoKeyLabel;
    private JRadioButton ftoYesButton, ftoNoButton;
    private JPanel ftoRadioPanel;
    private JLabel ftoCardsLabel;
    private CardThreshold thresholdFto;
    private int thresholdFtoUndoIndex;
    
    /**
     * Records every threshold's current selection each time the panel is shown, so Cancel returns
     * to what the user saw on entry rather than to the default index 0.
     */
    public void activate() {    
        super.activate();
        
        if (thresholdKeyUndoIndex != thresholdKey.getSelectedIndex()) {
            thresholdKeyUndoIndex = thresholdKey.getSelectedIndex();
        }
        if (thresholdPinUndoIndex != thresholdPin.getSelectedIndex()) {
        	thresholdPinUndoIndex = thresholdPin.getSelectedIndex();
        }
        if (thresholdModuleUndoIndex != thresholdModule.getSelectedIndex()) {
        	thresholdModuleUndoIndex = thresholdModule.getSelectedIndex();
        }
        if (thresholdFtoUndoIndex != thresholdFto.getSelectedIndex()) {
        	thresholdFtoUndoIndex = thresholdFto.getSelectedIndex();
        }
    }
    
    private final void create() {    
        mCancelButton = new JButton(Keysafe.getString("MainPanelInitWorldAdvanced_CancelButton"));
        mContinueButton = new JButton(Keysafe.getString("MainPanelInitWorldAdvanced_ContinueButton"));
        
        String title = Keysafe.getString("MainPanelInitWorldAdvanced_Title");
        String intro = Keysafe.getString("MainPanelInitWorldAdvanced_Introduction");

        // Key recovery UI objects
        keyLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_KeyDescription"));

        // Each yes/no pair is built from one getter and its negation, so exactly one of the two
        // starts selected.
        keyYesButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldAdvanced_KeyYes"), initParams.getKeyRecovery());
        keyNoButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldAdvanced_KeyNo"), !initParams.getKeyRecovery());
        keyRadioPanel = Utilities.createButtonPanel(new JRadioButton[] {keyYesButton, keyNoButton});

        keyCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_KeyCardsDescription"));

        // Each threshold gets the shared number field, its description label and the Yes button of
        // its option.
        thresholdKey = new CardThreshold((NumberField) kTextField, keyCardsLabel, keyYesButton);

        // Key-wide Password recovery UI objects
        pinLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_PinDescription"));

        pinYesButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldAdvanced_PinYes"), initParams.getPPRecovery());
        pinNoButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldAdvanced_PinNo"), !initParams.getPPRecovery());
        pinRadioPanel = Utilities.createButtonPanel(new JRadioButton[] {pinYesButton, pinNoButton});
        
        pinCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_PinCardsDescription"));
        
        thresholdPin = new CardThreshold((NumberField) kTextField, pinCardsLabel, pinYesButton);
        		
        // Module recovery UI objects
        moduleCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_ModuleCardsDescription"));

        // The module threshold has no yes/no option, so null is passed where the others pass a Yes
        // button.
        thresholdModule = new CardThreshold((NumberField) kTextField, moduleCardsLabel, null);
        		
        // FTO key UI objects
        ftoKeyLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_FTODescription"));

        ftoYesButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldAdvanced_FTOYes"), initParams.getFTOKey());
        ftoNoButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldAdvanced_FTONo"), !initParams.getFTOKey());
        ftoRadioPanel = Utilities.createButtonPanel(new JRadioButton[] {ftoYesButton, ftoNoButton});
        
        ftoCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldAdvanced_FTOCardsDescription"));
        
        thresholdFto = new CardThreshold((NumberField) kTextField, ftoCardsLabel, ftoYesButton);
        		
        // Key option layouts
        GridBagConstraints gbcInnerL = new GridBagConstraints();
        gbcInnerL.weighty = 0.0;
        gbcInnerL.weightx = 0;
        gbcInnerL.anchor = GridBagConstraints.WEST;
        // Left-column labels span two grid cells and leave the row open for the control beside
        // them.
        gbcInnerL.gridwidth = 2;
        gbcInnerL.fill = GridBagConstraints.NONE;
        gbcInnerL.insets = new Insets(3, 10, 3, 10);
        GridBagConstraints gbcInnerR = new GridBagConstraints();
        gbcInnerR.weighty = 0.0;
        gbcInnerR.weightx = 0;
        gbcInnerR.anchor = GridBagConstraints.WEST;
        // REMAINDER makes every right-hand control end its row, so each label/control pair takes
        // exactly one row.
        gbcInnerR.gridwidth = GridBagConstraints.REMAINDER;
        gbcInnerR.fill = GridBagConstraints.NONE;
        gbcInnerR.insets = new Insets(3, 10, 3, 10);
    
        JPanel panel = Utilities.createDefaultPanel(title, intro);
        panel.setPreferredSize(Constant.DimMainPanelInitWorldAdvanced);
        panel.add(keyLabel, gbcInnerL);
        panel.add(keyRadioPanel, gbcInnerR);
        panel.add(keyCardsLabel, gbcInnerL);
        panel.add(thresholdKey, gbcInnerR);
        panel.add(pinLabel, gbcInnerL);
        panel.add(pinRadioPanel, gbcInnerR);
        panel.add(pinCardsLabel, gbcInnerL);
        panel.add(thresholdPin, gbcInnerR);
        panel.add(moduleCardsLabel, gbcInnerL);
        panel.add(thresholdModule, gbcInnerR);
        panel.add(ftoKeyLabel, gbcInnerL);
        panel.add(ftoRadioPanel, gbcInnerR);
        panel.add(ftoCardsLabel, gbcInnerL);
        panel.add(thresholdFto, gbcInnerR);

        // Only the two buttons see these changed values; weighty 1.0 hands the spare vertical
        // space to this last row so the buttons sit at the bottom corners.
        gbcInnerL.weighty = 1.0;
        gbcInnerL.anchor = GridBagConstraints.SOUTHWEST;
        panel.add(mCancelButton, gbcInnerL);
        
        gbcInnerR.weighty = 1.0;
        gbcInnerR.anchor = GridBagConstraints.SOUTHEAST;
        panel.add(mContinueButton, gbcInnerR);
        
        setFirstPanelTabComponent(keyRadioPanel);
        setViewportView(panel);

        // Two separate listener instances, but each one decides what to do from the event source.
        mCancelButton.addActionListener(new MyButtonListener());
        mContinueButton.addActionListener(new MyButtonListener());  
    }

    // This is a listener class for the buttons on this page
    class MyButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            JButton b = (JButton)ae.getSource();
            // Cancel discards edits; initParams still holds the values from the last Continue, so
            // the radio buttons are reset from it.
            if (b == mCancelButton) { 
                // undo any of our altering data in initParams
                keyYesButton.setSelected(initParams.getKeyRecovery());
                keyNoButton.setSelected(!initParams.getKeyRecovery());
                // The list may now hold fewer items than when the index was saved, so the index is
                // clamped to the last item: a saved index 4 with 3 items becomes 2.
                if (thresholdKey.getItemCount() <= thresholdKeyUndoIndex) {
                    thresholdKeyUndoIndex = thresholdKey.getItemCount() - 1;
                }
                thresholdKey.setSelectedIndex(thresholdKeyUndoIndex);

                pinYesButton.setSelected(initParams.getPPRecovery());
                pinNoButton.setSelected(!initParams.getPPRecovery());
                if (thresholdPin.getItemCount() <= thresholdPinUndoIndex) {
                	thresholdPinUndoIndex = thresholdPin.getItemCount() - 1;
                }
                thresholdPin.setSelectedIndex(thresholdPinUndoIndex);   
                
                if (thresholdModule.getItemCount() <= thresholdModuleUndoIndex) {
                	thresholdModuleUndoIndex = thresholdModule.getItemCount() - 1;
                }
                thresholdModule.setSelectedIndex(thresholdModuleUndoIndex);
                
                if (thresholdFto.getItemCount() <= thresholdFtoUndoIndex) {
                	thresholdFtoUndoIndex = thresholdFto.getItemCount() - 1;
                }
                thresholdFto.setSelectedIndex(thresholdFtoUndoIndex);
                
                // tell gui to show next screen back
                mPriorScreen.activate();
                return;
            } 
        
            if (b == mContinueButton) {
                // process parameters and return to previous screen
                processParams();
                
                mPriorScreen.activate();
                return;
            }
        }
    }
    
    // Puts GUI-form parameters into initParams for the KS
    private final void processParams() { 
        // Each setter receives the Yes state together with the chosen card count, so a threshold
        // is passed even when its option is off.
        initParams.allowKeyRecovery(keyYesButton.isSelected(), thresholdKey.getCardThreshold());
        // The committed selection becomes the new baseline that a later Cancel restores.
        thresholdKeyUndoIndex = thresholdKey.getSelectedIndex();
        
        initParams.allowPPRecovery(pinYesButton.isSelected(), thresholdPin.getCardThreshold());
        thresholdPinUndoIndex = thresholdPin.getSelectedIndex();
        
        // The module threshold has no on/off flag and is written on every Continue.
        initParams.setKMThreshold(thresholdModule.getCardThreshold());
        thresholdModuleUndoIndex = thresholdModule.getSelectedIndex();
        
        initParams.createFTOKey(ftoYesButton.isSelected(), thresholdFto.getCardThreshold());
        thresholdFtoUndoIndex = thresholdFto.getSelectedIndex();
    }
    
    public MainPanelInitWorldAdvanced(SWInitialiseParams initParams, JTextField kTextField, ParentPanel mPriorScreen) {
        // create() must run last because it reads initParams and kTextField, which are assigned
        // just before it.
        super(mPriorScreen);
        this.initParams = initParams;
        this.kTextField = kTextField;
        this.mPriorScreen = mPriorScreen;
        create();
    }
}
