/*
 * Provides a text field whose document accepts only decimal digits, up to the column count passed
 * to the constructor. The field installs its own document through createDefaultModel, and that
 * document reads the field's mCols on each insert to enforce the limit. The radio-button
 * constructors tie the field's enabled state, and optionally a label's, to a button's selection:
 * they fill in a default number while the button is selected and clear the text otherwise.
 */
package com.solrilor.ksafe.ui;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumberField extends JTextField {
    // Accepts only single digits, up to the field's column count.
    static class NumberFieldDocument extends PlainDocument {
        @Override
        public void insertString(int offs,
                                 String str,
                                 AttributeSet a) throws BadLocationException {

            if (str == null) {
                return;
            }

            // The check runs before the insert, so a 3-column field stops taking input once it
            // holds 3 characters. mCols is read at insert time, so the constructor has already set
            // it by the time typing begins.
            if (getLength() >= numberField.mCols) {
                return;
            }

            if ((str.length() <= 0)) {
                return;
            }
            // Only the first character of str is considered: pasting "42" inserts just "4", and
            // "a1" inserts nothing. setText also passes through this method, so a multi-digit
            // defaultNumber keeps only its first digit.
            char c = str.charAt(0);

            if ((c >= '0') && (c <= '9')) {
                super.insertString(offs, "" + c, a);
            }
        }

        private final NumberField numberField;
        NumberFieldDocument(NumberField d) {
            this.numberField = d;
        }
    }

    @Override
    protected Document createDefaultModel( ) {
        return (new NumberFieldDocument(this));
    }

    int mCols = 0;

    public NumberField(int cols) {
        super(cols);
        mCols = cols;
    }

    public NumberField(int cols, final JRadioButton listenTo, final String defaultNumber) {
        this(cols);
        if (listenTo.isSelected()) {
            this.setEnabled(true);
            this.setText(defaultNumber);
        } else {
            this.setEnabled(false);
        }


        // This runs on every change event the button fires, not only on selection changes, so
        // while the button is selected the text is set back to defaultNumber each time.
        listenTo.addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent event) {
                if (listenTo.isSelected()) {
                    NumberField.this.setEnabled(true);
                    NumberField.this.setText(defaultNumber);
                } else {
                    NumberField.this.setEnabled(false);
                    NumberField.this.setText(null);
                }
            }
        });
    }

    /**
     * Works the same as the constructor above, but also enables or disables label along with the
     * field; label may be null.
     */
    public NumberField(int cols, final JLabel label, final JRadioButton listenTo, final String defaultNumber) {
        this(cols);
        if (listenTo.isSelected()) {
            this.setEnabled(true);
            if (label != null) {
                label.setEnabled(true);
            }
            this.setText(defaultNumber);
        } else {
            this.setEnabled(false);
            if (label != null) {
                label.setEnabled(false);
            }
        }


        listenTo.addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent event) {
                if (listenTo.isSelected()) {
                    NumberField.this.setEnabled(true);
                    if (label != null) {
                        label.setEnabled(true);
                    }
                    NumberField.this.setText(defaultNumber);
                } else {
                    NumberField.this.setEnabled(false);
                    if (label != null) {
                        label.setEnabled(false);
                    }
                    NumberField.this.setText(null);
                }
            }
        });
    }

}
