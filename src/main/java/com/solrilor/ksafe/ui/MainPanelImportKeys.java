package com.solrilor.ksafe.ui;

import javax.swing.JPanel;

/**
 * Panel that presents the various keys that are available for
 * import.
 */
public class MainPanelImportKeys extends AbstractMainKeyPanel {

    private ImportKeyDynamicPanel mMainPanel = null;
    private ImportKeyDetailDynamicPanel mDetailPanel = null;
    private ParentPanelInterface mPriorScreen = null;

    /* Back from the detail screen going one panel down, or the main
       screen, which is quite different */
    public void backRequest(JPanel childPanel) {
        if (childPanel == mDetailPanel) {
            setViewportView(mMainPanel);
        } else {
            mPriorScreen.activate();
        }
    }

    public  void activate() {
        // The list panel is rebuilt on every activation, including after a key is created.
        mMainPanel = new ImportKeyDynamicPanel(this);
        setViewportView(mMainPanel);
        super.activate();
    }

    public void selectedKey(int index) {
        mDetailPanel =  new ImportKeyDetailDynamicPanel(this, index);
        setViewportView(mDetailPanel);
        super.activate();
    }

    /**
     * Shows the existing detail panel again, so selectedKey must have run first.
     */
    public void keyCreationFailed() {
        setViewportView(mDetailPanel);
        super.activate();
    }

    public void keyCreationSucceded() {
        activate();
    }

    public MainPanelImportKeys(ParentPanelInterface parent) {
        super(parent);
        mPriorScreen = parent;
    }
}
