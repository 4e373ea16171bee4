/*
 * Supplies the component a JTree paints for each node: one reused panel holding a label with the
 * buddy's name, status icon and a status tooltip. Each render also registers the tree with the
 * buddy, so a later Buddy.setStatus repaints it. Only buddies whose status is not exactly
 * "Offline" are shown: other nodes get the default tree renderer's component, and offline buddies
 * an empty label.
 */
package com.Bribelio;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * used to display the buddies in the buddy list
 */
public class BuddyCellRenderer implements TreeCellRenderer {

  //jpanel that's added to the jtree
  JPanel renderer;
  //a label for the name
  JLabel buddyNameLabel;
  JLabel buddyStatusLabel;
  //what an offline buddy gets: an empty label that takes no room in the tree
  JLabel hiddenLabel = new JLabel();
  DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
  Color backgroundSelectionColor;
  Color backgroundNonSelectionColor;


  public BuddyCellRenderer() {
    renderer = new JPanel();
    buddyNameLabel = new JLabel(" ");
    renderer.add(buddyNameLabel);
    // Selection colours are read once from a default tree renderer, so rows match the standard
    // tree look.
    backgroundSelectionColor = defaultRenderer.getBackgroundSelectionColor();
    backgroundNonSelectionColor = defaultRenderer.getBackgroundNonSelectionColor();
  }

  public Component getTreeCellRendererComponent(
      JTree tree,
      Object value,
      boolean selected,
      boolean expanded,
      boolean leaf,
      int row,
      boolean hasFocus) {

    Component returnValue = null;

    // only buddies that are not offline are shown
    boolean showElement = false;
    if ( (value != null) && (value instanceof DefaultMutableTreeNode)) {
      Object userObject = ( (DefaultMutableTreeNode) value).getUserObject();
      if (userObject instanceof Buddy) {
        Buddy buddy = (Buddy) userObject;
        // Registers this tree on the buddy so that Buddy.setStatus can trigger a repaint of the
        // tree.
        buddy.setPainter(tree);
        buddyNameLabel.setText(buddy.getName());
        buddyNameLabel.setIcon(buddy.getStatusIcon());
        buddyNameLabel.setToolTipText(buddy.getStatus());
        if (selected) {
          renderer.setBackground(backgroundSelectionColor);
        }
        else {
          renderer.setBackground(backgroundNonSelectionColor);
        }
        renderer.setEnabled(tree.isEnabled());
        returnValue = renderer;
        // The test is case-sensitive, so a status of "offline" in lower case would still be shown.
        showElement = !buddy.getStatus().equals("Offline");
      }
    }

    if ( (!showElement) && (returnValue == null)) {
      returnValue = defaultRenderer.getTreeCellRendererComponent(tree,
          value,
          selected,
          expanded,
          leaf,
          row,
          hasFocus);
    }

    // Non-buddy nodes get the default renderer's component, and offline buddies the hidden label.
    if (showElement || returnValue != renderer) {
      return returnValue;
    }
    return hiddenLabel;
  }

}
