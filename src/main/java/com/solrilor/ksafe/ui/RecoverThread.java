/*
 * Runs a passphrase recovery for a card slot off the event thread and then restores the GUI. run
 * marks the examine panel busy and calls recoverPP on the slot. In either outcome it queues
 * event-thread work that clears the hourglass, enables buttons, disables the module tree, shows
 * the result, clears the busy flag and reactivates the panel.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class RecoverThread implements Runnable
{
    private ExamineCardDynamicPanel examineCardDynamicPanel;
    private SecurityWorld world;
    private Slot slot;

    RecoverThread(ExamineCardDynamicPanel panel, SecurityWorld world, Slot slot) {
        this.examineCardDynamicPanel = panel;
        this.world = world;
        this.slot = slot;
    }

    public void run()
    {
        try
        {
            this.examineCardDynamicPanel.setBusyExamineFlag();
            this.world.recoverPP(this.slot);
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    Keysafe.getGUI( ).clearHourGlass( );
                    Keysafe.getGUI( ).enableButtons( );
                    Keysafe.getGUI( ).disableModuleTree( );
                    JOptionPane.showMessageDialog(Keysafe.getGUI( ), Keysafe.getString("ExamineCardDynamicPanel_Dialog_RecoverPassphraseFinishedBody"), Keysafe.getString("ExamineCardDynamicPanel_Dialog_RecoverPassphraseFinishedTitle"), JOptionPane.INFORMATION_MESSAGE);

                    // showMessageDialog is modal, so the busy flag is cleared and the panel
                    // refreshed only after the user dismisses the dialog.
                    examineCardDynamicPanel.clearBusyExamineFlag();
                    examineCardDynamicPanel.reactivate();
                }
            });
        }
        catch (final NFException x)
        {
            Keysafe.log(x);
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    Keysafe.getGUI( ).clearHourGlass( );
                    Keysafe.getGUI( ).enableButtons( );
                    Keysafe.getGUI( ).disableModuleTree( );
                    // An NFUserException is logged but shows no dialog; the busy flag is still
                    // cleared and the panel still refreshed.
                    if (!(x instanceof NFUserException)) {
                        JOptionPane.showMessageDialog(Keysafe.getGUI( ), Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadPassphraseRecoverPassphraseBody") + x.getMessage( ), Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadPassphraseRecoverPassphraseTitle"), JOptionPane.ERROR_MESSAGE);
                    }

                    examineCardDynamicPanel.clearBusyExamineFlag();
                    examineCardDynamicPanel.reactivate();
                }
            });
        }
    }
}
