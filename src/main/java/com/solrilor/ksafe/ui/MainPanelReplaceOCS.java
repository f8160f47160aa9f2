/*
 * Panel whose content is a new ReplaceOCSDynamicPanel on each activation; success returns to the
 * parent, and failure rebuilds the content.
 */
package com.solrilor.ksafe.ui;

/*
 * MainPanelReplaceOCS.java - menu for operator card set replacement.
 */
public class MainPanelReplaceOCS extends ParentPanel {
    
    public MainPanelReplaceOCS (ParentPanelInterface parent) {
	super(parent);
    }


    public void activate() {
	ReplaceOCSDynamicPanel newDynamicPanel = new ReplaceOCSDynamicPanel (this);
	setViewportView (newDynamicPanel);
	super.activate();
    }

    public void success() {
	mParent.activate();
    }

    public void failure() {
	activate();
    }
}
