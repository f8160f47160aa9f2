/*
 * Builds the form for one application's key-generation settings: each property of an
 * AppKeyGenerator becomes a row holding a label and a Swing control. Listeners write user edits
 * straight into the property's PropValue. validateForm then runs the generator's check, shows the
 * first problem and enables Next only when there are none. A menu change calls
 * recalibrateMenuOptions, which rebuilds any combo box whose options changed, and the shared
 * mRecalibrating flag silences listeners and validation during that rebuild. Next needs exactly
 * one usable module, then runs generation or a FIPS authorization load on another thread, which
 * reports back on the Swing event thread to the parent panel.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.AppKeyGenProperty;
import com.solrilor.km.nfkm.AppKeyGenerator;
import com.solrilor.km.nfkm.InvalidPropValue;
import com.solrilor.km.nfkm.MenuOption;
import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.PropValue;
import com.solrilor.km.nfkm.PropValueBoolean;
import com.solrilor.km.nfkm.PropValueFilename;
import com.solrilor.km.nfkm.PropValueMenu;
import com.solrilor.km.nfkm.PropValueString;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.marshall.M_ModuleID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * This class provides the bulk of the functionality for the key generation
 * part of the GUI. The details of the application are retrieved using the
 * abstract methods implemented by subclasses.
 */

@SuppressWarnings("serial")
public abstract class AbstractKeyDetailPanel extends JPanel {

    /**
     * Holds this panel so inner listeners can pass it to mParent.backRequest, because inside an
     * inner class "this" names the listener instead.
     */
    private JPanel self = this;

    /**
     * True only while recalibrateMenuOptions is rebuilding combo boxes. Listeners and validateForm
     * return early while it is set, since the removeAllItems, addItem and setSelectedIndex calls
     * made by calibrate can fire action events that would otherwise write row indexes back into
     * menu values.
     */
    private boolean mRecalibrating = false;

    /**
     * Generator from the subclass, reset in the constructor; its properties define the form rows,
     * and its check() drives validation.
     */
    private AppKeyGenerator mAKG = null;

    /**
     * Shows the description of the property behind the first problem, or nothing when check
     * passes.
     */
    private JLabel mProbField = null;

    /**
     * Shows the text of the first problem; it is emptied when check passes.
     */
    private JTextArea mProbText = null;

    private JButton mBackButt = null;

    /**
     * Enabled only by a validateForm call that finds no problems.
     */
    private JButton mNextButt = null;

    /**
     * Owner that is told about Back, a successful creation and a failed creation.
     */
    AbstractMainKeyPanel mParent = null;

    /**
     * Used to find the MyComboBox entries when recalibrating menus.
     */
    private Component[] mComponents = null;

    /**
     * Clamps actual + padding to [low, high]. With 8, 20, 25: length 5 gives 13, raised to 20;
     * length 15 gives 23; length 30 gives 38, cut to 25.
     */
    private final int evaluateSize(int actual, int padding, int low, int high) {

        return (Math.min(high, Math.max(actual + padding, low)));
    }

    /**
     * Reports only the first InvalidPropValue from check: its property description plus ": " goes
     * to the label (empty when the problem has no property), and its problem goes to the text
     * area. It returns true only when check returns an empty array. The finally block updates both
     * displays and the Next button even when check throws, so a thrown check clears the problem
     * display and disables Next.
     */
    private final boolean validateForm() {

        boolean validity = false;
        String title = "";
        String text = "";

        // While the menus are being recalibrated, do not validate.
        if (mRecalibrating) {
            // Returns without touching the display, so the Next button keeps its last state;
            // MyMenuListener therefore validates again after recalibrating.
            return (true);
        }

        try {
            InvalidPropValue[] ipvs = mAKG.check();
            if (ipvs.length > 0) {
                title = ((ipvs[0].property == null) ? "" : ipvs[0].property.getDescription() + ": ");
                // String concatenation turns any problem value into text, including a null one.
                text = "" + ipvs[0].problem;
            } else {
                validity = true;
            }
        } catch (Throwable t) {
            // a failed check leaves the form invalid
        } finally {
            mProbField.setText(title);
            mProbText.setText(text);
            mNextButt.setEnabled(validity);
        }
        return (validity);
    }

    /**
     * Walks the properties in the same order assembleFields used to fill mComponents, so index i
     * names the same property in both arrays. It relies on getProperties returning the same count
     * and order as when the fields were built, and on a MyComboBox sitting at every index whose
     * value is a PropValueMenu.
     */
    private final void recalibrateMenuOptions() {

        // Avoid recursion
        if (mRecalibrating) {
            // Guard against re-entry from events fired while combo boxes are rebuilt.
            return;
        }

        // Set before any combo box changes, so action events raised by calibrate are ignored by
        // MyMenuListener and the other listeners.
        mRecalibrating = true;

        try {
            AppKeyGenProperty[] akgps = mAKG.getProperties();
            for (int i = 0; i < akgps.length; i++) {
                PropValue pv = akgps[i].getValue();
                if (pv instanceof PropValueMenu) {
                    PropValueMenu pvm = (PropValueMenu) pv;
                    ((MyComboBox) mComponents[i]).recalibrate(false, pvm);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.die(e);
        }
        // Cleared once every menu is up to date, so later user actions are handled again.
        mRecalibrating = false;
    }

    /**
     * Builds a white GridBagLayout panel with one row per property: a label, then a control chosen
     * by the PropValue subclass. Each control gets a listener bound to its own property.
     * mComponents gets one entry per property, and the index lines up with getProperties so
     * recalibration can find each combo box.
     */
    private final JPanel assembleFields() {

        JPanel rp = new JPanel(new GridBagLayout());
        GridBagConstraints rowCons = new GridBagConstraints();

        try {
            AppKeyGenProperty[] akgps = mAKG.getProperties();
            mComponents = new Component[akgps.length];
            rp.setBackground(Color.white);
            for (int i = 0; i < akgps.length; i++) {

                AppKeyGenProperty akgp = akgps[i];

                // The property labels are anchored west
                // so that the fields line up nice and neat.
                String name = akgp.getDescription() + " : ";
                JLabel jprompt = new JLabel(name);

                // rowCons is shared by every row, so each label resets width, weight, fill and
                // anchor left over from the previous field.
                rowCons.gridwidth = 1;
                rowCons.weightx = 0.0D;
                rowCons.fill = GridBagConstraints.NONE;
                rowCons.anchor = GridBagConstraints.WEST;
                rowCons.gridx = GridBagConstraints.RELATIVE;
                // The label is stored first as a placeholder; each known value type then
                // overwrites this entry with its control.
                mComponents[i] = jprompt;
                rp.add(jprompt, rowCons);

                // Right panel is one of
                // a.) a pair of radio buttons for booleans
                // b.) a combo box for menus
                // c.) a JTextField for filenames
                // d.) JTextFields for strings
                PropValue pv = akgp.getValue();

                if (pv instanceof PropValueString) {
                    PropValueString pvs = (PropValueString) pv;

                    String tmp = pvs.value;
                    // Field width in columns comes from the current value's length, bounded by the
                    // Constant limits through evaluateSize.
                    int size = evaluateSize(tmp.length(), Constant.PaddingTextField, Constant.MinSizeTextField, Constant.MaxSizeTextField);
                    JTextComponent jtc = null;
                    // Secret strings use a JPasswordField so the characters are masked; both kinds
                    // feed MyStringListener, which reads the document text.
                    if (pvs.isSecret()) {
                        jtc = new JPasswordField(tmp, size);
                    } else {
                        jtc = new JTextField(tmp, size);
                    }
                    jtc.getDocument().addDocumentListener(new MyStringListener(akgp));
                    // REMAINDER ends the grid row after the field, so the next label starts a new
                    // row.
                    rowCons.gridwidth = GridBagConstraints.REMAINDER;
                    mComponents[i] = jtc;
                    rp.add(jtc, rowCons);
                } else if (pv instanceof PropValueFilename) {
                    PropValueFilename pvf = (PropValueFilename) pv;
                    String tmp = pvf.value;
                    int size = evaluateSize(tmp.length(), Constant.PaddingFileField, Constant.MinSizeFileField, Constant.MaxSizeFileField);
                    JTextField jtf = new JTextField(tmp, size);
                    jtf.getDocument().addDocumentListener(new MyFileNameListener(akgp));
                    JButton jb = new JButton("Browse ...");
                    jb.addActionListener(new MyFileBrowserListener(jtf, akgp));
                    // The filename field spans three cells and the Browse button takes the rest of
                    // the row; mComponents records the text field, not the button.
                    rowCons.gridwidth = 3;
                    mComponents[i] = jtf;
                    rp.add(jtf, rowCons);
                    rowCons.gridwidth = GridBagConstraints.REMAINDER;
                    rp.add(jb, rowCons);
                } else if (pv instanceof PropValueBoolean) {
                    PropValueBoolean pvb = (PropValueBoolean) pv;
                    JRadioButton jrbTrue, jrbFalse;
                    // Radio buttons carry the subclass's texts. MyBoolListener compares the
                    // clicked button's action command, which defaults to its text, against
                    // BooleanTrue, so both buttons can share one property.
                    String name1 = getString("BooleanTrue");
                    String name2 = getString("BooleanFalse");
                    jrbTrue = new JRadioButton(name1, pvb.value);
                    jrbTrue.addActionListener(new MyBoolListener(akgp));
                    jrbFalse = new JRadioButton(name2, (!pvb.value));
                    jrbFalse.addActionListener(new MyBoolListener(akgp));
                    JPanel jpp = Utilities.createButtonPanel(new JRadioButton[] { jrbTrue, jrbFalse });
                    rowCons.gridwidth = GridBagConstraints.REMAINDER;
                    rp.add(jpp, rowCons);
                    // For booleans mComponents holds the button panel, not the individual buttons.
                    mComponents[i] = jpp;
                } else if (pv instanceof PropValueMenu) {
                    PropValueMenu pvm = (PropValueMenu) pv;
                    // The listener is added only after construction, so the selection made by the
                    // first calibrate never reaches MyMenuListener.
                    JComboBox jbc = new MyComboBox(this, false, pvm);
                    jbc.addActionListener(new MyMenuListener(akgp));
                    rowCons.gridwidth = GridBagConstraints.REMAINDER;
                    rp.add(jbc, rowCons);
                    mComponents[i] = jbc;
                } else {
                    System.out.println("OOPS: unknown");
                }
            }
        } catch (Exception e) {
            ExceptionHandler.die(e);
        }
        return (rp);
    }

    /**
     * Sets up the whole page in order: reset the generator, then stack three full-width rows
     * (problem display, property fields, buttons). mProbField, mProbText and mNextButt must exist
     * before validateForm runs, because it writes to all three. The fields must be assembled
     * before recalibrateMenuOptions reads mComponents. Last, the Back button is given to the
     * parent as the first tab component.
     */
    AbstractKeyDetailPanel(AbstractMainKeyPanel parent, int index) {

        super(new GridBagLayout());
        setBackground(Color.white);

        mParent = parent;
        KeyTypes.reloadWorld();
        mAKG = getGenerator(index);
        try {
            mAKG.reset();
        } catch (Exception e) {
            ExceptionHandler.die(e);
        }

        GridBagConstraints thegbc = new GridBagConstraints();
        // thegbc is reused for every row: column 0, spanning the width, filling horizontally, with
        // 5/10 pixel insets.
        thegbc.weightx = 1.0D;
        thegbc.gridx = 0;
        thegbc.insets = new Insets(5, 10, 5, 10);
        thegbc.anchor = GridBagConstraints.NORTHWEST;
        thegbc.fill = GridBagConstraints.HORIZONTAL;
        thegbc.gridwidth = GridBagConstraints.REMAINDER;

        Utilities.createDefaultPanel(
                this,
                getString("Title"),
                getAppName(index),
                getString("Info"));

        mProbField = new JLabel();
        mProbField.setFont(Constant.FontBoldText);
        mProbField.setForeground(Keysafe.getnCipherBlue());

        // Two rows by forty columns, wrapping at word boundaries and read-only; the scroll pane
        // below adds bars only when the text overflows.
        mProbText = new JTextArea(2, 40);
        mProbText.setLineWrap(true);
        mProbText.setWrapStyleWord(true);
        mProbText.setEditable(false);
        mProbText.setFont(Constant.FontPlainText);
        mProbText.setForeground(Keysafe.getnCipherBlue());

        JPanel mProbPanel = new JPanel(new BorderLayout());
        mProbPanel.setBackground(Color.white);
        mProbPanel.add(mProbField, BorderLayout.NORTH);

        JScrollPane mScrollPane = new JScrollPane(mProbText);
        mScrollPane.setBorder(null);
        mScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        mScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        mScrollPane.setBackground(Color.white);

        JPanel mWholePanel = new JPanel(new BorderLayout());
        // The bold property label sits on the left and the wrapping problem text fills the rest.
        mWholePanel.add(mProbPanel, BorderLayout.WEST);
        mWholePanel.add(mScrollPane, BorderLayout.CENTER);
        mWholePanel.setBackground(Color.white);

        add(mWholePanel, thegbc);

        add(assembleFields(), thegbc);

        JPanel buttPane = new JPanel(new GridBagLayout());
        buttPane.setBackground(Color.white);

        // Only the button row has weighty 1, so it takes all spare height; with the SOUTHWEST
        // anchor the buttons sit at the bottom while the fields stay at the top.
        thegbc.weighty = 1.0;
        thegbc.anchor = GridBagConstraints.SOUTHWEST;
        add(buttPane, thegbc);

        GridBagConstraints buttCons = new GridBagConstraints();
        buttCons.fill = GridBagConstraints.NONE;

        mBackButt = new JButton(getString("Back"));
        // Both buttons share the MyButtonListener class, which tells them apart by event source.
        mBackButt.addActionListener(new MyButtonListener(mAKG));
        buttCons.anchor = GridBagConstraints.WEST;
        buttCons.gridwidth = 2;
        buttPane.add(mBackButt, buttCons);

        mNextButt = new JButton(getString("Next"));
        mNextButt.addActionListener(new MyButtonListener(mAKG));
        // weightx 1 with an EAST anchor pushes Next to the right edge while Back stays on the
        // left.
        buttCons.weightx = 1.0;
        buttCons.anchor = GridBagConstraints.EAST;
        buttCons.gridwidth = GridBagConstraints.REMAINDER;
        buttPane.add(mNextButt, buttCons);

        // The first validation shows problems in the default values and sets Next; recalibration
        // then syncs each menu with the current option validity.
        validateForm();
        recalibrateMenuOptions();

        parent.setFirstPanelTabComponent(mBackButt);
    }

    /**
     * Copies the whole text of a filename field into the property's PropValueFilename on every
     * insert or removal, then revalidates.
     */
    private class MyFileNameListener implements DocumentListener {

        private AppKeyGenProperty mAKGP = null;

        public MyFileNameListener(AppKeyGenProperty akgp) {
            mAKGP = akgp;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            validate(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validate(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            /* not needed for plain text field */
        }

        public void validate(DocumentEvent e) {

            if (mRecalibrating) {
                return;
            }

            String tmp = "";

            // If the document text cannot be read, the exception is logged and the value becomes
            // the empty string.
            Document be = e.getDocument();
            try {
                tmp = be.getText(0, be.getLength());
            } catch (Exception ex) {
                Keysafe.log(ex);
            }

            // The cast holds because this listener is attached only in the PropValueFilename
            // branch.
            PropValueFilename pvf = (PropValueFilename) mAKGP.getValue();
            pvf.value = tmp;
            validateForm();
        }
    }

    /**
     * Opens a JFileChooser at the field's current text and writes the approved choice into the
     * field. The property itself is updated by MyFileNameListener through the resulting document
     * events, not here.
     */
    private class MyFileBrowserListener implements ActionListener {

        private AppKeyGenProperty mAKGP = null;

        private JTextField mJTF = null;

        public MyFileBrowserListener(JTextField jtf, AppKeyGenProperty akgp) {
            mJTF = jtf;
            mAKGP = akgp;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            if (mRecalibrating) {
                return;
            }

            String curr_filename = mJTF.getText();
            File curr_file = new File(curr_filename);
            JFileChooser jfc = new JFileChooser(curr_file);
            jfc.setSelectedFile(curr_file);
            PropValueFilename pvf = (PropValueFilename) mAKGP.getValue();
            int what = pvf.getOperation();
            // Operation 1 reads the file; anything else writes it
            int result = (what == 1) ? jfc.showOpenDialog((JButton) e
                    .getSource()) : jfc.showSaveDialog((JButton) e.getSource());
            if (result == JFileChooser.APPROVE_OPTION) {
                File f = jfc.getSelectedFile();
                // Rebuilds the path from the parent directory, the platform separator and the file
                // name; a null selection gives empty text.
                String tmpfile = (f != null) ? f.getParent()+File.separator+f.getName() : "";
                mJTF.setText(tmpfile);
            }
        }
    }

    /**
     * Same flow as MyFileNameListener, but for PropValueString properties, whether shown as a
     * plain or a password field.
     */
    private class MyStringListener implements DocumentListener {

        private AppKeyGenProperty mAKGP = null;

        public MyStringListener(AppKeyGenProperty akgp) {
            mAKGP = akgp;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            validate(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validate(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            /* not needed for plain text field */
        }

        public void validate(DocumentEvent e) {

            if (mRecalibrating) {
                return;
            }

            String tmp = "";

            Document be = e.getDocument();
            try {
                tmp = be.getText(0, be.getLength());
            } catch (Exception ex) {
                Keysafe.log(ex);
            }

            PropValueString pvs = (PropValueString) mAKGP.getValue();
            pvs.value = tmp;
            validateForm();
        }
    }

    /**
     * Both radio buttons of a property share this logic.
     */
    private class MyBoolListener implements ActionListener {

        private AppKeyGenProperty mAKGP = null;

        public MyBoolListener(AppKeyGenProperty akgp) {
            mAKGP = akgp;
        }

        public void actionPerformed(ActionEvent e) {

            if (mRecalibrating) {
                return;
            }

            PropValueBoolean pvb = (PropValueBoolean) mAKGP.getValue();
            String clicked = e.getActionCommand();
            // True only when the clicked button's action command equals the BooleanTrue text; any
            // other button, including the false one, sets false.
            pvb.value = (clicked.equals(getString("BooleanTrue")));
            validateForm();
        }

    }

    /**
     * Combo box that shows only the valid options of a menu. mMap maps each option index to its
     * displayed row, and mAll keeps every option name, so recalibrate can tell whether a rebuild
     * is needed.
     */
    private static class MyComboBox extends JComboBox  {
        
        /**
         * Marks options that have no displayed row.
         */
        private final int INVALID = -1;
        // If MenuOption is valid mMap(i) = index in JComboBox else mMap(i) = INVALID
        private int[] mMap = null;
        // Names of all the options including INVALID ones
        private String[] mAll = null;
        private final AbstractKeyDetailPanel owner;

        /**
         * Get the option for the selected JComboBox entry. For instance,
         * with option 1 invalid, mMap(1) = INVALID and
         * the JComboBox looks like
         *    0 - option 0
         *    1 - option 2
         *    2 - option 3
         * The map would be mMap(0) = 0
         *                   mMap(1) = INVALID
         *                   mMap(2) = 1
         *                   mMap(3) = 2
         * if the selected index is say 1 then the matching option is 2
         * 
         * @return the option index of the selected entry
         * 
         */
        private final int getSelectedOption() {
            // Reverse lookup by linear search of mMap for the displayed row: with mMap {0,-1,1,2},
            // row 2 gives option 3. If no entry matches, the first valid option is used, then 0.
            int cur = getSelectedIndex( );
            for (int i= 0; i < mMap.length; i++) { 
                if (cur == mMap[ i ]) {
                    return( i );
                }
            }
            // System error if get here - return 1st valid
            for (int i= 0; i < mMap.length; i++) { 
                if (INVALID != mMap[ i ]) {
                    return( i );
                }
            }
            // Really really big problem here - what to do - just return subscript 0
            return( 0 );
        }
        
        /*
         *  If the options both valid and invalids of @param( MenuOption pvm ) have not altered by a change 
         *  in other options then no recalibrating is needed else a calibrating is done
         */
        private final boolean equal( boolean isDebug, PropValueMenu pvm ) {
            // True only when the menu has the same option count, the same names in the same order,
            // and each option's validity matches whether it is shown; descriptions and the
            // selected value are not compared. With mAll {a,b,c} and mMap {0,-1,1}, if b becomes
            // valid then b1 is false and b2 true, so the box is rebuilt.
            MenuOption[] options = pvm.getOptions( );
            boolean result= true;
            
            if (isDebug) {
                System.out.println("DEBUG : equal("+mAll.length+","+options.length +")");
            }
            if (mAll.length == options.length) {
                // result is part of the loop condition, so the scan stops at the first mismatch.
                for (int i= 0; result && (i < options.length); i++) {
                    String all_str = mAll[ i ];
                    String opt_str = options[ i ].getName( );
                    boolean b1 = mMap[ i ] != INVALID;  // Ignore all invalid options
                    boolean b2 = options[ i ].isValid( );
                    if (isDebug) {
                        System.out.println("DEBUG :     "+i+"("+all_str+","+mMap[ i ]+")"+",("+opt_str+","+options[ i ].isValid( )+")");
                    }
                    if (!all_str.equals( opt_str )) {
                        result = false;
                    } else if (b1 && !b2) {
                        result = false;
                    } else if (!b1 &&  b2) {
                        result = false;
                    }
                }
            } else {
               result = false; 
            }
            if (isDebug) {
                System.out.println("DEBUG :     Done "+result);
            }
            return( result );
        }
        
        /**
         * Recalibrate the JComboBox only if its options have changed.
         */
        public void recalibrate( boolean isDebug, PropValueMenu pvm ) {
            // Rebuilding only on change leaves unchanged menus with their current items and
            // selection.
            if (isDebug) {
                System.out.println("DEBUG : recalibrate");
            }
            if (!equal( isDebug, pvm )) {
                calibrate( isDebug, pvm);
            }
        }
        
        /**
         *  Calibrate the JComboBox
         */
        private final void calibrate( boolean isDebug, PropValueMenu pvm ) {
            // Rebuilds the items from scratch. Each valid option is appended, and its mMap entry
            // is the item count before the add, which is its new row. Invalid options map to
            // INVALID. Options valid, invalid, valid, valid give mMap {0,-1,1,2} and three rows.
            MenuOption[] options= pvm.getOptions( );
            // mMap is completely rebuilt
            mMap= new int[ options.length ];
            // Save the names of all the options (valid and invalid)
            mAll= new String[ options.length ];
            
            // Remove If it's there
            removeAllItems( );
            if (isDebug) {
                System.out.println( "DEBUG : calibrate("+mAll.length+","+options.length +")" );
            }
            for (int i= 0; i < options.length; i++) {
                mAll[ i ]=  options[ i ].getName( );
                if (options[ i ].isValid( )) {
                    mMap[ i ]= getItemCount( );
                    addItem( options[ i ].getDescription( ) );
                } else {
                    mMap[ i ]= INVALID;
                }
                if (isDebug) {
                    System.out.println("DEBUG :   "+i+"("+mAll[ i ]+","+mMap[ i ]+")"+",("+options[ i ].getName( )+","+options[ i ].isValid( )+")");
                }
            }
            // New one may not be the same selected with correct index subscript
            setSelectedIndex( mMap[ pvm.value ] );
            // A single row leaves no choice, so the box is disabled; any other count, zero
            // included, enables it.
            if (getItemCount( ) == 1) {
                setEnabled( false );
            } else {
                setEnabled( true );
            }
        }
        
        /**
         * mMap and mAll stay null only until calibrate fills them here, so equal never sees them
         * unset.
         */
        public MyComboBox( AbstractKeyDetailPanel owner, boolean isDebug, PropValueMenu pvm ) {
            super();
            this.owner= owner;
            mMap= null;
            mAll= null;
            if (isDebug) {
                System.out.println( "DEBUG : construct" );
            }
            calibrate( isDebug, pvm );
        }
    }
    
    
    /**
     * Turns the displayed row back into an option index and stores it in the menu's value. It
     * validates, then recalibrates the other menus whose valid options may depend on this choice.
     * It validates again because the first result may be stale, and validateForm skips work while
     * recalibration runs.
     */
    private class MyMenuListener implements ActionListener {

        private AppKeyGenProperty mAKGP = null;

        public MyMenuListener(AppKeyGenProperty akgp) {
            mAKGP = akgp;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Ignoring events during recalibration stops calibrate's own item changes from
            // overwriting menu values.
            if (mRecalibrating) {
                return;
            }

            PropValueMenu pvm = (PropValueMenu) mAKGP.getValue();
            // The cast holds because this listener is added only to MyComboBox instances.
            pvm.value= ((MyComboBox)( e.getSource( ) )).getSelectedOption( );
            validateForm();

            // The selection might have invalidated another menu.
            // Either display that new menu option as default/only
            // or disable it.
            recalibrateMenuOptions();

            validateForm();
        }
    }

    /**
     * Back goes straight to the parent. Next requires exactly one module selected in the module
     * tree, looks it up in the security world, checks that it is usable, then disables the GUI and
     * starts MyWorkerThread.
     */
    private class MyButtonListener implements ActionListener {

        /**
         * Shadows the outer mAKG; the constructor passes in that same generator.
         */
        private AppKeyGenerator mAKG = null;

        public MyButtonListener(AppKeyGenerator akg) {
            mAKG = akg;
        }

        public void actionPerformed(ActionEvent e) {

            JButton jb = (JButton) e.getSource();
            if (jb == mBackButt) {
                mParent.backRequest(self);
                return;
            }

            M_ModuleID[] selected = Keysafe.getGUI().getModuleTree().getSelectedModules();
            if ((selected == null) || (selected.length != 1)) {
                String body = getString("BadModuleBody");
                String title = getString("BadModuleTitle");
                int icon = JOptionPane.ERROR_MESSAGE;
                JOptionPane.showMessageDialog(Keysafe.getGUI(), body, title, icon);
                return;
            }

            try {
                // Find the module
                SecurityWorld world = Keysafe.getWorld();
                Module[] modules = world.getModules();
                // Module ID values are one-based here: ID 1 maps to modules[0].
                Module module = modules[(int) selected[0].value - 1];

                // Make sure its a usable module
                if (!module.isUsable()) {
                    String body = getString("NotUsableBody");
                    String title = getString("NotUsableTitle");
                    int icon = JOptionPane.ERROR_MESSAGE;
                    JOptionPane.showMessageDialog(Keysafe.getGUI(), body, title, icon);
                    return;
                }

                MyWorkerThread mwt = new MyWorkerThread(mAKG, module);

                // The hourglass and disabled buttons are set on the event thread before the worker
                // starts; the worker restores both on each outcome through invokeLater.
                Keysafe.getGUI().setHourGlass();
                Keysafe.getGUI().disableButtons();

                // Run the expensive operation in another thread so the GUI
                // responds to the repaint request for the hour glass.
                (new Thread(mwt)).start();
            } catch (Exception ex) {
                ExceptionHandler.die(ex);
            }
        }
    }

    /**
     * Runs off the event thread and posts every outcome back with SwingUtilities.invokeLater,
     * since Swing components should be touched only on the event thread.
     */
    private class MyWorkerThread implements Runnable {

        private AppKeyGenerator mAKG = null;

        private Module mModule = null;

        public MyWorkerThread(AppKeyGenerator akg, Module module) {
            mAKG = akg;
            mModule = module;
        }

        public void run() {

            try {

                // In strict FIPS 140 mode without a FIPS LT, load FIPS
                // authorization instead of generating the key.
                SecurityWorld world = Keysafe.getWorld();
                // When the world is strict FIPS 140 and the module has no FIPS LT, the card
                // callback is called for the module's first slot and FIPS authorization is loaded
                // instead of generating. The parent is then told creation failed, since no key was
                // made.
                if (world.isStrictFips140() && (world.getFipsLT(mModule) == null)) {
                    Slot slot = mModule.getSlots()[0];
                    Keysafe.getWorldCommandCallback().reqCardCallBack("fips", "load", 0, 1, slot);

                    world.loadFipsAuth(slot);
                    SwingUtilities.invokeLater(new Runnable() {
                        public final void run() {
                            String body = getString("FIPSLoadedBody");
                            String title = getString("FIPSLoadedTitle");
                            int icon = JOptionPane.INFORMATION_MESSAGE;
                            Keysafe.getGUI().clearHourGlass();
                            Keysafe.getGUI().enableButtons();
                            // Only this branch also disables the module tree before showing the
                            // message.
                            Keysafe.getGUI().disableModuleTree();
                            JOptionPane.showMessageDialog(Keysafe.getGUI(), body, title, icon);
                            mParent.keyCreationFailed();
                        }
                    });
                } else {

                    // Generate the key on the selected module.
                    mAKG.generate(mModule, null);

                    SwingUtilities.invokeLater(new Runnable() {
                        public final void run() {
                            String body = getString("SuccessBody");
                            String title = getString("SuccessTitle");
                            int icon = JOptionPane.INFORMATION_MESSAGE;
                            Keysafe.getGUI().clearHourGlass();
                            Keysafe.getGUI().enableButtons();
                            JOptionPane.showMessageDialog(Keysafe.getGUI(), body, title, icon);
                            mParent.keyCreationSucceded();
                        }
                    });
                }
            } catch (final Exception e) {

                Keysafe.log(e);

                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        Keysafe.getGUI().clearHourGlass();
                        Keysafe.getGUI().enableButtons();

                        // NFUserException gets no failure dialog; other exceptions show
                        // FailureBody with the message appended. The parent is told of the failure
                        // in both cases.
                        if (!(e instanceof NFUserException)) {
                            String body = getString("FailureBody");
                            String title = getString("FailureTitle");
                            int icon = JOptionPane.ERROR_MESSAGE;
                            JOptionPane.showMessageDialog(Keysafe.getGUI(), body + e.getMessage(), title, icon);
                        }
                        mParent.keyCreationFailed();
                    }
                });
            }
        }
    }

    /**
     * Called once, in the constructor; its properties and check() drive the whole form.
     */
    public abstract AppKeyGenerator getGenerator(int index);

    /**
     * Shown in the page header built by createDefaultPanel.
     */
    public abstract String getAppName(int index);

    /**
     * Supplies every label, button, boolean choice and dialog text by key; the BooleanTrue value
     * must stay the same between building the radio buttons and handling their clicks.
     */
    public abstract String getString(String key);
}
