/*
 * Serves as the base for the scroll panes shown on the right side of the main split pane. activate
 * swaps this panel in: it deactivates whatever CurrentPanel holds, asks the parent to install this
 * panel, and records the panel it replaced. It then links keyboard focus from the menu's last tab
 * component into this panel. The menu's first and last tab components are static and shared by
 * every panel, and they must be set through setMenuTabComponents before any call to activate.
 */
package com.solrilor.ksafe.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public abstract class ParentPanel extends JScrollPane implements ParentPanelInterface {

    protected ParentPanelInterface mParent = null;

    private static JComponent mLastMenuTabComponent = null;
    private static JComponent mFirstMenuTabComponent = null;
    /**
     * Defaults to the menu's first tab component as it stood when this panel was built;
     * setFirstPanelTabComponent replaces it.
     */
    private JComponent mFirstPanelTabComponent      = ParentPanel.mFirstMenuTabComponent;
    private ParentPanelInterface mLastPanel         = null;

    public void activate() {
        JSplitPane pane = Keysafe.getGUI( ).getSplitPane( );

        // The divider position is saved here and restored at the end, so swapping the right
        // component leaves the divider where it was.
        int location = pane.getDividerLocation( );
        CurrentPanel.getCurrentPanel( ).deactivate( );
        mParent.activatePanel(this);
        mLastPanel = CurrentPanel.setCurrentPanel(this);

        if (mFirstPanelTabComponent != null) {
            mLastMenuTabComponent.setNextFocusableComponent(mFirstPanelTabComponent);
            // Focus is requested later on the event thread, so it happens after the events queued
            // by the component swap have run.
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    mFirstPanelTabComponent.requestFocus();
                }
            });
        } else {
            mLastMenuTabComponent.setNextFocusableComponent(mFirstMenuTabComponent);
            mFirstMenuTabComponent.requestFocus();
        }
        pane.setDividerLocation(location);
    }

    static void setMenuTabComponents(JComponent last, JComponent first) {
        ParentPanel.mLastMenuTabComponent = last;
        ParentPanel.mFirstMenuTabComponent = first;

    }

    public void deactivate( ) { }

    public ParentPanelInterface getLastPanel( ) { return mLastPanel; }


    public void activatePanel(Component p) {
        mParent.getSplitPane( ).setRightComponent(p);
    }

    public JSplitPane getSplitPane( ) {
        return mParent.getSplitPane( );
    }

    public void setFirstPanelTabComponent(JComponent it) {
        this.mFirstPanelTabComponent = it;
    }

    ParentPanel(ParentPanelInterface pi) {
        super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setPreferredSize(Constant.DimParentPanel);
        mParent = pi;
    }
}
