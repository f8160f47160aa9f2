/*
 * Panel that erases one module after the user confirms. The Back button returns to the prior
 * panel. The erase button first checks that the module is in init mode. If it is, the erase runs
 * on a background thread while the GUI shows an hourglass and its buttons are disabled. The
 * outcome is posted back to the Swing event thread, which restores the GUI, shows a dialog and
 * activates the prior panel on success or this panel again on failure.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;
import com.solrilor.nfast.NFException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MainPanelModuleErase extends ParentPanel
{
    // Top-level components
    private JButton mBackButton = new JButton(Keysafe.getString("MainPanelModuleErase_BackButton"));
    private JButton mNextButton = new JButton(Keysafe.getString("MainPanelModuleErase_EraseButton"));

    /**
     * Panel that is passed to the superclass, reactivated by Back and reactivated after a
     * successful erase.
     */
    ParentPanelInterface mPrior = null;
    /**
     * Anonymous Runnables below cannot use plain this to mean the panel, because there this is the
     * Runnable, so they use this field instead.
     */
    ParentPanelInterface mThisPanel = this;

    Module module;
    public MainPanelModuleErase(ParentPanelInterface prior, Module module)
    {
        super(prior);
        mPrior = prior;
        this.module = module;

        // Add the standard heading text
        Container mContent = Utilities.createDefaultPanel(Keysafe.getString("MainPanelModuleErase_Title"), Keysafe.getString("MainPanelModuleErase_Introduction") );

        // Add both of the main buttons
        GridBagConstraints gbc = new GridBagConstraints();
        // RELATIVE puts Back as the next-to-last cell and REMAINDER (below) ends the row, so the
        // two buttons share one row; weighty 1 pushes that row to the bottom and the anchors place
        // the buttons in the two lower corners.
        gbc.gridwidth = GridBagConstraints.RELATIVE; gbc.anchor = GridBagConstraints.SOUTHWEST; gbc.weighty = 1; gbc.insets = new Insets (5,10,5,10);
        mBackButton.addActionListener(new MyButtonListener());
        mContent.add(mBackButton,gbc);
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER; gbc.anchor = GridBagConstraints.SOUTHEAST; gbc.weighty = 1; gbc.insets = new Insets (5,10,5,10);
        mNextButton.addActionListener(new MyButtonListener());
        mContent.add(mNextButton,gbc);

        // Add the panel to this
        this.setViewportView( mContent );
        this.setFirstPanelTabComponent(mNextButton);
    }


    // Button listener
    class MyButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Any source other than the Back button is treated as the erase button.
            JButton b = (JButton)e.getSource();

            // Back button
            if (b == mBackButton)
            {
                mPrior.activate();
                return;
            }

            try
            {
                // The erase starts only when the module, read afresh, is in init mode. Otherwise
                // only the error dialog is shown and the panel stays as it is.
                module.update();
                if(!module.isInInitMode())
                {
                    JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModuleErase_Dialog_BadModuleNotInitBody"),Keysafe.getString("MainPanelModuleErase_Dialog_BadModuleNotInitTitle"),JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    EraseModuleWorkerThread worker = new EraseModuleWorkerThread(module);
                    // The busy state set here is undone only by the Runnable that the worker posts
                    // when it finishes.
                    Keysafe.getGUI().setHourGlass();
                    Keysafe.getGUI().disableButtons();
                    new Thread(worker).start();
                }
            }
            catch (Exception ex)
            {
                // Any exception from update or the mode check goes to ExceptionHandler.die; no
                // worker is started in that case.
                ExceptionHandler.die(ex);
            }
        }
    }

    /**
     * Runs the erase off the event thread so the Swing UI is not blocked while the call is in
     * progress.
     */
    class EraseModuleWorkerThread implements Runnable
    {
        private Module module;
        EraseModuleWorkerThread(Module module)
        {
            this.module = module;
        }

        public void run()
        {
            try
            {
                // Only if this returns normally is the success Runnable posted; an NFException
                // skips straight to the catch block.
                module.erase();

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();
                        JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModuleErase_Dialog_FinishedBody"),Keysafe.getString("MainPanelModuleErase_Dialog_FinishedTitle"),JOptionPane.INFORMATION_MESSAGE);
                        mPrior.activate();
                    }
                };

                // Swing components may only be touched on the event thread, so the dialog and the
                // panel switch are queued with invokeLater instead of run here.
                SwingUtilities.invokeLater(r);
            }
            catch(NFException nfe)
            {
                // The error is logged on the worker thread before the failure dialog is queued;
                // the dialog text appends the exception's message to the localised body.
                Keysafe.log(nfe);

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();
                        JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModuleErase_Dialog_BadEraseModuleBody")+nfe.getMessage(), Keysafe.getString("MainPanelModuleErase_Dialog_BadEraseModuleTitle"), JOptionPane.ERROR_MESSAGE);
                        // On failure the user stays on the erase panel, so they can try again or
                        // go Back.
                        mThisPanel.activate();
                    }
                };

                SwingUtilities.invokeLater(r);

            }
        }
    }
}
