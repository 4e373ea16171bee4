/*
 * Shows a window with two lists, all users on the left and current buddies on the right, and lets
 * the user move entries between them with Add and Remove before saving. Both lists are filled from
 * ComAgent at construction and sorted by Buddy.compareTo, that is by email. Each move appends the
 * selected values to the other model, deletes them from their source model, then re-sorts both
 * models. Save hands the buddy model back to ComAgent through updateBuddies and hides the window,
 * while Cancel only hides it.
 */
package com.Bribelio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Manages the buddies list. Users fetched from the ComAgent can be
 * moved to and from the list of buddies.
 */
public class BuddyListBox extends JFrame {
  /**
   * Source of the initial user and buddy lists and target of the saved buddy list.
   */
  ComAgent caHandle;
  JLabel tableHeader = new JLabel("ComAgent Buddies");
  JList userList;
  JList buddyList;
  DefaultListModel buddyListModel = new DefaultListModel();
  DefaultListModel userListModel = new DefaultListModel();
  private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

  /**
   * Constructing the frame builds its contents, sizes it and makes it visible at once.
   */
  public BuddyListBox(ComAgent handle) {
    caHandle = handle;
    setTitle("ComAgent Buddies Manager");
    setIconImage(CAUtil.getImage("earth.gif").getImage());
    buildBuddyOptions();
    pack();
    setVisible(true);
  }

  private void buildBuddyOptions() {
    Vector buddies = caHandle.getBuddyList();
    try {
      // If getBuddyList returns null, size() throws and the empty catch below leaves the buddy
      // list empty.
      int s = buddies.size();
      if (s > 0) {
        // Sorting needs Comparable elements, and Buddy compares them by email.
        Collections.sort(buddies);
      }
      for (int i = 0; i < s; i++) {
        buddyListModel.addElement(buddies.get(i));
      }
    }
    catch (NullPointerException exc) {}
    buddyList = new JList(buddyListModel);
    buddyList.setCellRenderer(new BuddiesListCellRenderer());

    final Vector allUsers = caHandle.getUserList();
    try {
      // A null user list or elements that cannot be compared leave the user list empty, and only
      // the ClassCastException is printed.
      Collections.sort(allUsers);
      int s = allUsers.size();
      for (int i = 0; i < s; i++) {
        userListModel.addElement(allUsers.get(i));
      }
    }
    catch (NullPointerException exc) {
    }
    catch (ClassCastException exc) {
      exc.printStackTrace();
    }
    userList = new JList(userListModel);
    userList.setCellRenderer(new BuddiesListCellRenderer());

    JPanel pnlContent = new JPanel();
    pnlContent.setLayout(new BorderLayout());

    JPanel pnlUser = new JPanel();
    pnlUser.setBorder(BorderFactory.createEtchedBorder());
    pnlUser.setLayout(new GridBagLayout());
    // Grid layout: column 0 holds the users list, column 1 the two move buttons and column 2 the
    // buddies list. Both lists span rows 1 to 5 with weight .5, so they share extra width equally.
    pnlUser.add(new JLabel("Users"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        EMPTY_INSETS, 0, 0));
    pnlUser.add(new JScrollPane(userList), new GridBagConstraints(0, 1, 1, 5, .5, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        EMPTY_INSETS, 0, 0));
    JButton addbutton = new JButton("Add >>");
    pnlUser.add(addbutton, new GridBagConstraints(1, 2, 1, 2, 0.0, .25,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        EMPTY_INSETS, 0, 0));
    addbutton.addActionListener(new AddListener());

    JButton rembutton = new JButton("<< Remove");
    pnlUser.add(rembutton, new GridBagConstraints(1, 4, 1, 2, 0.0, 0.25,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5), 0, 0));
    rembutton.addActionListener(new RemoveListener());

    pnlUser.add(new JLabel("Buddies"), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        EMPTY_INSETS, 0, 0));
    pnlUser.add(new JScrollPane(buddyList), new GridBagConstraints(2, 1, 1, 5, .5, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        EMPTY_INSETS, 0, 0));
    pnlContent.add(pnlUser, BorderLayout.CENTER);
    JPanel pnlButtons = new JPanel();
    pnlButtons.setLayout(new FlowLayout());
    // Make buttons
    final JButton btnOK = new JButton("Save");
    btnOK.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The buddy model object itself is passed, not a copy, and the window is hidden rather
        // than disposed.
        caHandle.updateBuddies(buddyListModel);
        setVisible(false);
      }
    });
    final JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(new ActionListener() {
      // Cancel only hides the window, so moves already made stay in both models but are not sent
      // to ComAgent.
      public void actionPerformed(ActionEvent e) {
        //the cancel button
        setVisible(false);
      }
    });
    pnlButtons.add(btnOK);
    pnlButtons.add(btnCancel);

    // Add buttons and populated panel to contentpane
    pnlContent.add(pnlButtons, BorderLayout.SOUTH);
    getContentPane().add(pnlContent);
  }

  private class AddListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Order matters: clearUserSelected reads the selected indices before sorting rebuilds the
      // model, so the removal must run before sortUserListModel.
      Object [] moveObjs = userList.getSelectedValues();
      addBuddyElements(moveObjs);
      clearUserSelected();
      sortUserListModel();
      sortBuddyListModel();
    }
  }

  private class RemoveListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Mirror of AddListener: the selected buddies go back to the user list and are removed from
      // the buddy list.
      Object [] moveObjs = buddyList.getSelectedValues();
      addUserElements(moveObjs);
      clearBuddySelected();
      sortUserListModel();
      sortBuddyListModel();
    }
  }

  public void clearUserListModel()   {
    userListModel.clear();
  }

  public void clearBuddyListModel()   {
    buddyListModel.clear();
  }

  /**
   * The public ListModel overloads append whole models, and the private Object[] overloads below
   * serve the Add and Remove buttons.
   */
  public void addUserElements(ListModel modelObjs)   {
    fillListModel(userListModel, modelObjs);
  }
  public void setUserElements(ListModel modelObjs)   {
    clearUserListModel();
    addUserElements(modelObjs);
  }
  public void addBuddyElements(ListModel modelObjs)   {
    fillListModel(buddyListModel, modelObjs);
  }

  private void setBuddyElements(ListModel modelObjs)   {
    clearBuddyListModel();
    addBuddyElements(modelObjs);
  }

  /**
   * Appends every element in index order without checking for values already present.
   */
  private void fillListModel(DefaultListModel listModel, ListModel modelObjs)   {
    int elems = modelObjs.getSize();
    for (int i = 0; i < elems; i++)   {
      listModel.addElement(modelObjs.getElementAt(i));
    }
  }

  private void addUserElements(Object[] moveObjs)   {
    fillListModel(userListModel, moveObjs);
  }

  private void addBuddyElements(Object[] moveObjs)   {
    fillListModel(buddyListModel, moveObjs);
  }

  private void fillListModel(DefaultListModel listModel, Object[] modelObjs)   {
    for (int i = 0; i < modelObjs.length; i++)   {
      listModel.addElement(modelObjs[i]);
    }
  }

  public Enumeration userElements()   {
    return userListModel.elements();
  }

  public Enumeration buddyElements()   {
    return buddyListModel.elements();
  }

  public void setUserCellRenderer(ListCellRenderer renderer)   {
    userList.setCellRenderer(renderer);
  }

  public ListCellRenderer getUserCellRenderer()   {
    return userList.getCellRenderer();
  }

  public void setBuddyCellRenderer(ListCellRenderer renderer)   {
    buddyList.setCellRenderer(renderer);
  }

  public ListCellRenderer getBuddyCellRenderer()   {
    return buddyList.getCellRenderer();
  }

  /**
   * Applied to both lists, but the getter reads only the user list, so the two agree only when
   * changed through this setter.
   */
  public void setVisibleRowCount(int rowCount)   {
    userList.setVisibleRowCount(rowCount);
    buddyList.setVisibleRowCount(rowCount);
  }

  public int getVisibleRowCount()   {
    return userList.getVisibleRowCount();
  }

  /**
   * Both selection colour setters update both lists, while their getters report only the user
   * list's value.
   */
  public void setSelectionBackground(Color selectionBackground)   {
    userList.setSelectionBackground(selectionBackground);
    buddyList.setSelectionBackground(selectionBackground);
  }

  public Color getSelectionBackground()   {
    return userList.getSelectionBackground();
  }

  public void setSelectionForeground(Color selectionForeground)   {
    userList.setSelectionForeground(selectionForeground);
    buddyList.setSelectionForeground(selectionForeground);
  }

  public Color getSelectionForeground()   {
    return userList.getSelectionForeground();
  }

  private void clearUserSelected()   {
    int[] itemsSelected = userList.getSelectedIndices();
    // Indices are removed from highest to lowest so earlier removals do not shift later ones. With
    // indices 1 and 3 selected, removing 3 first leaves index 1 valid, whereas removing 1 first
    // would move the old item 3 to index 2.
    for (int i = itemsSelected.length - 1; i >= 0; i--)   {
      userListModel.removeElementAt(itemsSelected[i]);
    }
  }

  private void clearBuddySelected()   {
    int[] itemsSelected = buddyList.getSelectedIndices();
    for (int i = itemsSelected.length - 1; i >= 0; i--)   {
      buddyListModel.removeElementAt(itemsSelected[i]);
    }
  }

  /**
   * Copies the model into a list, clears it, sorts by Buddy.compareTo (email) and re-adds, because
   * DefaultListModel has no sort of its own.
   */
  private void sortUserListModel()   {
    List tempModelItems = new LinkedList();
    for (Enumeration e = userListModel.elements(); e.hasMoreElements(); )   {
      tempModelItems.add(e.nextElement());
    }
    clearUserListModel();
    Collections.sort(tempModelItems);
    for (int i = 0, n = tempModelItems.size(); i < n; i++)   {
      userListModel.addElement(tempModelItems.get(i));
    }
  }

  /**
   * Same copy, clear, sort and refill as sortUserListModel, applied to the buddy model.
   */
  private void sortBuddyListModel()   {
    List tempModelItems = new LinkedList();
    for (Enumeration e = buddyListModel.elements(); e.hasMoreElements(); )   {
      tempModelItems.add(e.nextElement());
    }
    clearBuddyListModel();
    Collections.sort(tempModelItems);
    for (int i = 0, n = tempModelItems.size(); i < n; i++)   {
      buddyListModel.addElement(tempModelItems.get(i));
    }
  }

}
