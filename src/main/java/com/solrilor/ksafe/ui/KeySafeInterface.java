/*
 * Builds the main application window: a horizontal split pane whose left side is a fixed column of
 * navigation buttons above a scrollable module tree, and whose right side shows a content panel.
 * Each button carries a KeySafeNavigateEventHandler bound to one content panel, and activatePanel
 * swaps a given component into the right side. Every content panel is created with this frame as
 * its ParentPanelInterface. The enable and disable methods, together with the hourglass pair, let
 * long operations lock the buttons, the tree and mouse input and then restore them.
 */
package com.solrilor.ksafe.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class KeySafeInterface 
    extends JFrame
    implements ParentPanelInterface
{
    private JSplitPane splitPane;
    private ModuleTree moduleTree;
    private ParentPanel mainPanelIntroduction;
    private JButton introductionButton, keysButton, cardsButton,
            modulesButton;
    /**
     * Also clicked from code by the window-close listener, so closing the window takes the same
     * path as pressing the Exit button.
     */
    JButton exitButton;
    /**
     * The frame's glass pane; it is shown during busy periods so that it covers the content.
     */
    private Component glassPane;

    public JSplitPane getSplitPane()
    {
        return splitPane;
    }
    
    public void activatePanel(Component panel) 
    {
        // Replaces only the right side of the split pane; the left navigation column is never
        // touched here.
        splitPane.setRightComponent(panel);
    }

    /**
     * Serves as the window's own panel activation: it re-enables the module tree, then hands over
     * to the introduction panel.
     */
    public void activate() 
    {
        enableModuleTree();
        mainPanelIntroduction.activate();
    }
    
    public void deactivate() 
    {
        // Does nothing
    }

    public ModuleTree getModuleTree()
    {
        return moduleTree;
    }
    
    // Centres the window on screen, shrinking it to the screen if it does not fit
    public void setVisible( boolean v, int w, int h)
    {
        // Set size and location
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Top-left corner that centres a w by h window; e.g. a 1024x768 screen and an 800x600
        // window give (112, 84).
        int cenX = (screen.width / 2) - (w / 2);
        int cenY = (screen.height / 2)   - (h / 2);
        
        // Geometry is applied only when showing; hiding leaves position and size as they are.
        if (v)
        {
            // A negative offset means the window is wider or taller than the screen, so that axis
            // is pinned to 0 and sized to the whole screen; e.g. w=1200 on a 1024-wide screen
            // gives cenX=-88, so x=0 and width 1024.
            setLocation(cenX > 0 ? cenX : 0, 
                        cenY > 0 ? cenY : 0  );
            
            setSize(cenX > 0 ? w : screen.width, cenY > 0 ? h : screen.height);
        }

        // Do showtime
        super.setVisible(v);
    }
    
    public void setVisible(boolean v)
    {
        // Reuses the current frame size, e.g. the 800x600 set by the constructor, so a plain
        // setVisible(true) re-centres the window.
        setVisible(v, getWidth(), getHeight());
    }
        
    public void setHourGlass()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The glass pane has an empty mouse listener from the constructor, so while visible it
        // swallows clicks meant for the components below; clearHourGlass must follow to restore
        // input.
        glassPane.setVisible(true);
    }
    
    public void clearHourGlass()
    {
        setCursor(Cursor.getDefaultCursor());
        glassPane.setVisible(false);
    }

    public void disableModuleTree()
    {
        moduleTree.setEnabled(false);
    }
    
    public void enableModuleTree()
    {
        moduleTree.setEnabled(true);
    }
    
    /**
     * Locks every navigation button and the module tree; enableButtons is the matching undo.
     */
    public void disableButtons()
    {
        introductionButton.setEnabled(false);
        keysButton.setEnabled(false);
        cardsButton.setEnabled(false);
        modulesButton.setEnabled(false);
        exitButton.setEnabled(false);
        disableModuleTree();
    }
    
    public void enableButtons()
    {
    
        try
        {
            // Keys and Cards stay disabled until the security world reports itself initialised;
            // the non-updating getter reads the world's current state without refreshing it first.
            if (Keysafe.getNonUpdatedWorld().isInitialised())
            {
                keysButton.setEnabled(true);
                cardsButton.setEnabled(true);
            }
            else
            {
                keysButton.setEnabled(false);
                cardsButton.setEnabled(false);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.die(e);
        }
    
        // These three buttons and the tree are enabled whatever the world state.
        introductionButton.setEnabled(true);
        modulesButton.setEnabled(true);
        exitButton.setEnabled(true);
        enableModuleTree();
    }
    
    public KeySafeInterface() 
    {
        super(Keysafe.getString("Keysafe_Title"));

        
        // A glasspane to begin with
        Container contentPane = getContentPane();
        glassPane = getGlassPane();
        // An empty listener is enough to make the glass pane consume mouse events once it is
        // shown.
        glassPane.addMouseListener(new MouseAdapter(){});
        
        // On to the top level JPanel
        JPanel topLevel = new JPanel();
        topLevel.setMinimumSize(Constant.DimKeySafeInterface);
        topLevel.setPreferredSize(Constant.DimKeySafeInterface);
        topLevel.setLayout(new GridBagLayout());
        // One constraints object is reused for every component added to the column, so settings
        // made for earlier components carry over to later ones.
        GridBagConstraints c = new GridBagConstraints();
        topLevel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        topLevel.setBackground(Keysafe.getnCipherBlue());
        
        // These are the extra "content" panels
        mainPanelIntroduction = new MainPanelIntroduction(this);
        ParentPanel mainPanelKeys = new MainPanelKeys(this);
        ParentPanel mainPanelCards = new MainPanelCards(this);
        ParentPanel mainPanelModules = new MainPanelModules(this);
        ParentPanel mainPanelExit = new MainPanelExit(this);
        
        // Our split pane to hold the main components
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                   true, topLevel, mainPanelIntroduction);
            
        // Records the introduction panel as current, matching the panel placed on the right of the
        // split pane.
        CurrentPanel.setCurrentPanel(mainPanelIntroduction);
        splitPane.setDividerLocation(150);
        splitPane.setOneTouchExpandable(false);
        contentPane.add(splitPane);        
        
        // Add content to the TopPanel
        c.gridx = 0; c.weightx = 1.0;
        c.insets = new Insets(2,0,2,0);
        c.fill = GridBagConstraints.HORIZONTAL;
        topLevel.add(new JLabel(Keysafe.getnCipherBrandIcon()), c);
        introductionButton = new JButton(
                                Keysafe.getString("Keysafe_IntroductionButton"));
        topLevel.add(introductionButton, c);
        introductionButton.addActionListener(
                new KeySafeNavigateEventHandler(mainPanelIntroduction));
        
        keysButton = new JButton( Keysafe.getString("Keysafe_KeysButton"));
        topLevel.add(keysButton, c);
        keysButton.addActionListener(
                new KeySafeNavigateEventHandler(mainPanelKeys));

        cardsButton = new JButton( Keysafe.getString("Keysafe_CardsButton"));
        topLevel.add(cardsButton, c);
        cardsButton.addActionListener(
                new KeySafeNavigateEventHandler(mainPanelCards));

        modulesButton = new JButton(
                                Keysafe.getString("Keysafe_ModulesButton"));
        topLevel.add(modulesButton, c);
        modulesButton.addActionListener(
                new KeySafeNavigateEventHandler(mainPanelModules));

        exitButton = new JButton(Keysafe.getString("Keysafe_ExitButton"));
        topLevel.add(exitButton, c);
        exitButton.addActionListener(
                new KeySafeNavigateEventHandler(mainPanelExit));
        
        JComponent description = new JLabel(
                Keysafe.getString("Keysafe_ModuleTreeDescription"));
        description.setForeground(Color.white);
        topLevel.add(description, c);
            
        // Fallback value passed to the module tree when the host name lookup fails.
        String hostString = "unknown";
        try
        {
            hostString = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            Keysafe.log(e);
            Keysafe.log("Unable to get hostname - using 'unknown'");
        }
        
        moduleTree = new ModuleTree(hostString);
        ParentPanel.setMenuTabComponents(moduleTree, introductionButton);

        // Control vertical space
        JScrollPane scrollPane =  
                    new JScrollPane(moduleTree,
                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // Only the scroll pane gets vertical weight (the earlier components keep weighty 0), so
        // all spare height in the column goes to the module tree.
        c.weighty = 4.0;
        c.fill = GridBagConstraints.BOTH;
        topLevel.add(scrollPane, c);        
        
        // Closing the window is routed through the Exit button; because doClick fires no action on
        // a disabled button, a close request is ignored while disableButtons is in effect.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener (new WindowAdapter() 
                                { public void windowClosing(WindowEvent e)
                                    { exitButton.doClick(); }}
                          );
        // pack lays out the components from their preferred sizes; the fixed 800x600 then
        // overrides the packed size and is what setVisible(true) later centres.
        pack();
        setSize(800, 600);
    }
}
