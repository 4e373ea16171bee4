/*
 * Starts a chat with the double-clicked buddy through the frame's caHandle, but only when that
 * buddy's status is exactly "Online"; other presses only read the selection.
 */
package com.Bribelio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BuddyMouseListener extends MouseAdapter
{
    private final CAMainFrame mainFrame;

    BuddyMouseListener(CAMainFrame mg) {
        mainFrame = mg;
    }

    public void mousePressed(MouseEvent e)
    {
        Object v = mainFrame.buddyList.getSelectedValue();
        if (e.getClickCount() == 2)
        {
            Buddy b = (Buddy)v;
            if (b != null && b.getStatus().equals("Online"))
            {
                mainFrame.caHandle.createSessionFor(b);
            }
        }
    }
}
