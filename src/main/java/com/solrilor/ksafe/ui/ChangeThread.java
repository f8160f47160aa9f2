/*
 * Changes the passphrase of the card in a slot, then reports the outcome on the Swing event
 * thread. run marks the examine panel busy and calls changePP. Whether that succeeds or throws
 * NFException, run queues a task that clears the hourglass, re-enables buttons, disables the
 * module tree and shows a dialog. The queued task then clears the busy flag and reactivates the
 * panel.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ChangeThread
  implements Runnable {

  private ExamineCardDynamicPanel examineCardDynamicPanel;
  private SecurityWorld world;
  private Slot slot;

  ChangeThread(ExamineCardDynamicPanel examineCardDynamicPanel,
               SecurityWorld world,
               Slot slot) {
    this.examineCardDynamicPanel = examineCardDynamicPanel;
    this.world = world;
    this.slot = slot;
  }

  public void run() {
    try {
      examineCardDynamicPanel.setBusyExamineFlag();
      world.changePP(slot);
      // GUI work is queued with invokeLater because Swing components must be updated on the event
      // thread.
      SwingUtilities.invokeLater(new Runnable() {

        public final void run() {
          Keysafe.getGUI().clearHourGlass();
          Keysafe.getGUI().enableButtons();
          Keysafe.getGUI().disableModuleTree();
          JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                        Keysafe.getString("ExamineCardDynamicPanel_Dialog_ChangePassphraseFinishedBody"),
                                        Keysafe.getString("ExamineCardDynamicPanel_Dialog_ChangePassphraseFinishedTitle"),
                                        JOptionPane.INFORMATION_MESSAGE);
          examineCardDynamicPanel.clearBusyExamineFlag();
          examineCardDynamicPanel.reactivate();
        }
      });
    } catch (final NFException x) {
      Keysafe.log(x);
      SwingUtilities.invokeLater(new Runnable() {

        public final void run() {
          Keysafe.getGUI().clearHourGlass();
          Keysafe.getGUI().enableButtons();
          Keysafe.getGUI().disableModuleTree();
          // NFUserException failures get no dialog, but the busy flag is still cleared below so
          // the panel recovers.
          if (!(x instanceof NFUserException)) {
            String msg;
            // This exact checkpp decrypt failure text gets the wrong-passphrase body; any other
            // error appends its own message to a generic body.
            if (x.getMessage().equals("error (st=DecryptFailed) : NFKM_checkpp")) {
              msg = Keysafe.getString("ExamineCardDynamicPanel_Dialog_WrongPassphraseChangePassphraseBody");
            } else {
              msg =
                  Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadPassphraseChangePassphraseBody") +
                  x.getMessage();
            }
            JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                          msg,
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadPassphraseChangePassphraseTitle"),
                                          JOptionPane.ERROR_MESSAGE);
          }
          // Runs after the modal dialog is closed, so the panel reactivates only once the user has
          // acknowledged the error.
          examineCardDynamicPanel.clearBusyExamineFlag();
          examineCardDynamicPanel.reactivate();
        }
      });
    }
  }
}
