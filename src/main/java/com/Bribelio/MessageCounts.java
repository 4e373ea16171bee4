/*
 * A daemon thread that asks ComAgent to refresh the mailbox message counts every sleepTime
 * minutes. The interval comes from INTERVAL in the Mailbox-Check section of the Preferences table,
 * and is 5 when no preferences exist or the value is empty. Unlike InstantMessage, it sleeps the
 * full interval on every pass whether or not it is enabled, so canRun(true) takes effect only
 * after the current sleep ends, unless it was already set before the first pass.
 */
package com.Bribelio;

import java.util.Date;
import java.util.Hashtable;

/**
 * This is a Mailbox Count service class that checks for new messages on the mail host
 *
 */
public class MessageCounts extends Thread
{
    private ComAgent caHandle;
    private HttpGet httpGet;
    private String results = new String();
    private volatile boolean threadCanRun = false;
    private int sleepTime = 1;
    
    /**
     * This is an instance of our main frame from which all communication occurs
     */
    public MessageCounts(ComAgent comAgentHandle)
    {
        super();
        caHandle = comAgentHandle;
        setDaemon(true);
        
        Hashtable preferences = comAgentHandle.getSettings("Preferences");
        String sTime;

        if(preferences != null)
        {
        	
        	// When preferences exist, the Mailbox-Check section must exist too, or this throws
        	// NullPointerException; a non-numeric INTERVAL makes parseInt throw
        	// NumberFormatException from the constructor.
        	Hashtable mailbox = (Hashtable)preferences.get("Mailbox-Check");
        	sTime = (String)mailbox.get("INTERVAL");
        }
        else
        {
        	sTime = "5";
        }

        if(sTime.equals(""))
        	sTime = "5";
        
        sleepTime  = Integer.parseInt(sTime);

        httpGet = caHandle.getConnection();
    }

    /**
     * Doesn't allow the Thread to run unless this function is called and set to true.  After initially starting the
     * Thread with .start() it won't actually do anything until this is called and set to true.
     */
    public void canRun(boolean runFlag)
    {
        threadCanRun = runFlag;
    }

    /**
     * This is the main running thread which asks the ComAgent to fetch the mailbox message counts
     * every sleepTime minutes while it is allowed to run.
     */
    public void run()
    {
        try
        {
            /* We want to "loop" forever so sleep sleepTime minutes and just wait */
            for(;;)
            {
                if(threadCanRun)
                {
                    System.out.println("Checking for Folder Counts: " + caHandle.getStatus() + " " + (new Date()));
					
                	caHandle.getMessageCounts();
                }

                // Minutes are converted to milliseconds in int arithmetic, e.g. 5 gives 300,000.
                // Above 35,791 minutes the product overflows to a negative value, and sleep then
                // throws IllegalArgumentException, which is not caught.
                Thread.sleep((sleepTime * 60) * 1000);
            }
        }
        catch(InterruptedException i)
        {
            System.out.println("IM interrupted");
        }
    }
}
