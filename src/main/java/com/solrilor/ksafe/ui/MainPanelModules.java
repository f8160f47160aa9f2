/*
 * Entry panel for module actions. Each of its three buttons (initialise, reprogram, erase) acts on
 * the module selected in the GUI's module tree. A click is handled only when exactly one module is
 * selected. The panel then looks up that module, disables the tree and opens the matching
 * sub-panel with itself as the prior panel. When a sub-panel returns here through activate, the
 * tree is enabled again and the reprogram button is enabled only if the world reports it is
 * initialised.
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

public class MainPanelModules extends ParentPanel
{
    // Static text for the Modules panel
    private static String txtTitle             = Keysafe.getString("MainPanelModules_Title");
    private static String txtInfo              = Keysafe.getString("MainPanelModules_Introduction");
    private static String txtButtInit          = Keysafe.getString("MainPanelModules_InitializeButton");
    private static String txtDescInit          = Keysafe.getString("MainPanelModules_InitializeButtonDescription");
    private static String txtButtReprogram     = Keysafe.getString("MainPanelModules_ReprogramButton");
    private static String txtDescReprogram     = Keysafe.getString("MainPanelModules_ReprogramButtonDescription");
    private static String txtButtErase         = Keysafe.getString("MainPanelModules_EraseButton");
    private static String txtDescErase         = Keysafe.getString("MainPanelModules_EraseButtonDescription");

    // Control buttons for the application
    private JButton      mButtInit          = new JButton(txtButtInit);
    private JButton      mButtReprogram     = new JButton(txtButtReprogram);
    private JButton      mButtErase         = new JButton(txtButtErase);

    /**
     * Runs each time this panel is shown, including when a sub-panel goes Back or finishes; it
     * re-enables the module tree that the listener disabled before leaving.
     */
    public void activate()
    {
        super.activate();
        Keysafe.getGUI().enableModuleTree();
        try
        {
            // The reprogram button is enabled only when the world reports it is initialised; if
            // the check throws, ExceptionHandler.die is called instead.
            if(Keysafe.getNonUpdatedWorld().isInitialised())
            {
                mButtReprogram.setEnabled(true);
            }
            else
            {
                mButtReprogram.setEnabled(false);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.die(ex);
        }
    }

    public MainPanelModules( ParentPanelInterface p)
    {
        super(p);

        // Layout the buttons
        GridBagConstraints gbc0 = new GridBagConstraints();

        gbc0.fill = GridBagConstraints.NONE;
        gbc0.gridwidth = GridBagConstraints.REMAINDER; //end row
        gbc0.weighty = 1; //Hack to get components top aligned

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.gridwidth = GridBagConstraints.REMAINDER; //end row
        gbc1.insets = new Insets(1, 10, 1, 0);
        gbc1.anchor = GridBagConstraints.WEST;

        GridBagConstraints gbc2 = new GridBagConstraints();
        // gbc2 (RELATIVE, horizontal fill) makes each button the next-to-last cell and gbc1
        // (REMAINDER, west anchor) ends the row with its description, so each action is one row of
        // button plus label.
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.gridwidth = GridBagConstraints.RELATIVE;
        gbc2.insets = new Insets(1, 10, 1, 0);

        // Add the standard heading text
        Container cp = Utilities.createDefaultPanel(txtTitle, txtInfo );

        // One listener instance serves all three buttons; it dispatches on the event source.
        MyButtonListener actionListener = new MyButtonListener();
        mButtInit.addActionListener(actionListener);
        mButtReprogram.addActionListener(actionListener);
        mButtErase.addActionListener(actionListener);

        // The content container is set as the viewport first; the components added to it
        // afterwards still appear, because the same container object is filled.
        this.setViewportView( cp );

        cp.add(mButtInit, gbc2);
        cp.add(new JLabel(txtDescInit), gbc1);
        cp.add(mButtReprogram, gbc2);
        cp.add(new JLabel(txtDescReprogram), gbc1);
        cp.add(mButtErase, gbc2);
        cp.add(new JLabel(txtDescErase), gbc1);

        this.setFirstPanelTabComponent(mButtInit);

        cp.add(new JLabel(), gbc0);   /* put everything else in an extra row to force components top aligned */
    }

    // Button listener
    class MyButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            M_ModuleID moduleIDs[] = Keysafe.getGUI().getModuleTree().getSelectedModules();

            // When no module, several modules or a null selection is returned, only an error
            // dialog is shown and the tree stays enabled.
            if (moduleIDs == null || moduleIDs.length != 1)
            {
                JOptionPane.showMessageDialog(Keysafe.getGUI(),Keysafe.getString("MainPanelModules_Dialog_BadModuleSelectedBody"),Keysafe.getString("MainPanelModules_Dialog_BadModuleSelectedTitle"),JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                Module module = null;
                try
                {
                    // Module IDs start at 1 while the array starts at 0, so for example selected
                    // ID 3 maps to getModules()[2].
                    module = Keysafe.getWorld().getModules()[(int)moduleIDs[ 0 ].value - 1];
                }
                catch (Exception ex)
                {
                    ExceptionHandler.die(ex);
                }

                // The tree stays disabled while a sub-panel is open, so the chosen module cannot
                // change underneath it; activate enables it again on return.
                Keysafe.getGUI().disableModuleTree();
                JButton b = (JButton)e.getSource();

                if (b == mButtInit)
                {
                    try
                    {
                        // An already initialised world routes to MainPanelInitWorldErase;
                        // otherwise MainPanelInitWorld is opened.
                        if (Keysafe.getWorld().isInitialised())
                        {
                            // MainPanelModules.this is needed here because plain this is the
                            // listener, and the sub-panel must get this panel to return to.
                            new MainPanelInitWorldErase(MainPanelModules.this, module).activate();
                        }
                        else
                        {
                            new MainPanelInitWorld(MainPanelModules.this, module).activate();
                        }

                    }
                    catch (Exception ex)
                    {
                        ExceptionHandler.die(ex);
                    }
                }
                else if (b == mButtReprogram)
                {
                    new MainPanelModuleReprogram(MainPanelModules.this,module).activate();
                }
                else if (b == mButtErase)
                {
                    new MainPanelModuleErase(MainPanelModules.this, module).activate();
                }
            }
        }
    }
}
