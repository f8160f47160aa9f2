/*
 * Builds a key menu of three rows, each a button followed by a description label. Each button
 * navigates to a sub-panel (generate, list or import) that is built in the constructor with this
 * panel as its parent. One GridBagConstraints object is reused and mutated: RELATIVE gridwidth
 * places each button before the row's last cell, and REMAINDER makes the label finish the row. An
 * empty final label takes the spare vertical space, so the rows stay at the top.
 */
package com.solrilor.ksafe.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Key operations panel: generate, list and import keys
 */
class MainPanelKeys extends ParentPanel {

    public MainPanelKeys(ParentPanelInterface parent)
    {
        super(parent);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0,10,0,10);
        c.gridx = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel panel =
            Utilities.createDefaultPanel(
                Keysafe.getString("MainPanelKeys_Title"),
                Keysafe.getString("MainPanelKeys_Introduction"));
        panel.setBackground(Color.white);
        setViewportView(panel);

        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(20,0,20,0);
        c.gridx = GridBagConstraints.RELATIVE;
        c.insets = new Insets(1,10,1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The first row's button takes the next-to-last cell and is stretched horizontally, so its
        // label can end the row.
        c.gridwidth = GridBagConstraints.RELATIVE;

        JButton generateButton = new JButton(Keysafe.getString("MainPanelKeys_GenerateButton"));
        panel.add(generateButton,c);
        // The sub-panel is created now, not on click, so every visit to it through this button
        // reuses the same instance.
        generateButton.addActionListener( new KeySafeNavigateEventHandler(new MainPanelGenerateKeys(this)) );
        setFirstPanelTabComponent(generateButton);

        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        JLabel label = new JLabel(Keysafe.getString("MainPanelKeys_GenerateButtonDescription"));
        panel.add(label,c);

        // The list and import rows repeat the same pattern: a stretched button with RELATIVE
        // width, then an unstretched label with REMAINDER width.
        JButton listKeysButton = new JButton(Keysafe.getString("MainPanelKeys_ListButton"));
        listKeysButton.addActionListener( new KeySafeNavigateEventHandler(new MainPanelListKeys(this)) );
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.RELATIVE;
        panel.add(listKeysButton,c);
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;

        label = new JLabel(Keysafe.getString("MainPanelKeys_ListButtonDescription"));
        panel.add(label,c);

        JButton importButton = new JButton(Keysafe.getString("MainPanelKeys_ImportButton"));
        importButton.addActionListener( new KeySafeNavigateEventHandler(new MainPanelImportKeys(this)) );
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.RELATIVE;
        panel.add(importButton,c);

        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        label = new JLabel(Keysafe.getString("MainPanelKeys_ImportButtonDescription"));
        panel.add(label,c);

        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // With weighty 1.0, the empty label below absorbs the leftover height, keeping the three
        // rows together at the top.
        c.weighty = 1.0;

        label = new JLabel();
        panel.add(label,c);
    }
}
