/*
 * Erases the card in a slot, unless the world is strict FIPS 140 and the module has no FIPS LT, in
 * which case it loads FIPS authorisation from the card instead. run first tries a quiet
 * authorisation load when the slot state is 4 or 5, and only logs any NFException from that
 * attempt. It then takes one of two branches. Each branch marks the examine panel busy, does its
 * blocking call and queues a completion dialog on the event thread. A shared error handler clears
 * the busy flag and reactivates the panel.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class EraseThread
  implements Runnable {

  private ExamineCardDynamicPanel examineCardDynamicPanel;
  private SecurityWorld world;
  private Module module;
  private Slot slot;

  EraseThread(ExamineCardDynamicPanel examineCardDynamicPanel,
              SecurityWorld world,
              Module module,
              Slot slot) {
    this.examineCardDynamicPanel = examineCardDynamicPanel;
    this.world = world;
    this.module = module;
    this.slot = slot;
  }

  public void run() {
    /* If no LT, so FIPS card, then authenticate */
    try {
      if (world.isStrictFips140()) {
        if (world.getFipsLT(module) == null) {
          // The slot state is narrowed to int before comparing it with the two accepted values.
          int slotState = (int) slot.getSlotState();
          if ((slotState == 4) || (slotState == 5)) {
            world.loadFipsAuth(slot);
          }
        }
      }
    } catch (NFException x) {
      // A failure here is only logged, so the second block still runs.
      Keysafe.log(x);
    }

    try {
      /* If no LT, so FIPS card, this is preloading operation */
      if (world.isStrictFips140() && (world.getFipsLT(module) == null)) {
        examineCardDynamicPanel.setBusyExamineFlag();
        Keysafe.getWorldCommandCallback().reqCardCallBack("fips", "load", 0, 1, slot);
        world.loadFipsAuth(slot);

        // Success cleanup runs on the event thread. The busy flag is cleared after the modal
        // dialog returns, so the panel reactivates only once the user has closed it.
        SwingUtilities.invokeLater(new Runnable() {

          public final void run() {
            Keysafe.getGUI().clearHourGlass();
            Keysafe.getGUI().enableButtons();
            Keysafe.getGUI().disableModuleTree();
            JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_FIPSLoadFinishedBody"),
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_FIPSLoadFinishedTitle"),
                                          JOptionPane.INFORMATION_MESSAGE);
            examineCardDynamicPanel.clearBusyExamineFlag();
            examineCardDynamicPanel.reactivate();
          }
        });
      } else {
        /* Else just erase card now */
        examineCardDynamicPanel.setBusyExamineFlag();
        // The busy flag is set before the blocking erase, as in the FIPS branch, and is cleared
        // only in the queued task.
        world.eraseCard(slot);

        SwingUtilities.invokeLater(new Runnable() {

          public final void run() {
            Keysafe.getGUI().clearHourGlass();
            Keysafe.getGUI().enableButtons();
            Keysafe.getGUI().disableModuleTree();
            JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_EraseFinishedBody"),
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_EraseFinishedTitle"),
                                          JOptionPane.INFORMATION_MESSAGE);
            examineCardDynamicPanel.clearBusyExamineFlag();
            examineCardDynamicPanel.reactivate();
          }
        });
      }
    } catch (final NFException x) {
      Keysafe.log(x);
      SwingUtilities.invokeLater(new Runnable() {

        public final void run() {
          Keysafe.getGUI().clearHourGlass();
          Keysafe.getGUI().enableButtons();
          Keysafe.getGUI().disableModuleTree();
          // NFUserException is logged but not shown; any other NFException shows its message
          // appended to the erase-failure text.
          if (!(x instanceof NFUserException)) {
            JOptionPane.showMessageDialog(Keysafe.getGUI(),
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadEraseCardBody") +
                                          x.getMessage(),
                                          Keysafe.getString("ExamineCardDynamicPanel_Dialog_BadEraseCardTitle"),
                                          JOptionPane.ERROR_MESSAGE);
          }
          // Cleanup runs whether or not a dialog was shown, so the panel is usable again after any
          // failure.
          examineCardDynamicPanel.clearBusyExamineFlag();
          examineCardDynamicPanel.reactivate();
        }
      });
    }
  }
}
