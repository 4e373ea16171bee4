/*
 * Pulls values out of XML text by plain substring search instead of a parser: extractTaggedString
 * returns the text between the first <tag> and the first </tag> in its input. The list readers
 * walk a working copy of the input. They read an entry's fields from its front into a Hashtable
 * under fixed key names, then cut the copy just past that entry's closing tag. The class keeps no
 * state, so each call depends only on its argument.
 */
package com.Bribelio;

import java.util.Hashtable;
import java.util.Vector;

public class XmlParser {
  /**
   * Returns null, not an empty Vector, when no <buddy> tag exists; a null xml throws
   * NullPointerException because the first indexOf is outside the try.
   */
  public Vector getBuddies( String xml) {  
    String working = xml;
    if( working.indexOf("<buddy>" ) == -1 ) // no buddies in this xml
      return null;
    Vector BuddyList = new Vector();
    // Drops the text before the first <buddy>, so the first entry's fields are searched from there
    // on.
    working = working.substring(working.indexOf("<buddy>"));
    Hashtable m;
    // runs while another <buddy> follows, or until a missing tag makes Hashtable.put throw
    while (working.indexOf("<buddy>") != -1) {
      try {
        m = new Hashtable();
        m.put("BuddyEmail", extractTaggedString(working,"email") );
        m.put("BuddyName"   , extractTaggedString(working,"name"    )   );
        m.put("BuddyStatus",  extractTaggedString(working,"status"  )   );
        BuddyList.addElement( m );
        // Adding 8, the length of "</buddy>", starts the next pass right after this entry; once
        // any of the three tags is missing, extractTaggedString returns null and put throws.
        working = working.substring(working.indexOf("</buddy>")+8);
      } catch (NullPointerException ne) {
         break;
      }
    }    
    return BuddyList;
  }  
  
  /**
   * There is no catch here: a missing tag gives null, and Hashtable.put throws
   * NullPointerException to the caller.
   */
  public Hashtable getClientSettings( String xml ) {
    Hashtable h = new Hashtable();
    h.put("EmailAddress", extractTaggedString(xml,"EmailAddress"));
    h.put("Password", extractTaggedString(xml,"Password"));
    h.put("wcURL", extractTaggedString(xml,"WC-URL") );
    return h;
  }
  
  /**
   * Every absent tag leaves its Message argument null. The transfer type comes from the first of
   * filetransferrequest, filetransferstatus and filetransferresponse that is found. The six file
   * fields are read only when m.isFileTransfer() is true.
   */
  public Message getMessage( String xml ) {
    String to = extractTaggedString(xml,"to");
    String from = extractTaggedString(xml,"from");
    String msgTxt = extractTaggedString(xml,"message_text");
    String error = extractTaggedString(xml,"error");
    String wait = extractTaggedString(xml,"wait");
    String email = extractTaggedString(xml,"email");
    String vstatus = extractTaggedString(xml,"status");
    String ftType = extractTaggedString(xml, "filetransferrequest");
    if ( ftType == null )
	ftType = extractTaggedString(xml, "filetransferstatus");
    if ( ftType == null )
	ftType = extractTaggedString(xml, "filetransferresponse");
    Message m = new Message(from,to,msgTxt,error,wait,email,vstatus,ftType);
    if(m.isFileTransfer()) {
	String ftFilename = extractTaggedString(xml, "filename");
	String ftFileSize = extractTaggedString(xml, "filesize");
	String ftFileID = extractTaggedString(xml, "fileid");
	String ftStatus = extractTaggedString(xml, "filestatus");
	String ftSendResult = extractTaggedString(xml, "sendresult");
	String ftSendFile = extractTaggedString(xml, "sendfile");
	m.setFileTransferRequestInfo(ftFilename, ftFileSize, ftFileID, 
				     ftStatus, ftSendResult, ftSendFile);
    }    
    return m;
  }    
  
  public Vector getMessageCounts( String xml ) {
    String working = xml;
    // Returns null, not an empty Vector, when there is no <folder> tag.
    if( working.indexOf("<folder>") == -1) return null;
    Vector folder = new Vector();
    Hashtable h;
    working = working.substring(working.indexOf("<folder>"));
    // runs while another <folder> follows, or until a missing tag makes Hashtable.put throw
    while (working.indexOf("<folder>") != -1) {
       try {              
         h = new Hashtable();
         // All six tags must be present for an entry to be kept; the first missing one throws
         // before addElement and ends the list.
         h.put("FolderName", extractTaggedString(working,"name") );
         h.put("FolderDisplayName", extractTaggedString(working,"displayname") );
         h.put("FolderTotal"   , extractTaggedString(working,"total")   );
         h.put("FolderUnread"  , extractTaggedString(working,"unread")   );
         h.put("FolderNew"     , extractTaggedString(working,"new")   );
         h.put("FolderRecent"  , extractTaggedString(working,"recent") );
        folder.addElement( h );
        // 9 is the length of "</folder>".
        working = working.substring(working.indexOf("</folder>")+9);
      } catch (NullPointerException ne) {
        break;
      }
    }
    return folder;        
  }
  
  public Hashtable getSettings(String xml) {
    Hashtable settings = new Hashtable();
    
    try {      
      settings.put("UserName",extractTaggedString( xml, "name" ));
      settings.put("Email",extractTaggedString( xml, "email" ));
      settings.put("Session",extractTaggedString( xml, "session" ));
      settings.put("InstantMessaging",extractTaggedString( xml, "instantmessaging" ));
      settings.put("ModifyGlobalContacts",extractTaggedString( xml, "modifyglobalcontacts" ));
      settings.put("Calendar",extractTaggedString( xml, "calendar" ));
      String error = extractTaggedString( xml, "error" );
      if (error != null) settings.put("Error", error);
    } catch (NullPointerException ne) {
      // Entries put before the failing tag stay in the map alongside Error, so a caller may see
      // some keys and Error together.
      settings.put("Error","Invalid username, password or WorldClient URL");      
    }
    return settings;
  }  


    
  /**
   * The walk starts at <userlist> but reads fields per <user>. Either a missing tag or a bad
   * substring index ends the list, and input with no <userlist> gives null.
   */
  public Vector getUsers(String xml) {
    String working = xml;
    if( working.indexOf("<userlist>") == -1) return null; // no users in this xml
    Vector users = new Vector();
    Hashtable h;
    working = working.substring(working.indexOf("<userlist>"));
    // runs while another <user> follows, or until a missing tag or a bad index ends the list
    while (working.indexOf("<user>") != -1) {
       try {
        h = new Hashtable();
        h.put("UserName",extractTaggedString( working, "name" ));
        h.put("UserEmail",extractTaggedString( working, "email" ));     
        users.add(h);  
        // 7 is the length of "</user>".
        working = working.substring(working.indexOf("</user>")+7);
       } catch ( NullPointerException | StringIndexOutOfBoundsException ex ) { break; }        
    }
    return users;
     
  }  
 
  public void parseXMLSettings(String xmlString, Hashtable settings ) {
    String xml = extractTaggedString( xmlString, "ComAgent-Settings" );
    String notifications = extractTaggedString( xml, "Notifications" );
    String buddySettings = extractTaggedString( xml, "Buddy-Settings" );
    String soundSettings = extractTaggedString( xml, "Sound-Settings" );
  }
 
  private String makeSafe(String s) {
    try { 
       int x;
       int from = 0;
       while((x = s.indexOf("'", from)) != -1 ) {
       s = s.substring(0,x) + "\'" + s.substring(x + 1);
       from = x + 1;
     }
     while(s.indexOf("\n") != -1 ) {
       x = s.indexOf("\n");
       s = s.substring(0,x) + "<br>" + s.substring(x + 1);
     }    
     while(s.indexOf("<") != -1 ) {
       x = s.indexOf("<");
       s = s.substring(0,x) + "&lt;" + s.substring(x + 1);
     }
     while(s.indexOf(">") != -1 ) {
       x = s.indexOf(">");
       s = s.substring(0,x) + "&gt;" + s.substring(x + 1);
     }                   
     while(s.indexOf(":)") != -1 ) {
       x = s.indexOf(":)");
       s = s.substring(0,x) + "<IMG SRC=\"../images/happy_face.gif\">" + s.substring(x + 2);
     }                   
     while(s.indexOf(":(") != -1 ) {
       x = s.indexOf(":(");
       s = s.substring(0,x) + "<IMG SRC=\"../images/sad_face.gif\">" + s.substring(x + 2);
     }
     while(s.indexOf(":D") != -1 ) {
       x = s.indexOf(":D");
       s = s.substring(0,x) + "<IMG SRC=\"../images/super_smil.gif\">" + s.substring(x + 2);
     }           
     while(s.indexOf(";)") != -1 ) {
       x = s.indexOf(";)");
       s = s.substring(0,x) + "<IMG SRC=\"../images/wink_fac.gif\">" + s.substring(x + 2);
     }          
   } catch (Exception e) { e.printStackTrace(); }
    return s; 
  }
 
  // returns the text between <tag> and </tag>, or null when the start tag is absent
  private String extractTaggedString(String str, String tag) {
    String startTagString = "<" + tag + ">";
    String endTagString   = "</" + tag + ">";
    String result = "";
    try {
      // Both searches scan from the start of str, so with repeated tags only the first pair
      // counts.
      int startSubStr = str.indexOf(startTagString);
      if (startSubStr != -1) {
	startSubStr = startSubStr+startTagString.length();
	int endSubStr = str.indexOf(endTagString);

	// For str "<name>Bob</name>" and tag "name", startSubStr is 0 + 6 = 6 and endSubStr is 9,
	// giving "Bob"; a missing end tag makes endSubStr -1, and substring throws.
	result = str.substring(startSubStr,endSubStr);

      } else {
	result = null;
     }     
    } catch (StringIndexOutOfBoundsException soob) {
      // This text is not null, so a caller storing it in a Hashtable keeps going rather than
      // stopping at a malformed entry.
      result = "error: String index Out of Bounds\nThis means that this is a malformed document!";    
    }
    return result;
  }  
}
