/*
 * Turns INI-style text into a Hashtable. Lines are split on newlines and bracketed section headers
 * are skipped. Lines starting with BaseDN, BindDN or PrivateDN are stored whole, which keeps every
 * '=' in them, e.g. "BaseDN=o=x" maps BaseDN to "BaseDN=o=x". Any other line is split at '='.
 */
package com.Bribelio;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class IniParser
{
	private Hashtable processINIData(String iniDataIn)
	{
		Hashtable results = new Hashtable();
		StringTokenizer lines = new StringTokenizer(iniDataIn, "\n");
		
		try
		{
			while(lines.hasMoreTokens())
			{
				String line = lines.nextToken();
				if(line.startsWith("["))
				{
					//we don't care about the sections
				}
				else if(line.startsWith("BaseDN"))
				{
					results.put("BaseDN", line);
				}
				else if(line.startsWith("BindDN"))
				{
					results.put("BindDN", line);
				}
				else if(line.startsWith("PrivateDN"))
				{
					results.put("PrivateDN", line);
				}
				else
				{
					StringTokenizer valuename = new StringTokenizer(line, "=");
					// Only the first two '=' tokens are used: "a=b=c" gives a→b and "key" alone
					// gives key→"". A line made only of '=' has no tokens and is skipped.
					if(valuename.countTokens() > 1)
						results.put(valuename.nextToken(), valuename.nextToken());
					else if(valuename.countTokens() == 1)
						results.put(valuename.nextToken(), new String());
				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return results;
	}
	
	private String createNewINIFile(Hashtable dataIn)
	{
		String results = "";
		return results;
	}
}
