/*
 * Collects settings for a new security world (share counts N and K, FIPS mode, remote shares),
 * checks them, then erases and initialises the world on a background thread. The constructor
 * builds the form on a GridBag layout and attaches listeners. Every button except Back runs the
 * N/K checks before it opens the SEE or advanced sub-screen or starts the worker. The panel keeps
 * one initParams and one mInitParams: the sub-screens are handed initParams, and the worker
 * receives both. Results return to the Swing event thread through invokeLater, which clears the
 * hourglass and re-enables the buttons.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.MInitialiseParams;
import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SWInitialiseParams;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.nfast.NFException;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MainPanelInitWorld extends ParentPanel {
	/**
	 * A single instance lives as long as the panel, so anything the SEE and advanced screens set
	 * on it is still present when the worker initialises the world.
	 */
	private final SWInitialiseParams initParams = new SWInitialiseParams();
	private final MInitialiseParams mInitParams = new MInitialiseParams();
	private ParentPanel mPriorScreen	= null;
	/**
	 * Passed to the sub-screens as their prior screen, and reactivated after a failed
	 * initialisation.
	 */
	ParentPanel mThisPanel			  = this;
	
	private JButton mInitButton, mBackButton;
	
	private String title, intro;

	private JLabel nLabel;
	private JTextField nTextField;
	private JLabel kLabel;
	private JTextField kTextField;
	private JLabel fipsLabel; 
	private JRadioButton fipsYesButton, fipsNoButton;
	private JPanel fipsRadioPanel;
	private JLabel mRemoteLabel;
	private JRadioButton mYesRemoteButt, mNoRemoteButt;
	private JPanel mButtRemotePanel;
	private JLabel recoverLabel;
	private JButton advancedButton;
	private JLabel seeLabel;
	private JButton seeButton;
	
	Module module; 

	
	/**
	 * Set default values for software world initialisation
	 */
	private final void setSWInitDefaults() {
		// Called from the constructor before any widget is built, so each key-creation setting is
		// in place before the screen appears.
		initParams.createFTOKey(true, 0);
		initParams.createNVRamKey(true, 0);
		initParams.createRTCKey(true, 0);
		initParams.createSeeDebugKey(true, 0);
	}
	
	public MainPanelInitWorld(ParentPanel prior, Module module) {
		super(prior);
		mPriorScreen = prior;
		this.module = module;

		setSWInitDefaults();

		mInitButton	= new JButton(Keysafe.getString("MainPanelInitWorld_InitializeButton"));
		mBackButton	= new JButton(Keysafe.getString("MainPanelInitWorld_BackButton"));

		title = Keysafe.getString("MainPanelInitWorld_Title");
		intro = Keysafe.getString("MainPanelInitWorld_Introduction");

		nLabel = new JLabel(Keysafe.getString("MainPanelInitWorld_NDescription")); 
		nTextField = new NumberField(Constant.NFieldColumns);
		kLabel = new JLabel(Keysafe.getString("MainPanelInitWorld_KDescription"));
		kTextField = new NumberField(Constant.KFieldColumns);
		fipsLabel = new JLabel(Keysafe.getString("MainPanelInitWorld_FipsDescription"));
		// Each yes/no pair starts with exactly one button selected, matching the current defaults
		// in the parameter objects.
		fipsYesButton = new JRadioButton(Keysafe.getString("MainPanelInitWorld_FipsYes"), initParams.getFips());
		fipsNoButton = new JRadioButton(Keysafe.getString("MainPanelInitWorld_FipsNo"), !initParams.getFips());
		fipsRadioPanel = Utilities.createButtonPanel(new JRadioButton[] {fipsYesButton, fipsNoButton});
		mRemoteLabel = new JLabel(Keysafe.getString("MainPanelInitWorld_RemoteOCSDescription"));
		mYesRemoteButt = new JRadioButton(Keysafe.getString("MainPanelInitWorld_RemoteOCSYes"), mInitParams.getRemoteShares());
		mNoRemoteButt = new JRadioButton(Keysafe.getString("MainPanelInitWorld_RemoteOCSNo"), !mInitParams.getRemoteShares());
		JRadioButton buttRemote[] = { mYesRemoteButt, mNoRemoteButt };
		mButtRemotePanel = Utilities.createButtonPanel(buttRemote);
		recoverLabel = new JLabel(Keysafe.getString("MainPanelInitWorld_AdvancedDescription")); 
		advancedButton = new JButton(Keysafe.getString("MainPanelInitWorld_AdvancedButton"));
		seeLabel = new JLabel(Keysafe.getString("MainPanelInitWorld_SEEDescription")); 
		seeButton = new JButton(Keysafe.getString("MainPanelInitWorld_SEEButton"));

		// GridBagLayout falls back to minimum sizes when space is short, so pinning the minimum to
		// the preferred size keeps the number fields from collapsing.
		nTextField.setMinimumSize(nTextField.getPreferredSize());
		kTextField.setMinimumSize(kTextField.getPreferredSize());

		GridBagConstraints titleConstraints = new GridBagConstraints();
		titleConstraints.anchor	  = GridBagConstraints.WEST;
		titleConstraints.gridx		  = 0;
		titleConstraints.weighty		= 0;
		titleConstraints.weightx		= 1;
		titleConstraints.gridwidth	  = GridBagConstraints.REMAINDER;
		titleConstraints.fill		   = GridBagConstraints.HORIZONTAL;

		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.weighty		= 0;
		labelConstraints.weightx		= 0;
		labelConstraints.anchor		 = GridBagConstraints.WEST;
		// Labels span two columns and data components take REMAINDER, so each label/data pair
		// forms one row.
		labelConstraints.gridwidth	  = 2;
		labelConstraints.fill		   = GridBagConstraints.NONE;
		labelConstraints.insets		 = new Insets(3, 10, 3, 10);

		GridBagConstraints dataConstraints = new GridBagConstraints();
		dataConstraints.weighty		 = 0;
		dataConstraints.weightx		 = 0;
		dataConstraints.anchor		  = GridBagConstraints.WEST;
		dataConstraints.gridwidth	   = GridBagConstraints.REMAINDER;
		dataConstraints.fill			= GridBagConstraints.NONE;
		dataConstraints.insets		  = new Insets(3, 10, 3, 10);
								
		JPanel mainPanel = Utilities.createDefaultPanel(title, intro);
								
		mainPanel.setPreferredSize(Constant.DimMainPanelInitWorld);
							
		mainPanel.add(nLabel,		 labelConstraints);
		mainPanel.add(nTextField,	 dataConstraints);
		mainPanel.add(kLabel,		 labelConstraints);
		mainPanel.add(kTextField,	 dataConstraints);
		mainPanel.add(fipsLabel,		 labelConstraints);
		mainPanel.add(fipsRadioPanel, dataConstraints);
		mainPanel.add(mRemoteLabel,  labelConstraints);
		mainPanel.add(mButtRemotePanel, dataConstraints);
		mainPanel.add(recoverLabel,		 labelConstraints);
		mainPanel.add(advancedButton,	 dataConstraints);
		mainPanel.add(seeLabel,		 labelConstraints);
		mainPanel.add(seeButton,	 dataConstraints);

		// GridBagLayout copies the constraints on add, so changing them here affects only the last
		// row; weighty 1 gives that row the spare height and pushes Back and Initialise to the
		// bottom corners.
		labelConstraints.weighty = 1.0;
		labelConstraints.anchor  = GridBagConstraints.SOUTHWEST;

		mainPanel.add(mBackButton, labelConstraints);

		dataConstraints.weighty = 1.0;
		dataConstraints.anchor  = GridBagConstraints.SOUTHEAST;

		mainPanel.add(mInitButton, dataConstraints);

		// remote share option not valid if module does not support share ACLs
		if (!module.hasShareACL()) {
			mRemoteLabel.setEnabled(false);
			buttRemote[0].setEnabled(false);
			buttRemote[1].setEnabled(false);
		}

		setFirstPanelTabComponent(nTextField);
		setViewportView(mainPanel);
		
		// Each button gets its own listener, so the cached seePanel and recovPanel are only ever
		// filled in the listeners attached to seeButton and advancedButton.
		mInitButton.addActionListener	 (new MyButtonListener());
		seeButton.addActionListener	   (new MyButtonListener());
		advancedButton.addActionListener(new MyButtonListener());
		mBackButton.addActionListener	(new MyButtonListener());
	}

	class MyButtonListener implements ActionListener {
		/**
		 * Created on the first press and then reused, so returning to a sub-screen shows the same
		 * panel instance.
		 */
		private MainPanelInitWorldSEE seePanel;
		private MainPanelInitWorldAdvanced recovPanel;
		
		public void actionPerformed(ActionEvent e) {
			JButton b = (JButton)e.getSource();
			// Back returns before any parsing, so invalid fields never stop the user leaving.
			if (b == mBackButton) {
				mPriorScreen.activate();
				return;
			}
			
			int n,k;
			
			try {
				// Any parse failure (empty text, non-digits, overflow) is logged and becomes 0,
				// which the range check below rejects; an empty N field therefore shows the bad-N
				// dialog.
				n = Integer.parseInt(nTextField.getText());
			} catch (Exception ex) {
				Keysafe.log(ex);
				n=0;
			}
			
			try {
				k = Integer.parseInt(kTextField.getText());
			} catch (Exception ex) {
				Keysafe.log(ex);
				k=0;
			}
			
			// N must lie in 1..MaxTotalShares inclusive.
			if (n < 1 || n > Constant.MaxTotalShares) {
				JOptionPane.showMessageDialog(	
						Keysafe.getGUI(),
						Keysafe.getString("MainPanelInitWorld_Dialog_BadNBody"),
						Keysafe.getString("MainPanelInitWorld_Dialog_BadNTitle"),
						JOptionPane.ERROR_MESSAGE
				);
				return;
			}
			
			// K uses the same upper bound as N; K greater than N is caught separately below.
			if (k < 1 || k > Constant.MaxTotalShares) {
				JOptionPane.showMessageDialog(	
						Keysafe.getGUI(),
						Keysafe.getString("MainPanelInitWorld_Dialog_BadKBody"),
						Keysafe.getString("MainPanelInitWorld_Dialog_BadKTitle"),
						JOptionPane.ERROR_MESSAGE
				);
				return;
			}
			
			// For example, N=3 with K=5 is refused here, while N=5 with K=3 continues.
			if (k > n) {
				JOptionPane.showMessageDialog	(	
						Keysafe.getGUI(),
						Keysafe.getString("MainPanelInitWorld_Dialog_BadKgreaterNBody"),
						Keysafe.getString("MainPanelInitWorld_Dialog_BadKgreaterNTitle"),
						JOptionPane.ERROR_MESSAGE
				);
				return;
			}
			
			// K equal to N needs explicit confirmation. Any answer other than YES, including closing
			// the dialog, cancels.
			if ( n == k ) {
			
				if (	JOptionPane.showConfirmDialog(	
						Keysafe.getGUI(),
						Keysafe.getString("MainPanelInitWorld_Dialog_ConfKEqualNBody"),
						Keysafe.getString("MainPanelInitWorld_Dialog_ConfKEqualNTitle"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE
				) != JOptionPane.YES_OPTION)
					return; 
					
			}

			// These checks run before the SEE and advanced screens too, so those screens open only
			// when N and K are valid; they receive kTextField itself rather than the parsed value.
			if (b == seeButton) {
				if ( seePanel == null )
					seePanel = new MainPanelInitWorldSEE(initParams, kTextField, mThisPanel);
				seePanel.activate();
				return;
			}
			
			if (b == advancedButton) {
				if ( recovPanel == null )
					recovPanel = new MainPanelInitWorldAdvanced(initParams, kTextField, mThisPanel);
				recovPanel.activate();
				return;
			}
										
			// Before doing the initialisation, the current state is fetched; if
			// something is wrong, an exception is thrown
			try { 
				// A failed refresh is treated as fatal and passed to ExceptionHandler.die, and the
				// handler stops here.
				module.update();
			} catch (Exception ex) {
				ExceptionHandler.die(ex);
				return;
			}
			
			try { 
				// Checked after update, so the test uses the state just fetched from the module.
				if ( !module.isInInitMode() ) {
					JOptionPane.showMessageDialog	(	
							Keysafe.getGUI(),
							Keysafe.getString("MainPanelInitWorld_Dialog_BadModuleNotInitBody"),
							Keysafe.getString("MainPanelInitWorld_Dialog_BadModuleNotInitTitle"),
							JOptionPane.ERROR_MESSAGE
					);
					return;
				}
				// Widget values are copied into the parameter objects only at this point, just
				// before the worker is built; note the argument order is (k, n).
				initParams.setFips(fipsYesButton.isSelected());
				initParams.setSharingParameters(k, n);
				mInitParams.allowRemoteShares(mYesRemoteButt.isSelected());
				InitWorldWorkerThread iwwt = new InitWorldWorkerThread(
				  Keysafe.getWorld(),
				  module,
				  initParams,
				  mInitParams
				);
				// The hourglass is set and the buttons disabled before the thread starts; the
				// worker's invokeLater callbacks are what undo both.
				Keysafe.getGUI().setHourGlass();
				Keysafe.getGUI().disableButtons();
				(new Thread(iwwt)).start();
			} catch (Exception ex) {
				ExceptionHandler.die(ex);
			}
		}
	}
	
	/**
	 * Runs on its own thread, outside the Swing event thread; every UI change it makes is posted
	 * back with invokeLater.
	 */
	class InitWorldWorkerThread implements Runnable {
		
		private SecurityWorld world;
		private Module module;
		private SWInitialiseParams initParams;
		private MInitialiseParams mInitParams;
		
		InitWorldWorkerThread(
		 SecurityWorld world, 
		 Module module,
		 SWInitialiseParams initParams,
		 MInitialiseParams mInitParams
		 ) {
			this.world 		 = world;
			this.module 	   = module;
			this.initParams  = initParams;
			this.mInitParams = mInitParams;
		}
		public void run() {
			try {
				// Erasing comes first, so if initialise throws, the existing world has already
				// been erased.
				world.erase();
				world.initialise(module, initParams, mInitParams);
				// On success the GUI is restored, the completion dialog is shown, and control
				// returns to the main GUI screen rather than this panel.
				SwingUtilities.invokeLater(new Runnable() { public final void run() {
						final String message = 
								Keysafe.getString("MainPanelInitWorld_Dialog_FinishedBody");
						Keysafe.getGUI().clearHourGlass();
						Keysafe.getGUI().enableButtons();
						JOptionPane.showMessageDialog(	
								Keysafe.getGUI(),
								message,
								Keysafe.getString("MainPanelInitWorld_Dialog_FinishedTitle"),
								JOptionPane.INFORMATION_MESSAGE
						);
						Keysafe.getGUI().activate();
					}}
				);
			} catch (NFException e) {
				// The exception is logged on the worker thread before the UI is updated.
				Keysafe.log(e);
				SwingUtilities.invokeLater(new Runnable() { public final void run() {
						Keysafe.getGUI().clearHourGlass();
						Keysafe.getGUI().enableButtons();
						// NFUserException gets no error dialog; the GUI is still restored and the
						// user returns to this panel.
						if (!(e instanceof NFUserException)) {
							final String message = 
									Keysafe.getString("MainPanelInitWorld_Dialog_BadInitWorldBody")
									+ e.getMessage();
							JOptionPane.showMessageDialog(	
									Keysafe.getGUI(),
									message,
									Keysafe.getString("MainPanelInitWorld_Dialog_BadInitWorldTitle"),
									JOptionPane.ERROR_MESSAGE
							);
						}
						// Returning here keeps the entered values, so the user can correct them
						// and try again.
						mThisPanel.activate();
					}
				}
				);				
			}
		}
	}
}
