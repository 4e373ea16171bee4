/*
 * A URL stream handler factory that returns the JDK's own https Handler only for the exact,
 * case-sensitive name "https", and null for any other name or null, so those protocols keep their
 * default handlers.
 */
package com.Bribelio;

import sun.net.www.protocol.https.Handler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

class HttpsStreamHandlerFactory1 implements URLStreamHandlerFactory
{
    private final HttpGet httpGet;


    HttpsStreamHandlerFactory1(HttpGet httpGet)
    {
        this.httpGet = httpGet;
    }


    public URLStreamHandler createURLStreamHandler(String protocolname)
    {
        /* Only https gets its own handler */
        if (protocolname != null)
        {
            if (protocolname.compareTo("https") == 0){ return new Handler();}
        }
        return null;
    }
}
