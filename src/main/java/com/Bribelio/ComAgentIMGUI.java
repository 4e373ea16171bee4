package com.Bribelio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * This class represents the GUI for an IM Window.
 */

public class ComAgentIMGUI extends JFrame
{
	private MessageCenter mcHandle;

	// Email address of the person making the IM session
	private String sEmailAddress;

	// Address (or semicolon delimited addresses) of the users with which
	// the IM session is taking place.
	private String SessionMembers;
	
	private JEditorPane sentReceivedPane, sendEditorPane;

	// String Vector containing the messages sent and received
	// to this destination. The whole HTML page is rebuilt from it
	// each time a message is added.
	private Vector messagesText = new Vector();

	JCheckBox ignoreBox;
	
	String incomingAudio = "None";
	String outgoingAudio = "None";
	
	Color fgColor 	= Color.black;
	Color bgColor 	= Color.white;
	
	Hashtable SettingsHash = new Hashtable();

	JPopupMenu emoticons;

	FileOpenService fos;
	
	/**
	 * Constructor for an IM window.
	 */
	
	public ComAgentIMGUI(MessageCenter mc, Message initialMessage, int window)
      {
        mcHandle = mc;
               
        getSettings();

        setIconImage(CAUtil.getImage("chat.gif").getImage());

        // Get the current email address
        sEmailAddress = mc.getEmailAddress();

        // Figure out who's supposed to get this message
        SessionMembers = initialMessage.getSendTo(sEmailAddress);

        System.out.println("Session Members: " + SessionMembers);

        System.out.println("Window session members: " + SessionMembers);
        
        // Create the split pane
		JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        // Add the top component to the split pane
        // Create the editor pane, set it to non editable,
        // Set the text to HTML and display the first message,
        // then add it to the scroll pane.
        sentReceivedPane = new JEditorPane();
        sentReceivedPane.setEditable(false);
       
        sentReceivedPane.setContentType("text/html; charset=US-ASCII");
        sentReceivedPane.setText(initialMessage.getMessageForIMWindow());
        
        // Add it to the vector too, so that the conversation
        // starts with this message when another message is received.
        messagesText.add (initialMessage.getMessageForIMWindow());
        
		jsp.setTopComponent (new JScrollPane(sentReceivedPane));
		jsp.setBottomComponent (createSendPane());
		jsp.setDividerLocation (150);
		
		getContentPane().add(jsp);
				
		// Set the title to the session members
		setTitle ("ComAgent - "+SessionMembers);
        setIconImage(CAUtil.getImage("chat.gif").getImage());
        
		// Display the window
		setSize (250,300);
		setVisible(true);
      }
    
	/**
	 * Constructs the bottom of the IM panel
	 * @return The JPanel to be added to the split pane
	 */
	private Component createSendPane()
	{
		Container contentPane = new JPanel();
		contentPane.setLayout (new BorderLayout());
		
		// Send text editor pane
		sendEditorPane = new JEditorPane();
		
		sendEditorPane.addKeyListener (new KeyListener()
		{
			KeyStroke ctrlEnter = KeyStroke.getKeyStroke (KeyEvent.VK_ENTER,
										KeyEvent.CTRL_MASK);
			
			KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK);
			KeyStroke shiftEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
					KeyEvent.SHIFT_MASK);


			public void keyPressed (KeyEvent e)
			{
				// Send the message if CTRL-Enter, CTRL-S or SHIFT-Enter is pressed
				if(KeyStroke.getKeyStrokeForEvent (e).equals (ctrlEnter) || KeyStroke.getKeyStrokeForEvent (e).equals (ctrlS) || KeyStroke.getKeyStrokeForEvent (e).equals (shiftEnter))
				{
					String sBody = sendEditorPane.getText();
					sendEditorPane.setText ("");
					
					Message send = new Message (
						sEmailAddress,
						SessionMembers,
						CACrypto.Encrypt(sBody),
						null, null, null, null, null);
					
					mcHandle.sendMessage (send);
					addText (send,1);
				}
			}
			
			public void keyTyped (KeyEvent e) {}
			public void keyReleased (KeyEvent e) {}
		});
		
		JScrollPane sendEditorScrollPane = new JScrollPane(sendEditorPane);
 
		// Set up toolbar
		JToolBar toolBar = new JToolBar();

		toolBar.setFloatable (false);

        // Toolbar icons
        // Change background
        JButton bgColor_btn = new JButton ();
        bgColor_btn.setIcon(CAUtil.getImage("bgcolor.gif"));
        bgColor_btn.setToolTipText ("Set Background Color");
        bgColor_btn.addActionListener (new ActionListener ()
        {
          public void actionPerformed (ActionEvent e)
          {
            Color chosen = JColorChooser.showDialog (
                         null,
                         "Change Text Area Background Color",
                         Color.white);
            
            // Keep the current color if the dialog was cancelled
            if (chosen == null)
              return;
            bgColor = chosen;
            
            sendEditorPane.setBackground (bgColor);
            sentReceivedPane.setBackground (bgColor);
          }
        });

        // Change foreground color
        JButton fgColor_btn = new JButton ();
        fgColor_btn.setToolTipText ("Set Foreground Color");
        fgColor_btn.setIcon(CAUtil.getImage("fgcolor.gif"));
        
        fgColor_btn.addActionListener (new ActionListener ()
        {
          public void actionPerformed (ActionEvent e)
          {
            Color chosen = JColorChooser.showDialog (
                         null,
                         "Change Text Area Background Color",
                         Color.white);
            
            // Keep the current color if the dialog was cancelled
            if (chosen == null)
              return;
            fgColor = chosen;
            
            sendEditorPane.setForeground (fgColor);
            sentReceivedPane.setForeground (fgColor);
          }
        });
                
        // Send a File
        JButton file_open = new JButton ();
        file_open.setToolTipText ("Select a file to transfer");
        file_open.setIcon(CAUtil.getImage("folder.gif"));
        file_open.addActionListener (new ActionListener()
		{
		  public void actionPerformed (ActionEvent ae)
		  {
	        // Get the FileOpenService.
	        try
	        {
	          fos = (FileOpenService)
		         ServiceManager.lookup
		           ("javax.jnlp.FileOpenService");		  
		    }
	        catch (UnavailableServiceException uex)
	        {
		       fos = null;
	        }

	        if (fos != null)
	        {
	          try
	          {
	            FileContents contents = fos.openFileDialog(null, null);
	            
	            sendFile (contents);
	          }
	          catch (Exception fex)
	          {
	            fex.printStackTrace();
	          }     
	        }
	      }
        });    
            
        JButton emoticons_btn = new JButton ();
		emoticons_btn.setIcon(CAUtil.getImage("happy_face.gif"));
        emoticons_btn.setToolTipText ("Click to choose an image to insert into this message");
		emoticons = new JPopupMenu();
		
		JMenuItem item1 = new JMenuItem(":)");
		item1.setIcon(CAUtil.getImage("happy_face.gif"));
		
		item1.addActionListener (new ActionListener()
        {
          public void actionPerformed (ActionEvent ae)
          {
            sendEditorPane.replaceSelection (":)");
          }
        });

		JMenuItem item2 = new JMenuItem(":(");
		item2.setIcon(CAUtil.getImage("sad_face.gif"));
		
		item2.addActionListener (new ActionListener()
        {
          public void actionPerformed (ActionEvent ae)
          {
            sendEditorPane.replaceSelection (":(");
          }
        });
		
		JMenuItem item3 = new JMenuItem(";)");
		item3.setIcon(CAUtil.getImage("wink_fac.gif"));
		
		item3.addActionListener (new ActionListener()
        {
          public void actionPerformed (ActionEvent ae)
          {
            sendEditorPane.replaceSelection (";)");
          }
        });
		
		JMenuItem item4 = new JMenuItem(":D");
		item4.setIcon(CAUtil.getImage("super_smile.gif"));
		
		item4.addActionListener (new ActionListener()
        {
          public void actionPerformed (ActionEvent ae)
          {
            sendEditorPane.replaceSelection (":D");
          }
        });
        
        JMenuItem item5 = new JMenuItem(":P");
		item5.setIcon(CAUtil.getImage("face_ton.gif"));
		
		item5.addActionListener (new ActionListener()
        {
          public void actionPerformed (ActionEvent ae)
          {
            sendEditorPane.replaceSelection (":P");
          }
        });
		
		emoticons.add(item1);
		emoticons.add(item2);
		emoticons.add(item3);
		emoticons.add(item4);
		emoticons.add(item5);
		
		emoticons_btn.addActionListener (new ActionListener()
		{
		  public void actionPerformed (ActionEvent e)
		  {
		    emoticons.show ((Component) e.getSource(),0,0);
		  }		  
		});

		// Ignore user
        ignoreBox = new JCheckBox (" Ignore");
        ignoreBox.setComponentOrientation (ComponentOrientation.RIGHT_TO_LEFT);
        ignoreBox.setToolTipText ("Don't play any sounds when this chat session gets a message");              

		toolBar.add (bgColor_btn);
		toolBar.add (fgColor_btn);
		toolBar.add (emoticons_btn);
		toolBar.add (file_open);
		
		toolBar.add (ignoreBox);

		// Send button, as an alternative to the key shortcuts
		AbstractButton sendButton = new JButton ("Send");
		sendButton.addActionListener (sendMessageButton);

		// Add components to panel
		contentPane.add (toolBar, BorderLayout.NORTH);
		contentPane.add (sendEditorScrollPane, BorderLayout.CENTER);
		contentPane.add (sendButton, BorderLayout.SOUTH);

		return contentPane;
	}
		
	/**
     * Add text to the pane, simple!
     */
	public void addText (Message text, int direction)
	{
		if (direction == 0)
			playAudio (incomingAudio);
		else
			playAudio (outgoingAudio);

		String html = "";

		// Add the message to the vector of message texts
		messagesText.add (text.getMessageForIMWindow());
				
    	html = "<html><body topmargin=\"0\" MARGINHEIGHT=\"0\"><font color=\"" +
    		getHex(fgColor)+"\">";
    	
		// Iterate through messages and add them to the text HTML
    	for (int i=0; i<messagesText.size(); i++)
    	{
    		html += messagesText.get(i) + "<br>";	
    	}

		// Set the content of the pane
    	html += "</font></body></html>";
		sentReceivedPane.setText (html);
    }
	
    ActionListener sendMessageButton = new ActionListener ()
    {
    	public void actionPerformed (ActionEvent e)
        {
			String sBody = sendEditorPane.getText();
			sendEditorPane.setText ("");

			Message send = new Message (
				sEmailAddress,
				SessionMembers,
				CACrypto.Encrypt(sBody),
				null, null, null, null, null);
			
			mcHandle.sendMessage (send);
			addText (send,1);
        }
    };
    
    public void getSettings()
    {
      SettingsHash = mcHandle.getIMSettings();
            
      // FGColor. Color.getColor reads the name as a system property, so a name that is none
      // keeps the current color.
      if (SettingsHash.containsKey ("FGCOLOR"))
        fgColor = Color.getColor (SettingsHash.get ("FGCOLOR").toString(), fgColor);      
        
      // BGColor
      if (SettingsHash.containsKey ("BGCOLOR"))
        bgColor = Color.getColor (SettingsHash.get ("BGCOLOR").toString(), bgColor);
       
      // New IM Message ring
      if (SettingsHash.containsKey ("New-IM-Message"))
        incomingAudio = SettingsHash.get ("New-IM-Message").toString();

      // Sent IM Message Ring
      if (SettingsHash.containsKey ("Sent-IM-Message"))
        outgoingAudio = SettingsHash.get ("Sent-IM-Message").toString();
    }
    
    public void playAudio (String sName)
    {
      System.out.println (sName);

      if (sName.equals ("None") || ignoreBox.isSelected())
        return;
        
      AudioClip clip = Applet.newAudioClip (
        SettingsPanel.class.getResource
        (
          "audio/" + sName
        )
      );

      clip.play();  
    }
	
	public void sendFile(FileContents contents)
	{
		try
		{
			String fileName = contents.getName();
									 
			long fileSize = contents.getLength();

			FileInputStream fis = (FileInputStream)contents.getInputStream();
	    
			mcHandle.sendMessage (SessionMembers,fis,fileName,Long.toString(fileSize));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	  }

	 private String getHex(Color c)
	 {
		 int red = c.getRed ();
		 int green = c.getGreen();
		 int blue = c.getBlue();
		 // Two hex digits per component, so the HTML color is always #rrggbb
		 return String.format("#%02x%02x%02x", red, green, blue);
	 }
}
