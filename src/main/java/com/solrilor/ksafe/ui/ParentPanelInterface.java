package com.solrilor.ksafe.ui;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * A panel that can be shown, and that shows the panels under it in the right side of the main
 * window's split pane.
 */
public interface ParentPanelInterface
{
    public void activate();

    public void deactivate();

    public void activatePanel(Component panel);

    public JSplitPane getSplitPane();
}
