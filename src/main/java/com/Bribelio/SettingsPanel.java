/*
 * Builds a tabbed settings window over caHandle. At construction it loads four settings groups
 * (notifications, buddy, sound, preferences) through caHandle.getSettings, substitutes built-in
 * defaults for any group that comes back null, and builds each tab's widgets from those tables.
 * Per-folder notification edits are staged in tempFoldersHash as five-flag boolean arrays.
 * saveSettings copies those arrays onto the Folder objects and serialises all tabs into one XML
 * element that it hands to caHandle.setSettings. The buddy tab moves entries between two
 * DefaultListModels and re-sorts both after every move.
 */
package com.Bribelio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import nanoxml.XMLElement;

/**
 * A JFrame that is laid out and made visible inside its own constructor, so creating one opens the
 * window.
 */
public class SettingsPanel extends JFrame {

	ComAgent caHandle;

	/**
	 * Used only by the About tab's link button to open a page in the browser; set to null when the
	 * JNLP lookup throws UnavailableServiceException.
	 */
	BasicService bs;

	JTabbedPane settingsTabs = new JTabbedPane();

	JPanel
		page = new JPanel(),
		comAgentImage = new JPanel(),
		handleSettings = new JPanel();
	/**
	 * Settings groups keyed by entry name. Values in Notifications, BuddySettings and Preferences
	 * are nested Hashtables of attribute strings; values in SoundSettings are plain sound names.
	 */
	private Hashtable
		NotificationsHash,
		BuddySettingsHash,
		SoundSettingsHash,
		PreferencesHash;

	/**
	 * Maps a folder name to a boolean[5] of staged flags in the order useDefault, playSound,
	 * popupMessage, openInBrowser, showInMenu, matching the indices passed to
	 * folderNotificationChange. An entry is created the first time a folder is shown, and entries
	 * are applied to Folder objects only in saveSettings.
	 */
	Hashtable tempFoldersHash = new Hashtable();

	JList folderList;

	JPanel
		JNotificationsPanel = new JPanel();
	/**
	 * The first five boxes edit whichever folder is selected and are reused for every folder; the
	 * four default* boxes edit the Default-Notifications entry.
	 */
	JCheckBox 
		useDefaultNotification = new JCheckBox("Use Default"),
		playASound = new JCheckBox("Play a Sound"),
		popupAMessage = new JCheckBox("Popup a message"),
		openABrowser = new JCheckBox("Open a Browser"),
		showInMenu = new JCheckBox("Show in Menu"),
		defaultPlayASound = new JCheckBox("Play a sound"),
		defaultPopupAMessage = new JCheckBox("Popup a message"),
		defaultOpenABrowser = new JCheckBox("Open a Browser"),
		defaultShowInMenu = new JCheckBox("Show in menu");

	private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

	JLabel tableHeader = new JLabel("ComAgent Buddies");
	JList userList, buddyList;

	DefaultListModel 
		buddyListModel = new DefaultListModel(), 
		userListModel  = new DefaultListModel();

	/**
	 * saveSettings reads the five combos that getSoundsTab assigns, so it depends on that tab
	 * having been built, which the constructor does.
	 */
	JComboBox 
		newMailSelect,
		incomingFileSelect,
		newIMSelect,
		iMSentSelect,
		onlineBuddySelect,
		offlineBuddySelect,
		offlineBuddySound;

	AudioClip 
		newMailSound,
		incomingFileSound,
		newIMSound,
		iMSentSound,
		onlineBuddySound;

	JCheckBox 
		hideOfflineBuddies,
		suppressShutDownNotice;
	
	JTextField 
		mailboxCheck;

	/**
	 * startWith is the tab index to show first: 0 Notifications, 1 Buddy List, 2 Sounds, 3
	 * Preferences, 4 About, following the addTab order below. JTabbedPane.setSelectedIndex throws
	 * IndexOutOfBoundsException for any value outside 0–4 other than -1.
	 */
	public SettingsPanel(ComAgent caHandle, int startWith){
		this.caHandle = caHandle;
		try{
			// Outside a JNLP launcher this lookup throws, and bs is left null instead of the
			// constructor failing.
			bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
		}catch(UnavailableServiceException unavailable){bs = null;}
		Container content = getContentPane();
		page.setLayout(new BorderLayout());

		    JLabel showBox1 = new JLabel();
			showBox1.setIcon(CAUtil.getImage("settings.gif"));
			comAgentImage.add(showBox1);
		page.add(comAgentImage, BorderLayout.WEST);

		//need to add all settings saved in the usersSettings file
		setNotificationsHash(caHandle.getSettings("Notifications"));
		// Together with the notifications setter above, these must run before the tab builders,
		// which read the tables directly; a null group from getSettings is replaced by defaults
		// inside each setter.
		setBuddySettingsHash(caHandle.getSettings("BuddySettings"));
		setSoundSettingsHash(caHandle.getSettings("SoundSettings"));
		setPreferencesHash(caHandle.getSettings("Preferences"));

		// The order of these calls fixes the tab indices that startWith and setSelectedIndex refer
		// to.
		settingsTabs.addTab("Notifications", null, this.getNotificationsTab(), "New Email Message Notifications Settings");
		settingsTabs.addTab("Buddy List",    null, this.getBuddyListTab(),     "Update Buddy List");
		settingsTabs.addTab("Sounds",        null, this.getSoundsTab(),        "Select Sounds for ComAgent Events");
		settingsTabs.addTab("Preferences",   null, this.getPreferencesTab(),   "Update Buddy List");
		settingsTabs.addTab("About",         null, this.getAboutTab(),         "About ComAgent");
		page.add(settingsTabs, BorderLayout.CENTER);

		handleSettings.setLayout(new FlowLayout());
			JButton shutDownButton = new JButton("Shut Down ComAgent");
			shutDownButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Ends the JVM at once; edits not yet saved or applied in this window are
						// lost.
						System.exit(0);
					}
				}
			);
			handleSettings.add(shutDownButton);
			JButton okButton = new JButton("Save");
			okButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// true makes saveSettings dispose the window once the settings string has
						// been passed to caHandle.
						saveSettings(true);
					}
				}
			);
			handleSettings.add(okButton);
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Disposes without writing anything back: staged folder flags and
						// list-model changes are not sent to caHandle.
						closeWindow();
					}
				}
			);
			handleSettings.add(cancelButton);
			JButton applyButton = new JButton("Apply");
			applyButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Same save as the Save button, but the window stays open for further
						// edits.
						saveSettings(false);
					}
				}
			);
			handleSettings.add(applyButton);
		page.add(handleSettings, BorderLayout.SOUTH);
		content.add(page);
		setSize(575,390);
		setTitle("ComAgent Settings");

		// Select the starting tab before showing the window, so the first frame already displays
		// it.
		setSelectedIndex(startWith);
		setVisible(true);
	} //end constructor

	public void closeWindow(){
		dispose();
	}


	/**
	 * Lays out the folder list on the left, the per-folder checkbox panel in the centre (empty
	 * until setUpNotificationsMenu fills it) and the default-notification checkboxes on the
	 * right.
	 */
	private Component getNotificationsTab(){
		JPanel page = new JPanel();
		page.setLayout(new BorderLayout());
		page.setBorder(BorderFactory.createTitledBorder("Individual Folder Options"));
			Container top = new JPanel();
			JLabel pLabel = new JLabel("<html><p>Select a folder then choose how you wish to be notified when new mail is placed in your mailbox.</p></html>");
			top.add(pLabel);
			// Elements of caHandle's folder Vector must be Folder objects, because the listeners
			// below cast the selected value to Folder.
			this.folderList = new JList(caHandle.getFolderList());
			this.folderList.setCellRenderer(new FolderCellRenderer());
			JScrollPane pane = new JScrollPane(this.folderList);

			this.folderList.addMouseListener(
				new MouseAdapter(){
					// Rebuilds the centre panel for the folder that is selected when the mouse is
					// pressed; selection changes made with the keyboard do not trigger this.
					public void mousePressed(MouseEvent e){
						Folder thisFolder = (Folder)folderList.getSelectedValue();
						if(thisFolder != null) setUpNotificationsMenu(thisFolder);
					}
				}
			);

			JPanel JDefaultNotificationsPanelHolder = new JPanel();
			// Five rows: the heading label plus the four default checkboxes.
			JDefaultNotificationsPanelHolder.setLayout(new GridLayout(5,1));
			JDefaultNotificationsPanelHolder.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2,2,2,2)));

				JDefaultNotificationsPanelHolder.add(new JLabel("Default Settings"));
				// Needs a Default-Notifications entry; setNotificationsHash supplies one when the
				// whole Notifications group is missing.
				Hashtable thisDefNotSetting = (Hashtable)this.NotificationsHash.get("Default-Notifications");
				// A missing key falls back to the same values setNotificationsHash uses: play
				// sound and show in menu on, popup and browser off.
				String
					bPlaySound   = (thisDefNotSetting.containsKey("PLAYASOUND")      ? thisDefNotSetting.get("PLAYASOUND").toString()      : "true"),
					bPopupMessage= (thisDefNotSetting.containsKey("POPUPAMESSAGE")   ? thisDefNotSetting.get("POPUPAMESSAGE").toString()   : "false"),
					bOpenBrowser = (thisDefNotSetting.containsKey("OPENABROWSER")    ? thisDefNotSetting.get("OPENABROWSER").toString()    : "false"),
					bShowInMenu  = (thisDefNotSetting.containsKey("SHOWINMENU")      ? thisDefNotSetting.get("SHOWINMENU").toString()      : "true");

				// Only the exact lowercase string "true" checks a box; for example "TRUE" or "yes"
				// leaves it unchecked.
				defaultPlayASound.setSelected      ((bPlaySound   != null) && bPlaySound.equals("true")); 
				defaultPopupAMessage.setSelected   ((bPopupMessage!= null) && bPopupMessage.equals("true")); 
				defaultOpenABrowser.setSelected    ((bOpenBrowser != null) && bOpenBrowser.equals("true")); 
				defaultShowInMenu.setSelected      ((bShowInMenu  != null) && bShowInMenu.equals("true"));

				JDefaultNotificationsPanelHolder.add(defaultPlayASound);
				JDefaultNotificationsPanelHolder.add(defaultPopupAMessage);
				JDefaultNotificationsPanelHolder.add(defaultOpenABrowser);
				JDefaultNotificationsPanelHolder.add(defaultShowInMenu);

			Container bottom = new JPanel();
			bottom.add(new JButton("Reset"));
		page.add(pLabel, BorderLayout.NORTH);
		page.add(pane, BorderLayout.WEST);
		// JNotificationsPanel stays empty until a folder is clicked, since only
		// setUpNotificationsMenu adds its checkboxes.
		page.add(JNotificationsPanel, BorderLayout.CENTER);
		page.add(JDefaultNotificationsPanelHolder, BorderLayout.EAST);
		page.add(bottom, BorderLayout.SOUTH);
		return page;
	}

	/**
	 * Fills buddyListModel and userListModel from caHandle's Vectors and puts the two lists in
	 * titled panels, each next to a button that moves the selected entries to the other list.
	 */
	private Component getBuddyListTab(){
		Container page = new JPanel();
		page.setLayout(new GridLayout(2,1));

		Vector thisBuddyList = caHandle.getBuddyList();

		// If caHandle returns a null Vector, the NullPointerException is printed and the buddy
		// model stays empty.
		try{
			int size = thisBuddyList.size();
			// Collections.sort sorts the returned Vector itself in place; its elements must be
			// mutually Comparable.
			if(size > 0) Collections.sort(thisBuddyList);
			for(int i = 0; i < size; i++){
				this.buddyListModel.addElement(thisBuddyList.get(i));
			}
		} catch(NullPointerException e){
			e.printStackTrace();
		}

		this.buddyList = new JList(this.buddyListModel);
		this.buddyList.setCellRenderer(new BuddiesListCellRenderer());
		Vector thisUserList = caHandle.getUserList();
	
		try{
			// Sorting happens before any element is added, so a ClassCastException here leaves the
			// user model empty.
			Collections.sort(thisUserList);
			int size = thisUserList.size();
			for(int i = 0; i < size; i++){
				this.userListModel.addElement(thisUserList.get(i));
			}
		} catch(NullPointerException e){
			e.printStackTrace();
		} catch(ClassCastException cce){
			cce.printStackTrace();
		}

		this.userList = new JList(this.userListModel);
		this.userList.setCellRenderer(new BuddiesListCellRenderer());

		JPanel right = new JPanel();
			right.setBorder(BorderFactory.createTitledBorder("Buddies"));
			right.setLayout(new GridLayout(1,2));
			JScrollPane scr1 = new JScrollPane(this.buddyList);
			right.add(scr1);
			Container removeButtonContainer = new JPanel();
				JButton removeButton = new JButton("<< Remove");
				removeButton.addActionListener(new RemoveListener());
				removeButtonContainer.add(removeButton);
			right.add(removeButtonContainer);


		JPanel left = new JPanel();
			left.setLayout(new GridLayout(1,2));
			left.setBorder(BorderFactory.createTitledBorder("WorldClient Users"));
			JScrollPane scr2 = new JScrollPane(this.userList);
			left.add(scr2);
			Container addButtonContainer = new JPanel();
				JButton addButton = new JButton("Add >>");
				addButton.addActionListener(new AddListener());
				addButtonContainer.add(addButton);
			left.add(addButtonContainer);

		// GridLayout ignores these BorderLayout constraints and places components in add order:
		// buddies in the top row, users in the bottom row.
		page.add(right, BorderLayout.EAST);
		page.add(left, BorderLayout.WEST);

		return page;
	}

	/**
	 * Builds five rows, each holding a label, a combo over the same sound names and a Play button
	 * that previews the current choice; each combo starts at the name stored under its key in
	 * SoundSettingsHash.
	 */
	private Component getSoundsTab(){
		JPanel page = new JPanel();
			page.setBorder(BorderFactory.createTitledBorder("Sound Selection"));
			page.setLayout(new GridLayout(6,1));
			JCheckBox  sPlaySounds = new JCheckBox("I want ComAgent to play sounds when various events occur.");
			// Entries are resource names that playAudio resolves under audio/ beside this class;
			// "None" means no sound.
			String [] sa = {"None", "chimes.au", "file.au", "online.au", "ring.au", "sent.au", "piano.mid", "bells.mid",  "horns.mid", "drums.mid"};
			JComboBox soundEventsSelect = new JComboBox(sa);
			Container row1 = new JPanel();
				row1.setLayout(new FlowLayout());
				row1.add(new JLabel("New Mail Arrival"));
					newMailSelect = new JComboBox(sa);
					// toString() requires the key to be present, and setSoundSettingsHash's
					// defaults supply it. A stored name that is not in sa leaves this non-editable
					// combo on its first item, "None".
					String whichNewMailSound = SoundSettingsHash.get("New-Mail-Arrival").toString();
					newMailSelect.setSelectedItem(whichNewMailSound);
				row1.add(newMailSelect);
					JButton newMailSelectButton = new JButton("Play");
					newMailSelectButton.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								playAudio((String)(newMailSelect.getSelectedItem()));
							}
						}
					);
				row1.add(newMailSelectButton);
			Container row2 = new JPanel();
				row2.setLayout(new FlowLayout());
				row2.add(new JLabel("new IM Message"));
					newIMSelect = new JComboBox(sa);
					String whichNewIMSound = SoundSettingsHash.get("New-IM-Message").toString();
					newIMSelect.setSelectedItem(whichNewIMSound);
				row2.add(newIMSelect);
					JButton newIMSelectButton = new JButton("Play");
					newIMSelectButton.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								playAudio((String)(newIMSelect.getSelectedItem()));
							}
						}
					);
				row2.add(newIMSelectButton);
			Container row3 = new JPanel();
				row3.setLayout(new FlowLayout());
				row3.add(new JLabel("IM Sent"));
					iMSentSelect = new JComboBox(sa);
					String whichiMSentSound = SoundSettingsHash.get("Sent-IM-Message").toString();
					iMSentSelect.setSelectedItem(whichiMSentSound);
				row3.add(iMSentSelect);
					JButton iMSentSelectButton = new JButton("Play");
					iMSentSelectButton.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								playAudio((String)(iMSentSelect.getSelectedItem()));
							}
						}
					);
				row3.add(iMSentSelectButton);
			Container row4 = new JPanel();
				row4.setLayout(new FlowLayout());
				row4.add(new JLabel("Buddy goes Online"));
					onlineBuddySelect = new JComboBox(sa);
					// Read as an Object rather than through toString(), so a missing key does not
					// throw at this point.
					Object whichBuddyOnlineSound = SoundSettingsHash.get("Buddy-Goes-Online");
					onlineBuddySelect.setSelectedItem(whichBuddyOnlineSound);
				row4.add(onlineBuddySelect);
					JButton onlineBuddySelectButton = new JButton("Play");
					onlineBuddySelectButton.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									playAudio((String)(onlineBuddySelect.getSelectedItem()));
								}
							}
					);
				row4.add(onlineBuddySelectButton);
			Container row5 = new JPanel();
				row5.setLayout(new FlowLayout());
				row5.add(new JLabel("Buddy Goes Offline"));
					offlineBuddySelect = new JComboBox(sa);
					String whichBuddyOfflineSound = SoundSettingsHash.get("Buddy-Goes-Offline").toString();
					offlineBuddySelect.setSelectedItem(whichBuddyOfflineSound);
				row5.add(offlineBuddySelect);
					JButton offlineBuddySelectButton = new JButton("Play");
					offlineBuddySelectButton.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								playAudio((String)(offlineBuddySelect.getSelectedItem()));
							}
						}
					);
				row5.add(offlineBuddySelectButton);
		page.add(row1);
		page.add(row2);
		page.add(row3);
		page.add(row4);
		page.add(row5);

		return page;
	}

	/**
	 * Builds the mailbox interval field and two checkboxes from nested Hashtables in
	 * PreferencesHash; every entry read here must be a Hashtable.
	 */
	private Component getPreferencesTab(){
		JPanel page = new JPanel();
			page.setBorder(BorderFactory.createTitledBorder("General Preferences"));
			page.setLayout(new GridLayout(8,1));
			Container row1 = new JPanel();
				row1.setLayout(new FlowLayout());
				row1.add(new JLabel("Check my WorldClient mailbox for new mail every"));
					// A missing or empty INTERVAL is shown as "5"; any other text, numeric or not,
					// is shown as stored.
					String checkMailValue = ((String)(((Hashtable)PreferencesHash.get("Mailbox-Check")).get("INTERVAL")));
					if(checkMailValue == null){
						checkMailValue = "5";
					} else if(checkMailValue.equals("")){
						checkMailValue = "5";
					}
					// The field is two columns wide; this sets only its preferred width, not a
					// limit on how many characters can be typed.
					mailboxCheck = new JTextField(checkMailValue, 2);
				row1.add(mailboxCheck);
				row1.add(new JLabel("Minutes"));
			page.add(row1);
			hideOfflineBuddies = new JCheckBox("Hide Offline Buddies");
			String hideOfflineBuddiesValue = (String)((Hashtable)PreferencesHash.get("Hide-Offline-Buddies")).get("CHECKED");
			hideOfflineBuddies.setSelected(hideOfflineBuddiesValue != null && hideOfflineBuddiesValue.equals("true"));
			page.add(hideOfflineBuddies);
			String suppressSDN = (String)((Hashtable)PreferencesHash.get("Suppress-Shut-Down-Notice")).get("CHECKED");
			suppressShutDownNotice = new JCheckBox("Suppress Shutdown Confirmation");
			// Only the exact string "true" checks the box.
			suppressShutDownNotice.setSelected(suppressSDN != null && suppressSDN.equals("true"));

			page.add(suppressShutDownNotice);

		return page;
	}

	/**
	 * Shows the splash image above a borderless blue button styled as a link; clicking it asks the
	 * JNLP BasicService to open the page in the browser.
	 */
	private Component getAboutTab(){
		Container page = new JPanel();
		page.setLayout(new BorderLayout());
		ImageIcon icon = CAUtil.getImage("splash.gif");
		JLabel label = new JLabel();
		label.setIcon(icon);
		page.add(label, BorderLayout.CENTER);
		JButton urlLabel = new JButton("http://www.mailvendor.example/ComAgent");
		urlLabel.setForeground(Color.blue);
		urlLabel.setBorder(BorderFactory.createEmptyBorder());
		urlLabel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try{
						URL thisURL = new URL("http://www.mailvendor.example/ComAgent");
						bs.showDocument(thisURL);
						}catch(MalformedURLException mue){mue.printStackTrace();}
				}
				}
		);
		page.add(urlLabel, BorderLayout.SOUTH);
		return page;
	}


	public void setSelectedIndex(int idx){
		settingsTabs.setSelectedIndex(idx);
	}

	/**
	 * Resolves the name as a class-path resource and plays it through Applet.newAudioClip, whose
	 * play() returns without waiting for the clip to finish. "None" returns early, and any
	 * exception, including a missing resource that yields a null URL, is printed rather than
	 * passed to the caller.
	 */
	public void playAudio(String audioClip){
		try{
			if(audioClip.equals("None")){
				System.out.println("Cannot play 'None'");
				return;
			}
			// Class.getResource resolves a relative name against this class's package, so
			// "chimes.au" is looked up as com/Bribelio/audio/chimes.au.
			URL thisURL = SettingsPanel.class.getResource("audio/" + audioClip);
			System.out.println("Playing " + audioClip + "\n" + thisURL.toString());
			AudioClip thisSound = Applet.newAudioClip(thisURL);
			if(thisSound != null) thisSound.play();
			else System.out.println("Null sound.");
		}catch(Exception e){e.printStackTrace();}
	}

	public void clearUserListModel(){
		this.userListModel.clear();
	}

	public void clearBuddyListModel(){
		this.buddyListModel.clear();
	}

	/**
	 * Appends in source order with no sorting or duplicate check, so repeated entries stay.
	 */
	public void addUserElements(ListModel listModel){
		this.fillListModel(this.userListModel, listModel);
	}

	/**
	 *  Reset the user list model to the elements of the specified list model.
	 */
	public void setUserElements(ListModel listModel) {
		// Clearing first makes the model hold exactly the source's elements afterwards.
		clearUserListModel();
		addUserElements(listModel);
	}

	/**
	 *  Add the elements of the specified list model to the buddy list model.
	 */
	public void addBuddyElements(ListModel listModel){
		this.fillListModel(this.buddyListModel, listModel);
	}

	/**
	 *  Reset the buddy list model to the elements of the specified list model.
	 */
	private void setBuddyElements(ListModel listModel) {
		clearBuddyListModel();
		addBuddyElements(listModel);
	}

	/**
	 * Copies elements in index order; an empty source leaves the target unchanged.
	 */
	private void fillListModel(DefaultListModel listModel, ListModel items){
		int thisSize = items.getSize();
		for(int i = 0; i < thisSize; i++){
			listModel.addElement(items.getElementAt(i));
		}
	}

	/**
	 * Array overload used by AddListener and RemoveListener with the values selected in the other
	 * list.
	 */
	private void addUserElements(Object[] elements) {
		this.fillListModel(this.userListModel, elements);
	}

	private void addBuddyElements(Object[] elements) {
		this.fillListModel(this.buddyListModel, elements);
	}

	private void fillListModel(DefaultListModel listModel, Object[] elements){
		int thisSize = elements.length;
		for(int i = 0; i < thisSize; i++){
			listModel.addElement(elements[i]);
		}
	}

	/**
	 * Enumerates the model's current contents in display order.
	 */
	public Enumeration userElements() {
		return this.userListModel.elements();
	}

	public Enumeration buddyElements() {
		return this.buddyListModel.elements();
	}

	public void setUserCellRenderer(ListCellRenderer aCellRenderer) {
		this.userList.setCellRenderer(aCellRenderer);
	}

	public ListCellRenderer getUserCellRenderer() {
		return this.userList.getCellRenderer();
	}

	public void setBuddyCellRenderer(ListCellRenderer aCellRenderer) {
		this.buddyList.setCellRenderer(aCellRenderer);
	}

	public ListCellRenderer getBuddyCellRenderer() {
		return this.buddyList.getCellRenderer();
	}

	/**
	 * Applies to both lists; the getter below reports userList's value only, which matches
	 * buddyList only when the count was set through this method.
	 */
	public void setVisibleRowCount(int visibleRowCount) {
		this.userList.setVisibleRowCount(visibleRowCount);
		this.buddyList.setVisibleRowCount(visibleRowCount);
	}

	public int getVisibleRowCount() {
		return this.userList.getVisibleRowCount();
	}

	public void setSelectionBackground(Color selectionBackground) {
		this.userList.setSelectionBackground(selectionBackground);
		this.buddyList.setSelectionBackground(selectionBackground);
	}

	public Color getSelectionBackground() {
		return this.userList.getSelectionBackground();
	}

	public void setSelectionForeground(Color selectionForeground) {
		this.userList.setSelectionForeground(selectionForeground);
		this.buddyList.setSelectionForeground(selectionForeground);
	}

	public Color getSelectionForeground() {
		return this.userList.getSelectionForeground();
	}

	/**
	 * getSelectedIndices is ascending, so removal runs from the highest index down to keep indices
	 * from shifting. For a selection of [1, 3], removing 3 and then 1 deletes exactly those two;
	 * ascending order would remove 1 and then the element that started at index 4.
	 */
	private void clearUserSelected() {
		int[] userSelectedIdx;
		userSelectedIdx = this.userList.getSelectedIndices();
		for (int i = userSelectedIdx.length - 1; i >= 0; --i) {
			this.userListModel.removeElementAt(userSelectedIdx[i]);
		}
	}

	private void clearBuddySelected() {
		int[] selectedIndex;
		selectedIndex = this.buddyList.getSelectedIndices();
		for (int i = selectedIndex.length - 1; i >= 0; --i) {
			this.buddyListModel.removeElementAt(selectedIndex[i]);
		}
	}

	/**
	 * Copies into a LinkedList, clears the model, sorts by natural ordering and re-adds the
	 * elements. Elements must be mutually Comparable; if they are not, Collections.sort throws
	 * after the model has already been cleared.
	 */
	private void sortUserListModel(){
		List sorter = new LinkedList();
		Enumeration eEnum = this.userListModel.elements();
		while(eEnum.hasMoreElements()){
			sorter.add(eEnum.nextElement());
		}
		this.clearUserListModel();
		Collections.sort(sorter);
		int listSize = sorter.size();
		for(int i = 0; i < listSize; i++){
			this.userListModel.addElement(sorter.get(i));
		}
	}

	private void sortBuddyListModel(){
		List sorter = new LinkedList();
		Enumeration eEnum = this.buddyListModel.elements();
		while(eEnum.hasMoreElements()){
			sorter.add(eEnum.nextElement());
		}
		this.clearBuddyListModel();
		Collections.sort(sorter);
		int listSize = sorter.size();
		for(int i = 0; i < listSize; i++){
			this.buddyListModel.addElement(sorter.get(i));
		}
	}

	/**
	 * Rebuilds the centre panel for one folder using the shared five checkbox fields. The
	 * listeners stage toggles through folderNotificationChange for the folder currently selected
	 * in folderList, and the boxes' initial states come from the folder's staged array.
	 */
	final void setUpNotificationsMenu(Folder folder){
		JNotificationsPanel.removeAll();
		// The listeners of an earlier call go, so each box stages its change once.
		for(JCheckBox box : new JCheckBox[]{useDefaultNotification, playASound, popupAMessage, openABrowser, showInMenu})
			for(ActionListener l : box.getActionListeners()) box.removeActionListener(l);

		useDefaultNotification.setToolTipText("When this folder gets a new message it will do whatever you have your default notification is set to do.");
		playASound.setToolTipText("Plays the sound you have set in your Sounds settings for when new mail arrives");
		popupAMessage.setToolTipText("Opens a small window on your desktop that will alert you to the new messages, and then closes it after a few seconds");
		openABrowser.setToolTipText("Opens up your system's default browser to the folder with new messages");
		showInMenu.setToolTipText("Show the folder in the folder list only when there are new messages in it");

		// Only the first visit creates the staged entry, so edits already staged for a folder
		// survive switching to another folder and back.
		if(!tempFoldersHash.containsKey(folder.getFolderName())){
			boolean[] thisSet = {
				folder.useDefaultNotification,
				folder.playSound,
				folder.popupMessage,
				folder.openInBrowser,
				folder.showInMenu};
			tempFoldersHash.put(folder.getFolderName(), thisSet);
		}
		boolean[] staged = (boolean[])tempFoldersHash.get(folder.getFolderName());

		// Index 0. Checking this box disables and clears the four specific boxes. Those
		// setSelected calls fire no ActionEvent, so indices 1–4 keep their staged values;
		// unchecking re-enables the boxes but leaves them cleared.
		useDefaultNotification.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(useDefaultNotification.isSelected()){
						playASound.setEnabled(false);
							playASound.setSelected(false);
						popupAMessage.setEnabled(false);
							popupAMessage.setSelected(false);
						openABrowser.setEnabled(false);
							openABrowser.setSelected(false);
						showInMenu.setEnabled(false);
							showInMenu.setSelected(false);
					} else {
						playASound.setEnabled(true);
						popupAMessage.setEnabled(true);
						openABrowser.setEnabled(true);
						showInMenu.setEnabled(true);
					}
					Folder currentFolder = (Folder)folderList.getSelectedValue();
					folderNotificationChange(currentFolder.getFolderName(), 0, useDefaultNotification.isSelected());
				}
			}
		);
		// Indices 1–3 are staged by these three listeners; index 4 is staged by
		// ShowInMenuListener.
		playASound.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Folder currentFolder = (Folder)folderList.getSelectedValue();
					folderNotificationChange(currentFolder.getFolderName(), 1, playASound.isSelected());
				}
			}
		);
		popupAMessage.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Folder currentFolder = (Folder)folderList.getSelectedValue();
					folderNotificationChange(currentFolder.getFolderName(), 2, popupAMessage.isSelected());
				}
			}
		);
		openABrowser.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Folder currentFolder = (Folder)folderList.getSelectedValue();
					folderNotificationChange(currentFolder.getFolderName(), 3, openABrowser.isSelected());
				}
			}
		);
		showInMenu.addActionListener(new ShowInMenuListener(this));

		// setSelected fires no ActionEvent, so showing a folder does not change its staged array.
		useDefaultNotification.setSelected(staged[0]);
		if(staged[0]){
			this.playASound.setEnabled(false);
				playASound.setSelected(false);
			this.popupAMessage.setEnabled(false);
				popupAMessage.setSelected(false);
			this.openABrowser.setEnabled(false);
				openABrowser.setSelected(false);
			this.showInMenu.setEnabled(false);
				showInMenu.setSelected(false);
		} else {
			playASound.setEnabled(true);
				playASound.setSelected(staged[1]);
			popupAMessage.setEnabled(true);
				popupAMessage.setSelected(staged[2]);
			openABrowser.setEnabled(true);
				openABrowser.setSelected(staged[3]);
			showInMenu.setEnabled(true);
				showInMenu.setSelected(staged[4]);
		}
		// removeAll at the top has already emptied the panel, so the five boxes are added once in
		// this fixed order.
		JNotificationsPanel.setLayout(new GridLayout(5,1));
		JNotificationsPanel.setBorder(BorderFactory.createEmptyBorder(2,4,2,4));
		JNotificationsPanel.add(useDefaultNotification);
		JNotificationsPanel.add(playASound);
		JNotificationsPanel.add(popupAMessage);
		JNotificationsPanel.add(openABrowser);
		JNotificationsPanel.add(showInMenu);
		JNotificationsPanel.repaint();
		settingsTabs.repaint();
	}

	/**
	 * Overwrites one flag of the folder's staged array in place (0 useDefault, 1 playSound, 2
	 * popupMessage, 3 openInBrowser, 4 showInMenu). The folder must already have an entry from
	 * setUpNotificationsMenu, or the null array throws NullPointerException; an index outside
	 * 0–4 throws ArrayIndexOutOfBoundsException.
	 */
	public void folderNotificationChange(String folderName, int arrayIndex, boolean thisSetting){
		boolean[] thisSet = (boolean[])tempFoldersHash.get(folderName);
		thisSet[arrayIndex] = thisSetting;
		tempFoldersHash.put(folderName, thisSet);
	}

	/**
	 * Keeps the given table by reference; only a null argument is replaced, by a table holding
	 * just Default-Notifications.
	 */
	public void setNotificationsHash(Hashtable NotificationsHash){
		if(NotificationsHash == null){
			NotificationsHash = new Hashtable();
			Hashtable DefaultNotifications = new Hashtable();
			DefaultNotifications.put("PLAYASOUND"     , "true");
			DefaultNotifications.put("POPUPAMESSAGE"  , "false");
			DefaultNotifications.put("OPENABROWSER"   , "false");
			DefaultNotifications.put("SHOWINMENU"     , "true");
			NotificationsHash.put("Default-Notifications", DefaultNotifications);
		}
		this.NotificationsHash = NotificationsHash;
	}

	public Hashtable getNotificationsHashtable(){
		return this.NotificationsHash;
	}

	/**
	 * A null argument is replaced by a table whose only entry is Default-Buddy-Settings, holding
	 * black-on-white colours; saveSettings reads that entry.
	 */
	public void setBuddySettingsHash(Hashtable BuddySettingsHash){
		if(BuddySettingsHash == null){
			BuddySettingsHash = new Hashtable();
			Hashtable DefaultBuddySettings = new Hashtable();
			DefaultBuddySettings.put("FGCOLOR", "BLACK");
			DefaultBuddySettings.put("BGCOLOR", "WHITE");
			BuddySettingsHash.put("Default-Buddy-Settings", DefaultBuddySettings);
		}
		this.BuddySettingsHash = BuddySettingsHash;
	}

	public Hashtable getBuddySettingsHash(){
		return this.BuddySettingsHash;
	}

	/**
	 * A null argument is replaced by six event-to-sound defaults, with "None" for a buddy going
	 * offline.
	 */
	public void setSoundSettingsHash(Hashtable SoundSettingsHash){
		if(SoundSettingsHash == null){
			SoundSettingsHash = new Hashtable();
			SoundSettingsHash.put("New-Mail-Arrival", "chimes.au");
			SoundSettingsHash.put("Incoming-File", "file.au");
			SoundSettingsHash.put("New-IM-Message", "ring.au");
			SoundSettingsHash.put("Sent-IM-Message", "sent.au");
			SoundSettingsHash.put("Buddy-Goes-Online", "online.au");
			SoundSettingsHash.put("Buddy-Goes-Offline", "None");
		}
		this.SoundSettingsHash = SoundSettingsHash;
	}

	public Hashtable getSoundSettingsHash(){
		return this.SoundSettingsHash;
	}

	/**
	 * Prints the incoming table to standard output, then builds defaults when it is null.
	 */
	public void setPreferencesHash(Hashtable PreferencesHash){
		System.out.println(PreferencesHash);
		if(PreferencesHash == null){
			PreferencesHash = new Hashtable();
			Hashtable thisItem = new Hashtable();
			thisItem.put("INTERVAL", "5");
			PreferencesHash.put("Mailbox-Check", thisItem);
			thisItem = new Hashtable();
			thisItem.put("CHECKED", "false");
			PreferencesHash.put("Hide-Offline-Buddies", thisItem);
			thisItem = new Hashtable();
			thisItem.put("CHECKED", "false");
			PreferencesHash.put("Suppress-Shut-Down-Notice", thisItem);
		}
		this.PreferencesHash = PreferencesHash;
	}

	public Hashtable getPreferencesHash(){
		return this.PreferencesHash;
	}

	/**
	 * Pushes the buddy model to caHandle first, then builds a root element with four children
	 * (notifications, buddy settings, sounds, preferences), serialises it with toString and hands
	 * the string to caHandle.setSettings. closeAfterSave is what separates Save from Apply.
	 */
	public void saveSettings(boolean closeAfterSave){
		// buddyList was built over buddyListModel, so this cast matches the list's model.
		caHandle.updateBuddies((DefaultListModel)this.buddyList.getModel());
		XMLElement settings         = new XMLElement();
		 settings.setName("ComAgent-Java-Settings");
		 // Records the save time in Date.toString's default format.
		 settings.setAttribute("UPDATEDATE", new Date().toString());
		XMLElement notificationSettings   = new XMLElement();
		 notificationSettings.setName("Notifications");
		 XMLElement defaultNotificationSetting = new XMLElement();
		  defaultNotificationSetting.setName("Default-Notification");
		  defaultNotificationSetting.setAttribute("PLAYASOUND", (defaultPlayASound.isSelected()     ? "true" : "false"));
		  defaultNotificationSetting.setAttribute("POPUPAMESSAGE", (defaultPopupAMessage.isSelected() ? "true" : "false"));
		  defaultNotificationSetting.setAttribute("OPENABROWSER", (defaultOpenABrowser.isSelected()  ? "true" : "false"));
		  defaultNotificationSetting.setAttribute("SHOWINMENU", (defaultShowInMenu.isSelected()      ? "true" : "false"));
		 notificationSettings.addChild(defaultNotificationSetting);
		Vector temp = caHandle.getFolderList();

		// Copies each staged array onto every Folder in caHandle's list with the same name; staged
		// names that match no folder are skipped.
		Enumeration tempFoldersKeys = tempFoldersHash.keys();

		while(tempFoldersKeys.hasMoreElements()){
			String currentFolderName = tempFoldersKeys.nextElement().toString();

			for(int s = 0; s < temp.size(); s++){
				Folder tempFolder = (Folder)temp.get(s);
				if(tempFolder.getFolderName().equals(currentFolderName)){
					boolean [] setFrom = (boolean[])tempFoldersHash.get(currentFolderName);
					tempFolder.setNotificationSettings(setFrom);
				}
			}
		}

		// Writes one Folder element for every folder in caHandle's list, staged or not, from the
		// Folder fields after the copy above.
		for(int f = 0; f < temp.size(); f++){
			Folder folder            = (Folder)temp.get(f);
			XMLElement individualNotifications = new XMLElement();
			 individualNotifications.setName("Folder");
			 individualNotifications.setAttribute("NAME", folder.getFolderName());
			 individualNotifications.setAttribute("USEDEFAULT", (folder.useDefaultNotification ? "true" : "false"));
			 individualNotifications.setAttribute("PLAYASOUND", (folder.playSound ? "true" : "false"));
			 individualNotifications.setAttribute("POPUPAMESSAGE", (folder.popupMessage ? "true" : "false"));
			 individualNotifications.setAttribute("OPENINBROWSER", (folder.openInBrowser ? "true" : "false"));
			 individualNotifications.setAttribute("SHOWINMENU" , (folder.showInMenu ? "true" : "false"));
			notificationSettings.addChild(individualNotifications);
		}



		XMLElement buddySettings = new XMLElement();
		 buddySettings.setName("Buddy-Settings");
		 XMLElement thisBSItem = new XMLElement();
		  thisBSItem.setName("Default-Buddy-Settings");
		   // Requires a Default-Buddy-Settings entry holding both FGCOLOR and BGCOLOR;
		   // setBuddySettingsHash's defaults provide one.
		   Hashtable defBSH = (Hashtable)(BuddySettingsHash.get("Default-Buddy-Settings"));
		  thisBSItem.setAttribute("FGCOLOR", defBSH.get("FGCOLOR").toString());
		  thisBSItem.setAttribute("BGCOLOR", defBSH.get("BGCOLOR").toString());
		 buddySettings.addChild(thisBSItem);

		XMLElement soundSettings = new XMLElement();
		 soundSettings.setName("Sound-Settings");

		 // Each child stores its combo's current selection as the SOUND attribute, under the same
		 // key SoundSettingsHash uses.
		 XMLElement n = new XMLElement();
		  n.setName("New-Mail-Arrival");
		  n.setAttribute("SOUND", newMailSelect.getSelectedItem().toString());
		 XMLElement nim = new XMLElement();
		  nim.setName("New-IM-Message");
		  nim.setAttribute("SOUND", newIMSelect.getSelectedItem().toString());
		 XMLElement sim = new XMLElement();
		  sim.setName("Sent-IM-Message");
		  sim.setAttribute("SOUND", iMSentSelect.getSelectedItem().toString());
		 XMLElement ho = new XMLElement();
		  ho.setName("Buddy-Goes-Online");
		  ho.setAttribute("SOUND", onlineBuddySelect.getSelectedItem().toString());
		 XMLElement hf = new XMLElement();
		  hf.setName("Buddy-Goes-Offline");
		  hf.setAttribute("SOUND", offlineBuddySelect.getSelectedItem().toString());

		 soundSettings.addChild(n);
		 soundSettings.addChild(nim);
		 soundSettings.addChild(sim);
		 soundSettings.addChild(ho);
		 soundSettings.addChild(hf);
		 // Incoming-File has no combo, so a stored sound is written back as it came.
		 if(SoundSettingsHash.get("Incoming-File") != null){
		  XMLElement inf = new XMLElement();
		   inf.setName("Incoming-File");
		   inf.setAttribute("SOUND", SoundSettingsHash.get("Incoming-File").toString());
		  soundSettings.addChild(inf);
		 }

		XMLElement generalPreferences = new XMLElement();
		 generalPreferences.setName("Preferences");

		 XMLElement mailboxCheckXML = new XMLElement();
		 mailboxCheckXML.setName("Mailbox-Check");
		 // The interval is written exactly as typed, with no numeric parsing.
		 mailboxCheckXML.setAttribute("INTERVAL", mailboxCheck.getText());

		XMLElement suppressShutDownNoticeXML = new XMLElement();
		 suppressShutDownNoticeXML.setName("Suppress-Shut-Down-Notice");

		 suppressShutDownNoticeXML.setAttribute("CHECKED", (suppressShutDownNotice.isSelected() ? "true" : "false"));

		XMLElement hideOfflineBuddiesXML = new XMLElement();
		 hideOfflineBuddiesXML.setName("Hide-Offline-Buddies");
		 hideOfflineBuddiesXML.setAttribute("checked", (hideOfflineBuddies.isSelected() ? "true" : "false"));

	 	generalPreferences.addChild(mailboxCheckXML);
	 	generalPreferences.addChild(suppressShutDownNoticeXML);
	 	generalPreferences.addChild(hideOfflineBuddiesXML);

		settings.addChild(notificationSettings);
		settings.addChild(buddySettings);
		settings.addChild(soundSettings);
		settings.addChild(generalPreferences);

		caHandle.setSettings(settings.toString());
		if(closeAfterSave) closeWindow();
	} //end function

	/**
	 * Moves the selected buddies back to the user list. The values are captured before
	 * clearBuddySelected removes them, and both models are then re-sorted.
	 */
	private class  RemoveListener implements ActionListener {

	 public void actionPerformed(ActionEvent e) {
		 Object[] transSelectedValues = buddyList.getSelectedValues();
		 SettingsPanel.this.addUserElements(transSelectedValues);
		 SettingsPanel.this.clearBuddySelected();
		 SettingsPanel.this.sortUserListModel();
		 SettingsPanel.this.sortBuddyListModel();
	  }
	}


	/**
	 * Mirror of RemoveListener: copies the selected users into the buddy model, removes them from
	 * the user model and re-sorts both.
	 */
	private class  AddListener implements ActionListener {

	 public void actionPerformed(ActionEvent e) {
		 Object[] transSelectedValues = userList.getSelectedValues();
		 SettingsPanel.this.addBuddyElements(transSelectedValues);
		 SettingsPanel.this.clearUserSelected();
		 SettingsPanel.this.sortUserListModel();
		 SettingsPanel.this.sortBuddyListModel();
	  }
	}

}
