/*
 * Panel that reprograms one module, optionally allowing remote shares. It offers a Yes/No choice,
 * which is disabled when the module has no share ACL. When the reprogram button is pressed, the
 * module must be in init mode. The choice is then copied into an MInitialiseParams, and
 * module.initialise runs on a background thread while the GUI is busy. The result is posted to the
 * event thread, which restores the GUI and activates the prior panel on success or this panel on
 * failure.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.MInitialiseParams;
import com.solrilor.km.nfkm.Module;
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
import javax.swing.SwingUtilities;

public class MainPanelModuleReprogram extends ParentPanel
{
    // Top-level components
    private JButton mBackButton = new JButton(Keysafe.getString("MainPanelModuleReprogram_BackButton"));
    private JButton mNextButton = new JButton(Keysafe.getString("MainPanelModuleReprogram_ReprogramButton"));

    private JLabel       mRemoteLabel = new JLabel(Keysafe.getString("MainPanelModuleReprogram_RemoteOCSDescription"));
    private JRadioButton mYesRemoteButt = new JRadioButton(Keysafe.getString("MainPanelModuleReprogram_RemoteOCSYes"),false);
    /**
     * No starts selected, so remote shares stay off unless the user picks Yes.
     */
    private JRadioButton mNoRemoteButt  = new JRadioButton(Keysafe.getString("MainPanelModuleReprogram_RemoteOCSNo"),true);
    private JRadioButton []mButtRemoteArray = {mYesRemoteButt, mNoRemoteButt};
    private JPanel mButtRemotePanel = Utilities.createButtonPanel(mButtRemoteArray);

    ParentPanelInterface mPrior = null;
    /**
     * Kept for the anonymous Runnables, where this would mean the Runnable rather than the panel.
     */
    MainPanelModuleReprogram mThisPanel = this;

    private Module module;

    public MainPanelModuleReprogram(ParentPanelInterface prior, Module module)
    {
        super(prior);
        mPrior = prior;
        this.module = module;

        // Add the standard heading text
        Container cp = Utilities.createDefaultPanel(Keysafe.getString("MainPanelModuleReprogram_Title"), Keysafe.getString("MainPanelModuleReprogram_Introduction") );

        // Additional text and buttons
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.weighty = 0;
        gbc1.weightx = 0;
        gbc1.anchor = GridBagConstraints.WEST;
        // The label spans two columns and gbc2's REMAINDER ends the row, so the label and the
        // radio panel form one row.
        gbc1.gridwidth = 2;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(3, 10, 3, 10);

        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.weighty = 0;
        gbc2.weightx = 0;
        gbc2.anchor = GridBagConstraints.WEST;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.insets = new Insets(3, 10, 3, 10);

        // Layout the main page components
        cp.add(mRemoteLabel, gbc1);
        cp.add(mButtRemotePanel, gbc2);

        // Add both of the main buttons
        gbc1.weighty = 1; gbc1.anchor = GridBagConstraints.SOUTHWEST;
        cp.add(mBackButton, gbc1);
        gbc2.weighty = 1; gbc2.anchor = GridBagConstraints.SOUTHEAST;
        cp.add(mNextButton, gbc2);

        // only enable remote OCS share option if the module has a share ACL
        if ( !(module.hasShareACL() ) )
        {
            mRemoteLabel.setEnabled(false);
            mButtRemoteArray[0].setEnabled(false);
            mButtRemoteArray[1].setEnabled(false);
        }

        // Setup the listeners
        this.setViewportView( cp );
        this.setFirstPanelTabComponent(mNextButton);
        // Listeners are attached only after the layout is built, and each button gets its own
        // listener instance; the handler tells the buttons apart by event source.
        mNextButton.addActionListener(new MyButtonListener());
        mBackButton.addActionListener(new MyButtonListener());
    }


    // Button listener
    class MyButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JButton b = (JButton)e.getSource();

            // Back button
            if (b == mBackButton)
            {
                mPrior.activate();
                return;
            }

            try
            {
                module.update();
                // This uses the same init-mode guard as the erase panel; if the module is not in
                // init mode, only an error dialog is shown and no worker starts.
                if(!module.isInInitMode())
                {
                    JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModuleReprogram_Dialog_BadModuleNotInitBody"),Keysafe.getString("MainPanelModuleReprogram_Dialog_BadModuleNotInitTitle"),JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    // The radio state is read once, at click time, on the event thread; the worker
                    // only sees this params object, so changes to the radios afterwards do not
                    // affect a running reprogram.
                    MInitialiseParams mip = new MInitialiseParams();
                    mip.allowRemoteShares(mYesRemoteButt.isSelected());
                    ReprogramModuleWorkerThread worker = new ReprogramModuleWorkerThread(module, mip);
                    Keysafe.getGUI().setHourGlass();
                    Keysafe.getGUI().disableButtons();
                    new Thread(worker).start();
                }
            }
            catch (Exception ex)
            {
                // update, the mode check or building the params can throw here, and any exception
                // ends in ExceptionHandler.die.
                ExceptionHandler.die(ex);
            }
        }
    }

    class ReprogramModuleWorkerThread implements Runnable
    {
        private Module module;
        private MInitialiseParams mInitParams;
        ReprogramModuleWorkerThread(Module module, MInitialiseParams mInitParams)
        {
            this.module = module;
            this.mInitParams = mInitParams;
        }

        public void run()
        {
            try
            {
                // This blocking call runs on the worker thread; only an NFException from it leads
                // to the failure path below.
                module.initialise(mInitParams);
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();
                        JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModuleReprogram_Dialog_FinishedBody"),Keysafe.getString("MainPanelModuleReprogram_Dialog_FinishedTitle"),JOptionPane.INFORMATION_MESSAGE);
                        mPrior.activate();
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            catch(NFException nfe)
            {
                Keysafe.log(nfe);

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();
                        // For an NFUserException the error dialog is skipped, but the hourglass is
                        // still cleared, the buttons are re-enabled and this panel is reactivated.
                        if (!(nfe instanceof NFUserException))
                        {
                            JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModuleReprogram_Dialog_BadReprogramModuleBody")+nfe.getMessage(), Keysafe.getString("MainPanelModuleReprogram_Dialog_BadReprogramModuleTitle"), JOptionPane.ERROR_MESSAGE);
                        }
                        mThisPanel.activate();
                    }
                };
                SwingUtilities.invokeLater(r);
            }
        }
    }
}
