/*
 * Builds a Swing screen that lists every key returned by the security world in a three-column
 * table, with a detail pane below it for the selected key and buttons to go back or discard. The
 * constructor loads the keys into MyMasterPane and registers MySelectionListener, so each
 * selection change passes the selected Key to MyDetailPane.setKey and turns the discard button on
 * or off. It then selects the first row, if there is one. Discard asks for confirmation, clears
 * the detail pane, removes the row and erases the key, while Back activates the previous screen.
 * getProtection supplies both the table's third column and the detail pane's protection field, and
 * failures go to ExceptionHandler.die.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Key;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.nfkmNoDataException;
import com.solrilor.nfast.NFException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Title: ListKeysDynamicPanel</p>
 * <p>Description: List existing dynamic keys panel, from which a user may view and delete
 * them</p>
 * 
 */
public class ListKeysDynamicPanel extends JPanel {

    // Localised strings
    private String        mTitle                 = Keysafe.getString("ListKeysDynamicPanel_Title");
    private String        mInfo                  = Keysafe.getString("ListKeysDynamicPanel_Info");
    /**
     * getProtection concatenates this directly with the card set name and adds no separator, so
     * any spacing must be part of the localised string.
     */
    private String        mOCS                   = Keysafe.getString("ListKeysDynamicPanel_OperatorCardSet");
    private String        mModuleProtected       = Keysafe.getString("ListKeysDynamicPanel_ModuleProtected");
    /**
     * Shown instead of a protection type when the protection checks throw nfkmNoDataException.
     */
    private String        mDeletedProtection     = Keysafe.getString("ListKeysDynamicPanel_DeletedProtection");
    private String        mNoProtection          = Keysafe.getString("ListKeysDynamicPanel_NoProtection");
    /**
     * mEnabled and mDisabled are the only two values the recovery field can show, chosen by
     * isRecoverable.
     */
    private String        mEnabled               = Keysafe.getString("ListKeysDynamicPanel_Enabled");
    private String        mDisabled              = Keysafe.getString("ListKeysDynamicPanel_Disabled");
    private String        mDiscText              = Keysafe.getString("ListKeysDynamicPanel_DiscardText");
    private String        mBackText              = Keysafe.getString("ListKeysDynamicPanel_BackText");

    // Master table's listed keys
    private String        mMasterPaneTitle       = Keysafe
                                                         .getString("ListKeysDynamicPanel_MasterPaneTitle");
    private String        mColHeadMasterKeyName  = Keysafe
                                                     .getString("ListKeysDynamicPanel_ColHeadMasterKeyName");
    private String        mColHeadMasterApplication = Keysafe
                                                    .getString("ListKeysDynamicPanel_ColHeadMasterApplication");
    private String        mColHeadMasterProtection = Keysafe
                                                    .getString("ListKeysDynamicPanel_ColHeadMasterProtection");

    // Detail panel
    private String        mDetailPaneTitle       = Keysafe
                                                         .getString("ListKeysDynamicPanel_DetailPaneTitle");
    private String        mColHeadDetailCreation = Keysafe
                                                         .getString("ListKeysDynamicPanel_ColHeadDetailCreation");
    private String        mColHeadDetailKeyName  = Keysafe
                                                         .getString("ListKeysDynamicPanel_ColHeadDetailKeyName");
    private String        mColHeadDetailApplication = Keysafe
                                                         .getString("ListKeysDynamicPanel_ColHeadDetailApplication");
    private String        mColHeadDetailProtected = Keysafe
                                                         .getString("ListKeysDynamicPanel_ColHeadDetailProtected");
    private String        mColHeadDetailRecovery = Keysafe
            											.getString("ListKeysDynamicPanel_ColHeadDetailRecovery");

    private String        mColHeadDetailKeyHash  = Keysafe
            											.getString("ListKeysDynamicPanel_ColHeadDetailKeyHash");
    private String        mColHeadDetailKeyInstance = Keysafe
            											.getString("ListKeysDynamicPanel_ColHeadDetailKeyInstance");
    private String        mColHeadDetailOtherInfo = Keysafe
                                                         .getString("ListKeysDynamicPanel_ColHeadDetailOtherInfo");
    /**
     * Prefix for the identseeinteg line at the top of the Other info area. It is used only when
     * that value is present and non-empty.
     */
    private String        mColHeadDetailIdent      = Keysafe
                                                    .getString("ListKeysDynamicPanel_identseeinteg");

    // Conf dialogs
    private String        mConfDiscardBody       = Keysafe
                                                         .getString("ListKeysDynamicPanel_Dialog_ConfDiscardKeyBody");
    private String        mConfDiscardTitle      = Keysafe
                                                         .getString("ListKeysDynamicPanel_Dialog_ConfDiscardKeyTitle");

    /**
     * Foreground colour for every label made by MyDetailPane.newLabel.
     */
    private Color         solriLorBlue            = Keysafe.getnCipherBlue();

    // Main security world
    private SecurityWorld mWorld                 = null;

    // Master details panel
    private  MyMasterPane mKeyMasterPane         = null;

    // Detail pane
    private  MyDetailPane mKeyDetailPane         = null;

    // Discard button
    private JButton       mDiscButt              = new JButton(mDiscText);
    /**
     * Both buttons get a MyButtonListener, which tells them apart only by comparing the event
     * source with these fields.
     */
    private JButton       mBackButt              = new JButton(mBackText);

    // Save previous screen for back button
    private ParentPanel   mPreviousScreen        = null;

    /**
     * Method: loadKeys
     * <p>Description: load key details
     * @return Vector of keys in the security world
     */
    private final Vector loadKeys() throws NFException
    {
        int i;
        // The array is copied element by element into a Vector of the same size, because the
        // MyMasterPane constructor takes a Vector. An empty array gives an empty table, and the
        // discard button then starts disabled.
        Key keys[] = mWorld.listKeys(null);
        Vector v = new Vector(keys.length);

        for (i=0; (i<keys.length); i++)
            v.addElement(keys[i]);

        return v;
    }

    /**
     * Method: getProtection
     * <p>Description: Examine a key and get string describing what it is protected by
     * @return String protection
     * @param  Key   key
     */
    private final String getProtection(Key k) throws NFException
    {
        String pstr = "";

        // Card set protection is checked before module protection, so a key for which both report
        // true is shown as card set protected. If neither is true, the key shows mNoProtection.
        // Only nfkmNoDataException is caught here, so any other NFException propagates to the
        // caller.
        try{
            // Is this key ocs protected?
            if (k.isCardSetProtected())
            {
                pstr = mOCS + k.getCardSet().getName();
            }
            else if (k.isModuleProtected())
            {
                pstr = mModuleProtected;
            }
            else
            {
                pstr = mNoProtection;
            }
        }
        catch(nfkmNoDataException nnd){
            // Protection data for the key is no longer available
            pstr = mDeletedProtection;
        }

        return pstr;
    }

    /**
     * Constructor
     * @param  ParentPanel previous screen
     * @param  ParentPanel fake parent containing owning tab index
     */
    public ListKeysDynamicPanel(ParentPanel previousScreen, ParentPanel thisFakeParent) {

        super(new GridBagLayout());
        // Paired with clearHourGlass as the constructor's last statement.
        Keysafe.getGUI().setHourGlass();

        // Save previous screen for back button
        mPreviousScreen = previousScreen;

        // Set background
        setBackground(Color.white);

        // Get the world and create the listing
        try {
            String colheads[] = { mColHeadMasterKeyName,
                    mColHeadMasterApplication,
                    mColHeadMasterProtection};

            // Column widths in the same order as colheads: name, application, protection.
            int colwid[] = {50,200,50};

            // The world must be fetched before loadKeys is called on the next lines.
            mWorld = Keysafe.getWorld();

            // The detail pane is built before the master pane and its listener, so it already
            // exists when a selection event reaches MySelectionListener.
            mKeyDetailPane = new MyDetailPane(this);
            mKeyMasterPane = new MyMasterPane(this,colheads,colwid,loadKeys());
            mKeyMasterPane.addSelectionListener(new MySelectionListener());
            // Selecting row 0 means the detail pane shows a key as soon as the screen opens. An
            // empty table leaves the pane blank.
            if (mKeyMasterPane.getRowCount() > 0)
                mKeyMasterPane.selectRow(0);
        }
        catch(Exception ex)
        {
            // Any failure here, including one from loadKeys or the world lookup, is passed to die.
            ExceptionHandler.die(ex);
        }

        // Setup panel constraints
        GridBagConstraints fullRow = new GridBagConstraints();
        // This one constraints object is reused for every component below, and its fields are
        // overwritten before each add. GridBagLayout keeps its own copy of the constraints on add,
        // so later changes do not alter components that are already placed.
        fullRow.anchor     = GridBagConstraints.EAST;
        fullRow.gridy      = GridBagConstraints.RELATIVE;
        fullRow.gridwidth  = GridBagConstraints.REMAINDER;
        fullRow.fill       = GridBagConstraints.HORIZONTAL;
        fullRow.insets     = new Insets(5, 10, 5, 10);

        // Disable discard button if there are no keys
        if (mKeyMasterPane.getRowCount() <= 0)
            mDiscButt.setEnabled(false);

        // Button listeners
        mDiscButt.addActionListener(new MyButtonListener());
        // Each button gets its own listener instance. Behaviour depends only on which button
        // fired.
        mBackButt.addActionListener(new MyButtonListener());
        
        // Create layout
        Utilities.createDefaultPanel(this, mTitle, mInfo);

        // Set preferred size
        setMinimumSize(new Dimension(getMinimumSize().width, Constant.DimListKeysMinHeight));
        // Preferred size is tied to minimum size: the width comes from the layout and the height
        // is fixed at DimListKeysMinHeight.
        setPreferredSize(getMinimumSize());

        // Add actual components
        fullRow.weightx    = 1.0;
        // The key table takes all spare vertical space and fills in both directions, so it is the
        // part that grows with the window.
        fullRow.weighty    = 1.0;
        fullRow.fill       = GridBagConstraints.BOTH;
        add(mKeyMasterPane, fullRow);

        fullRow.weightx    = 1.0;
        // With weighty 0 the detail pane keeps its own height and only stretches horizontally.
        fullRow.weighty    = 0.0;
        fullRow.fill       = GridBagConstraints.HORIZONTAL;
        add(mKeyDetailPane, fullRow);

        fullRow.weightx    = 0.0;
        fullRow.weighty    = 0.0;
        fullRow.fill       = GridBagConstraints.NONE;
        // After the full-width detail pane, Back starts a new row in a two-column cell. Discard
        // then follows on the same row and ends it, and both stay right-anchored at their natural
        // size.
        fullRow.gridwidth  = 2;
        add(mBackButt, fullRow);

        fullRow.weightx    = 0.0;
        fullRow.weighty    = 0.0;
        fullRow.fill       = GridBagConstraints.NONE;
        fullRow.gridwidth  = GridBagConstraints.REMAINDER;
        add(mDiscButt, fullRow);

        // Set tabbing order
        thisFakeParent.setFirstPanelTabComponent(mBackButt);
        // The Back button is registered as the first tab component with both the owning parent and
        // the previous screen.
        previousScreen.setFirstPanelTabComponent(mBackButt);

        Keysafe.getGUI().clearHourGlass();
    }

    /**
     * MyButtonListener
     */
    private class MyButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ev)
        {
            // The cast holds because this listener is only added to mDiscButt and mBackButt.
            JButton b = (JButton)ev.getSource();

            // Was it the discard or back button?
            if (b == mDiscButt)
            {
                try
                {
                    // Because of short-circuit evaluation, the confirmation dialog only appears
                    // when a row is selected. With no selection the click does nothing except the
                    // empty-table check below.
                    if (mKeyMasterPane.getSelectedRow() >=0 && JOptionPane.showConfirmDialog(Keysafe.getGUI(),mConfDiscardBody,mConfDiscardTitle,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        // The detail pane is cleared and the row removed before erase. If erase
                        // throws, the key is already gone from the table when die is called.
                        mKeyDetailPane.clear();
                        Key k = (Key)mKeyMasterPane.removeSelectedObject();
                        k.erase();
                    }
                    // This runs even when the user answered No, and it disables discard once the
                    // last row has been removed.
                    if (mKeyMasterPane.getRowCount() <= 0)
                        b.setEnabled(false);
                }
                catch(Exception ex)
                {
                    ExceptionHandler.die(ex);
                }
            }
            else
            {
                // Any source other than the discard button is treated as Back.
                mPreviousScreen.activate();
            }
        }
    }

    /**
     * MyDetailPane
     * <p>Details of the selected key
     */
    private static class MyDetailPane extends JScrollPane {

        // Key creation
        private JTextField fCreation;

        // Key name
        private JTextField fKeyName;

        // Key type as English
        private JTextField fApplication;

        // Key protection
        private JTextField fProtected;

        // Key recovery status
        private JTextField fRecovery;

        // Key hash
        private JTextField fKeyHash;

        // Key instance
        private JTextField fKeyInstance;

        // Other info
        private JTextArea  fOtherInfo;
        private JScrollPane fOtherScroll;

		/**
		 * The class is static, so this explicit reference is its only route to the outer panel's
		 * labels, colour and getProtection.
		 */
		private final ListKeysDynamicPanel owner;

		/**
         * Method: newLabel
         * <p>Description: Create label
         * @return JLabel new label
         */
        private final JLabel newLabel(String str)
        {
            JLabel l = new JLabel(str);
            l.setForeground(owner.solriLorBlue);
            return l;
        }

        /**
         * Method: newField
         * <p>Description: Create text field
         * @return JTextField new field
         */
        private final JTextField newField()
        {
            // Create
            JTextField f = new JTextField();

            // Make uneditable
            f.setEditable(false);
            f.setFont(Constant.FontPlainText);
            f.setBackground(Color.white);
            // Uneditable, borderless and white, so the fields look like plain text while their
            // contents can still be selected.
            f.setBorder(null);

            return f;
        }

        /**
         * Method: newArea
         * <p>Description: Create text area
         * @return JTextArea new area
         */
        private final JTextArea newArea()
        {
            // Create
            JTextArea a = new JTextArea();

            // Make uneditable
            a.setEditable(false);
            a.setFont(Constant.FontPlainText);
            a.setBackground(Color.white);
            a.setBorder(null);

            return a;
        }

        /**
         * Method: setKey
         * <p>Description: View the supplied key
         * @return Key supplied key
         * @param  Key supplied key
         */
        public Key setKey(Key k)
        {
            // A null key, for example when the selection is cleared after a removal, blanks every
            // field instead of failing.
            if (k == null)
            {
                clear();
            }
            else
            {
                // Set values of key
                try
                {
                    // The key is refreshed before any of the getters below are read.
                    k.update();
                    fCreation.setText(k.getCreationDate().toString());
                    fApplication.setText(k.getAppDescription());
                    fProtected.setText(owner.getProtection(k));
                    fKeyInstance.setText(k.getIdent());
                    // Other info is built as an optional identseeinteg line followed by
                    // getExtraInfo. For example, if identseeinteg.s is "abc", the area starts with
                    // mColHeadDetailIdent + "abc" and a newline, and the extra info follows.
                    String other = "";
                    
                    // See if there is see@integ available
                    if (k.getData().identseeinteg!=null && !k.getData().identseeinteg.s.equals(""))
                        other += owner.mColHeadDetailIdent + k.getData().identseeinteg.s + "\n";
                    
                    fOtherInfo.setText(other + k.getExtraInfo());
                    fRecovery.setText(k.isRecoverable() ? owner.mEnabled : owner.mDisabled); 
                    // An empty name falls back to the ident, which is the same rule the table's
                    // name column uses.
                    fKeyName.setText(k.getName().equals("") ? k.getIdent() : k.getName());
                    // The hex text from the key's hash bytes is upper-cased before display.
                    fKeyHash.setText(Utilities.bin2Hex(k.getData().hash.value).toUpperCase());
                    
                    // Set caret position
                    fOtherInfo.setCaretPosition(0);
                }
                catch(Exception ex)
                {
                    // A getter that fails stops the sequence: fields set earlier keep their new
                    // text and the remaining fields keep the previous key's text until die acts.
                    ExceptionHandler.die(ex);
                }
            }

            // Returns the same reference it was given, including null.
            return k;
        }

        /**
         * Method: clear
         * <p>Description: Clear panel
         * @return none
         */
        public void clear()
        {
            // Only the values are blanked. The labels and the layout stay in place.
            fCreation.setText("");
            fKeyName.setText("");
            fApplication.setText("");
            fProtected.setText("");
            fRecovery.setText("");
            fKeyHash.setText("");
            fKeyInstance.setText("");
            fOtherInfo.setText("");
        }

        /**
         * Constructor
         */
        public MyDetailPane(ListKeysDynamicPanel l) {
            // The owner must be set before the newLabel calls below, which read its strings and
            // colour.
            owner = l;
            // Create panel
            fCreation   	= newField();
            fKeyName		= newField();
            fApplication	= newField();
            fProtected		= newField();
            fRecovery		= newField();
            fKeyHash		= newField();
            fKeyInstance	= newField();
            fOtherInfo		= newArea();
            fOtherScroll	= new JScrollPane(fOtherInfo);
            fOtherScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            fOtherScroll.setBackground(Color.white);
            // Preferred, minimum and maximum sizes are all pinned, so long extra info scrolls
            // inside this area instead of enlarging the detail pane.
            fOtherScroll.setPreferredSize(Constant.DimListKeysOtherInfo);
            fOtherScroll.setMinimumSize(fOtherScroll.getPreferredSize());
            fOtherScroll.setMaximumSize(fOtherScroll.getPreferredSize());

            // Layout of panel
            GridBagConstraints title   = new GridBagConstraints();
            // Each label takes two columns and starts a new row. The matching field fills the rest
            // of that row and receives all extra width through its weightx of 1.
            title.anchor     = GridBagConstraints.NORTHEAST;
            title.gridy      = GridBagConstraints.RELATIVE;
            title.gridwidth  = 2;
            title.fill       = GridBagConstraints.NONE;
            title.weightx    = 0.0;

            GridBagConstraints text    = new GridBagConstraints();
            text.anchor      = GridBagConstraints.NORTHEAST;
            text.gridx       = GridBagConstraints.RELATIVE;
            text.gridwidth	 = GridBagConstraints.REMAINDER;
            text.fill        = GridBagConstraints.HORIZONTAL;
            text.weightx     = 1.0;

            // Create sub-panel to contain other stuff
            JPanel sub = new JPanel(new GridBagLayout());

            sub.setBackground(Color.white);
            sub.add(newLabel(owner.mColHeadDetailCreation), title);
            sub.add(fCreation, text);
            sub.add(newLabel(owner.mColHeadDetailKeyName), title);
            sub.add(fKeyName, text);
            sub.add(newLabel(owner.mColHeadDetailApplication), title);
            sub.add(fApplication, text);
            sub.add(newLabel(owner.mColHeadDetailProtected), title);
            sub.add(fProtected, text);
            sub.add(newLabel(owner.mColHeadDetailRecovery), title);
            sub.add(fRecovery, text);
            sub.add(newLabel(owner.mColHeadDetailKeyHash), title);
            sub.add(fKeyHash, text);
            sub.add(newLabel(owner.mColHeadDetailKeyInstance), title);
            sub.add(fKeyInstance, text);
            sub.add(newLabel(owner.mColHeadDetailOtherInfo), title);
            sub.add(fOtherScroll, text);

            setViewportView(sub);
            setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            setBackground(Color.white);
            setBorder(Utilities.createBorder(owner.mDetailPaneTitle));
            // These sizes are taken from the preferred size after setViewportView, so they reflect
            // the full set of labels and fields added above.
            setMinimumSize(getPreferredSize());
            setMaximumSize(getPreferredSize());
        }
    }

    /**
     * MySelectionListener
     */
    private class MySelectionListener implements ListSelectionListener {
        /**
         * Method: valueChanged
         * <p>Description: Display another key
         * @return none
         */
        public void valueChanged(ListSelectionEvent l)
        {
            // A null result means no row is selected. Discard is enabled only while a key is
            // selected, and setKey(null) clears the details.
            Key k = (Key)mKeyMasterPane.getSelectedObject();
            mDiscButt.setEnabled(k != null);
            mKeyDetailPane.setKey(k);
        }
    }

    /**
     * MyMasterPane
     * <p>Table of keys
     */
    private static class MyMasterPane extends ScrollingTable {
		private final ListKeysDynamicPanel owner;

		/**
         * Method: getObjectValue
         * <p>Description: Return string value to be displayed at the appropriate position in the table
         * @return String value for the given column
         */
        protected String getObjectValue(Object obj,int col)
        {
            // Column numbers must follow the colheads order set in the outer constructor: 0 is
            // name, 1 is application and 2 is protection. Any other column yields an empty string.
            Key k = (Key)obj;
            String str = "";

            try{
                // Return appropriate object
                if (col == 0)
                {
                    // Name
                    str = k.getName().equals("") ? k.getIdent() : k.getName();
                }
                else if (col == 1)
                {
                    // Application
                    str = k.getAppDescription();
                }
                else if (col == 2)
                {
                    // Protection
                    str = owner.getProtection(k);
                }
            }
            catch(Exception ex)
            {
                ExceptionHandler.die(ex);
            }

            // A null value from a getter is shown as an empty cell.
            return (str == null) ? "" : str;
        }

		/**
         * Constructor
         * @param Initial set of objects to be contained within the table
         */
        public MyMasterPane(ListKeysDynamicPanel l, String cols[], int widths[], Vector v) {
            super(cols, widths, v);
            owner = l;
            
            // The border title is read through owner, so this line must come after owner is
            // assigned.
            setBorder(Utilities.createBorder(owner.mMasterPaneTitle));
            setBackground(Color.white);
        }
    }
}
