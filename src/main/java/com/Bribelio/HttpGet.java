/*
 * Wraps the StatusCheck view of a WorldClient-style web server in plain Java calls. Each public
 * method builds a query URL from the base URL, the stored session ID and one command parameter,
 * then passes it to one of three private transports: a GET, a POST of a form string, or a POST of
 * a file stream. Each transport returns the response body as text, and the GET returns null when
 * its request fails. getSession posts the
 * credentials and returns the server's reply but does not store it, so every other request carries
 * whatever ID was last given to setWorldClientSessionID. The transports catch their own I/O errors;
 * the POSTs then return whatever text they read, which is empty when the connection fails.
 */
package com.Bribelio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * This is the main wrapper of the WorldClient / WebAdmin StatusCheck commands. <p>
 * Please note that anything that saves XML must have the POST method set. <br>
 */
public class HttpGet{
	
	/**
	 * Supplies the default base URL in the one-argument constructor, and in sendMessage the
	 * current user's name, which is dropped from the recipient list.
	 */
	private ComAgent caHandle;
	private String username  = new String();
	private String password = new String();
	private String WorldClientURL = new String();
	/**
	 * Appended as Session= to every request except getSession; until it is set, the query carries
	 * "Session=" with no value.
	 */
	private String WorldClientSessionID = new String();
/**
* This constructor initializes the variables that are used throughout every function in the
* communication class.  The WorldClient URL is taken from the ComAgent handle.
 */
	public HttpGet(ComAgent ca)
	{
		super();
		caHandle = ca;
		// This constructor leaves username and password empty, so they must be set with the
		// setters before getSession can log in.
		setWorldClientURL(caHandle.getWCURL());
	}
	
	/**
	* This constructor initializes the variables that are used throughout every function in the
	* HttpGet class.
	 */
		public HttpGet(ComAgent ca, String username, String password, String url)
		{
			super();
			caHandle = ca;
			this.username = username;
			this.password = password;
			setWorldClientURL(url);
		}
	
/**
 * This sets the base URL that each of the communication functions will use.
* <pre>
*	WorldClient.setWorldClientURL(url);
* </pre>
 */
	public void setWorldClientURL(String url)
	{
		WorldClientURL = url;
	}
/**
 * This gets the WorldClient URL
* <pre>
*	WorldClient.getWorldClientURL();
* </pre>
 */
	public String getWorldClientURL()
	{
		return WorldClientURL;
	}
	
/**
 * This sets the SessionID
* <pre>
*	WorldClient.setWorldClientSessionID(SessionID);
* </pre>
 */
	public void setWorldClientSessionID(String ID)
	{
		WorldClientSessionID = ID;
	}
/**
 * This gets the Session ID
* <pre>
*	WorldClient.getWorldClientSessionID();
* </pre>
 */
	public String getWorldClientSessionID()
	{
		return WorldClientSessionID;
	}
	
/**
 * This sets the User Name
* <pre>
*	WorldClient.setUserName(name);
* </pre>
 */
	public void setUserName(String name)
	{
		username = name;
	}
/**
 * This gets the User Name
* <pre>
*	WorldClient.getUserName();
* </pre>
 */
	public String getUserName()
	{
		return username;
	}
/**
 * This sets the Password
* <pre>
*	WorldClient.setPassword(pass);
* </pre>
 */
	public void setPassword(String pass)
	{
		password = pass;
	}
	
/**
 * This gets the Password
* <pre>
*	WorldClient.getPassword();
* </pre>
 */
	public String getPassword()
	{
		return password;
	}
/**	This function gets the IM settings XML file
* <pre>
*	<b>INPUT:</b>  NONE <br>
*	<b>OUTPUT:</b> XMLFILE <br>
* </pre>	
 * <pre>
*	WorldClient.getXMLFile();
* </pre>
 */
	public String getXMLFile()
	{
		String strGetXML = "";
		
		try
		{
			// With base URL U and session S the request is
			// U?Session=S&View=StatusCheck&GetIMSettingsXML=Yes. getHttpLink already catches every
			// Exception and returns null, so a failed request comes back as null rather than
			// reaching this catch.
			strGetXML = getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "GetIMSettingsXML=Yes");
		}
		catch(Exception e)
		{
			return("Error:" + e.toString());
		}
		
		return strGetXML;
	}

/**
 * This function saves the IM settings XML file
* <pre>
*	<b>INPUT:</b>  String string<br><b>(Must be XML)</b>
*	<b>OUTPUT:</b> None<br>
* </pre>	
 * <br><b>NOTE:</b> This will overwrite all configuration information
 * <br> from the user.  You will need to get the values from 
 * <br> the getXMLFile. Remember that this is an XML format.
 * <pre>
*	WorldClient.setXMLFile("XML_STRING");
* </pre>
 */
	public void setXMLFile(String string)
	{
		String strXML = "";
		
		try
		{
			// The XML is encoded with the platform default charset so that characters such as &
			// and = inside it cannot split the form body IMSETTINGS=...
			strXML = URLEncoder.encode(string);
			// The server's reply is discarded, and a failure only prints a stack trace, so the
			// caller cannot tell whether the save happened.
			postHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "SaveIMSettingsXML=Yes","IMSETTINGS="+strXML);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return;
	}
/**
 * This function gets the Buddy List to keep track of the users buddies
* <pre>
*	<b>OUTPUT:</b> strGetBList
* </pre>	
 * <pre>
* WorldClient.getBuddyList();
* </pre>	
 */
	public String getBuddyList()
	{
		String strGetBList="";
		
		try
		{
			strGetBList = getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "GetBuddyList=Yes");
		}
		catch(Exception e)
		{
			return("Error:" + e.toString());
		}
		
		return strGetBList;
	}
/**
 * This function <br>
 * Gets the message counts of the folders
* <pre>
*	<b>OUTPUT:</b> strGetFolders 
* </pre>	
 * <pre>
*	WorldClient.getFolderList();
* </pre>
 */
	public String getFolderList()
	{
		String strGetFolders = "";
		
		try
		{
			  strGetFolders = getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "GetMessageCounts=Yes");
		}
			catch(Exception e)
		{
			return("Error:" + e.toString());
		}
		
		return strGetFolders;
		
	}
/**
* This function <br>
* Gets the session ID from the server <br>
*<b>INPUT:</b> Username and Password
*<b>OUTPUT:</b> Session id
 * <pre>
*	WorldClient.getSession();
* </pre>	
 */
	public String getSession()
	{
		String strTestSession ="";
		
		try
		{
			// These locals shadow the fields; encoding keeps an & or = in a user name or password
			// from breaking the form body.
			String username = URLEncoder.encode(this.username);
			String password = URLEncoder.encode(this.password);
			// No Session parameter is sent because none exists yet; the credentials travel in the
			// POST body, not the URL.
			strTestSession =postHttpLink( WorldClientURL+"?View=StatusCheck&" + "GetSession=Yes", "User="+ username+"&Password="+password);
			// Only this exact reply counts as a failed login; any other text, including an empty
			// reply from a failed connection, is returned as the session response.
			if(strTestSession.equals("<error>Invalid username or password</error>"))
				throw new Exception("Can't log in, invalid user name or password");
		}
		catch(Exception e)
		{
			// The exception message, such as the invalid-credentials text above, is placed inside
			// ErrorCode.
			return("<Error><FriendlyError>Can't log in</FriendlyError><ErrorCode>" + e.getMessage() + "</ErrorCode></Error>");
		}
		
		return strTestSession;
	}
/**	This function sets the status.
 * <pre>
* WorldClient.setStatus("STATUSSTRING");
* </pre>
 */
	public void setStatus(String s)
	{
		// s is appended without encoding, so the caller must pass a value already fit for a query
		// string.
		getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "SetStatus="+s);
	}
/**
 * This function saves the buddy list BUDDY1,BUDDY2....
 * <br> function <br>
 * <b>INPUT:</b> <i>BuddyList</i>
 * <br> 
 * <pre>
* WorldClient.setBuddies(String buddylist);
* </pre>
 */
	public void setBuddies(String buddy)
	{
		// The buddy string is posted as the whole body, neither encoded nor given a field name, so
		// the caller supplies the exact form body.
		postHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "SaveBuddyList=Yes",buddy);
	}
/**	This function <br>
 * waits on the server for <br>
 * an instant message
 * <pre>
* WorldClient.getMessage();
* </pre>
 */
	public String getMessage()
	{
		// WaitForIM is a blocking request; on any failure the helper returns null at once.
		return getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "WaitForIM=Yes");
	}
/**
 * Proposes a file transfer of the named file and size to the given recipient
 * <pre>
* WorldClient.initiateFileTransferProposal(fileName, fileSize, transferTo);
* </pre>
 */
	public String initiateFileTransferProposal(String fn, String cb, String to)
	{
		String strFileName = URLEncoder.encode(fn);
		String strTransferTo = URLEncoder.encode(to);
		
		// The file name and recipient are encoded, but cb goes in unchanged as FileSize, so it
		// must already be a plain number string.
		return getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&FileTransferRequest=Yes&" + "FileName="+strFileName+"&FileSize="+cb+"&TransferTo="+strTransferTo);
	}
/**
 * Uploads the file for the given recipient
 * <pre>
* WorldClient.uploadFile(stream, fileName, transferTo);
* </pre> 
 */
	public void uploadFile(FileInputStream streamFile, String fn, String to)
	{
		String strFileName = URLEncoder.encode(fn);
		String strTransferTo = URLEncoder.encode(to);
		System.out.println(strTransferTo);
		String strGetMessage = "";
		
		// The stream is read to its end by the helper, which does not close it; the caller still
		// owns it.
		strGetMessage = postHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&FileUpload=Yes&" + "FileName="+strFileName+"&TransferTo="+strTransferTo, streamFile);
		System.out.println(strGetMessage);
		
		return;
	}


/**
 * This function sends a message
 * <pre>
* WorldClient.sendMessage(messageobject);
* </pre> 
 */
	public void sendMessage(Message message)
	{
		// Recipients are every session member except the current user, joined by commas, e.g.
		// members [amy@x, bob@x] with user "Bob@x" gives "amy@x".
		String to =  new String(WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&SendMessage=Yes");
		String sendTo = URLEncoder.encode(message.getSendTo(caHandle.getUserName()));
		String textMessage =  URLEncoder.encode(message.getMessage());
		
		// MessageText is sent as stored on the Message, not through getDecryptedText, and both
		// form values are URL-encoded.
		postHttpLink(to,"MessageTo=" + sendTo + "&MessageText=" + textMessage);
	}
	
    public String getUsers()
    {
    	// No try block is needed because getHttpLink swallows its own errors and returns null on
    	// failure.
    	return getHttpLink( WorldClientURL+"?Session="+WorldClientSessionID+"&View=StatusCheck&" + "GetUserList=Yes");
    }


	private String getHttpLink( String URL)
{
   String Results = "";
   try
   {
       URL urlObj = new URL(URL);
       HttpURLConnection connectionObj = (HttpURLConnection) urlObj.openConnection();
       connectionObj.setRequestMethod("GET");

       // No body is ever written, so the request stays a GET even with output enabled.
       connectionObj.setDoOutput(true);
       connectionObj.connect();

        /* Get the response */
       BufferedReader in = new BufferedReader(new InputStreamReader( connectionObj.getInputStream()));
       String inputLine;

       while ((inputLine = in.readLine()) != null)
       {
           // A line separator is added only after lines that contain '='; other lines are joined
           // directly, e.g. response lines "Count=3", "<a>", "</a>" become "Count=3" + separator +
           // "<a></a>".
           Results = Results + inputLine +	(inputLine.indexOf("=") != -1 ? System.getProperty("line.separator"): "");
       }
       // On an exception the reader and connection are left open and null is returned.
       in.close();
       connectionObj.disconnect();
   }
   catch ( MalformedURLException mue )
   {
       mue.printStackTrace();
       Results = null;
   }
   catch (IOException ioe )
   {
       ioe.printStackTrace();
       Results = null;
   }
   catch (Exception e)
   {
   		e.printStackTrace();
   		Results = null;
   }
   // Returns null when the request fails, so callers can tell it from an empty reply.
   return Results;
} /* this function returns the response text */


	private String postHttpLink(String to, String message)
{
   String Results="";

   try
   {
       URL urlObj = new URL(to);

       HttpURLConnection connectionObj = (HttpURLConnection) urlObj.openConnection();
       connectionObj.setRequestMethod("POST");
       connectionObj.setDoOutput(true);
       connectionObj.connect();

       OutputStream newOut = connectionObj.getOutputStream();
       // The body is converted with the platform default charset; a null message throws
       // NullPointerException, which is not caught here and reaches the caller.
       newOut.write(message.getBytes());


       // getInputStream completes the request, sending the written body, before the response lines
       // are read; the output stream is closed only afterwards.
       BufferedReader in = new BufferedReader(new InputStreamReader( connectionObj.getInputStream()));

       String inputLine;
       while ((inputLine = in.readLine()) != null)
       {
           Results = Results + inputLine + (inputLine.indexOf("=") != -1 ? System.getProperty("line.separator"): "");
       }
       newOut.close();
       in.close();

       connectionObj.disconnect();
   }

   catch ( MalformedURLException mue )
   {
       System.out.println("Bad URL");
       mue.printStackTrace();
   }
   catch (IOException ioe )
   {
       ioe.printStackTrace();
   }
   // Unlike getHttpLink, only MalformedURLException and IOException are caught, so other runtime
   // exceptions propagate.
   return Results;
} /* this function returns the response text */

private String postHttpLink( String URL, FileInputStream streamFile)
	{
	   String Results="";

	   try
	   {
		   URL urlObj = new URL(URL);

		   HttpURLConnection connectionObj = (HttpURLConnection) urlObj.openConnection();
		   connectionObj.setRequestMethod("POST");
	   	   connectionObj.setDoOutput(true);
		   connectionObj.connect();

		   OutputStream newOut = connectionObj.getOutputStream();
		   /* Send the whole file */
		   byte[] buffer = new byte[4096];
		   int bytesRead;
		   while ((bytesRead = streamFile.read(buffer)) != -1)
		   {
			   // The file is copied in 4096-byte chunks and only bytesRead bytes are written each
			   // time, e.g. a 10,000-byte file goes out as 4096 + 4096 + 1808.
			   newOut.write(buffer, 0, bytesRead);
		   }


		   BufferedReader in = new BufferedReader(new InputStreamReader( connectionObj.getInputStream()));

		   String inputLine;
		   while ((inputLine = in.readLine()) != null)
		   {
			   Results = Results + inputLine + (inputLine.indexOf("=") != -1 ? System.getProperty("line.separator"): "");
		   }
		   newOut.close();
		   in.close();

		   connectionObj.disconnect();
	   }

	   catch ( MalformedURLException mue )
	   {
		   System.out.println("Bad URL");
		   mue.printStackTrace();
	   }
	   catch (IOException ioe )
	   {
		   ioe.printStackTrace();
	   }
	   return Results;
	} /* this function returns the response text */

}
