package com.Bribelio;

import javax.swing.JList;

/**
 * This class represents a Folder object, holding the folder's
 * names, message counts and notification settings.
 */

public class Folder
{
	// The Folder's actual name. Used to "open" the folder.
	private String FolderName;

	// The Display name of the folder. What the user sees.
	private String FolderDisplayName;

	// Total number of messages
	private int FolderMessageCount;

	// Number of new messages
	private int FolderNewMessageCount;

    // Number of Unread messages
	private int FolderUnreadMessageCount;

	// Number of recent messages
	private int FolderRecentMessageCount;

	// The JList used to display this folder;
	private JList renderer = null;

	// Notification settings for this folder

	// True to use the default new-mail settings
	public boolean useDefaultNotification = true;

	// True to play a sound when a new mail is found
	public boolean playSound = false;

	// True to popup a message notification
	public boolean popupMessage = false;

	// True to open up a browser window
	public boolean openInBrowser = false;

	// True to show the Folder in the task tray
	public boolean showInMenu = false;

	/**
	 * Creates a new folder object.
	 * @param FolderName The new folder's full server name
	 * @param FolderDisplayName The Display name for this folder
	 * @param FolderMessageCount Total number of messages
	 * @param FolderNewMessageCount Total number of new messages
	 * @param FolderUnreadMessageCount Total number of unread messages
	 * @param FolderRecentMessageCount Total number of recent messages
	 */

	public Folder (String FolderName, String FolderDisplayName,
					int FolderMessageCount, int FolderNewMessageCount,
                    int FolderUnreadMessageCount, int FolderRecentMessageCount)
    {
    	this.FolderName 				= FolderName;
    	this.FolderDisplayName 			= FolderDisplayName;
        this.FolderMessageCount 		= FolderMessageCount;
		this.FolderNewMessageCount 		= FolderNewMessageCount;
        this.FolderUnreadMessageCount 	= FolderUnreadMessageCount;
        this.FolderRecentMessageCount	= FolderRecentMessageCount;
    }

    /**
     * Returns the server name for this folder
     */

     public String getFolderName()
     {
        return FolderName;
     }

     /**
      * Returns the Folder's display name
      */

     public String getFolderDisplayName()
     {
        return FolderDisplayName;
     }

     /**
      * Returns the number of messages in this folder
      */

     public int getFolderMessageCount()
     {
        return FolderMessageCount;
     }

     /**
      * Returns the number of new messages in this folder
      */

     public int getFolderNewMessageCount()
     {
        return FolderNewMessageCount;
     }

     /**
      * Returns the number of unread messages in this folder
      */

     public int getFolderUnreadMessageCount()
     {
        return FolderUnreadMessageCount;
     }

     /**
      * Returns the number of recent messages in this folder.
      */

     public int getFolderRecentMessageCount()
     {
         return FolderRecentMessageCount;
     }

     /**
      * Returns true if this folder has new messages
      */

     public boolean hasNewMessages()
     {
      return FolderNewMessageCount > 0;
     }

     /**
      * Returns true if this folder has recent messages.
      */

     public boolean hasRecentMessages()
     {
         return FolderRecentMessageCount > 0;
     }

     /**
      * Sets the folder's notification preference
      * @param defaultNotification true to use default settings
      * @param playSound true to play an audio sound on new mail
      * @param popupMessage true to display a popup indicating new mail
      * @param openInBrowser true to open the folder in a browser
      * @param showInMenu true to place this folder in the system menu
      */

     public void setNotificationSettings (boolean defaultNotification,
                                    boolean playSound, boolean popupMessage,
                                    boolean openInBrowser, boolean showInMenu)
     {
        this.useDefaultNotification 	= defaultNotification;
        this.playSound 				= playSound;
        this.popupMessage 				= popupMessage;
        this.openInBrowser 			= openInBrowser;
        this.showInMenu 				= showInMenu;
     }

     /**
      * Sets the folder's notification preference
      * @param settings boolean array containing the notification preferences
      */

     public void setNotificationSettings (boolean settings[])
     {
        this.useDefaultNotification 	= settings[0];
        this.playSound 				= settings[1];
        this.popupMessage 				= settings[2];
        this.openInBrowser 			= settings[3];
        this.showInMenu 				= settings[4];
     }

     /**
      * Returns a String containing the number of messages in this folder
      * and the number of new messages. Format "(t/n)"
      */

     public String getFolderMessageCounts()
     {
        return "("+FolderMessageCount+"/"+FolderNewMessageCount+")";
     }

     /**
      * Updates the message counts for this folder
      * @param FolderMessageCount Total number of messages
      * @param FolderNewMessageCount Total number of new messages
      * @param FolderUnreadMessageCount Total number of unread messages
      * @param FolderRecentMessageCount Total number of recent messages
      */

     public void updateFolder(int FolderMessageCount, int FolderNewMessageCount,
                                int FolderUnreadMessageCount,
                                int FolderRecentMessageCount)
     {
        this.FolderMessageCount 		= FolderMessageCount;
		this.FolderNewMessageCount 		= FolderNewMessageCount;
        this.FolderUnreadMessageCount 	= FolderUnreadMessageCount;
        this.FolderRecentMessageCount	= FolderRecentMessageCount;

		if (renderer != null)
			renderer.repaint();
     }

	 /**
	  * Sets the list to be repainted when this folder is updated
	  */

	 public void setPainter (Object list)
	 {
		renderer = (JList) list;
	 }
}
