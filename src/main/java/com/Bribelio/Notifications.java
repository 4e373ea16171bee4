/*
 * Shows an undecorated window near the top-right corner of the screen with one button per folder,
 * labelled with the folder's display name followed by its message counts; clicking a button calls
 * openBrowserTo on the ComAgent handle for that folder. The constructor builds the panel, shows
 * the window and starts a daemon thread on run(), which after its first pause shrinks the window
 * one pixel of height every 40 ms, disposes it at zero height and ends.
 */
package com.Bribelio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

public class Notifications extends JWindow implements Runnable {
  boolean firstTimeThrough = true;
  JPanel framePanel;
  private ComAgent caHandle;

  public Notifications(ComAgent parentHandle, Vector folders) {
    caHandle = parentHandle;
    System.out.println("Notify about: " + folders);
    getContentPane().add(createPanel(folders));
    setSize(150, 150);
    // The right edge sits 25 pixels from the screen edge: on a 1920-wide screen x is 1920 - 150 -
    // 25 = 1745, and y is 25.
    setLocation(Toolkit.getDefaultToolkit().getScreenSize().width -
                getSize().width - 25, 25);
    setVisible(true);
    Thread t = new Thread(this);
    // Daemon, so the shrinking thread never keeps the JVM alive on its own.
    t.setDaemon(true);
    t.start();
  }

  public Component createPanel(Vector folders) {
    framePanel = new JPanel();
    framePanel.setMinimumSize(new Dimension(100, 150));
    framePanel.setLayout(new BorderLayout());
    CompoundBorder cb = BorderFactory.createCompoundBorder(BorderFactory.
        createBevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.darkGray,
                          Color.black), BorderFactory.createLoweredBevelBorder());
    framePanel.setBorder(cb);
    JLabel label = new JLabel(" Message Counts ");
    framePanel.add(label, BorderLayout.NORTH);
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new GridLayout(folders.size(), 1));
    
    for (int i=0; i<folders.size(); i++) {
      // each button opens its own folder
      final Folder folder = (Folder) folders.get(i);
      JButton b = new JButton(folder.getFolderDisplayName()+folder.getFolderMessageCounts()+"");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          caHandle.openBrowserTo(folder);
        }
      });
      b.setBorder(BorderFactory.createEmptyBorder());
      labelPanel.add(b);
    }
    framePanel.add(labelPanel, BorderLayout.CENTER);
    return framePanel;
  }

  // waits five seconds, then shrinks the window line by line until it is gone, then ends
  public void run() {
    int i;
    try {
      while (true) {
        if (firstTimeThrough) {
          Thread.sleep(5000);
          firstTimeThrough = false;
        } else {
          i = getSize().height;
          int j = getSize().width;

          if (i > 0) {
            i--;
            setSize(j, i);
            repaint();
          } else {
            dispose();
            return;
          }

          Thread.sleep(40);
        }
      }
    } catch (InterruptedException e) {}
  }
}
