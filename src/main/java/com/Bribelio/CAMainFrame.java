/*
 * Builds the Swing windows for the agent: a separate login frame, and the main frame with menus, a
 * toolbar, a split pane of mail folders above buddies, and a status bar. Both windows take their
 * data from the shared caHandle, which supplies the password, folder and buddy lists and the
 * status. They also send their actions back to it: login, logout, status changes, chat sessions,
 * settings and browser requests. createPasswordGUI must run before the Login button or the Logout
 * item is used, because postLoginData reads its fields and Logout shows its dialog again. The
 * buddy list is backed by one long-lived model that the public add, set and clear methods edit in
 * place, while the folder list is rebuilt whole on each count update.
 */
package com.Bribelio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.text.Document;

/**
 * The CAMainFrame class provides the main GUI for the ComAgent
 */

public class CAMainFrame extends JFrame
{
    /////////////////////////////////////////////////////////////////////////////
    // MEMBERS
    /////////////////////////////////////////////////////////////////////////////
    ComAgent caHandle;
    /**
     * Alias for this frame, so the anonymous listeners can hide or show it without writing
     * CAMainFrame.this.
     */
    private CAMainFrame mainGUI = this;

    private boolean loginNeedsURL = false;
    private boolean loginNeedsUserName = false;
    private boolean loginNeedsPassword = false;
    private boolean createLogin = false;

    /**
     * Login form inputs created by createPasswordGUI and read back by postLoginData; they stay
     * null until that method runs.
     */
    JTextField uNTextField;
    JPasswordField uPPasswordField;
    /**
     * The login window, a top-level frame of its own; a successful login hides it and the Logout
     * menu item shows it again.
     */
    JFrame dialog;
    /**
     * Created in buildBuddyList; the buddy accessors and the chat button below dereference it, so
     * they need createRegularGUI to have run first.
     */
    JList buddyList;
    /**
     * Single model shared by the buddy JList and every add, set, clear and sort method here; the
     * JList observes it, so edits appear without rebuilding the list.
     */
    DefaultListModel buddyListModel = new DefaultListModel();
    /**
     * Replaced by a new JList each time buildFolderList(Vector) runs; FolderMouseListener always
     * reads whichever instance is current.
     */
    JList folderList;
    JSplitPane splitPane;
    /**
     * Holds the vector fetched from caHandle at the first build; updateMessageCounts does not
     * store its argument here.
     */
    Vector folders;
    /**
     * Used to load the icons from the images/ resource folder through getImage.
     */
    CAUtil caUtil = new CAUtil();
    /**
     * A field rather than a local, so the status menu items can swap its icon after a status
     * change.
     */
    JButton statusButton;

    /////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    /////////////////////////////////////////////////////////////////////////////
    public CAMainFrame(ComAgent caHandle)
    {
        // The constructor only records the handle; no components exist until createPasswordGUI or
        // createRegularGUI is called.
        super.setTitle("ComAgent");

        // Window closing is handled in processWindowEvent below, which disposes this frame and
        // then exits the whole process.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.caHandle = caHandle;
    }

    /////////////////////////////////////////////////////////////////////////////
    // CREATEPASSWORDGUI
    /////////////////////////////////////////////////////////////////////////////
    public void createPasswordGUI()
    {
        // The login window is its own JFrame kept in dialog, so the main frame's Logout item can
        // bring the same window back later.
        dialog = new JFrame();
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        JMenu pwMenu = new JMenu("ComAgent");
        JMenuItem pwHelpMI = new JMenuItem("Help");
        pwHelpMI.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae) {
                    caHandle.openHelp();
                }
        });
        JMenuItem pwCloseMI = new JMenuItem("Close");
        pwCloseMI.setMnemonic('C');
        pwCloseMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // This menu item logs out before ending the process once a login has given the
                // connection a session; the Close button further down exits without calling logout.
                if (caHandle.getConnection() != null && !caHandle.getConnection().getWorldClientSessionID().equals(""))
                    caHandle.logout();
                System.exit(0);
            }
        });
        pwMenu.add(pwHelpMI);

        pwMenu.addSeparator();
        pwMenu.add(pwCloseMI);

        JMenuBar pwMB = new JMenuBar();
        pwMB.add(pwMenu);
        dialog.setJMenuBar(pwMB);

        JPanel center = new JPanel();
        // Five rows: email label, email field, password label, password field, and the button row.
        center.setLayout(new GridLayout(5, 1));

        center.add(new JLabel("Email Address"));
        uNTextField = new JTextField(15);
        center.add(uNTextField);
        center.add(new JLabel("Password"));
        // Prefilled with the password caHandle currently holds; the email field always starts
        // empty.
        uPPasswordField = new JPasswordField(caHandle.getPassword(), 15);
        center.add(uPPasswordField);
        // Enter in either field logs in, like the Login button.
        uNTextField.addActionListener(loginListener);
        uPPasswordField.addActionListener(loginListener);

        JPanel b = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton loginButton = new JButton("Login");
        // loginListener is an instance field initialised during construction, so it is already set
        // here even though it is declared further down.
        loginButton.addActionListener(loginListener);
        b.add(loginButton);
        JButton cancelButton = new JButton("Close");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                System.exit(0);
            }
        });
        b.add(cancelButton);
        center.add(b);

        center.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Login"));

        dialog.getContentPane().add(center);

        ImageIcon icon = caUtil.getImage("earth.gif");
        dialog.setIconImage(icon.getImage());

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setTitle("ComAgent Login");
        dialog.pack();
        // Centres the window; pack must come first so getSize returns the laid-out size. For
        // example, a 1920x1080 screen and a 200x180 window give the location (960-100, 540-90) =
        // (860, 450).
        dialog.setLocation(d.width/2 - dialog.getSize().width/2, d.height/2 - dialog.getSize().height/2);
        dialog.setVisible(true);
    }

//////////////////////////////////////////////////////////////////////////////
// LOGINLISTENER for the login button
//////////////////////////////////////////////////////////////////////////////
    ActionListener loginListener = new ActionListener()
    {
        // Pressing Login copies both fields into caHandle and attempts a login through
        // postLoginData.
        public void actionPerformed(ActionEvent ae)
        {
            postLoginData();
        }
    };

/////////////////////////////////////////////////////////////////////////////
// CREATEREGULARGUI
/////////////////////////////////////////////////////////////////////////////
    public void createRegularGUI()
    {
/////////////////////////////////////////////////////////////////////////////
// SETUP THE MENUBAR
/////////////////////////////////////////////////////////////////////////////
        JMenuBar mb = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        JMenuItem logoutMI = new JMenuItem("Logout");
        logoutMI.setMnemonic('O');
        logoutMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Logout hides the main frame and shows the login window again; dialog must
                // already hold the window built by createPasswordGUI.
                caHandle.logout();
                mainGUI.setVisible(false);
                dialog.setVisible(true);
            }
        });
        fileMenu.add(logoutMI);

        JMenuItem closeMI = new JMenuItem("Close");
        closeMI.setMnemonic('C');
        closeMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Logs out first, then ends the process.
                caHandle.logout();
                System.exit(0);
            }
        });
        fileMenu.add(closeMI);

        JMenu optionsMenu = new JMenu("Options");
        JMenuItem notificationsMI = new JMenuItem("Notifications");
        notificationsMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Each Options item passes its own index to openSettings: Notifications 0,
                // BuddyList 1, Sounds 2, Preferences 3. About in the Help menu passes 4, and the
                // buddies status-bar button also passes 1.
                caHandle.openSettings(0);
            }
        });
        JMenuItem buddiesMI = new JMenuItem("BuddyList");
        buddiesMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.openSettings(1);
            }
        });

        JMenuItem soundsMI = new JMenuItem("Sounds");
        soundsMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.openSettings(2);
            }
        });
        JMenuItem preferencesMI = new JMenuItem("Preferences");
        preferencesMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.openSettings(3);
            }
        });

        optionsMenu.add(notificationsMI);
        optionsMenu.add(buddiesMI);
        optionsMenu.add(soundsMI);
        optionsMenu.add(preferencesMI);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic('H');
        JMenuItem helpMI = new JMenuItem("Help");
        helpMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.openHelp();
            }
        });
        helpMenu.add(helpMI);
        helpMenu.addSeparator();
        JMenuItem aboutMI = new JMenuItem("About");
        aboutMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.openSettings(4);
            }
        });
        helpMenu.add(aboutMI);

        mb.add(fileMenu);
        mb.add(optionsMenu);
        mb.add(helpMenu);
        setJMenuBar(mb);
////////////////////////////////////////////////////////////////////////////////
// SETUP THE TOOLBAR AT THE TOP OF THE WINDOW -- ADD BUTTONS...
////////////////////////////////////////////////////////////////////////////////
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        JButton launchWCButton = new JButton();
        launchWCButton.setIcon(caUtil.getImage("inbox.gif"));
        launchWCButton.setToolTipText("Open WorldClient in a new browser");
        launchWCButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Only a query fragment is passed here; the calendar button below differs just in
                // its View value.
                caHandle.openBrowserTo("&View=List");
            }
        });
        toolBar.add(launchWCButton);

        JButton launchCalendarButton = new JButton();
        launchCalendarButton.setIcon(caUtil.getImage("calendar.gif"));
        launchCalendarButton.setToolTipText("Open your WorldClient calendar in a new browser");
        launchCalendarButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
        {
          caHandle.openBrowserTo("&View=Calendar");
        }
        });
        toolBar.add(launchCalendarButton);

        JButton refreshButton = new JButton();
        refreshButton.setToolTipText("Refresh Message Counts");
        refreshButton.setIcon(caUtil.getImage("refresh.gif"));
        refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Asks caHandle to refresh the counts; the folder pane itself changes only when
                // updateMessageCounts is called with new folders.
                caHandle.getMessageCounts();
            }
        });
        toolBar.add(refreshButton);
/////////////////////////////////////////////////////////////////////////////////
// SETUP THE FOLDERLIST AND BUDDYLIST -- THEY ARE IN A SPLIT PANE
/////////////////////////////////////////////////////////////////////////////////
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // The divider starts 105 pixels from the top, giving the folder list that much height
        // above the buddy list; the one-touch arrows let the user collapse either side.
        splitPane.setDividerLocation(105);
        splitPane.setOneTouchExpandable(true);
        // Both builders read caHandle at this moment, so the folder and buddy lists show its state
        // when this GUI is built.
        splitPane.setTopComponent(buildFolderList());
        splitPane.setBottomComponent(buildBuddyList());
/////////////////////////////////////////////////////////////////////////////////
// SETUP THE STATUSBAR
/////////////////////////////////////////////////////////////////////////////////
        JToolBar statusBar = new JToolBar();
        statusBar.setFloatable(false);
        statusButton = new JButton();
        statusButton.setToolTipText("Your current status: " + caHandle.getStatus());
        // The icon name is the lower-cased status plus .gif; for example, the status Away loads
        // away.gif.
        statusButton.setIcon(caUtil.getImage(caHandle.getStatus().toLowerCase() + ".gif"));
        // Declared final so the anonymous listener on statusButton can capture it.
        final JPopupMenu statusMenu = new JPopupMenu();
        JMenuItem onlineMI = new JMenuItem("Online");
        onlineMI.setIcon(caUtil.getImage("online.gif"));
        onlineMI.setToolTipText("Change your status to Online");
        onlineMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.setStatus("Online");
                // The status is read back from caHandle rather than reusing the literal, so the
                // icon shows whatever status caHandle actually holds.
                statusButton.setIcon(caUtil.getImage(caHandle.getStatus().toLowerCase() + ".gif"));
            }
        });
        statusMenu.add(onlineMI);

        JMenuItem awayMI = new JMenuItem("Away");
        awayMI.setIcon(caUtil.getImage("away.gif"));
        awayMI.setToolTipText("Change your status to Away");
        awayMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.setStatus("Away");
                statusButton.setIcon(caUtil.getImage(caHandle.getStatus().toLowerCase() + ".gif"));
            }
        });
        statusMenu.add(awayMI);
        JMenuItem invisibleMI = new JMenuItem("Invisible");
        invisibleMI.setIcon(caUtil.getImage("invisible.gif"));
        invisibleMI.setToolTipText("Change your status to Invisible");
        invisibleMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.setStatus("Invisible");
                statusButton.setIcon(caUtil.getImage(caHandle.getStatus().toLowerCase() + ".gif"));
            }
        });
        statusMenu.add(invisibleMI);
        JMenuItem offlineMI = new JMenuItem("Offline");
        offlineMI.setIcon(caUtil.getImage("offline.gif"));
        offlineMI.setToolTipText("Change your status to Offline");
        offlineMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                caHandle.setStatus("Offline");
                statusButton.setIcon(caUtil.getImage(caHandle.getStatus().toLowerCase() + ".gif"));
            }
        });
        statusMenu.add(offlineMI);
        statusButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Pops the menu at offset (0,0) from the clicked button, which is its top-left
                // corner.
                statusMenu.show((Component)ae.getSource(), 0, 0);
            }
        });
        statusBar.add(statusButton);
        JButton chatButton = new JButton();
        chatButton.setIcon(caUtil.getImage("chat.gif"));
        chatButton.setToolTipText("Open Chat Session");
        chatButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Joins the emails of all selected buddies with commas and no comma after the
                // last, so selecting a, b and c gives "a,b,c". With nothing selected the string
                // stays empty and no session is opened. Unlike a double-click, this path does not
                // check status.
                Object[] l = buddyList.getSelectedValues();
                String selected = "";

                for (int i=0; i<l.length; i++)
                {
                    // The cast requires every element in the model to be a Buddy, so anything
                    // added through the ListModel or array methods must keep to that.
                    Buddy b = (Buddy)l[i];
                    selected += b.getEmail();
                    if (i < l.length - 1)
                        selected += ",";
                }
                if (selected.length() > 0)
                {
                    caHandle.createSessionFor(selected);
                }
            }
        });
        JButton buddiesButton = new JButton();
        buddiesButton.setIcon(caUtil.getImage("buddies.gif"));
        buddiesButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
        {
          caHandle.openSettings(1);
        }
      });
        buddiesButton.setToolTipText("Open Buddy List Manager");
        statusBar.add(chatButton);
        statusBar.add(buddiesButton);

        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        // The toolbar goes north, the split pane takes the centre, and the status bar goes south.
        main.add(toolBar, BorderLayout.NORTH);
        main.add(splitPane, BorderLayout.CENTER);
        main.add(statusBar, BorderLayout.SOUTH);

        // A login after a logout or an invalid session replaces the panel built by the last one.
        getContentPane().removeAll();
        getContentPane().add(main);
        setIconImage(caUtil.getImage("earth.gif").getImage());
        // A fixed 250x300 size is used here instead of pack.
        setSize(250, 300);
        mainGUI.setVisible(true);
    }

/////////////////////////////////////////////////////////////////////////////
// BUILDFOLDERLIST
/////////////////////////////////////////////////////////////////////////////
    private Component buildFolderList()
    {
        // Fetches the current folders from caHandle, keeps them in folders, and delegates to the
        // Vector overload that updateMessageCounts also uses.
        folders = caHandle.getFolderList();
        return buildFolderList(folders);
    }

/////////////////////////////////////////////////////////////////////////////
// BUILDFOLDERLIST
/////////////////////////////////////////////////////////////////////////////
    private Component buildFolderList(Vector f)
    {
        int i,c;
        c = f.size();

        // Each call makes a new JList over the given vector, with its own renderer and mouse
        // listener; when the pane is replaced, the previous list and its listener are dropped.
        folderList = new JList(f);
        folderList.setCellRenderer(new FolderCellRenderer());
        FolderMouseListener fml = new FolderMouseListener(this);
        folderList.addMouseListener(fml);

        // Hands every folder the new JList through setPainter; each element must be a Folder or
        // the cast throws ClassCastException.
        for (i=0; i<c; i++)
        {
            Folder currF = (Folder)f.get(i);
            currF.setPainter(folderList);
        }
        // The scroll pane, not the bare list, is what the split pane receives as its top
        // component.
        return new JScrollPane(folderList);
    }
/////////////////////////////////////////////////////////////////////////////
// UPDATEMESSAGECOUNTS
/////////////////////////////////////////////////////////////////////////////
    public void updateMessageCounts(Vector f)
    {
        // Replaces the whole top pane with a fresh list built from f. f is not stored in folders,
        // and splitPane must already exist, so createRegularGUI must have run. The divider stays
        // where it was, as replacing the pane would otherwise move it.
        int dividerLocation = splitPane.getDividerLocation();
        splitPane.setTopComponent(buildFolderList(f));
        splitPane.setDividerLocation(dividerLocation);
    }

/////////////////////////////////////////////////////////////////////////////
// CLEARBUDDYLISTMODEL
/////////////////////////////////////////////////////////////////////////////
    public void clearBuddyListModel()
    {
        // Empties the shared model; the buddy JList updates because it observes this model.
        buddyListModel.clear();
    }

/////////////////////////////////////////////////////////////////////////////
// ADDBUDDYELEMENTS - add to the existing
/////////////////////////////////////////////////////////////////////////////
    public void addBuddyElements(ListModel m)
    {
        // Appends m's elements in order after the current entries; duplicates are not filtered.
        fillListModel(buddyListModel, m);
    }

/////////////////////////////////////////////////////////////////////////////
// SETBUDDYELEMENTS - overwrite the existing
/////////////////////////////////////////////////////////////////////////////
    public void setBuddyElements(ListModel m)
    {
        // Clears first and then appends, so the model ends up holding exactly m's elements in m's
        // order; an empty m leaves it empty.
        clearBuddyListModel();
        addBuddyElements(m);
    }

/////////////////////////////////////////////////////////////////////////////
// FILLLISTMODEL
/////////////////////////////////////////////////////////////////////////////
    private void fillListModel(DefaultListModel d, ListModel m)
    {
        int i, c;
        // The size is read once before the loop, so m must not change while elements 0 to size-1
        // are copied.
        c= m.getSize();
        for (i=0; i<c; i++)
        {
            // Buddies shown here repaint this list when their status changes.
            ((Buddy)m.getElementAt(i)).setPainter(buddyList);
            d.addElement(m.getElementAt(i));
        }
    }

/////////////////////////////////////////////////////////////////////////////
// ADDBUDDYELEMENTS
/////////////////////////////////////////////////////////////////////////////
    private void addBuddyElements(Object[] a)
    {
        // The array overload appends in array order, exactly like the ListModel version.
        fillListModel(buddyListModel, a);
    }

/////////////////////////////////////////////////////////////////////////////
// FILLLISTMODEL
/////////////////////////////////////////////////////////////////////////////
    private void fillListModel(DefaultListModel d, Object[] a)
    {
        // A null array throws NullPointerException at this loop; an empty array adds nothing.
        for (Object o : a) {
            d.addElement(o);
        }
    }

/////////////////////////////////////////////////////////////////////////////
// BUDDYELEMENTS
/////////////////////////////////////////////////////////////////////////////
    public Enumeration buddyElements()
    {
        // Returns an enumeration over the model's current contents.
        return buddyListModel.elements();
    }

/////////////////////////////////////////////////////////////////////////////
// SETBUDDYCELLRENDERER
/////////////////////////////////////////////////////////////////////////////
    public void setBuddyCellRenderer(ListCellRenderer ucr)
    {
        // These renderer, row-count and selection-colour accessors all delegate to buddyList, so
        // they affect the buddy list only and need it to be built first.
        buddyList.setCellRenderer(ucr);
    }

/////////////////////////////////////////////////////////////////////////////
// GETBUDDYCELLRENDERER
/////////////////////////////////////////////////////////////////////////////
    public ListCellRenderer getBuddyCellRenderer()
    {
        return buddyList.getCellRenderer();
    }

/////////////////////////////////////////////////////////////////////////////
// SETVISIBLEROWCOUNT
/////////////////////////////////////////////////////////////////////////////
    public void setVisibleRowCount(int vrc)
    {
        buddyList.setVisibleRowCount(vrc);
    }

/////////////////////////////////////////////////////////////////////////////
// GETVISIBLEROWCOUNT
/////////////////////////////////////////////////////////////////////////////
    public int getVisibleRowCount()
    {
        return buddyList.getVisibleRowCount();
    }

/////////////////////////////////////////////////////////////////////////////
// SETSELECTIONBACKGROUND
/////////////////////////////////////////////////////////////////////////////
    public void setSelectionBackground(Color c)
    {
        // These selection colours belong to the buddy list, not the folder list or the frame.
        buddyList.setSelectionBackground(c);
    }

/////////////////////////////////////////////////////////////////////////////
// GETSELECTIONBACKGROUND
/////////////////////////////////////////////////////////////////////////////
    public Color getSelectionBackground()
    {
        return buddyList.getSelectionBackground();
    }

/////////////////////////////////////////////////////////////////////////////
// SETSELECTIONFOREGROUND
/////////////////////////////////////////////////////////////////////////////
    public void setSelectionForeground(Color c)
    {
        buddyList.setSelectionForeground(c);
    }

/////////////////////////////////////////////////////////////////////////////
// GETSELECTIONFOREGROUND
/////////////////////////////////////////////////////////////////////////////
    public Color getSelectionForeground()
    {
        return buddyList.getSelectionForeground();
    }

/////////////////////////////////////////////////////////////////////////////
// CLEARBUDDYSELECTED
/////////////////////////////////////////////////////////////////////////////
    private void clearBuddySelected()
    {
        // Removes the selected rows from the highest index down. Going upward would shift later
        // indices after each removal: with [a,b,c,d,e] and indices 1 and 3 selected, it would drop
        // b and then e instead of b and d.
        int[] a = buddyList.getSelectedIndices();
        for (int i = a.length-1; i >= 0; --i)
        {
            buddyListModel.removeElementAt(a[i]);
        }
    }

/////////////////////////////////////////////////////////////////////////////
// SORTBUDDYLISTMODEL
/////////////////////////////////////////////////////////////////////////////
    private void sortBuddyListModel()
    {
        Enumeration e;
        List sortList = new LinkedList();

        // Copies the model into a list, clears the model, sorts the copy and adds it back, so the
        // JList sees one clear followed by the re-adds in order.
        e = buddyListModel.elements();
        while (e.hasMoreElements())
        {
            sortList.add(e.nextElement());
        }
        clearBuddyListModel();

        // Uses the elements' natural ordering, so every element must be Comparable with the others
        // or Collections.sort throws ClassCastException.
        Collections.sort(sortList);

        int i, c;
        c = sortList.size();
        for (i=0; i<c; i++)
        {
            buddyListModel.addElement(sortList.get(i));
        }
    }


/////////////////////////////////////////////////////////////////////////////
// BUILDBUDDYLIST
/////////////////////////////////////////////////////////////////////////////
    private Component buildBuddyList()
    {
        Vector buddies;
        clearBuddyListModel();
        buddyList = new JList(buddyListModel);
        try {
            // The model is emptied first, so a login after a logout lists each buddy once, and a
            // null vector leaves it empty. A NullPointerException during the fetch or copy is
            // printed and swallowed, so the list is still built, possibly only partly filled.
            buddies = caHandle.getBuddyList();
            if (buddies != null)
            {
                for (int i=0; i<buddies.size(); i++)
                {
                    ((Buddy)buddies.get(i)).setPainter(buddyList);
                    buddyListModel.addElement(buddies.get(i));
                }
            }
        } catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }

        // The JList is bound to the shared model, so later set, add and clear calls show in it
        // directly.
        buddyList.setCellRenderer(new BuddiesListCellRenderer());

        // The listener gets this frame so it can read buddyList and caHandle.
        BuddyMouseListener bml = new BuddyMouseListener(this);
        buddyList.addMouseListener(bml);

        return new JScrollPane(buddyList);
    }

/////////////////////////////////////////////////////////////////////////////
// PROCESSWINDOWEVENT
/////////////////////////////////////////////////////////////////////////////
    protected void processWindowEvent(WindowEvent e)
    {
        // Only WINDOW_CLOSING is acted on, and it disposes this frame and exits the process; other
        // window event types are not forwarded to the superclass here.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            dispose();
            System.exit(0);
        }
    }

/////////////////////////////////////////////////////////////////////////////
// POSTLOGINDATA
/////////////////////////////////////////////////////////////////////////////
    public void postLoginData()
    {
        try {
            Document doc = uNTextField.getDocument();
            // Takes the whole text of each field, from offset 0 to its document's current length,
            // and stores it on caHandle before the login call.
            caHandle.setUserName(doc.getText(0, uNTextField.getDocument().getLength()));
            doc = uPPasswordField.getDocument();
            caHandle.setPassword(doc.getText(0, uPPasswordField.getDocument().getLength()));
            // Only a successful login hides the login window; on failure it stays open with the
            // entered values. Any exception from reading the fields or logging in is printed and
            // leaves the windows as they were.
            boolean loginSuccessful = caHandle.login();
            if (loginSuccessful)
                dialog.hide();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
} // END CAMainFrame CLASS
