/*
 * Holds one global current panel in a static field; setCurrentPanel swaps in a new panel and
 * returns the previous one, which is null before the first call.
 */
package com.solrilor.ksafe.ui;

public class CurrentPanel {
  private static ParentPanelInterface currentPanel;

  public static ParentPanelInterface setCurrentPanel(ParentPanelInterface currentPanelNew) {
    ParentPanelInterface currentPanelOld = currentPanel;
    currentPanel = currentPanelNew;
    return currentPanelOld;
  }

  public static ParentPanelInterface getCurrentPanel() {
    return currentPanel;
  }
}
