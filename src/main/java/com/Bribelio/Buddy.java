/*
 * Holds one buddy's name, email and status, and repaints a registered JTree or JList whenever the
 * status is set. Ordering and equality rest on the email alone, so two Buddy objects with the same email but
 * different names compare as equal.
 */
package com.Bribelio;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Buddy, contains name, e-mail address and status of the buddy
 */
public class Buddy implements Comparable {
  private String BuddyName;
  private String BuddyEmail;
  private String BuddyStatus;

  //jtree or jlist to repaint on status changes
  private Component renderer = null;

  public Buddy(String name, String email, String status) {
    BuddyName = name;
    BuddyEmail = email;
    BuddyStatus = status;
  }

  public String getName() {
    return BuddyName;
  }

  public String getEmail() {
    return BuddyEmail;
  }

  public String getStatus() {
    return BuddyStatus;
  }

  public Icon getStatusIcon() {
    // The icon file name is the lower-cased status plus .gif, so a status of Online looks up
    // online.gif.
    return CAUtil.getImage(BuddyStatus.toLowerCase() + ".gif");
  }

  public String toString() {
    return getName();
  }

  public void setPainter(Object tree) {
    // BuddyCellRenderer calls this on every paint of a buddy node with its JTree, and the main
    // window with its buddy JList; the argument must be a Component or the cast fails.
    renderer = (Component) tree;
  }

  /**
   * changes the status of the buddy
   */
  public void setStatus(String newStatus) {
    try {
      BuddyStatus = newStatus;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    if (renderer != null) {
      renderer.repaint();
    }
  }

  /**
   * compare method, used for sorting on e-mail address.
   * e-mail is a unique identifier
   */
  @Override
  public int compareTo(Object o) {
    // Collections of Buddy objects sorted in BuddyListBox are therefore ordered by email, not by
    // display name.
    return BuddyEmail.compareTo(((Buddy) o).getEmail());
  }

  @Override
  public boolean equals(Object o) {
    return BuddyEmail.equals(((Buddy) o).getEmail());
  }
}
