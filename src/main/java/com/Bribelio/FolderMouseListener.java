/*
 * Opens the double-clicked mail folder in a browser through the frame's caHandle; other presses
 * only read the current selection.
 */
package com.Bribelio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FolderMouseListener extends MouseAdapter
{
    private final CAMainFrame mainFrame;

    FolderMouseListener(CAMainFrame mg) {
        mainFrame = mg;
    }

    public void mousePressed(MouseEvent e)
    {
        Object v = mainFrame.folderList.getSelectedValue();
        if (e.getClickCount() == 2)
        {
            Folder folder = (Folder)v;
            mainFrame.caHandle.openBrowserTo(folder);
        }
    }
}
