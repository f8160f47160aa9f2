/*
 * Shows a modal dialog for fatal errors and ends the program when its Exit button is pressed. The
 * constructor builds the dialog and stores it and its error text area in static fields, so that
 * die() can fill in the message later and show that instance. An instance must therefore exist
 * before die() is called. dieQuietly() logs, prints the stack trace and exits without showing the
 * dialog.
 */
package com.solrilor.ksafe.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * There are erroneous circumstances from which no recovery is generally possible.
 * If the software encounters any of these circumstances then the ExceptionHandler
 * class will be called. It displays an error message and terminates the software.
 *
 **/
public class ExceptionHandler extends JDialog {
    /**
     * The error text area of the most recently constructed dialog; die() writes the message here
     * and shows self.
     */
    private static JTextArea errorText ;
    private static ExceptionHandler self ;

    /**
     * Re-centres the dialog at its current size each time it is shown.
     */
    public void setVisible(boolean toBeVisible) {
        setVisible(toBeVisible, getWidth(), getHeight());
    }

    /**
     * Centres the dialog on the screen. If it is as wide or tall as the screen or larger, that
     * offset becomes 0 and that size becomes the screen's; for example, width 900 on an 800-wide
     * screen gives x 0 and width 800.
     */
    private final void setVisible(boolean toBeVisible, int width, int height) {
        Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
        int xSSize = (sSize.width / 2) - (width / 2);
        int ySSize = (sSize.height / 2) - (height / 2);
        if (toBeVisible) {
            setLocation(xSSize > 0 ? xSSize : 0, ySSize > 0 ? ySSize : 0);
            setSize(xSSize > 0 ? width : sSize.width, ySSize > 0 ? height : sSize.height);
        }
        super.setVisible(toBeVisible);
    }

    /**
     * This exception is not dealt with gracefully. Use sparingly.
     */
    public static void dieQuietly(final Throwable e){
        Keysafe.log("Fatal Exception - Stack trace follows") ;
        e.printStackTrace() ;
        // Exits immediately without showing the dialog
        Keysafe.exit(1) ;
    }
    
    /**
     * Shows getMessage() unless it is null or empty, in which case toString() is shown. The dialog
     * is made visible later through invokeLater, and because it is modal it blocks input to its
     * parent until Exit is pressed.
     */
    public static void die(final Throwable e) {
        Keysafe.log("Fatal Exception - Stack trace follows") ;
        e.printStackTrace();
		if( (e.getMessage() == null) || 
            (e.getMessage().length() == 0)){
			errorText.setText(e.toString()) ;
		}
		else{
			errorText.setText(e.getMessage()) ;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				self.setVisible(true) ;			}
		}) ;
	}

	ExceptionHandler()
	{
		this(null);
	}

    ExceptionHandler(final Frame parent) {
        // A modal dialog with a fixed title. With DO_NOTHING_ON_CLOSE, the Exit button is the only
        // way to dismiss it.
        super(parent, Keysafe.getString("MainPanel_ExceptionHandlerDialog_DialogTitle"), true);
        self = this ;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        Container contentPane = getContentPane() ;
        JPanel mainPanel = new JPanel() ;
        contentPane.add(mainPanel) ;
        
        mainPanel.setPreferredSize(Constant.DimExceptionHandler) ;

        mainPanel.setLayout(new GridBagLayout()) ;
        GridBagConstraints gbc = new GridBagConstraints() ;

        gbc.gridx = 0 ;
        gbc.gridwidth = GridBagConstraints.REMAINDER ;
        mainPanel.setBackground(Color.white) ;
        gbc.weightx = 1.0 ;
        gbc.fill = GridBagConstraints.HORIZONTAL ;
        gbc.gridwidth = GridBagConstraints.REMAINDER ;
		gbc.insets = new Insets(0, 10, 15, 10) ;

        JTextArea title = new JTextArea(Keysafe.getString("MainPanel_ExceptionHandlerDialog_Title")) ;
        title.setFont(Constant.FontPanelTitle) ;
		title.setForeground(Keysafe.getnCipherBlue()) ;
		title.setEditable(false) ;
        mainPanel.add(title, gbc) ;

		gbc.insets = new Insets(0, 10, 0, 10) ;
        JTextArea text = new JTextArea(Keysafe.getString("MainPanel_ExceptionHandlerDialog_Introduction")) ;
		text.setFont(Constant.FontPlainText) ;
		text.setLineWrap(true) ;
		text.setEditable(false) ;
		text.setForeground(Color.black) ;
		text.setWrapStyleWord(true) ;
        mainPanel.add(text, gbc) ;

		gbc.weighty = 1.0 ;
		gbc.insets = new Insets(10, 10, 10, 10) ;
		gbc.fill = GridBagConstraints.BOTH ;
		// Placeholder text until die() replaces it. The area wraps its lines and scrolls
		// vertically only.
		errorText = new JTextArea("NO ERROR") ;
		errorText.setEditable(false) ;
		errorText.setLineWrap(true) ;
		errorText.setForeground(Color.black) ;
		mainPanel.add(new JScrollPane(errorText,
									  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
									  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
					  gbc) ;

		gbc.fill = GridBagConstraints.NONE ;
		gbc.weightx = 0.0 ;
		gbc.weighty = 0.0 ;
		gbc.gridwidth = 1 ;
		gbc.insets = new Insets(20, 0, 20, 0) ;
		JButton exitButton = new JButton(Keysafe.getString("MainPanel_ExceptionHandlerDialog_ExitButton")) ;
		// Exits with status 1, the same status dieQuietly() uses.
		exitButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent a) {
                /** 
                 * An exception has occured that we don't know how to 
                 * handle, so we just exit.
                 */
                Keysafe.exit(1) ;
            
			}
		}) ;
		mainPanel.add(exitButton, gbc) ;

		this.pack() ;
	}
    
}
