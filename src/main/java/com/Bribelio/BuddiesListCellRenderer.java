/*
 * Renders each entry of a JList as text with an optional status icon, built on a shared
 * DefaultListCellRenderer whose label is restyled and returned. Buddy values show a status icon
 * and the name followed by the email in angle brackets. Any other value shows its toString text.
 * Selection colours, the list font and a focus-dependent border are set on every call.
 */
package com.Bribelio;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * a simple cell renderer that shows a name and address, and an icon indicating status.
 */
public class BuddiesListCellRenderer extends JLabel implements ListCellRenderer, Serializable {

   /**
    * Delegate that supplies the returned label, so callers receive this label rather than the
    * renderer instance itself.
    */
   protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
   protected static Border emptyBorder;

   public BuddiesListCellRenderer () {

      super();
      // The 2-pixel empty border is a static field, so each new instance replaces the border
      // shared by all instances.
      emptyBorder = BorderFactory.createEmptyBorder (2,2,2,2);
      setOpaque (true);
   }

   public Component getListCellRendererComponent (
      JList list,
      Object value,   // value to display
      int index,      // cell index
      boolean isSelected,    // is the cell selected
      boolean cellHasFocus) {   // the list and the cell have the focus

      JLabel renderer =
         (JLabel)defaultRenderer.getListCellRendererComponent (list, value, index,isSelected,cellHasFocus);

      if (isSelected) {
         renderer.setBackground (list.getSelectionBackground ());
         renderer.setForeground (list.getSelectionForeground ());
      }
      else {
         renderer.setBackground (list.getBackground ());
         renderer.setForeground (list.getForeground ());
      }
   
      renderer.setFont (list.getFont ());

      // A Buddy named Ann with email x is shown as Ann<x>, and its icon is chosen from its current
      // status.
      if (value instanceof Buddy) {
         Buddy buddy = (Buddy) value;
         renderer.setText (buddy.getName () + "<" + buddy.getEmail () + ">");
         renderer.setIcon (buddy.getStatusIcon ());
      }
      else {
         renderer.setText (value.toString ());
      }

      // A focused cell gets the look-and-feel focus highlight border from UIManager, and any other
      // cell gets the empty border.
      renderer.setBorder (cellHasFocus ?
         UIManager.getBorder ( "List.focusCellHighlightBorder" ) :
         emptyBorder );

      return renderer;
   }
}
