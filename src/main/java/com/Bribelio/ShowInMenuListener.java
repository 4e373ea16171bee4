/*
 * Stages the show-in-menu flag at index 4 for the folder selected in the panel's folder list, each
 * time that checkbox fires an action, through folderNotificationChange.
 */
package com.Bribelio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowInMenuListener implements ActionListener {
    private final SettingsPanel settingsPanel;

    ShowInMenuListener(SettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        Folder currentFolder = (Folder) settingsPanel.folderList.getSelectedValue();
        settingsPanel.folderNotificationChange(currentFolder.getFolderName(), 4, settingsPanel.showInMenu.isSelected());
    }
}
