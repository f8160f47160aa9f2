/*
 * Helpers for the Swing screens: a titled line border, a white panel stacking an icon, a title, an
 * optional subtitle and wrapped message text, and a bordered panel of mutually exclusive radio
 * buttons. It also turns bytes into hexadecimal text and sends a command over a connection,
 * turning any non-zero reply status into an exception.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.nfast.NFUtils;
import com.solrilor.nfast.connect.ClientException;
import com.solrilor.nfast.connect.CommandTooBig;
import com.solrilor.nfast.connect.ConnectionClosed;
import com.solrilor.nfast.connect.NFConnection;
import com.solrilor.nfast.connect.StatusNotOK;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.MarshallTypeError;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class Utilities {
	
	public static Border createBorder(String _title) {
		Border BDetail = BorderFactory.createLineBorder(Constant.solriLorBlue);
		return 	BorderFactory.createTitledBorder(BDetail,_title,TitledBorder.LEFT,
			TitledBorder.TOP,Constant.FontBorderTitle,Constant.solriLorBlue);
	}

	/** Creates a default JPanel */
	public static JPanel createDefaultPanel(
		String title,String message) {
		return createDefaultPanel(new JPanel(),title,null,message);
	}
	
	public static JPanel createDefaultPanel(
		String title,String subTitle,String message) {
		return createDefaultPanel(new JPanel(),title,subTitle,message);
	}
	
	public static JPanel createDefaultPanel(
		JPanel panel,String title,String message) {
		return createDefaultPanel(panel, title, null, message);
	}
	
	/**
	 * Each component uses gridwidth REMAINDER, so each takes a full row and the parts stack top to
	 * bottom, stretched horizontally by fill and weightx. The shorter overloads pass a null
	 * subTitle, which leaves the subtitle row out instead of showing an empty area.
	 */
	public static JPanel createDefaultPanel(
		JPanel panel,String title,String subTitle,String message) 
	{
		panel.setPreferredSize(Constant.DimPanelDefault);
		panel.setBackground(Color.white);
		panel.setLayout(new GridBagLayout());
		JLabel icon = new JLabel(Keysafe.getnCipherIcon());
		icon.setHorizontalAlignment(SwingConstants.LEFT);
		JTextArea headLabel = new JTextArea(title);
		headLabel.setFont(Constant.FontPanelTitle);
		headLabel.setForeground(Keysafe.getnCipherBlue());
		headLabel.setEditable(false);
		JTextArea subLabel = new JTextArea((subTitle==null) ? "" : subTitle);
		subLabel.setFont(Constant.FontPlainText);
		subLabel.setForeground(Keysafe.getnCipherBlue());
		subLabel.setEditable(false);
		JTextArea textLabel = new JTextArea(message);
		textLabel.setFont(Constant.FontPlainText);
		textLabel.setLineWrap(true);
		textLabel.setEditable(false);
		textLabel.setForeground(Color.black);
		textLabel.setWrapStyleWord(true);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5,10,5,10);
		panel.add( icon, c);
		panel.add( headLabel, c);
		if (subTitle != null) // if its null, just don't add it
			panel.add( subLabel, c);
		panel.add( textLabel, c);
		return panel;	
	}
	
	/**
	 * All buttons join one ButtonGroup, so selecting one clears the others. The first button spans
	 * two cells and every later one ends its row, so the first two share the top row and each
	 * further button gets its own row. An empty array gives an empty etched panel.
	 */
	public static JPanel createButtonPanel(JRadioButton[] _buttons) {
		GridBagConstraints c = new GridBagConstraints();
		c.weighty = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,5,0,5);
		ButtonGroup bgroup = new ButtonGroup();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		for (int i=0;i<_buttons.length;i++) {
			bgroup.add(_buttons[i]);
			if (i==0)
				c.gridwidth = 2;
			else c.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(_buttons[i],c);
		}
		return panel;
	}
	
	/**
	 * Two lowercase hex digits per byte, high nibble first; for example a byte of -1 has both
	 * nibbles 15 and yields "ff". The mask after the shift drops the sign bits that a negative
	 * byte carries.
	 */
	public static String bin2Hex(final byte data[])
	{ final StringBuffer r=new StringBuffer(data.length*2);
		for(int i=0;i<data.length;i++){
				r.append(Character.forDigit((data[i] >> 4) & 0xf, 16));
				r.append(Character.forDigit(data[i] & 0xf, 16));
		}
		return r.toString();
	}

	/** Performs the passed command checking that the status was OK
	 * @throws StatusNotOK
	 */

	static public M_Reply transactChecked(M_Command c,NFConnection conn) 
		throws MarshallTypeError, CommandTooBig, ConnectionClosed, ClientException, StatusNotOK
	{
		// Any non-zero status is a failure; the message names the command and the error text built
		// from the status and its extra error info.
		M_Reply r = conn.transact(c);

		if (r.status!=0) {
			throw new StatusNotOK(
				"Error during "+M_Cmd.toString(c.cmd)
				+", status "+NFUtils.errorString(r.status,r.errorinfo));
		}
		return r;
	}
}
