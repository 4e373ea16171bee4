/*
 * Shows an error string in a small frame with a Close button, centered on the screen. The
 * constructor builds, sizes, places and shows the window, so creating an instance is enough to
 * display it.
 */
package com.Bribelio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class will display an error message
 */

public class ErrorDialog extends JFrame
{
	/**
	 * Constructor
	 * @param error The error to display
	 */
	
	public ErrorDialog (String error)
	{
		super.setTitle ("ComAgent Error!");
		// Closing from the title bar disposes the frame, just as the Close button does through
		// closeWindow.
		setDefaultCloseOperation (DISPOSE_ON_CLOSE);

		JPanel contentPane = new JPanel();
		contentPane.setLayout (new BorderLayout());

		contentPane.add (new JLabel (error), BorderLayout.CENTER);
		contentPane.setMinimumSize(new Dimension(250,100));

		AbstractButton closeButton = new JButton ("Close");
		closeButton.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent ae)
			{
				closeWindow();
			}
		});
		
		contentPane.add (closeButton, BorderLayout.SOUTH);
		
		super.getContentPane().add(contentPane);
		// pack must run before the centering math, because getSize is only filled in once the
		// layout is computed.
		super.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    
		// For example, a 1920-wide screen and a 300-wide frame give x = 960 - 150 = 810.
		int x = (screenSize.width / 2) - (getSize().width / 2);
		int y = (screenSize.height / 2) - (getSize().height / 2);

		setLocation (x,y);	
		super.setVisible(true);
	}
	
	public void closeWindow()
	{
		dispose();
	}
}
