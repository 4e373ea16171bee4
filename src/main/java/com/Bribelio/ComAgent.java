/*
 * Acts as the client's central controller for a WorldClient server session, holding the HTTP
 * connection, the session state and the cached buddy, user and folder tables. The constructor
 * builds the main frame, obtains the JNLP BasicService and shows the password form. login then
 * opens a session, loads the user's XML settings or sets NOCONFIG, creates the MessageCenter,
 * starts the IM and message-count threads and builds the main window. Server strings come back
 * through messageHandler, which routes them to error handling, buddy status updates, file
 * transfers or the MessageCenter. Most methods use con, so login must have run first.
 */
package com.Bribelio;

import java.applet.Applet;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.DefaultListModel;

/**
 * A single instance is created by main and passed as this to the frame, threads, panels and
 * dialogs, which call back into it.
 */
public class ComAgent {
	private Hashtable XMLData                    = new Hashtable();
	//stores the session data when a successful login is made 
        private Hashtable sessionValues              = new Hashtable();
	//stores the buddies, keyed by email
	private Hashtable Buddies                    = new Hashtable();
	//stores the current users list
	private Hashtable Users						 = new Hashtable();
	//stores the hashtable of returned folders from the folder list
	private Hashtable Folders					 = new Hashtable();
	
	//this stores the initial connection to the WorldClient server
	private HttpGet con ;
	private HttpGet connectionX; 
	
	//the username, password, email and the WorldClient url are stored here.
	private String sWCUserName            		= null;
	private String sWCPassword            		= null;
	private String sWCEmail               		= null;
	private String sWCUrl                 		= null;
	/**
	 * Starts as Offline and becomes Online after login. setStatus compares the new value against
	 * this old one to decide whether to resume the IM loop.
	 */
	private String sWCStatus					= "Offline";

        /**
         * Main window, created in the constructor with a reference back to this agent.
         */
        private CAMainFrame fHandle; //handle
        
        //the xml parser reference is here
        private XmlParser parser                 	= new XmlParser();
	
	//variables for the imThread and message thread
	private InstantMessage imThread;
        /**
         * Polling thread for folder counts. login creates and starts a new instance on every call,
         * unlike imThread.
         */
        private MessageCounts msgCounts;
        
	private Vector messages					 		= new Vector(); 
        
        //the message center handles all the incoming messages from the server
        private MessageCenter messageCenter;     
        
        //settings panel
        private SettingsPanel settingsPanel;
        
        //xml settings to hold all the xml data
        private xmlSettings xmlSettings;
        
        //store/send file mappings
        private Hashtable OutgoingFileTransfers  = new Hashtable();
        private Hashtable IncomingFileTransfers  = new Hashtable();
        
        /**
         * Selects the branch used in getFolderList and messageCountHandler. When true, xmlSettings
         * may never have been built, so those branches avoid it. login sets it and setSettings
         * clears it.
         */
        private boolean NOCONFIG = false; //true if there is no config file from the server
        
        /**
         * Keeps a second login, such as one triggered by handleError on an invalid session, from
         * starting another InstantMessage thread. logout resets it.
         */
        private boolean THREAD_IS_RUNNING = false;//true if the IM thread is running
        
        /**
         * JNLP service used to open the browser for folders and help pages.
         */
        private BasicService bs;
        
	/**
	 * The frame is created before the service lookup. If the lookup fails, the JVM exits without a
	 * message, so the program only runs where a JNLP BasicService is available.
	 */
	public ComAgent(String url) {		
		//Create the main frame
                fHandle = new CAMainFrame(this);
                try {
                    bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
                }
                catch (Exception e) { System.exit(0); }
		//set the url passed along
		sWCUrl = url;
		
                //draw the GUI
		fHandle.createPasswordGUI();
	}
	
	/**
	 * Needs the user name and password to be set through the setters first. It returns false only
	 * when the session response has a non-empty Error value, after that error has gone through
	 * handleError.
	 */
	public boolean login(){
		con = new HttpGet(this, sWCUserName, sWCPassword, sWCUrl);
		
		String response = con.getSession();
                sessionValues = parser.getSettings(response); //parse the results returned from getSession
		System.out.println(sessionValues);
		//if the response contained an error
		if (sessionValues.containsKey("Error")) {
                    // An Error key with an empty value is treated as success and the login
                    // continues.
                    if (!sessionValues.get("Error").equals("")) {
                        this.handleError(sessionValues.get("Error").toString());
			return false;
                    }
		}
		
		//get the session and status, update con
		this.sWCEmail = sessionValues.get("Email").toString();
		// Every later request on con and every browser URL carries this session id.
		con.setWorldClientSessionID(sessionValues.get("Session").toString());
		con.setStatus("Online");
		sWCStatus = "Online";
                
                response = con.getXMLFile();
                // An empty settings file, or none fetched, means the user has no saved configuration,
                // so NOCONFIG is set and xmlSettings stays as it was.
                if (response != null && response.length() > 0) { //user has login configuration settings, parse them
                    xmlSettings = new xmlSettings (response);
                    xmlSettings.parseXML();
                    NOCONFIG = false;
                }
                else { //user has no configuration, use default
                    NOCONFIG = true;
                }
		
		// A fresh MessageCenter is built on every login, so chat state held by an earlier one is
		// no longer used.
		messageCenter = new MessageCenter (this);
			
		if (!THREAD_IS_RUNNING) {
			//start the im thread
			imThread = new InstantMessage (this);
			imThread.canRun(true);
			imThread.start();
			THREAD_IS_RUNNING = true;
		}
                
                //start the message counts thread, ending the one an earlier login started
                if (msgCounts != null) msgCounts.interrupt();
                msgCounts = new MessageCounts (this);
                msgCounts.canRun(true);
                msgCounts.start();
		
                //now create the main window
                fHandle.createRegularGUI();
		return true;
	}
	
	/**
	 * Both polling loops are stopped with canRun(false), but only imThread is interrupted, which
	 * wakes it if it is blocked. con keeps its session id. The method always returns true.
	 */
	public boolean logout() {
		con.setStatus("Offline");
		Buddies.clear(); 
		imThread.canRun(false);
                msgCounts.canRun(false);
		imThread.interrupt();
		THREAD_IS_RUNNING = false;
		return true;
	}
	
	/**
	 * Parses and dispatches first, then logs the raw string.
	 */
	public void messageHandler(String serverReply) {
		messageHandler(parser.getMessage(serverReply));	
		System.out.println(serverReply);
	}
        /**
         * Checks run in a fixed order: error, then status update, then any message that is not a
         * wait message. Wait messages are dropped, and status updates for emails not in Buddies
         * are ignored.
         */
        public void messageHandler(Message theMessage) {
		//there are many types of events that the server will send down to client.
		//the various server responses are checked and responded too here.
		if (theMessage.isError()) {
                         handleError(theMessage.getError());
                } 
                else if (theMessage.isStatusUpdate()) {
			//update the buddy status
			if (Buddies.containsKey(theMessage.getEmail())) {
				((Buddy)Buddies.get(theMessage.getEmail())).setStatus(theMessage.getStatus());
			}
		}
		else if (!theMessage.isWait()) {
                        // File-transfer messages go to fileTransferHandler and never reach the
                        // message center.
                        if (theMessage.isFileTransfer()) {
                            fileTransferHandler(theMessage);
                        }
                        else {
                            messageCenter.messageHandler(theMessage);
                        }
		}
	}
        
	/**
	 * Only transfer responses change state. Requests and status messages are just logged. An
	 * accepted transfer uploads the stored stream, and a rejected one is removed from
	 * OutgoingFileTransfers.
	 */
	public void fileTransferHandler (Message theMessage) {
		//Determine the type of file transfer message
		System.out.println (theMessage.toString()+"\nFileTransfer "+theMessage.isFileTransfer()+"\nFileTransferResponse: "+theMessage.isFileTransferResponse()+"\n FileTransferStatus: "+theMessage.isFileTransferStatus());
                if (theMessage.isFileTransferRequest()) {
                    System.out.println ("File Transfer Request");
		}
		else if (theMessage.isFileTransferResponse()) {
			//check to see if theMessage is rejecting or accepting the transfer
                    System.out.println ("File Transfer Response");
                    if (theMessage.sendFile()) { //continue with transfer, send
                        // The array layout is the one built in sendMessage, {transferTo, file,
                        // fileName, fileSize}, so the upload receives (stream, fileName,
                        // transferTo). The entry stays in the table after an upload.
                        Object[] hashtableObjects = (Object[])OutgoingFileTransfers.get(theMessage.getFileName());
                        con.uploadFile((FileInputStream)hashtableObjects[1],(String)hashtableObjects[2],(String)hashtableObjects[0]);
                    }
                    else { //cancel transfer
                        OutgoingFileTransfers.remove (theMessage.getFileName());
                    }
		}
		else if (theMessage.isFileTransferStatus()) {
			//this is just a status message
                    System.out.println ("File Transfer Status");
		}		
	}
        
        /**
         * Records the pending transfer under its file name, so a second proposal with the same
         * name replaces the first. It then asks the server to offer the file to the recipient and
         * logs the reply.
         */
        public void sendMessage (String transferTo, FileInputStream file, String fileName, String fileSize) {
            System.out.println ("File Name: "+fileName);
            Object[] objectArray = {transferTo, file, fileName, fileSize};
            OutgoingFileTransfers.put (fileName, objectArray);
            System.out.println (con.initiateFileTransferProposal(fileName, fileSize, transferTo));
        }
	
        /*** Methods for opening instant messages (handled in messagecenter) ***/
        public void createSessionFor (Buddy theBuddy) {
            messageCenter.createChatSessionTo(theBuddy);
        }
        public void createSessionFor (String theBuddy) {
            messageCenter.createChatSessionTo(theBuddy);
        }
        /**
         * Sends a chat message straight through the connection, bypassing the message center.
         */
        public void sendMessage (Message theMessage) {
            con.sendMessage(theMessage);
        }
	/*** core functional methods  ***/
	/**
	 * Initiates a http call to WorldClient and returns a vector of folders with message counts
	 * @return a vector of the folders
	 */
	public Vector getFolderList() {
            // The parser returns one Hashtable per folder. Each entry is replaced in place by a
            // Folder, so the returned Vector holds Folder objects and the Folders cache is
            // refreshed by folder name. A non-numeric count makes parseInt throw.
            Vector folderList = parser.getMessageCounts(con.getFolderList());
            if (NOCONFIG) {
                for (int i=0; i < folderList.size(); i++) {
                    Hashtable tmp = (Hashtable)folderList.get(i);
                    Folder tmpFolder = new Folder(tmp.get("FolderName").toString(), tmp.get("FolderDisplayName").toString(), Integer.parseInt(tmp.get("FolderTotal").toString()), Integer.parseInt(tmp.get("FolderUnread").toString()), Integer.parseInt(tmp.get("FolderNew").toString()), Integer.parseInt(tmp.get("FolderRecent").toString()));
                    folderList.set(i, tmpFolder);
                    Folders.put(tmpFolder.getFolderName(), tmpFolder);
                }
                // The main window must show the Folder objects that the count updates now reach.
                fHandle.updateMessageCounts(folderList);
                return folderList;
            }
            else {
                // Notification settings are keyed by folder name, and each flag is true only when
                // its string is exactly "true".
                Hashtable notificationsHash = xmlSettings.getNotifications();
                for (int i=0; i < folderList.size(); i++) {
                    Hashtable tmp = (Hashtable)folderList.get(i);
                    Folder tmpFolder = new Folder(tmp.get("FolderName").toString(), tmp.get("FolderDisplayName").toString(), Integer.parseInt(tmp.get("FolderTotal").toString()), Integer.parseInt(tmp.get("FolderUnread").toString()), Integer.parseInt(tmp.get("FolderNew").toString()), Integer.parseInt(tmp.get("FolderRecent").toString()));
                    if (notificationsHash.containsKey(tmpFolder.getFolderName())) {
                        Hashtable foldersNotification = (Hashtable)notificationsHash.get(tmpFolder.getFolderName());
                        try {
                            // If any key is missing, get returns null and equals throws. The empty
                            // catch then leaves the folder with the settings its constructor gave
                            // it.
                            tmpFolder.setNotificationSettings(foldersNotification.get("USEDEFAULT").equals("true"), foldersNotification.get("PLAYASOUND").equals("true"), foldersNotification.get("POPUPAMESSAGE").equals("true"), foldersNotification.get("OPENINBROWSER").equals("true"), foldersNotification.get("SHOWINMENU").equals("true"));
                        }
                        catch (Exception e) {}
                    }
                    folderList.set(i, tmpFolder);
                    Folders.put(tmpFolder.getFolderName(), tmpFolder);
                }
                // The main window must show the Folder objects that the count updates now reach.
                fHandle.updateMessageCounts(folderList);
                return folderList;
            }
	}
	
	/**
	 * Initiates a http call to WorldClient and returns a vector of this users buddies
	 * if no buddies are present, returns null
	 * @return a vector of the buddies
	 */ 
	public Vector getBuddyList () {		
		// Clearing first means Buddies holds only the server's current list, and it stays empty if
		// the parser returns null. Known buddies keep their Buddy objects, so the lists showing
		// them still get their status changes.
		Hashtable knownBuddies = (Hashtable)Buddies.clone();
		Buddies.clear();
		String response = con.getBuddyList();
		
		//the response variable now stores an xml file of buddies.
		Vector buddyList = response == null ? null : parser.getBuddies(response);
		
		//now add these buddies to the current list
		if (buddyList != null) {	
			// If a key is missing, the NullPointerException is caught. The buddies stored before
			// the failure remain, and the returned Vector holds Buddy objects before the failing
			// index and Hashtables from it on.
			try {
				int bS = buddyList.size();
				
				for (int i = 0; i < bS; i++) {
					Hashtable tmp = (Hashtable)buddyList.get(i);
					Buddy known = (Buddy)knownBuddies.get(tmp.get("BuddyEmail").toString());
					Buddies.put(tmp.get("BuddyEmail").toString(), known != null ? known : new Buddy(tmp.get("BuddyName").toString(), tmp.get("BuddyEmail").toString(), tmp.get("BuddyStatus").toString()));
					//replace old hashtable with buddy object
					buddyList.set(i, Buddies.get(tmp.get("BuddyEmail").toString()));
				}
				return buddyList;
			} catch (NullPointerException n) {n.printStackTrace();}
		}
		
		// Reached with null when the request failed or the parser found no buddies.
		return buddyList;
	}
	
	
	/*** Getters/Setters for buddies and buddy values ***/
	public Hashtable getBuddies() {
		// Returns the live table, so changes made by callers show up here.
		return this.Buddies;
	}
	
	
	/**
	 * Builds the list of server users who are not buddies, with every status forced to Offline.
	 * Users gains entries here and is never cleared, while nonBuddies is new on each call.
	 */
	public Vector getUserList() {
		String response = con.getUsers();
		Vector UserList = parser.getUsers(response);
		Vector nonBuddies = new Vector();
		
		
		int uL = UserList.size();
		
		for (int i = 0; i < uL; i++) {
			//add the element if not present as a buddy
			Hashtable tmp = (Hashtable)UserList.get(i);
			Buddy tmpB = new Buddy(tmp.get("UserName").toString(), tmp.get("UserEmail").toString(), "Offline");
			if (!(Buddies.containsKey(tmpB.getEmail()))) {
				Users.put(tmpB.getEmail(), tmpB);
				nonBuddies.add(tmpB);
			}
		}
		return nonBuddies;
	}
	
	/**
	 * Copies the model into a list and sorts it with Buddy's natural ordering, so Buddy must be
	 * Comparable. It then rebuilds Buddies and sends the whole list to the server in one call.
	 */
	public void updateBuddies(DefaultListModel listModel) {
		LinkedList sortedBuddies = new LinkedList();
		Enumeration enumL = listModel.elements();
		
		//update the buddies list
		while (enumL.hasMoreElements()) {
			sortedBuddies.add(enumL.nextElement());
		}
		Collections.sort(sortedBuddies);
		Buddies.clear();
		String updateParams = "";
		int size = sortedBuddies.size();
		for (int i = 0; i < size; i++) {
			Buddy tmp = (Buddy)sortedBuddies.get(i);
			Buddies.put(tmp.getEmail(), tmp);
			
			//for the update parameter
			if (!(i==0)) {
				updateParams += "&";
			}
			// The single-argument encode uses the platform default charset, turning @ into %40 and
			// spaces into +.
			String email = URLEncoder.encode(tmp.getEmail());
			String name = URLEncoder.encode(tmp.getName());
			updateParams += "BuddyEmail"+(i+1)+"="+email+"&BuddyName"; 
			//note +1, because 0 indexing is not used in the back
			updateParams += (i+1)+"="+name;
			System.out.println(tmp);
		}
                con.setBuddies(updateParams);
                
                // The frame receives the caller's model rather than the sorted list, so the
                // on-screen order is whatever the model already had.
                fHandle.setBuddyElements(listModel);
	}
	
	/**
	 * Retrieves the folder list and updates the folder message counts
	 */
        public void getMessageCounts () {
            //Retrieve the folder list; a failed request waits for the next poll
            String folderList = con.getFolderList();
            if (folderList != null) messageCountHandler(folderList);
        }
        
	/**
	 * Updates cached Folder objects in place. Folders not already in Folders, for example before
	 * getFolderList has run, are skipped.
	 */
	public void messageCountHandler(String folderList) {
		//parse the folderList and update the stored folders
            if (NOCONFIG) {
                Vector folders = parser.getMessageCounts(folderList);
                for (int i=0; i < folders.size(); i++) {
                     //at this time we ignore the display name and folderpath elements
                     Hashtable tmpH = (Hashtable)folders.get(i);
                     if (Folders.containsKey(tmpH.get("FolderName").toString())) {
                         String foldername = (String)tmpH.get("FolderName");
                         Folder tmpF = (Folder)Folders.get(foldername);
                         tmpF.updateFolder(Integer.parseInt(tmpH.get("FolderTotal").toString()), Integer.parseInt(tmpH.get("FolderUnread").toString()), Integer.parseInt(tmpH.get("FolderNew").toString()), Integer.parseInt(tmpH.get("FolderRecent").toString()));
                     }
                }
            }
            else {
                // Collects the folders with recent messages, so the notifications below run once
                // for the whole poll.
                Vector notificationFolders = new Vector ();
                Hashtable notificationsHash = xmlSettings.getNotifications();
                Vector folders = parser.getMessageCounts(folderList);
                for (int i=0; i < folders.size(); i++) {
                     //at this time we ignore the display name and folderpath elements
                     Hashtable tmpH = (Hashtable)folders.get(i);
                     if (Folders.containsKey(tmpH.get("FolderName").toString())) {
                         String foldername = (String)tmpH.get("FolderName");
                         Folder tmpF = (Folder)Folders.get(foldername);
                         tmpF.updateFolder(Integer.parseInt(tmpH.get("FolderTotal").toString()), Integer.parseInt(tmpH.get("FolderUnread").toString()), Integer.parseInt(tmpH.get("FolderNew").toString()), Integer.parseInt(tmpH.get("FolderRecent").toString()));
                         // Checked after updateFolder, so the decision uses the counts just
                         // received.
                         if (tmpF.hasRecentMessages()) {
                             notificationFolders.add(tmpF);
                         }
                         // Settings are applied to the same Folder object already added to
                         // notificationFolders, so the flags read below reflect this refresh.
                         if (notificationsHash.containsKey(tmpF.getFolderName())) {//something to add to folder
                             Hashtable foldersNotification = (Hashtable)notificationsHash.get(tmpF.getFolderName());
                             if (foldersNotification != null) {
                                try {
                                tmpF.setNotificationSettings(foldersNotification.get("USEDEFAULT").equals("true"), foldersNotification.get("PLAYASOUND").equals("true"), foldersNotification.get("POPUPAMESSAGE").equals("true"), foldersNotification.get("OPENINBROWSER").equals("true"), foldersNotification.get("SHOWINMENU").equals("true"));
                                
                                }
                                catch (Exception e) { e.printStackTrace();}//handle the parse error.
                             }
                         }
                     }
                }
                //process notifications for the folders with recent messages
                if (notificationFolders.size() > 0) {
                    // Only the first qualifying folder opens a browser. For example, with three
                    // recent folders where the second and third have openInBrowser set, only the
                    // second opens.
                    boolean openBrowser = true;
                    boolean playSound = false;
                    Vector popupFolders = new Vector();
                    // A folder set to use the default takes its flags from Default-Notifications.
                    Hashtable defaults = (Hashtable)notificationsHash.get("Default-Notifications");
                    int len = notificationFolders.size();
                    for (int i = 0; i < len; i++) {
                        Folder tmpFolder = (Folder)notificationFolders.get(i);
                        boolean useDefault = tmpFolder.useDefaultNotification && defaults != null;
                        if ((useDefault ? "true".equals(defaults.get("OPENABROWSER")) : tmpFolder.openInBrowser) && openBrowser) {
                            this.openBrowserTo(tmpFolder);
                            openBrowser = false; //don't open more than 1 new browser
                        }
                        if (useDefault ? "true".equals(defaults.get("POPUPAMESSAGE")) : tmpFolder.popupMessage) {
                            popupFolders.add(tmpFolder);
                        }
                        playSound |= useDefault ? "true".equals(defaults.get("PLAYASOUND")) : tmpFolder.playSound;
                    }
                    Object sound = xmlSettings.getSoundSettings().get("New-Mail-Arrival");
                    if (playSound && sound != null && !sound.equals("None")) {
                        Applet.newAudioClip(SettingsPanel.class.getResource("audio/" + sound)).play();
                    }
                    if (popupFolders.size() > 0) {
                        // One Notifications window covers every folder that wants a popup.
                        new Notifications (this, popupFolders);
                    }
                }
            }
        }
        
        //COMMAND METHODS
        public void openBrowserTo (Folder theFolder) {
            // For folder Inbox this gives sWCUrl?Session=<id>&View=List&Folder=Inbox&Frames=Yes.
            String urlAdd = "&View=List&Folder="+theFolder.getFolderName();
            openBrowserTo (urlAdd);
        }
        
        /**
         * urlAdd must begin with &, because it is appended right after the Session parameter. A
         * malformed URL gets the same message as an unsupported platform.
         */
        public void openBrowserTo(String urlAdd) {
            try {
                if (bs.isWebBrowserSupported()) {
                        bs.showDocument(new URL(sWCUrl+"?Session="+con.getWorldClientSessionID()+urlAdd+"&Frames=Yes"));
                    }
                    else {
                        handleError("Your Platform does not seem to support Java's browser opening functions.");
                    }
                }
                catch (MalformedURLException e) {
                handleError("Your Platform does not seem to support Java's browser opening functions.");
            }
        }
        
        public void openHelp() {
            try {
                //Get the Path to the WorldClient
                String curPath = sWCUrl.substring(0, sWCUrl.indexOf("WorldClient.dll"));
                if (bs.isWebBrowserSupported()) {
                    bs.showDocument(new URL(curPath+"ComAgent/WebHelp/comagent-java.htm"));
                }
                else {
                    handleError("Your Platform does not seem to support Java's browser opening functions.");
                }
            }
            catch (MalformedURLException n) {
                handleError("Your Platform does not seem to support Java's browser opening functions.");
            }
        }
        
        public void openSettings() {
            // Opens on the first tab, index 0.
            settingsPanel = new SettingsPanel(this, 0);
        }
        public void openSettings(int selectedTab) {
            settingsPanel = new SettingsPanel(this, selectedTab);
        }
        public Hashtable getSettings (String nodeName) {
            // Returns null when there is no configuration or the node name is not recognised, so
            // callers must check for null.
            if (NOCONFIG) { return null; }
            if (nodeName.equals("Notifications")) {
                return xmlSettings.getNotifications();
            }
            else if (nodeName.equals("BuddySettings")) {
                return xmlSettings.getBuddySettings();
            }
            else if (nodeName.equals("SoundSettings")) {
                return xmlSettings.getSoundSettings();
            }
            else if (nodeName.equals("Preferences")) {
                return xmlSettings.getPreferences();
            }
            return null;
        }
        
        /**
         * Updates or creates the local settings, uploads them, then tells the message center to
         * reload. It requires login to have run, since con and messageCenter are used.
         */
        public void setSettings (String XMLString) {
            //sends the updated/new xml to the server and instructs the server to
            //use it.
            if (xmlSettings != null) {
                xmlSettings.setXMLString(XMLString);
            }
            else {
                xmlSettings = new xmlSettings (XMLString); 
                xmlSettings.parseXML();
            }
            con.setXMLFile(XMLString);
            messageCenter.getSettings();
            // Cleared last, so from the next poll the folder code takes the notification branch.
            NOCONFIG = false;
        }
	/*** Functions for getting variables from the WorldClient System ***/
	
	public String getUserName() {
		return sWCUserName;
	}
	
	public void setUserName(String name) {
		// login reads this value when it runs, so it must be set before login is called.
		sWCUserName = name;
	}
	
	public String getPassword() {
		return sWCPassword;
	}
	
	public void setPassword(String password) {
		sWCPassword = password;
	}
	
	public String getEmail() {
		return sWCEmail;
	}
	
	public void setEmail(String email) {
		sWCEmail = email;
	}
	
	public String getWCURL() {
		return sWCUrl;
	}
	
	public void setWCURL(String url) {
		sWCUrl = url;
	}
	
	public String getStatus() {
		return sWCStatus;
	}
	
	/**
	 * The check reads the old sWCStatus before it is replaced. Offline to Away resumes the IM
	 * loop, Away to Online changes nothing, and any change to Offline pauses it.
	 */
	public void setStatus(String status) {
		con.setStatus(status);
                if (status.equals("Offline")) {
                    imThread.canRun(false);
                }
                else if (sWCStatus.equals("Offline")) {
                    imThread.canRun(true);
                }
		sWCStatus = status;
	}
	
	public HttpGet getConnection() {
		// Null until login has run.
		return con;
	}
	
	/**
	 * Compares exact, case-sensitive strings. An invalid session runs login again, which rebuilds
	 * the message center, replaces the counts thread and rebuilds the main window. The
	 * offline-wait error quietly stops the IM loop without a dialog.
	 */
	private void handleError(String theError) {
		//if the error is 'invalid session', fire the login handler
		if (theError.equals("Invalid session")) {
			this.login();
		}
                else if (theError.equals("Invalid username or password")) {
                    new ErrorDialog (theError); 
                }
		
		//if the error is 'offline users cannot wait for im events'
		else if (theError.equals("Offline users cannot wait for IM events")) {
			//stop the IM thread from running if it is offline
			imThread.canRun(false);
		}
		
		//otherwise, just say what the error is.
		else {
			new ErrorDialog (theError);
		}
		
	}
	
	/*** main class ***/
	public static void main(String[] args) {
		// args[0] is the server URL, and running without an argument throws
		// ArrayIndexOutOfBoundsException.
		new ComAgent(args[0]);
	}
}
