/*
 * Shows the security world and its modules as a tree under a root labelled with a message, and
 * keeps each node's status current. A Swing timer periodically starts a background thread that
 * updates the world. That thread then refreshes every node on the event thread. treeLocked is set
 * when a refresh starts and cleared after the nodes are updated, so timer ticks skip while one
 * runs. getSelectedModules turns the selection into module IDs for other panels.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Module;
import com.solrilor.km.nfkm.SecurityWorld;
import com.solrilor.nfast.NFException;
import com.solrilor.nfast.marshall.M_ModuleID;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ModuleTree extends JTree {
    DefaultMutableTreeNode   statusTreeDataRoot;
    DefaultTreeModel         statusTreeModel;
    private boolean          onlyOneModule = false;

    boolean treeLocked = false;

    // Create all the nodes in the module tree
    private final void InitializeTreeNodes () {
	try {
	    SecurityWorld world = Keysafe.getWorld();

	    // First add the world node
	    statusTreeDataRoot.add (new ModuleTreeNode (world, statusTreeModel));

	    // Now add all the module nodes
	    Module[] modules = world.getModules();
	    for (int i = 0; i < modules.length; i++)
		statusTreeDataRoot.add (new ModuleTreeNode (modules[i], statusTreeModel));

	    if (modules.length == 1)
		onlyOneModule = true;

	    // Reload is needed because the nodes were added after the model was built.
	    statusTreeModel.reload();
	    
	} catch (Exception e) {
	    ExceptionHandler.die (e);
	}
    }

    public void RefreshTreeNodes() {
	// The walk includes the root and module nodes, but only a world node starts a refresh thread.
	for (Enumeration nodes = statusTreeDataRoot.breadthFirstEnumeration();
	     nodes.hasMoreElements();){
	    ModuleTreeNode n = (ModuleTreeNode)nodes.nextElement();
	    if (n.isWorld()) {
		treeLocked = true;
		RefreshWorldThread newRefresher = new RefreshWorldThread(n);
		// Get new World info in the background.
		try {
		    new Thread (newRefresher).start();
		} catch (Exception e) {
		    ExceptionHandler.die (e);
		}
	    }
	}
    }    
    

    // Return solriLor module ID of all selected modules.
    public M_ModuleID[] getSelectedModules() {
	// Was anything selected?
	TreePath[] selectedPaths = getSelectionPaths();
	// Side effect: with no selection, the first module node in breadth-first order becomes
	// selected.
	if (selectedPaths == null) {
	    // Nothing selected, so select the first module
	    for (Enumeration nodes = statusTreeDataRoot.breadthFirstEnumeration();
		 nodes.hasMoreElements();) {
		ModuleTreeNode n = (ModuleTreeNode)nodes.nextElement();
		if (n.isModule()) {
		    setSelectionPath (new TreePath(n.getPath()));
		    break;
		}
	    }

	    // And now try again
	    selectedPaths = getSelectionPaths();
	}

	// Still nothing to choose? Then give up
	if (selectedPaths == null)
	    return null;

	Vector modules = new Vector();

	for (int i = 0; i < selectedPaths.length; i++) {
	    ModuleTreeNode n = (ModuleTreeNode)selectedPaths[i].getLastPathComponent();
	    // World and root nodes in the selection are ignored.
	    if (n.isModule())
		modules.add (n.getModule().getID());
	}

	// Returns null, not an empty array, when no module is selected; callers test for null.
	if (!modules.isEmpty())
	    return (M_ModuleID[])modules.toArray(new M_ModuleID[0]);
	else
	    return null;
    }


    public ModuleTree (String message) {
	super();

	statusTreeDataRoot = new ModuleTreeNode (message, 0);
	statusTreeModel = new DefaultTreeModel (statusTreeDataRoot);
	setModel (statusTreeModel);
	setBackground (Color.white);
	setCellRenderer (new MyTreeRenderer());

	// The timer fires on the event thread every Constant.ModuleTreeFreq milliseconds.
	new Timer(Constant.ModuleTreeFreq, new TreeTimerListener()).start();
	ToolTipManager.sharedInstance().registerComponent(this);

	// Runs after the model is installed, so the new nodes appear when the model reloads.
	InitializeTreeNodes();

    }

    // Asynchronously update World information, every 750 milliseconds.
    private class TreeTimerListener implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    if (!treeLocked)
		RefreshTreeNodes();
	}
    }

    class RefreshWorldThread implements Runnable {
	ModuleTreeNode node;

	public void run() {
	    try {
		// World update blocks on this background thread, not the event thread.
		node.getWorld().update();
		
		// Become AWT thread friendly
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			// update nodes with new status information
			for (Enumeration nodes = statusTreeDataRoot.breadthFirstEnumeration();
			     nodes.hasMoreElements();){
			    ModuleTreeNode n = (ModuleTreeNode)nodes.nextElement();
			    n.RefreshModuleTreeNode();
			    statusTreeModel.nodeChanged(n);
			}
			// Cleared only after every node is refreshed, so the next timer tick can start a new
			// refresh.
			treeLocked = false;
		    }
		});
	    } catch (NFException e) {
		ExceptionHandler.die (e);
	    }
	}
	
	RefreshWorldThread (ModuleTreeNode n) {
	    node = n;
	}
    }
}
