package com.Bribelio;

import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The class used to display Folder Information in a JList
 */

public class FolderCellRenderer extends JLabel implements ListCellRenderer, Serializable
  {
	/**
     * Constructor
     */
    public FolderCellRenderer () 
    {
      super();
      
      emptyBorder = BorderFactory.createEmptyBorder (2, 2, 2, 2);
      
      setOpaque(true);
    }

    /**
     * <pre>
     * Renders the default JList component in bold type
     * if the Folder has new messages.
     * Also, displays the total and new message counts
     * </pre>
     */	 
	 
	public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		
	  // Get the renderer component from the default renderer
	  JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(
                                             list, value, index, isSelected, cellHasFocus);
      if (isSelected)
       {
        renderer.setBackground (list.getSelectionBackground());
        renderer.setForeground (list.getSelectionForeground());
       }
      else
       {
        renderer.setBackground (list.getBackground());
        renderer.setForeground (list.getForeground());
       }
    
      // Set the font
      renderer.setFont (list.getFont());

      // Set the text
      if (value instanceof Folder) 
      {
      	Folder f = (Folder) value;

        renderer.setText (f.getFolderDisplayName()+f.getFolderMessageCounts());
        
        if (f.hasNewMessages())
          theFont = new Font(null, Font.BOLD, 12);
        else
          theFont = new Font(null, Font.PLAIN, 12);
        renderer.setFont(theFont);        
      } 
      else 
      {
      	renderer.setText (value.toString());
      }

    // Set border if necessary
    renderer.setBorder((cellHasFocus) ? UIManager.getBorder(
                       "List.focusCellHighlightBorder") : emptyBorder);

    return renderer;
    }
    
	// Default empty border
    protected static Border emptyBorder;
    
    protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
    
    protected Font theFont;
  }
