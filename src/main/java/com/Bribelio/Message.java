/*
 * Holds one event from the server: chat text, an error, a wait marker, a status update or
 * file-transfer details. The constructor passes every string field through its setter, turning
 * null into "". Unless Wait is non-empty, it then splits From and To on commas, lowercases them
 * and stores them sorted in SessionMembers. That sorted list drives getUniqueSessionID, which
 * MessageCenter uses as its chat-window key, and getSendTo, which yields the reply recipients. The
 * file-transfer fields are set only by setFileTransferRequestInfo, and the isFileTransfer
 * predicates test which of them are present.
 */
package com.Bribelio;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a Message class in which all incoming communication is stored and can then be
 * accessed and parsed.  Sort of a session to keep track of the information coming from the web server
 */
public class Message
{
	private String From = null;
	private String To = null;
	private String MessageText = null;
	private String Error = null;
	private String Wait = null;
	private String Email = null;
	private String Status = null;
	/**
	 * Set to true by setFileTransfer for any non-null argument, even "" or "No", and never reset
	 * to false.
	 */
	private boolean bFileTransfer = false;
	
	/**
	 * These stay null until setFileTransferRequestInfo runs, so sendFile() throws
	 * NullPointerException if it is called first.
	 */
	private String sFileName;
	private String sFileSize;
	private String sFileID;
	private String sFileStatus;
	private String sSendFile;
	private String sSendResult;
	
	/**
	 * Holds lowercase addresses in sorted order; duplicates are kept, e.g. From "bob@x" and To
	 * "amy@x,bob@x" give [amy@x, bob@x, bob@x].
	 */
	private Vector SessionMembers = new Vector();

	public Message(String from, String to, String message, String error, String wait, String email, String status, String fileTransfer)
	{
		super();

		setFrom(from);
		setTo(to);
		setMessage(message);
		setError(error);
		setWait(wait);
		setEmail(email);
		setStatus(status);
		setFileTransfer(fileTransfer);
		
		// A wait message gets no members, so its getUniqueSessionID is "" and getSendTo is "".
		if(!isWait())
		{
			/* Create a quick hash to identify each user that's a member in this Session */
			StringTokenizer memberTokens = new StringTokenizer(From.toLowerCase() + "," + To.toLowerCase(), ",");
			Vector memberList = new Vector();
			while (memberTokens.hasMoreTokens())
			{
				memberList.add(memberTokens.nextToken());
			}

			Object[] o = memberList.toArray();
			// Sorting makes A→B and B→A produce the same member list, and so the same session key.
			Arrays.sort(o);
			for(int i = 0; i < o.length; i++)
			{
				SessionMembers.add(o[i]);
			}
		}
	}

	/*********************
	** GETS 
	**********************/
	public String getFrom()
	{
		return From; 
	}
	public String getTo()
	{
		return To;  
	}
	public String getMessage()
	{
		return MessageText;  
	}
	public String getError()
	{
		return Error;  
	}
	public String getEmail()
	{
		return Email;  
	}
	public String getStatus()
	{
		return Status;  
	}
	public String getFileStatus()
	{
		return sFileStatus;  
	}
	//File Transfer Stuff
	public String getFileSize()
	{
		return sFileSize;  
	}
	public String getFileName()
	{
		return sFileName;  
	}
	public String getFileID()
	{
		return sFileID;  
	}
	public String getSendFile()
	{
		return sSendFile;  
	}
	public boolean sendFile()
	{
		// Only "Yes" or "yes" count as agreement; "YES" returns false.
		return (sSendFile.equals("Yes") || sSendFile.equals("yes"));  
	}
	
	public boolean isError()
	{	
		// The null checks are not needed here because the constructor always sets these fields to
		// a non-null value, "" at the least.
		return (!Error.equals("")); 
	}
	public boolean isWait()
	{
		return (!Wait.equals("")); 
	}
	public boolean isStatusUpdate()
	{  
		// A status update needs both Email and Status to be non-empty.
		return (!Email.equals("") && !Status.equals("")); 
	}

	//For IMChatWindows
	public String getMessageForIMWindow()
	{
		String windowText = "";
		if(!MessageText.equals(""))
		{
		    Calendar c = new GregorianCalendar();
		    
		    // Calendar.HOUR is the 12-hour field running 0–11 and is not padded, while minutes are
		    // padded, e.g. 3:07 PM gives "3:07" and 12:05 gives "0:05".
		    String sTimeStamp = c.get(Calendar.HOUR) + ":" + (c.get(Calendar.MINUTE) < 10 ? "0" : "") + c.get(Calendar.MINUTE);
			// The sender and the decrypted text are HTML-escaped because the result is inserted
			// into the chat window as HTML.
			windowText += "<b>" + escapeHtml(getFrom()) + "[" + sTimeStamp + "]</b><br>" + escapeHtml(this.getDecryptedText());
		}
		return windowText;
	}

	private static String escapeHtml(String s)
	{
		if(s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getSendTo(String email)
	{
		// Lowercased to match the stored members; a null email throws NullPointerException.
		// Example: members [amy@x, bob@x, cy@x] with "Bob@X" gives "amy@x,cy@x".
		email = email.toLowerCase();
		String sendto = new String();
		
		for(int i = 0; i < SessionMembers.size(); i++)
		{
			if(SessionMembers.get(i).equals(email))
			{
				// Every copy of the user's own address is skipped, so a duplicated self entry
				// never reaches the recipient list.
				continue;
			}
			
			/* Separate the recipients with commas */
			if(sendto.length() > 0)
			{
				sendto += ",";
			}
			
			sendto += SessionMembers.get(i);
		}
		
		return sendto;
	}

	/*************************************
	** Message Encryption/Decryption
	*************************************/
	public String getEncryptedText()
	{
		return CACrypto.Encrypt(MessageText);
	}

	public String getDecryptedText()
	{
		return CACrypto.Decrypt(MessageText);
	}
	
	public String getUniqueSessionID()
	{
		String sid = "";
		
		for(int i = 0; i < SessionMembers.size(); i++)
		{	
			// Joins the sorted members with commas and no trailing comma, e.g. "amy@x,bob@x".
			sid += SessionMembers.get(i);
			if(i < (SessionMembers.size() - 1))
				sid += ",";
		}
		
		return sid;
	}

	public String toString()
	{
		// Unlike getMessage, this shows the decrypted text.
		return "[" + From + ", " + To + ", " + CACrypto.Decrypt(MessageText) + ", " + Error + ", " + Wait + ", " + Email + ", " + Status + "]";
	}

	/*********************
	** SETS 
	**********************/
	public void setFrom(String from)
	{
		if(from != null)
		{
			From = from;
		}
		else
		{
			From = "";
		}
	}
	public void setTo(String to)
	{
		if(to != null)
		{
			To = to;
		}
		else
		{
			To = "";
		}
	}
	public void setMessage(String message)
	{
		if(message != null)
		{
			MessageText = message;
		}
		else
		{
			MessageText = "";
		}
	}
	public void setWait(String wait)
	{
		if(wait != null)
		{
			Wait = wait;
		}
		else
		{
			Wait = "";
		}
	}
	public void setError(String error)
	{
		if(error != null)
		{
			Error = error;
		}
		else
		{
			Error = "";
		}
	}
	public void setEmail(String email)
	{
		if(email != null)
		{
			Email = email;
		}
		else
		{
			Email = "";
		}
	}
	public void setStatus(String status)
	{
		if(status != null)
		{
			Status = status;
		}
		else
		{
			Status = "";
		}
	}
	public void setFileTransfer(String transfer)
	{
		if(transfer != null)
			bFileTransfer = true;
	}
	public boolean isFileTransferRequest()
	{
		// From is never null after construction, so this depends only on the flag and on the name
		// and size having been set.
		return ((From != null) && bFileTransfer &&  sFileName != null &&  sFileSize != null);
	}
	
	public boolean isFileTransferResponse()
	{
		return (sFileName != null && sSendFile != null);
	}
	
	public boolean isFileTransferStatus()
	{
		return (isFileTransfer() && sFileStatus != null);
	}
	
	public boolean isFileTransfer()
	{
		return bFileTransfer;
	}
	
	public void setFileTransferRequestInfo(String fileName, String fileSize, String fileID, String fileStatus, String sendResult, String sendFile)
	{
		System.out.println("FileName: " + fileName + " \nfileSize " + fileSize +
							" \nFileID " + fileID + " \nFileStatus " + fileStatus +
							" \nSendResult " + sendResult + " \nSendFile " + sendFile);
		// All six fields are overwritten, including with null, which can turn the isFileTransfer
		// predicates back to false.
		sFileName = fileName;
		sFileSize = fileSize;
		sFileID  = fileID;
		sFileStatus = fileStatus;
		sSendResult = sendResult;
		sSendFile = sendFile;
	}
}
