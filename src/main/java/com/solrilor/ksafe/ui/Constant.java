/*
 * Shared sizes, limits, colours, fonts, timer periods and window dimensions, held as public static
 * final values for use across the interface.
 */
package com.solrilor.ksafe.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class Constant {

  // Interface defaults
  public static final int MinSizeTextField = 20;
  public static final int MaxSizeTextField = 25;
  public static final int PaddingTextField = 8;

  public static final int MinSizeFileField = 20;
  public static final int MaxSizeFileField = 25;
  public static final int PaddingFileField = 8;

  public static final int PassFieldColumns = 30;

  /**
   * Two columns each for the n and k number fields, enough for two-digit counts up to
   * MaxTotalShares.
   */
  public static final int NFieldColumns = 2;

  public static final int KFieldColumns = 2;

  // 366 day max time limit
  public static final int MaxTimeLimit = 60 * 60 * 24 * 366;

  /**
   * Upper bound on n, the total number of shares, for a security world.
   */
  public static final int MaxTotalShares = 64; // max (n) for security world

  // colours
  public static final Color solriLorBlue = Keysafe.getnCipherBlue();

  // fonts
  public static final Font FontPanelTitle = new Font("Helvetica", Font.PLAIN, 18);
  public static final Font FontBorderTitle = new Font("Helvetica", Font.BOLD, 12);
  public static final Font FontPlainText = new Font("Helvetica", Font.PLAIN, 12);
  public static final Font FontBoldText = new Font("Helvetica", Font.BOLD, 12);
  public static final Font FontSmallText = new Font("Helvetica", Font.PLAIN, 10);
  /**
   * A fixed-width face, unlike the Helvetica fonts above.
   */
  public static final Font FontFixed = new Font("Courier", Font.PLAIN, 10);

  // Timers/delays - milliseconds
  public static final int ModuleTreeFreq = 750;
  /**
   * Also in milliseconds, like ModuleTreeFreq.
   */
  public static final int CardDelay = 100;

  // Dimensions
  public static final Dimension DimExceptionHandler = new Dimension(600, 500);
  /**
   * Dimension takes width then height, so this area is narrow and tall at 150 by 600.
   */
  public static final Dimension DimKeySafeInterface = new Dimension(150, 600);
  public static final Dimension DimMainPanelInitWorld = new Dimension(596, 740);
  public static final Dimension DimMainPanelInitWorldAdvanced = new Dimension(596, 400);
  public static final Dimension DimPanelDefault = new Dimension(596, 500);
  public static final Dimension DimScrollingTable = new Dimension(50, 20);
  public static final Dimension DimParentPanel = new Dimension(600, 600);
  public static final Dimension DimListKeysOtherInfo = new Dimension(50, 70);
  /**
   * A bare height in pixels rather than a Dimension.
   */
  public static final int DimListKeysMinHeight = 550;
}
