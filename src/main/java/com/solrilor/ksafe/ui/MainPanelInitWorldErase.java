/*
 * Presents a Back button and an Erase button for a given Module. Back reactivates the prior
 * screen. Erase builds a fresh MainPanelInitWorld for the same Module, with this panel as its
 * prior screen, and activates it.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MainPanelInitWorldErase extends ParentPanel {   
    private JButton mBack = new JButton(Keysafe.getString("MainPanelInitWorldErase_BackButton"));
    private JButton mNext = new JButton(Keysafe.getString("MainPanelInitWorldErase_EraseButton"));
    private ParentPanelInterface mPrior = null;
    /**
     * Gives the inner listener a reference to the outer panel, since this inside the listener is
     * the listener itself.
     */
    private MainPanelInitWorldErase mThisPanel = this;
    private Module module;

    public MainPanelInitWorldErase(ParentPanelInterface prior, Module module) {
        super(prior);    
        this.mPrior = prior; 
        this.module = module;
        
        String introduction = Keysafe.getString("MainPanelInitWorldErase_Introduction");

        Container cp = Utilities.createDefaultPanel(Keysafe.getString("MainPanelInitWorldErase_Title"), introduction);
            
        GridBagConstraints gbc = new GridBagConstraints();

        // back button
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        // Weighty 1.0 gives this row the spare vertical space, keeping both buttons at the bottom.
        gbc.weighty = 1.0;        
        gbc.insets = new Insets(5, 10, 5, 10);
        mBack.addActionListener(new MyButtonListener());
        cp.add(mBack,gbc);

        // next (default) button
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 10, 5, 10);
        mNext.addActionListener(new MyButtonListener());
        cp.add(mNext,gbc);

        
        setViewportView(cp);
        setFirstPanelTabComponent(mNext);        
    } // MainPanelInitWorldErase
    
    
    class MyButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            JButton b = (JButton)ae.getSource();
            
            // Call the next panel
            if (b == mBack) {
                // cancel action
                mPrior.activate();
            } else {           
            	// erase button
            	MainPanelInitWorld next = new MainPanelInitWorld(mThisPanel, module);
                next.activate();
            }
        }

        public MyButtonListener() {}
    } // MyButtonListener class  
} // MainPanelInitWorldErase class
