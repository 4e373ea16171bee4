/*
 * A daemon thread that long-polls the server for instant messages. Once enabled with canRun(true),
 * it calls getMessage again and again on ComAgent's current HttpGet, passing
 * each reply string to ComAgent.messageHandler. While disabled it sleeps in half-second steps, so
 * enabling takes effect within about 500 ms.
 */
package com.Bribelio;

import java.util.Date;

/**
 * This is an Instant Message service class that checks for new instant messages
 *
 */
public class InstantMessage extends Thread
{
    private ComAgent CAHandle;
    private String results = new String();
    private volatile boolean threadCanRun = false;

    /**
     * This is an instance of our main frame from which all communication occurs
     */
    public InstantMessage(ComAgent comAgentHandle)
    {
        super();
        CAHandle = comAgentHandle;
        setDaemon(true);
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
     * This is the main running thread which will do its good best to check for incoming messages.  If there are any, it will
     * pass the Message String to us in the Message Handler.
     */
    public void run()
    {
        try
        {
            /* We want to "loop" forever; while not allowed to run, sleep 1/2 second and just wait */
            for(;;)
            {
                if(threadCanRun)
                {
                    System.out.println("Checking for message: " + CAHandle.getStatus() + " " + (new Date()));

                	// There is no pause between polls while running, so the pace is set by how
                	// long WaitForIM blocks; a failed request returns null at once, is skipped,
                	// and the loop polls again immediately.
                	// Asked for on every poll, so a login after an invalid session is used at once.
                	results = CAHandle.getConnection().getMessage();
                	
                     if(results != null)
                     {
                        CAHandle.messageHandler(results);
                     }
                }
                else
                {
                    Thread.sleep(500);
                }
            			
            }
        }
        catch(InterruptedException i)
        {
            // An interrupt only ends the loop when it lands in the sleep, which happens only while
            // polling is disabled.
            System.out.println("IM interrupted");
        }
    }
}
