/*
 * Draws each row of the module tree with an icon chosen by node kind, and gives some slot rows a
 * tool tip. The constructor loads normal and disabled icons once from class path resources named
 * by Keysafe strings. getTreeCellRendererComponent lets the default renderer set the text and
 * colours, then replaces only the icons, the tool tip and the non-selected background.
 */
package com.solrilor.ksafe.ui;

import com.solrilor.km.nfkm.Slot;
import com.solrilor.nfast.NFUtils;
import com.solrilor.nfast.marshall.M_SlotType_SlotExData_Unconnected;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class MyTreeRenderer extends DefaultTreeCellRenderer {
    /**
     * Each of these stays null if its resource is not found, and a null icon leaves that kind of
     * row without an icon.
     */
    ImageIcon nFastIcon;
    ImageIcon rootIcon;
    ImageIcon swIcon;
    ImageIcon slotIcon;
    ImageIcon nFastDisabledIcon;
    ImageIcon rootDisabledIcon;
    ImageIcon swDisabledIcon;
    ImageIcon slotDisabledIcon;

    public Component getTreeCellRendererComponent(JTree t, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The superclass sets the label from the node's toString and applies the selection
        // colours; this same component is reused for every row.
        super.getTreeCellRendererComponent(t, value, sel, expanded, leaf,
                row, hasFocus);

        // Cleared first because one component draws every row, so otherwise a slot's tool tip
        // would stay on later rows.
        setToolTipText(null);

        // Every value must be a ModuleTreeNode or these casts fail. Module is checked first, then
        // root (a node with no parent), then world and slot; attribute rows keep the icons the
        // superclass chose.
        if (((ModuleTreeNode) value).isModule()) {
            setIcon(nFastIcon);
            setDisabledIcon(nFastDisabledIcon);
        } else {
            if (((ModuleTreeNode) value).isRoot()) {
                setIcon(rootIcon);
                setDisabledIcon(rootDisabledIcon);
            } else {
                if (((ModuleTreeNode) value).isWorld()) {
                    setIcon(swIcon);
                    setDisabledIcon(swDisabledIcon);
                } else {
                    if (((ModuleTreeNode) value).isSlot()) {
                        setIcon(slotIcon);
                        setDisabledIcon(slotDisabledIcon);
                        Slot s = ((ModuleTreeNode) value).getSlot();
                        // unconnected slots show their error as tool tip
                        if (s.getData().phystype == 5L) {
                            // For phystype 5 the slot's extra data is cast to the unconnected
                            // type, and the tool tip is the error text built from its status and
                            // error info.
                            M_SlotType_SlotExData_Unconnected pxd = (M_SlotType_SlotExData_Unconnected) s
                                    .getData().exdata;
                            setToolTipText(NFUtils.errorString(
                                    pxd.stinfo.st, pxd.stinfo.einfo));
                        }
                    }
                }
            }
        }

        // Set on each call so that rows which are not selected always draw on white.
        setBackgroundNonSelectionColor(Color.white);
        return this;
    }

    /**
     * Each icon is looked up through the system class loader; a missing resource is skipped, and
     * construction continues without that icon.
     */
    public MyTreeRenderer() {
        // Finding the icon for module nodes
        URL imageURL = ClassLoader.getSystemResource(Keysafe
                .getString("Keysafe_ModuleTree_ModuleNodeIcon"));
        if (imageURL != null) {
            nFastIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for root nodes
        imageURL = ClassLoader.getSystemResource(Keysafe
                .getString("Keysafe_ModuleTree_RootNodeIcon"));
        if (imageURL != null) {
            rootIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for security world nodes
        imageURL = ClassLoader.getSystemResource(Keysafe
                .getString("Keysafe_ModuleTree_SecurityWorldNodeIcon"));
        if (imageURL != null) {
            swIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for slot nodes
        imageURL = ClassLoader.getSystemResource(Keysafe
                .getString("Keysafe_ModuleTree_SlotNodeIcon"));
        if (imageURL != null) {
            slotIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for disabled module nodes
        imageURL = ClassLoader
                .getSystemResource(Keysafe
                        .getString("Keysafe_ModuleTree_ModuleNodeDisabledIcon"));
        if (imageURL != null) {
            nFastDisabledIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for disabled root nodes
        imageURL = ClassLoader
                .getSystemResource(Keysafe
                        .getString("Keysafe_ModuleTree_RootNodeDisabledIcon"));
        if (imageURL != null) {
            rootDisabledIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for disabled security world nodes
        imageURL = ClassLoader
                .getSystemResource(Keysafe
                        .getString("Keysafe_ModuleTree_SecurityWorldNodeDisabledIcon"));
        if (imageURL != null) {
            swDisabledIcon = new ImageIcon(imageURL);
        }

        // Finding the icon for disabled slot nodes
        imageURL = ClassLoader
                .getSystemResource(Keysafe
                        .getString("Keysafe_ModuleTree_SlotNodeDisabledIcon"));
        if (imageURL != null) {
            slotDisabledIcon = new ImageIcon(imageURL);
        }
    }
}
