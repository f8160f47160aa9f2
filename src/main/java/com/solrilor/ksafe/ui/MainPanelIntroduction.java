/*
 * Builds the opening screen: a default panel with the title and introduction text from Keysafe
 * resources, and a single About button that navigates to a MainPanelAbout screen created with this
 * panel as its parent.
 */
package com.solrilor.ksafe.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;

public class MainPanelIntroduction extends ParentPanel {

    public MainPanelIntroduction(ParentPanelInterface parent) {
        super(parent);

        // The About screen is built once here, and the button's handler reuses it.
        MainPanelAbout mainPanelAbout = new MainPanelAbout(this);

        String title = Keysafe.getString("MainPanelIntroduction_Title");
        String introduction = Keysafe.getString("MainPanelIntroduction_Introduction");

        GridBagConstraints c = new GridBagConstraints();
        // Weighty 1.0 with a SOUTH anchor pushes the button to the bottom of its cell, with
        // 20-pixel margins above and below.
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.insets = new Insets(20, 0, 20, 0);
        JButton aboutButton = new JButton(Keysafe.getString("MainPanelIntroduction_AboutButton"));
        aboutButton.addActionListener( new KeySafeNavigateEventHandler(mainPanelAbout) );

        Container container = Utilities.createDefaultPanel(title, introduction);
        container.add(aboutButton, c);
        setFirstPanelTabComponent(aboutButton);


        setViewportView(container);
    }
}
