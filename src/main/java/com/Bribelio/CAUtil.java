/*
 * Loads an icon from the images/ folder beside this class on the classpath; a null name gives an
 * empty ImageIcon and a missing resource gives null.
 */
package com.Bribelio;

import java.net.URL;

import javax.swing.ImageIcon;

public class CAUtil
{
////////////////////////////////////////////////////////////////////////
// GETIMAGE
////////////////////////////////////////////////////////////////////////
    public static ImageIcon getImage(String f)
    {
        if (f == null)
            return new ImageIcon();

        URL url = CAUtil.class.getResource("images/" + f);

        return (url == null) ? null : new ImageIcon(url);
    }
}
