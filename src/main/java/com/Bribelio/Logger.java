/*
 * A small Swing window titled "ComAgent Log" that opens visible as soon as it is built, shows a
 * banner, and appends each string passed to addString followed by a newline.
 */
package com.Bribelio;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Logger extends JFrame
{
	JTextArea logArea;
	public Logger()
	{
		this.setTitle("ComAgent Log");
		setSize(250, 300);
		JScrollPane area = new JScrollPane();
		Container panel = new JPanel();
		logArea = new JTextArea("ComAgent-Java Visual Logger\n***********************\n\n");
		panel.add(logArea);
		area.setViewportView(panel);
		getContentPane().add(area);
		setVisible(true);
	}
	
	public void addString(String strIn)
	{
		logArea.append(strIn + "\n");
	}
}
