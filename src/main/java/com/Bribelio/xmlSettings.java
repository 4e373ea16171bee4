/*
 * Reads a settings document through nanoxml: setXMLString stores the text and calls parseXML,
 * which parses it into the held XMLElement and keeps the top-level children named Notifications,
 * Buddy-Settings, Sound-Settings and Preferences. Each getter then turns one kept section into
 * Hashtables of element attributes and prints the result. The constructor only stores the text, so
 * getters see no sections until parseXML has run.
 */
package com.Bribelio;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;

public class xmlSettings {

	private String xmlStr;
	private Hashtable settings;
	private XMLElement xml;
	
	private XMLElement Notifications;
	private XMLElement BuddySettings;
	private XMLElement SoundSettings;
	private XMLElement Preferences;
	
	public xmlSettings(String xmlStr) {
		this.settings = new Hashtable();
		this.xml = new XMLElement();
		this.xmlStr = xmlStr;
	}
	
	public void setXMLString(String s) {
		// A null string is ignored, keeping the earlier text and parsed sections.
		if (s == null)
			return;
		xmlStr = s;
		parseXML();		
	}
	
	public void setXMLElement(XMLElement x) {
		xml = x;
	}
	
	public void parseXML() {
		Notifications = BuddySettings = SoundSettings = Preferences = null;
		try {
			StringReader r = new StringReader(xmlStr);
			xml.parseFromReader(r);
		} catch (Exception e) {e.printStackTrace();} 
		Vector children = xml.getChildren();
		for (int i=0;i<children.size();i++) {
			XMLElement current = (XMLElement)children.get(i);
			if (current.getName().equals("Notifications")) {
				Notifications = current;
			} else if (current.getName().equals("Buddy-Settings")) {
				BuddySettings = current;
			} else if (current.getName().equals("Sound-Settings")) {
				SoundSettings = current;
			} else if (current.getName().equals("Preferences")) {
				Preferences = current;
			}		
		}
	}
	
	public Hashtable getNotifications() {
		Hashtable results = new Hashtable();
		if (Notifications != null) {
			System.out.println("notifications (not null): "+Notifications);
			Vector children = Notifications.getChildren();
			for (int i=0;i<children.size();i++) {
				XMLElement current = (XMLElement)children.get(i);
				// Attributes of Default-Notification go under the key Default-Notifications; every
				// other child is keyed by its NAME attribute, which is removed from its own map.
				if (current.getName().equals("Default-Notification") ) {
					Enumeration e = current.enumerateAttributeNames();
					Hashtable properties = new Hashtable();
					while (e.hasMoreElements()) {
						String attr = (String)e.nextElement();
						properties.put(attr, current.getAttribute(attr));
					}
					results.put("Default-Notifications",properties);
				} else {
					Enumeration e = current.enumerateAttributeNames();
					Hashtable properties = new Hashtable();
					while (e.hasMoreElements()) {
						String attr = (String)e.nextElement();
						properties.put(attr, current.getAttribute(attr));
					}
					String currentName = (String)properties.get("NAME");
					properties.remove("NAME");
					// A child without NAME gives a null key, and Hashtable.put throws
					// NullPointerException.
					results.put(currentName,properties);
				} 
			}
		}
		System.out.println(results);
		return results;
	}
	
	public Hashtable getBuddySettings() {
		Hashtable results = new Hashtable();
		// A missing or childless section yields FGCOLOR BLACK and BGCOLOR WHITE; a section whose
		// children include no Default-Buddy-Settings yields an empty map.
		if (BuddySettings != null && BuddySettings.countChildren() > 0) {
			Vector children = BuddySettings.getChildren();
			for (int i=0;i<children.size();i++) {
				XMLElement current = (XMLElement)children.get(i);
				if (current.getName().equals("Default-Buddy-Settings") ) {
					Enumeration e = current.enumerateAttributeNames();
					Hashtable properties = new Hashtable();
					while (e.hasMoreElements()) {
						String attr = (String)e.nextElement();
						properties.put(attr, current.getAttribute(attr));
					}
					results.put("Default-Buddy-Settings",properties);
				} 
			}
		} else {
					Hashtable properties = new Hashtable();
					properties.put("FGCOLOR","BLACK");
					properties.put("BGCOLOR","WHITE");
					results.put("Default-Buddy-Settings",properties);
		}
		System.out.println(results);
		return results;
	}
	
	public Hashtable getSoundSettings() {
		// An empty or null string returns an empty map before the section is checked.
		if (xmlStr == null || xmlStr.length() == 0)
			return new Hashtable();
		Hashtable results = new Hashtable();
		if (SoundSettings != null) {
			Vector children = SoundSettings.getChildren();
			for (int i=0;i<children.size();i++) {
				XMLElement current = (XMLElement)children.get(i);
				String currentSound = (String)current.getAttribute("SOUND");
				// Results are keyed by element name, so with two children of one name the later
				// wins; a child without SOUND maps to "None".
				results.put(current.getName(),currentSound == null ? "None" : currentSound);
			}	
		}
		System.out.println(results);
		return results;
	}
	
	public Hashtable getPreferences() {
		Hashtable results = new Hashtable();
		if (Preferences != null) {
			Vector children = Preferences.getChildren();
			System.out.println(children.toString());
			for (int i=0;i<children.size();i++) {
				XMLElement current = (XMLElement)children.get(i);
				Enumeration e = current.enumerateAttributeNames();
				Hashtable properties = new Hashtable();
				while (e.hasMoreElements()) {
					String attr = (String)e.nextElement();
					properties.put(attr, current.getAttribute(attr));
				}
				// Each child's full attribute map is stored under its element name, so a repeated
				// name keeps the last.
				results.put(current.getName(),properties);
			}
		}
		System.out.println(results);
		return results;
	}		
	

}
