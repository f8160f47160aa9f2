/*
 * A combo box of card thresholds, rebuilt from the card count typed into a NumberField. Its first
 * entry is a "K" string, followed by integers counting down from one below the count. A document
 * listener on the field rebuilds the list on each insert or removal. An optional radio button
 * enables or disables both the box and its optional label. getCardThreshold returns 0 for the K
 * entry or when the box is disabled, and otherwise returns the chosen integer.
 */
package com.solrilor.ksafe.ui;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CardThreshold
  extends JComboBox {

  private NumberField cardsField;

  /* Threshold value meaning no explicit threshold (K) is chosen */
  private static final int K = 0;

  private final void listenToNumberField(NumberField f) {
    f.getDocument().addDocumentListener(new DocumentListener() {

      public final void insertUpdate(DocumentEvent e) {
        updateThreshold();
      }

      public final void removeUpdate(DocumentEvent e) {
        updateThreshold();
      }

      // Attribute-only changes leave the text as it is, so there is nothing to rebuild.
      public final void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private JLabel cardsLabel;

  private final void listenToButton(final JRadioButton b) {
    // Sets the enabled state from the button before listening, because the change listener reacts
    // only to later changes.
    setEnabled(b.isSelected());
    if (cardsLabel != null) {
      cardsLabel.setEnabled(b.isSelected());
    }
    b.addChangeListener(new ChangeListener() {

      public final void stateChanged(ChangeEvent e) {
        if (b.isSelected()) {
          setEnabled(true);
          if (cardsLabel != null) {
            cardsLabel.setEnabled(true);
          }
        } else {
          setEnabled(false);
          if (cardsLabel != null) {
            cardsLabel.setEnabled(false);
          }
        }
      }
    });
  }

  /**
   * Empty or non-numeric text, such as a half-typed entry, gives 0 instead of throwing.
   */
  private final int getNumberFromField() {
    // No number field counts as no cards, like empty text.
    if (cardsField == null) {
      return 0;
    }
    try {
      return Integer.parseInt(cardsField.getText());
    } catch (NumberFormatException nfe) {
      return 0;
    }
  }

  /*
   * Rebuilds the threshold choices from the number of cards entered.
   */
  private final void updateThreshold() {
    int cards = getNumberFromField();

    removeAllItems();
    // With 3 cards this gives "K (3)", then 2 and 1; a count of 0 shows a plain "K", and counts of
    // 1 or less add no integers.
    addItem((cards == K ? "K" : "K (" + cards + ")"));

    for (int c = cards - 1; c >= 1; --c) {
      this.addItem(new Integer(c));
    }
  }

  public int getCardThreshold() {
    Object o = getSelectedItem();

    // A disabled box also reports K, so an integer left selected is ignored while the radio button
    // is off.
    if ((o instanceof String) || (!isEnabled())) {
      return K;
    } else {
      return ((Integer) o).intValue();
    }
  }

  public CardThreshold(NumberField cardsField) {
    this(cardsField, null, null);
  }

  public CardThreshold(NumberField cardsField, JRadioButton buttonToMonitor) {
    this(cardsField, null, buttonToMonitor);
  }

  public CardThreshold(NumberField cardsField, JLabel label, JRadioButton buttonToMonitor) {
    // The label is stored before listenToButton runs, because that method enables the label along
    // with the box.
    cardsLabel = label;
    this.cardsField = cardsField;

    // Filled once here so the box has entries before any edit.
    updateThreshold();

    if (cardsField != null) {
      listenToNumberField(cardsField);
    }

    if (buttonToMonitor != null) {
      listenToButton(buttonToMonitor);
    }
  }
}
