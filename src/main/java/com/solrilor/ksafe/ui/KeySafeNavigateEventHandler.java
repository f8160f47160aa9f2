/*
 * Listener for a navigation button: on each click it re-enables the main window's module tree,
 * then activates its assigned panel.
 */
package com.solrilor.ksafe.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class KeySafeNavigateEventHandler implements ActionListener
{
    private ParentPanelInterface panel;
    
    public void actionPerformed(ActionEvent e) 
    {
        Keysafe.getGUI().enableModuleTree();
        panel.activate();
    }
    
    public KeySafeNavigateEventHandler(ParentPanelInterface p) 
    {
        panel = p;
    }
}
