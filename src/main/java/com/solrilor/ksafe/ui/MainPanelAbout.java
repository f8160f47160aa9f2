/*
 * Builds a read-only About page: a default titled panel, made the scrolled view of this
 * ParentPanel, holding one bordered text box with three version lines for the KeySafe application,
 * the kmjava API and the nfjava API.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.kmversion;
import com.solrilor.ksafe.Autoversion;
import com.solrilor.nfast.nfjavaversion;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class MainPanelAbout extends ParentPanel
{
	/*---------------------------------------------------------------------*/
	/*------------------- Constructor and associated methods --------------*/
	/*---------------------------------------------------------------------*/
	public MainPanelAbout(ParentPanelInterface parent)
	{
		super(parent);

		Container aPanel = Utilities.createDefaultPanel(Keysafe.getString("MainPanelAbout_Title"),
			Keysafe.getString("MainPanelAbout_Introduction"));

		/*---- Layout details ----*/
		GridBagConstraints aConstraints = new GridBagConstraints();
		aConstraints.gridx = 0;
		aConstraints.weightx = 1.0;
		aConstraints.gridwidth = GridBagConstraints.REMAINDER;
		aConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The panel is made the view before its content is added; the text area added below still
		// appears because aPanel is the same container the viewport holds.
		setViewportView(aPanel);

		// The version box
		aConstraints.weighty = 1.0;
		aConstraints.insets = new Insets(10, 10, 10, 10);
		// These settings replace the earlier HORIZONTAL fill and zero weighty, so the version box
		// grows in both directions to take the panel's spare space.
		aConstraints.fill = GridBagConstraints.BOTH;
		aConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// The labels are padded with spaces so that, in the fixed-width font set below, the three
		// version strings start in the same column.
		JTextArea aText = new JTextArea("Java KeySafe (ksafe): " + Autoversion.versionString() + "\n" +
										"kmjava API:           " + kmversion.versionString()  + "\n" +
										"nfjava API:           " + nfjavaversion.versionString());
		aText.setEditable(false);
		aText.setFont(Constant.FontFixed);
		aText.setBorder(BorderFactory.createLineBorder(Color.black));
		aText.setLineWrap(true);
		aText.setWrapStyleWord(true);
		aPanel.add(aText,aConstraints);
	}
}
