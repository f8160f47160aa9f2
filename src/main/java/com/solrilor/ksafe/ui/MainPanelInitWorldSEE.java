/*
 * Lets the user choose whether an RTC key and an NVRAM key are created, and how S.E.E. debugging
 * is handled (none, by debug key, or always open), each with a card threshold, and stores the
 * choices in a shared SWInitialiseParams. The constructor keeps its arguments and builds the
 * widgets through create(). Continue copies the widget state into the params through
 * processParams() and returns to the prior screen. Cancel rebuilds the widgets from the params and
 * from the remembered threshold indices, then returns. activate() refreshes those remembered
 * indices, so the selections present at activation are the ones Cancel restores.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.SWInitialiseParams;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MainPanelInitWorldSEE extends ParentPanel {

    /**
     * Owned by the caller and shared with it: the panel reads it to set initial and cancelled
     * widget state, and writes to it only when Continue is pressed.
     */
    private SWInitialiseParams initParams;
    /**
     * Must really be a NumberField, because create() casts it to that type for each of the three
     * thresholds.
     */
    private JTextField kTextField;
    private ParentPanel mPriorScreen;

    // GUI Elements
    private JRadioButton rtcYesButton;
    private JRadioButton nvramYesButton;
    private JRadioButton rtcNoButton;
    private JRadioButton nvramNoButton;
    
    private JButton mCancelButton;
    private JButton mContinueButton;
    
    private JLabel nvramCardsLabel;
    private JLabel rtcCardsLabel;
    private JLabel debugCardsLabel;
    private JComboBox debugCombo;
    
    private CardThreshold thresholdRTC;
    private CardThreshold thresholdNVRAM;
    private CardThreshold thresholdSeeDebugKey;
    /**
     * Remembered threshold selections that Cancel restores; activate() and processParams() update
     * them.
     */
    private int thresholdRTCIndex;
    private int thresholdNVRAMIndex;
    private int thresholdSeeDebugKeyIndex;

    // Indicate that this panel is now the "current" panel
    public void activate()
    {
        // Each check is followed by an assignment of the same value, so after these steps every
        // remembered index equals the current selection, whether or not it changed.
        super.activate();

        if (thresholdRTC.getSelectedIndex() != thresholdRTCIndex) {
            thresholdRTCIndex = thresholdRTC.getSelectedIndex();
        }
        if (thresholdNVRAM.getSelectedIndex() != thresholdNVRAMIndex) {
            thresholdNVRAMIndex = thresholdNVRAM.getSelectedIndex();
        }
        if (thresholdSeeDebugKey.getSelectedIndex() != thresholdSeeDebugKeyIndex) {
            thresholdSeeDebugKeyIndex = thresholdSeeDebugKey.getSelectedIndex();
        }
    }

    private final void create()
    {
        mCancelButton = new JButton(Keysafe.getString("MainPanelInitWorldSEE_CancelButton"));
        mContinueButton = new JButton(Keysafe.getString("MainPanelInitWorldSEE_ContinueButton"));

        // Create the component parts
        String title = Keysafe.getString("MainPanelInitWorldSEE_Title");
        String message = Keysafe.getString("MainPanelInitWorldSEE_Introduction");
        
        JLabel rtcDescription = new JLabel(Keysafe.getString("MainPanelInitWorldSEE_RtcDescription"));
        // The Yes and No buttons start from opposite values of the same flag, so exactly one of
        // them is initially selected.
        rtcYesButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldSEE_RtcYes"),initParams.getRTCKey());
        rtcNoButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldSEE_RtcNo"),!initParams.getRTCKey());
        JPanel rtcButtonPanel = Utilities.createButtonPanel(new JRadioButton[] {rtcYesButton,rtcNoButton});
        rtcCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldSEE_RtcCardsDescription"));
        // This threshold is built from the shared number field, its label and the Yes button; the
        // debug threshold below gets only the number field.
        thresholdRTC = new CardThreshold((NumberField)kTextField,rtcCardsLabel,rtcYesButton);

        JLabel nvramDescription = new JLabel(Keysafe.getString("MainPanelInitWorldSEE_NvramDescription"));
        nvramYesButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldSEE_NvramYes"),initParams.getNVRamKey());
        nvramNoButton = new JRadioButton(Keysafe.getString("MainPanelInitWorldSEE_NvramNo"),!initParams.getNVRamKey());
        JPanel nvramButtonPanel = Utilities.createButtonPanel(new JRadioButton[] {nvramYesButton,nvramNoButton});
        nvramCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldSEE_NvramCardsDescription"));
        thresholdNVRAM = new CardThreshold((NumberField)kTextField,nvramCardsLabel,nvramYesButton);

        JLabel debugDescription = new JLabel(Keysafe.getString("MainPanelInitWorldSEE_SeedebugDescription"));
        String[] debugKeyOptions = {Keysafe.getString("MainPanelInitWorldSEE_SeedebugOptionNSO"),
                                    Keysafe.getString("MainPanelInitWorldSEE_SeedebugOptionKey"),
                                    Keysafe.getString("MainPanelInitWorldSEE_SeedebugOptionOpen")};
        debugCombo = new JComboBox(debugKeyOptions);
        // Index 1 is the debug-key option, and it is selected without consulting initParams; the
        // enabled states set just below match that choice.
        debugCombo.setSelectedIndex(1);
        debugCardsLabel = new JLabel(Keysafe.getString("MainPanelInitWorldSEE_SeedebugCardsDescription"));
        thresholdSeeDebugKey = new CardThreshold((NumberField)kTextField);
        thresholdSeeDebugKey.setEnabled(true);
        debugCardsLabel.setEnabled(true);

        // Only index 1 (debug key) needs a card threshold, so the threshold and its label are
        // enabled for that option and disabled for the other two.
        debugCombo.addActionListener( new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent event) {
                    if (debugCombo.getSelectedIndex() == 1) {
                        thresholdSeeDebugKey.setEnabled(true);
                        debugCardsLabel.setEnabled(true);
                    } else {
                        thresholdSeeDebugKey.setEnabled(false);
                        debugCardsLabel.setEnabled(false);
                    }
                }
            }
        );

        // Labels span two columns and controls take the rest of the row, so each section has two
        // rows: description with its choice, then cards label with its threshold.
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.weighty = 0;
        labelConstraints.weightx = 0;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.gridwidth = 2;
        labelConstraints.fill = GridBagConstraints.NONE;
        labelConstraints.insets = new Insets(3,10,3,10);
        
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.weighty = 0;
        buttonConstraints.weightx = 0;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonConstraints.fill = GridBagConstraints.NONE;
        buttonConstraints.insets = new Insets(3,10,3,10);
        
        GridBagConstraints cardsLabelConstraints = new GridBagConstraints();
        cardsLabelConstraints.weighty = 0;
        cardsLabelConstraints.weightx = 0;
        cardsLabelConstraints.anchor = GridBagConstraints.WEST;
        cardsLabelConstraints.gridwidth = 2;
        cardsLabelConstraints.fill = GridBagConstraints.NONE;
        // The larger bottom inset of 25 separates one section's threshold row from the next
        // section.
        cardsLabelConstraints.insets = new Insets(3,10,25,10);

        GridBagConstraints thresholdConstraints = new GridBagConstraints();
        thresholdConstraints.weighty = 0;
        thresholdConstraints.weightx = 0;
        thresholdConstraints.anchor = GridBagConstraints.WEST;
        thresholdConstraints.gridwidth = GridBagConstraints.REMAINDER;
        thresholdConstraints.fill = GridBagConstraints.NONE;
        thresholdConstraints.insets = new Insets(3,10,25,10);

        // Create the gui
        Container contentPane = Utilities.createDefaultPanel(title,message);

        contentPane.add(rtcDescription, labelConstraints);
        contentPane.add(rtcButtonPanel, buttonConstraints);
        contentPane.add(rtcCardsLabel,cardsLabelConstraints);
        contentPane.add(thresholdRTC,thresholdConstraints);

        contentPane.add(nvramDescription, labelConstraints);
        contentPane.add(nvramButtonPanel, buttonConstraints);
        contentPane.add(nvramCardsLabel,cardsLabelConstraints);
        contentPane.add(thresholdNVRAM,thresholdConstraints);

        contentPane.add(debugDescription, labelConstraints);
        contentPane.add(debugCombo, buttonConstraints);
        contentPane.add(debugCardsLabel,cardsLabelConstraints);
        contentPane.add(thresholdSeeDebugKey,thresholdConstraints);

        // GridBagLayout copies the constraints on each add, so changing these objects now affects
        // only the buttons; weighty 1 pushes both buttons to the bottom of the panel.
        labelConstraints.weighty = 1;
        labelConstraints.anchor = GridBagConstraints.SOUTHWEST;
        contentPane.add(mCancelButton, labelConstraints);

        buttonConstraints.weighty = 1;
        buttonConstraints.anchor = GridBagConstraints.SOUTHEAST;
        contentPane.add(mContinueButton, buttonConstraints);

        // Make the rtcButton be the thing that gets focus
        setFirstPanelTabComponent(rtcYesButton);
        setViewportView(contentPane);

        // Add listeners
        mCancelButton.addActionListener(new MyButtonListener());
        mContinueButton.addActionListener(new MyButtonListener());
    }
    
    // Set the various card ACLs in the SWInitialiseParams
    private final void processParams()
    {
        // The threshold value is passed even when No is selected; the boolean tells the params
        // whether the key is wanted.
        initParams.createRTCKey(rtcYesButton.isSelected(),thresholdRTC.getCardThreshold());
        thresholdRTCIndex = thresholdRTC.getSelectedIndex();
        initParams.createNVRamKey(nvramYesButton.isSelected(),thresholdNVRAM.getCardThreshold());
        thresholdNVRAMIndex = thresholdNVRAM.getSelectedIndex();
        // Combo index to params: 0 gives no debug key and no always-open; 1 gives a debug key; 2
        // gives no key but always-open debugging.
        switch (debugCombo.getSelectedIndex()) {
          case 0: /*"No S.E.E. Debugging"*/
              initParams.createSeeDebugKey(false,thresholdSeeDebugKey.getCardThreshold());
              initParams.allowSeeDebugAlways(false);
              break;
          case 1: /*"Debug key"*/
              initParams.createSeeDebugKey(true,thresholdSeeDebugKey.getCardThreshold());
              initParams.allowSeeDebugAlways(false);
              break;
          case 2: /*"Debug always open"*/
              initParams.createSeeDebugKey(false,thresholdSeeDebugKey.getCardThreshold());
              initParams.allowSeeDebugAlways(true);
              break;
          default:
            // Not reached while the combo holds exactly three options.
            Assert.assertNull("Assertion failed: Invalid S.E.E. Debugging option selecting");
            break;
        }
        // Recording each index here means a later Cancel restores what was last confirmed with
        // Continue.
        thresholdSeeDebugKeyIndex = thresholdSeeDebugKey.getSelectedIndex();
    }
    
    /**
     * Create a new MainPanelInitWorldSEE
     **/
    public MainPanelInitWorldSEE (SWInitialiseParams initParams,JTextField kTextField,ParentPanel mPriorScreen)
    {
        // create() runs last because it reads initParams and kTextField, which must already be
        // set.
        super(mPriorScreen);
        this.initParams = initParams;
        this.kTextField = kTextField;
        this.mPriorScreen = mPriorScreen;
        create();
    }
    
    /**
     * Class to listen for the buttons being pressed
     **/
    class MyButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // The cast holds because this listener is registered only on the two JButtons.
            JButton source = (JButton)event.getSource();

            // Check which button was pressed
            if (source == mCancelButton)
            {
                // Reset to what was in initParams
                rtcYesButton.setSelected(initParams.getRTCKey());
                rtcNoButton.setSelected(!initParams.getRTCKey());
                nvramYesButton.setSelected(initParams.getNVRamKey());
                nvramNoButton.setSelected(!initParams.getNVRamKey());
                // Reverses the mapping in processParams(): key false and always false gives 0, key
                // true and always false gives 1, and every other case, including both true, gives
                // 2.
                if (!initParams.getCreateSeeDebugKey() && !initParams.getAllowSeeDebugAlways()) {
                    debugCombo.setSelectedIndex(0);
                } else if (initParams.getCreateSeeDebugKey() & !initParams.getAllowSeeDebugAlways()) {
                    debugCombo.setSelectedIndex(1);
                } else {
                    debugCombo.setSelectedIndex(2);
                }
                // Clamps the remembered index to the current item count, for example 3 items and a
                // remembered index of 5 give index 2.
                if (thresholdRTC.getItemCount() <= thresholdRTCIndex) {
                    thresholdRTCIndex = thresholdRTC.getItemCount() - 1;
                }
                thresholdRTC.setSelectedIndex(thresholdRTCIndex);
                if (thresholdNVRAM.getItemCount() <= thresholdNVRAMIndex) {
                    thresholdNVRAMIndex = thresholdNVRAM.getItemCount() - 1;
                }
                thresholdNVRAM.setSelectedIndex(thresholdNVRAMIndex);
                // The labels follow the stored flags rather than the radio buttons, although the
                // buttons were just reset to those same flags.
                rtcCardsLabel.setEnabled(initParams.getRTCKey());
                nvramCardsLabel.setEnabled(initParams.getNVRamKey());
                // Same rule as the combo listener: only index 1 enables the debug threshold and
                // its label.
                thresholdSeeDebugKey.setEnabled(debugCombo.getSelectedIndex() == 1);
                debugCardsLabel.setEnabled(debugCombo.getSelectedIndex() == 1);
                if (thresholdSeeDebugKey.getItemCount() <= thresholdSeeDebugKeyIndex) {
                    thresholdSeeDebugKeyIndex = thresholdSeeDebugKey.getItemCount() - 1;
                }
                thresholdSeeDebugKey.setSelectedIndex(thresholdSeeDebugKeyIndex);

                // Go to the previous screen
                mPriorScreen.activate();
            }
            else if (source == mContinueButton)
            {
                // Writes the choices into initParams and updates the remembered indices before
                // leaving, so the next Cancel returns to these values.
                processParams();
            
                // Go to the previous screen
                mPriorScreen.activate();
            }
        }
    }
}
