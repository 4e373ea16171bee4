/*
 * Routes messages to chat windows, keeping one ComAgentIMGUI per participant set in ChatSessions
 * under Message.getUniqueSessionID. messageHandler appends an incoming message to the window
 * stored under its key, or opens a new window with type 3 when there is none. createChatSessionTo
 * opens a window for an outgoing chat from the local address. Sends and settings requests are
 * passed straight back to ComAgent. getSettings rebuilds the shared ChatSettings table and asks
 * each open window to refresh.
 */
package com.Bribelio;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the Center class in which all incoming communication is determined and sent to the specific
 * chat window.  A hash table of the chat windows is kept for that.
 */
public class MessageCenter
{
	private ComAgent caHandle;
	private String sEmailAddress;
	/**
	 * The keys are sorted, comma-joined lowercase addresses, e.g. "amy@x,me@x", so the same window
	 * is found whichever side starts the chat.
	 */
	private Hashtable ChatSessions = new Hashtable();	
	private Hashtable ChatSettings = new Hashtable();

	/**
	 * This is the constructor of the Message Center.  It is designed to be only a window between the rest of
	 * the communications and the main program.
	 */
	public MessageCenter(ComAgent comAgent)
	{
                caHandle = comAgent;
                sEmailAddress = caHandle.getEmail();
                // This runs while ChatSessions is still empty, so only the settings tables are
                // loaded.
                getSettings();
	}

	/*************************
	**	Create Chat Session From
	**************************/
	private void createChatSessionFrom(String email)	
	{
		// The private From variants pass type 0 and the public To variants pass 3; the value is
		// handed unchanged to ComAgentIMGUI.
		createChatSessionFromMessage(new Message(email, sEmailAddress, null, null, null, null, null, null),0);
	}
	
	private void createChatSessionFrom(Buddy budd)	
	{
		createChatSessionFromMessage(new Message(budd.getEmail(), sEmailAddress, null, null, null, null, null, null),0);
	}
	
	/******************************
	**	Create Chat Session To
	*******************************/
        public void createChatSessionTo(String email)
        {
                createChatSessionFromMessage(new Message(sEmailAddress, email, null, null, null, null, null, null),3);
        }

        public void createChatSessionTo(Buddy budd)
        {
                createChatSessionFromMessage(new Message(sEmailAddress, budd.getEmail(), null, null, null, null, null, null),3);
        }

	/*************************
	**	Create Chat Session From Message
	**************************/	
	private void createChatSessionFromMessage(Message message, int type)
	{
		System.out.println("Creating Session From: " + message.getFrom() + "\n" + "Message Constructor" + "\n");
                // A second call for the same participants replaces the stored reference with the
                // new window.
                ChatSessions.put(message.getUniqueSessionID(), new ComAgentIMGUI(this, message, type));

	}

	/*************************
	**	Message Handler
	**************************/
	public void messageHandler(Message message)
	{
		/* Is this chat session already in the Hash? */
		if(ChatSessions.containsKey(message.getUniqueSessionID()))
		{
			/*	Put message in session */
                        ((ComAgentIMGUI)ChatSessions.get(message.getUniqueSessionID())).addText(message,0);
                }
		else
		{
			/* This is a new incoming message so we need to create a new chat session */
			createChatSessionFromMessage(message,3);
                }
	}
	/***************************
        ** Send Message
        ****************************/
	public void sendMessage(Message message)
	{
		caHandle.sendMessage(message);
	}
        /*************************
        **      Open Settings
        **************************/
        public void openSettings()
        {
		caHandle.openSettings();
        }
	public void sendMessage( String sSendTo, FileInputStream fsSendFile, String sFileName, String sFileSize)
	{
		// This overload forwards a file send and its size unchanged to ComAgent.
		caHandle.sendMessage(sSendTo, fsSendFile, sFileName, sFileSize);
	}

    	public void getSettings()
    	{
    		// ChatSettings becomes whatever table getSettings returns (an empty one when the user has
    		// no settings yet), and the BuddySettings
    		// entries are merged into it, so on a key clash the buddy value wins.
    		ChatSettings = caHandle.getSettings("SoundSettings");
    		if (ChatSettings == null) { ChatSettings = new Hashtable(); }
    		
    		Hashtable table;
    		
    		if((table = caHandle.getSettings("BuddySettings")) != null)
    		{
    			ChatSettings.putAll(table);
    		}

    		System.out.println(ChatSettings);
    		
    		// The windows are refreshed only after the merge, so each one sees the combined table.
    		Enumeration elements = ChatSessions.elements();
    		
    		while(elements.hasMoreElements())
    		{
    			((ComAgentIMGUI)elements.nextElement()).getSettings();
    		}
    	}
    	
    	public Hashtable getIMSettings()
    	{
    		return ChatSettings;
    	}
    	
    	public String getEmailAddress()
    	{
        	return sEmailAddress;
        }
}	//end of MessageCenter.java
