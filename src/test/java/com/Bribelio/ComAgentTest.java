/*
 * The jobs of ComAgent, each driven through its own windows as a user drives them, against the
 * WorldClient stand-in of stubs/ started for each test. A second user is played by plain HTTP
 * calls, as a webmail user would make them. The JNLP services are the host's part, so they come
 * from a ServiceManager stub that records the pages shown and hands out one file to send.
 */
package com.Bribelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import worldclient.WorldClientServer;

/**
 * Drives ComAgent end to end. Each test starts a WorldClientServer on a free port in a fresh
 * temporary directory and builds a ComAgent against it on the Swing event thread. It then works
 * the agent's windows by finding components by class, text or tool tip and clicking them or
 * sending them mouse events. A second user is played through call, session and waitEvent, which
 * send StatusCheck requests over HTTP. JNLP services are proxies installed once per class: they
 * record shown pages into shownPages and hand out fileToSend, while a RepaintManager records
 * repainted components. Checks that depend on background threads poll through waitFor.
 */
public class ComAgentTest {

    /**
     * Filled on whatever thread the agent calls showDocument from and read on the test thread, so
     * a copy-on-write list is used. It is static because the services are installed once, so
     * startServer clears it before each test.
     */
    static final List<URL> shownPages = new CopyOnWriteArrayList<>();
    /**
     * Components that asked for a repaint, added on the event thread; tests clear it and then wait
     * for the list to appear here, which proves the view was repainted and not just that its model
     * changed.
     */
    static final Set<Object> repainted = ConcurrentHashMap.newKeySet();
    /**
     * Holds "quarterly report", 16 UTF-8 bytes, the size the file offer must carry.
     */
    static Path fileToSend;

    /**
     * folders is this test's own copy of the folder counts, so writeFolders can change counts
     * without touching the shared file; the server rereads it on every GetMessageCounts.
     */
    Path dir, folders;
    WorldClientServer server;
    String url;
    ComAgent agent;

    /**
     * Runs once because the JNLP ServiceManager stub and the RepaintManager are global to the JVM
     * and shared by every test.
     */
    @BeforeClass
    public static void hostServices() throws Exception {
        fileToSend = Files.createTempFile("report", ".txt");
        Files.writeString(fileToSend, "quarterly report");
        BasicService browser = (BasicService)Proxy.newProxyInstance(ComAgentTest.class.getClassLoader(),
            new Class[] {BasicService.class}, (p, m, a) -> {
                if (m.getName().equals("showDocument"))
                    shownPages.add((URL)a[0]);
                // Boolean methods answer true, so showDocument reports success; every other method
                // answers null.
                return m.getReturnType() == boolean.class ? true : null;
            });
        // getInputStream opens a new stream on each call, so the file can be read more than once.
        FileContents contents = (FileContents)Proxy.newProxyInstance(ComAgentTest.class.getClassLoader(),
            new Class[] {FileContents.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getName": return fileToSend.getFileName().toString();
                    case "getLength": return Files.size(fileToSend);
                    case "getInputStream": return new FileInputStream(fileToSend.toFile());
                    default: return null;
                }
            });
        // openFileDialog returns the same contents each time without showing a dialog.
        FileOpenService chooser = (FileOpenService)Proxy.newProxyInstance(ComAgentTest.class.getClassLoader(),
            new Class[] {FileOpenService.class}, (p, m, a) -> m.getName().equals("openFileDialog") ? contents : null);
        // Any name other than BasicService gets the file chooser.
        ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
            public Object lookup(String name) {
                return name.equals("javax.jnlp.BasicService") ? browser : chooser;
            }
            public String[] getServiceNames() {
                return new String[] {"javax.jnlp.BasicService", "javax.jnlp.FileOpenService"};
            }
        });
        // Installed on the event thread; addDirtyRegion still calls super, so painting itself is
        // unchanged.
        SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                repainted.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        }));
    }

    /**
     * Port 0 lets the system pick a free port; a WaitForIM wait of 1000 ms keeps the agent's
     * polling thread from holding a request open long after logout.
     */
    @Before
    public void startServer() throws Exception {
        dir = Files.createTempDirectory("worldclient");
        folders = dir.resolve("folders.txt");
        Files.copy(Paths.get("stubs/folders.txt"), folders);
        server = new WorldClientServer(0, Paths.get("stubs/users.txt"), folders, dir.resolve("uploads"),
            Paths.get("src/main/jnlp/ComAgent.jnlp"), Paths.get("target"), 1000);
        server.start();
        url = "http://localhost:" + server.getPort() + "/WorldClient.dll";
        // Cleared here because the list is static and would keep pages from earlier tests.
        shownPages.clear();
        // ComAgent builds Swing windows, so it is created on the event thread.
        onScreen(() -> agent = new ComAgent(url));
    }

    @After
    public void stopAll() throws Exception {
        // Only logs out when a session was established; tests that never log in, or whose login
        // failed, skip it.
        if (agent.getConnection() != null && agent.getConnection().getWorldClientSessionID().length() > 0)
            agent.logout();
        // Disposes every window, including chat and popup windows, so window() in the next test
        // cannot find leftovers.
        onScreen(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        Thread.sleep(500); // the IM thread's last wait ends
        server.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void badPasswordShowsTheServersError() throws Exception {
        login("alice@example.com", "wrong", false);
        Window error = waitFor(() -> window(ErrorDialog.class));
        // The dialog is found among visible windows by class, and its label by exact text.
        assertTrue(find(error, JLabel.class, l -> l.getText().equals("Invalid username, password or WorldClient URL")) != null);
        assertTrue(mainFrame().dialog.isVisible());
        assertFalse(mainFrame().isVisible());
    }

    @Test
    public void enterInThePasswordFieldLogsIn() throws Exception {
        // Pressing Enter is simulated by posting an action event on the password field instead of
        // clicking Login.
        login("alice@example.com", "alice", true);
        assertTrue(mainFrame().isVisible());
        assertFalse(mainFrame().dialog.isVisible());
        assertEquals("alice@example.com", agent.getEmail());
    }

    @Test
    public void foldersShowCountsRefreshAndOpenInTheBrowser() throws Exception {
        login("alice@example.com", "alice", false);
        assertEquals("(12/3)", folder("Inbox").getFolderMessageCounts());
        // Fields are name|display name|total|unread|new|recent, so this line makes Inbox show
        // total 13 and unread 4 as "(13/4)".
        writeFolders("Inbox|Inbox|13|4|4|0");
        click(mainFrame(), "Refresh Message Counts");
        assertEquals("(13/4)", folder("Inbox").getFolderMessageCounts());

        onScreen(() -> {
            JList list = mainFrame().folderList;
            list.setSelectedIndex(0);
            // A press with click count 2 at (5,5), inside the first row, opens the selected folder
            // in the browser.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
        });
        assertEquals(url + "?Session=" + agent.getConnection().getWorldClientSessionID()
            + "&View=List&Folder=Inbox&Frames=Yes", shownPages.get(0).toString());
    }

    @Test
    public void newMailFollowsEachFoldersSettingsAndTheDefaults() throws Exception {
        // Settings are saved over HTTP before login so the agent reads them when it logs in; Inbox
        // overrides the defaults with browser only, Drafts uses the defaults of sound and popup.
        saveSettings(session("alice@example.com", "alice"), "<ComAgent-Java-Settings><Notifications>"
            + "<Default-Notification PLAYASOUND=\"true\" POPUPAMESSAGE=\"true\" OPENABROWSER=\"false\" SHOWINMENU=\"false\"/>"
            + "<Folder NAME=\"Inbox\" USEDEFAULT=\"false\" PLAYASOUND=\"false\" POPUPAMESSAGE=\"false\" OPENINBROWSER=\"true\" SHOWINMENU=\"false\"/>"
            + "<Folder NAME=\"Drafts\" USEDEFAULT=\"true\" PLAYASOUND=\"false\" POPUPAMESSAGE=\"false\" OPENINBROWSER=\"false\" SHOWINMENU=\"false\"/>"
            + "</Notifications><Sound-Settings><New-Mail-Arrival SOUND=\"chimes.au\"/></Sound-Settings>"
            + "<Preferences><Mailbox-Check INTERVAL=\"5\"/></Preferences></ComAgent-Java-Settings>");
        login("alice@example.com", "alice", false);
        // Inbox and Drafts get new and recent counts above zero, while Sent stays at zero.
        writeFolders("Inbox|Inbox|13|4|4|1", "Sent|Sent Items|40|0|0|0", "Drafts|Drafts|3|1|1|1");
        click(mainFrame(), "Refresh Message Counts");

        Notifications popup = (Notifications)waitFor(() -> window(Notifications.class));
        assertTrue(find(popup, AbstractButton.class, b -> b.getText().startsWith("Drafts")) != null);
        assertTrue(find(popup, AbstractButton.class, b -> b.getText().startsWith("Inbox")) == null);
        assertTrue(find(popup, AbstractButton.class, b -> b.getText().startsWith("Sent")) == null);
        // Exactly one page is shown, the Inbox, because only Inbox asks for a browser.
        assertEquals(1, shownPages.size());
        assertTrue(shownPages.get(0).toString().contains("&View=List&Folder=Inbox&"));

        // The popup's thread ends once the window has shrunk away.
        onScreen(() -> popup.setSize(150, 1));
        // waitFor keeps polling while any thread is still inside Notifications.run.
        waitFor(() -> !running("com.Bribelio.Notifications.run"));
    }

    @Test
    public void buddyStatusChangesShowInTheMainList() throws Exception {
        login("alice@example.com", "alice", false);
        JList list = mainFrame().buddyList;
        // Alice's two buddies come from the users file.
        assertEquals(2, list.getModel().getSize());
        assertEquals("Offline", buddy("bob@example.com").getStatus());

        String bob = session("bob@example.com", "bob");
        repainted.clear();
        // The server turns this into a statuschange event on alice's queue, which the agent's IM
        // thread picks up.
        call(bob, "SetStatus=Online", null);
        waitFor(() -> buddy("bob@example.com").getStatus().equals("Online") && repainted.contains(list));

        // Settings fetches the buddy list again; cancelling it must leave the main list live.
        onScreen(() -> agent.openSettings(1));
        onScreen(() -> click(window(SettingsPanel.class), "Cancel"));
        repainted.clear();
        call(bob, "SetStatus=Away", null);
        waitFor(() -> buddy("bob@example.com").getStatus().equals("Away") && repainted.contains(list));
    }

    @Test
    public void ownStatusMenuTellsTheServer() throws Exception {
        login("alice@example.com", "alice", false);
        String bob = session("bob@example.com", "bob");
        // The status button has no text, so it is found by its tool tip.
        onScreen(() -> find(mainFrame(), AbstractButton.class, b -> "Your current status: Online".equals(b.getToolTipText())).doClick());
        // A null root searches each visible window, so the Away item is found wherever the opened
        // menu shows.
        onScreen(() -> click(null, "Away"));
        assertEquals("Away", agent.getStatus());
        // The server reports alice's new status to bob inside his buddy list.
        assertTrue(call(bob, "GetBuddyList=Yes", null).contains("<email>alice@example.com</email><name>Alice Adams</name><status>Away</status>"));
    }

    @Test
    public void chatBothWaysForAUserWithoutSettings() throws Exception {
        // Bob goes Online first so alice's list shows him online before the chat is opened.
        String bob = session("bob@example.com", "bob");
        call(bob, "SetStatus=Online", null);
        login("alice@example.com", "alice", false);
        Window chat = openChatWithBob();

        onScreen(() -> {
            // The accented letter, ampersand and angle brackets check that UTF-8 and markup
            // characters survive the round trip.
            editor(chat, true).setText("h\u00e9llo & <b>");
            click(chat, "Send");
        });
        // The server puts MessageText into the event unescaped, so the hex from CACrypto.Encrypt
        // appears as is.
        assertTrue(waitEvent(bob, "<im>").contains("<message_text>" + CACrypto.Encrypt("h\u00e9llo & <b>") + "</message_text>"));

        // MessageTo is form-encoded, so %40 arrives as @.
        call(bob, "SendMessage=Yes", "MessageTo=alice%40example.com&MessageText=" + CACrypto.Encrypt("hi back"));
        waitFor(() -> shownText(chat).contains("hi back"));
        assertTrue(shownText(chat).contains("h\u00e9llo & <b>"));

        // Cancelling the background colour keeps the current one.
        SwingUtilities.invokeLater(() -> find(chat, AbstractButton.class, b -> "Set Background Color".equals(b.getToolTipText())).doClick());
        // The click was queued with invokeLater, so the test thread can go on to find and cancel
        // the dialog even if the click does not return until the dialog closes.
        click(waitFor(() -> window(JDialog.class)), "Cancel");
        onScreen(() -> assertEquals(Color.white, editor(chat, true).getBackground()));
    }

    @Test
    public void fileOfferedAndAcceptedIsUploaded() throws Exception {
        String bob = session("bob@example.com", "bob");
        call(bob, "SetStatus=Online", null);
        login("alice@example.com", "alice", false);
        Window chat = openChatWithBob();

        onScreen(() -> click(chat, "Select a file to transfer"));
        String offer = waitEvent(bob, "<filetransferrequest>");
        // The offer carries the file name and its 16-byte length from the FileContents proxy.
        assertTrue(offer, offer.contains("<filename>" + fileToSend.getFileName() + "</filename><filesize>16</filesize>"));
        String id = match("<fileid>(\\w+)</fileid>", offer);
        // Accepting sends a filetransferresponse with sendfile Yes to alice's queue, after which
        // the agent uploads the file.
        call(bob, "FileTransferResponse=Yes&FileID=" + id + "&SendFile=Yes", null);

        Path uploaded = dir.resolve("uploads").resolve(fileToSend.getFileName());
        // The server writes uploads under the file name only, in this test's uploads folder.
        waitFor(() -> Files.exists(uploaded) && Files.readString(uploaded).equals("quarterly report"));
    }

    @Test
    public void settingsAreSavedAndComeBackAtTheNextLogin() throws Exception {
        login("alice@example.com", "alice", false);
        onScreen(() -> agent.openSettings(0));
        onScreen(() -> {
            SettingsPanel settings = (SettingsPanel)window(SettingsPanel.class);
            settings.folderList.setSelectedIndex(0);
            // A single click on the first row selects Inbox in the settings panel and loads its
            // check boxes.
            settings.folderList.dispatchEvent(new MouseEvent(settings.folderList, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            settings.useDefaultNotification.doClick();
            settings.popupAMessage.doClick();
            settings.openABrowser.doClick();
            // Another folder and back shows the edits made, not the saved values.
            for (int i : new int[] {1, 0}) {
                settings.folderList.setSelectedIndex(i);
                settings.folderList.dispatchEvent(new MouseEvent(settings.folderList, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            }
            assertTrue(settings.popupAMessage.isSelected() && settings.openABrowser.isSelected());
            settings.userList.setSelectedIndex(indexOf(settings.userList, "dave@example.com"));
            click(settings, "Add >>");
            click(settings, "Save");
        });
        // The first save of a user who had no settings is what Settings shows when reopened.
        onScreen(() -> agent.openSettings(0));
        // The reopened panel must already contain Inbox's entry from the save just made.
        assertTrue(((SettingsPanel)window(SettingsPanel.class)).getNotificationsHashtable().containsKey("Inbox"));

        // Logging out and in again shows that the settings and buddy list come back from the
        // server, not from memory in the agent.
        onScreen(() -> click(mainFrame(), "Logout"));
        login("alice@example.com", "alice", false);
        Folder inbox = folder("Inbox");
        assertFalse(inbox.useDefaultNotification);
        assertTrue(inbox.popupMessage);
        assertTrue(inbox.openInBrowser);
        assertTrue(buddy("dave@example.com") != null);
        // The two buddies from the users file plus dave.
        assertEquals(3, mainFrame().buddyList.getModel().getSize());
    }

    @Test
    public void browserLinksCarryTheSession() throws Exception {
        login("alice@example.com", "alice", false);
        String session = url + "?Session=" + agent.getConnection().getWorldClientSessionID();
        onScreen(() -> {
            click(mainFrame(), "Open WorldClient in a new browser");
            click(mainFrame(), "Open your WorldClient calendar in a new browser");
            click(mainFrame(), "Help");
        });
        assertEquals(session + "&View=List&Frames=Yes", shownPages.get(0).toString());
        assertEquals(session + "&View=Calendar&Frames=Yes", shownPages.get(1).toString());
        assertEquals(url.replace("WorldClient.dll", "ComAgent/WebHelp/comagent-java.htm"), shownPages.get(2).toString());
    }

    @Test
    public void logoutAndLoginAgainListsEachBuddyOnce() throws Exception {
        login("bob@example.com", "bob", false);
        onScreen(() -> click(mainFrame(), "Logout"));
        // After logout the login dialog is shown again.
        assertTrue(mainFrame().dialog.isVisible());
        login("alice@example.com", "alice", false);
        assertEquals("alice@example.com", agent.getEmail());
        // Two entries, not four, shows that bob's earlier buddy list was not kept.
        assertEquals(2, mainFrame().buddyList.getModel().getSize());
        // The content pane holds a single component, so the second login did not add its view
        // again.
        assertEquals(1, mainFrame().getContentPane().getComponentCount());
    }

    @Test
    public void invalidSessionLogsInAgainAndChatGoesOn() throws Exception {
        login("alice@example.com", "alice", false);
        // Taken before the session is dropped, to compare once the agent has logged in again.
        long countThreads = countThreads();
        String first = agent.getConnection().getWorldClientSessionID();
        // A new GetSession for alice removes her old session on the server, so the agent's next
        // request gets Invalid session.
        session("alice@example.com", "alice"); // the server drops the first session
        waitFor(() -> !agent.getConnection().getWorldClientSessionID().equals(first));

        String bob = session("bob@example.com", "bob");
        // The message goes to the session the agent got when it logged in again.
        call(bob, "SendMessage=Yes", "MessageTo=alice%40example.com&MessageText=" + CACrypto.Encrypt("still there?"));
        waitFor(() -> window(ComAgentIMGUI.class) != null && shownText(window(ComAgentIMGUI.class)).contains("still there?"));
        assertEquals(2, mainFrame().buddyList.getModel().getSize());
        // The new login's counts thread replaces the first one.
        waitFor(() -> countThreads() == countThreads);
    }

    @Test
    public void serverGoneOpensNoChatWindow() throws Exception {
        login("alice@example.com", "alice", false);
        server.stop();
        // Gives the agent's polling thread time to hit the closed port.
        Thread.sleep(300);
        // Failed requests must not be shown as an incoming chat.
        assertEquals(null, window(ComAgentIMGUI.class));
    }

    @Test
    public void buddyTreeAndLogWindowShowTheirContent() throws Exception {
        onScreen(() -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("Buddies");
            root.add(new DefaultMutableTreeNode(new Buddy("Bob Brown", "bob@example.com", "Offline")));
            root.add(new DefaultMutableTreeNode(new Buddy("Carol Clark", "carol@example.com", "Online")));
            JTree tree = new JTree(root);
            tree.setCellRenderer(new BuddyCellRenderer());
            tree.setSize(tree.getPreferredSize());
            // Painting into an offscreen image runs BuddyCellRenderer for both rows; the test
            // passes if nothing throws.
            tree.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());

            Logger log = new Logger();
            log.addString("a line");
            // Logger must show its text area inside a scroll pane that is on screen.
            assertTrue(SwingUtilities.getAncestorOfClass(JScrollPane.class, log.logArea).isShowing());
        });
    }

    @Test
    public void countsStillChangeAfterSettingsWasOpened() throws Exception {
        login("alice@example.com", "alice", false);
        onScreen(() -> agent.openSettings(0));
        onScreen(() -> click(window(SettingsPanel.class), "Cancel"));
        // Counts must still follow the folders file after the settings panel was opened and
        // cancelled.
        writeFolders("Inbox|Inbox|20|9|9|0");
        click(mainFrame(), "Refresh Message Counts");
        assertEquals("(20/9)", folder("Inbox").getFolderMessageCounts());
    }

    // ---------------------------------------------------------------- helpers

    interface Task { void run() throws Exception; }

    /**
     * Runs the task on the event thread and waits for it. Exceptions are caught there and rethrown
     * unchanged on the calling thread; Errors such as failed assertions instead pass through
     * invokeAndWait wrapped in an InvocationTargetException.
     */
    static void onScreen(Task t) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { t.run(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Polls every 100 ms for up to 10 seconds. An exception thrown by the callable, such as a
     * NullPointerException from a missing buddy, ends the wait at once.
     */
    static <T> T waitFor(Callable<T> c) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            T v = c.call();
            // Any non-null value other than false counts as done, so a window search returns the
            // window and a condition returns true.
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Looks for a frame of the given class and method on the stack of every live thread.
     */
    static boolean running(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if ((frame.getClassName() + "." + frame.getMethodName()).equals(method))
                    return true;
        return false;
    }

    /**
     * Counts live threads that are MessageCounts instances, used to check that logging in again
     * does not leave an extra one running.
     */
    static long countThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof MessageCounts).count();
    }

    /**
     * Picks the frame of this test's agent, because Frame.getFrames may still list frames of
     * earlier tests.
     */
    CAMainFrame mainFrame() {
        for (Frame f : Frame.getFrames())
            if (f instanceof CAMainFrame && ((CAMainFrame)f).caHandle == agent)
                return (CAMainFrame)f;
        return null;
    }

    /**
     * Returns the first visible window of that type, or null when none is visible.
     */
    static Window window(Class<?> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isVisible())
                return w;
        return null;
    }

    /** Depth first through the components and menus under root. */
    static <T> T find(Component root, Class<T> type, java.util.function.Predicate<T> which) {
        if (type.isInstance(root) && which.test(type.cast(root)))
            return type.cast(root);
        // A JMenu keeps its items in its popup menu, not among its children, so getMenuComponents
        // lets the search reach menu items without opening the menu.
        Component[] children = root instanceof JMenu ? ((JMenu)root).getMenuComponents()
            : root instanceof Container ? ((Container)root).getComponents() : new Component[0];
        for (Component c : children) {
            T found = find(c, type, which);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Clicks the button or menu item with this text or tool tip; null looks in every window. */
    static void click(Component root, String label) throws Exception {
        Task t = () -> {
            // With a null root, the first visible window holding a button with that exact text is
            // searched again as root; this pass does not look at tool tips.
            for (Window w : root == null ? Window.getWindows() : new Window[0]) {
                if (w.isVisible() && find(w, AbstractButton.class, b -> label.equals(b.getText())) != null) {
                    click(w, label);
                    return;
                }
            }
            // Menus themselves are skipped, so a menu and an item sharing a label resolve to the
            // item.
            find(root, AbstractButton.class, b -> !(b instanceof JMenu)
                && (label.equals(b.getText()) || label.equals(b.getToolTipText()))).doClick();
        };
        // invokeAndWait cannot be called from the event thread, so the task runs directly when the
        // caller is already there.
        if (SwingUtilities.isEventDispatchThread())
            t.run();
        else
            onScreen(t);
    }

    void login(String email, String password, boolean enter) throws Exception {
        onScreen(() -> {
            mainFrame().uNTextField.setText(email);
            mainFrame().uPPasswordField.setText(password);
            // Enter is posted on the password field; otherwise the Login button of the frame's
            // dialog is clicked.
            if (enter)
                mainFrame().uPPasswordField.postActionEvent();
            else
                click(mainFrame().dialog, "Login");
        });
    }

    /**
     * Matches by folder name, not by display name.
     */
    Folder folder(String name) {
        for (int i = 0; i < mainFrame().folderList.getModel().getSize(); i++)
            if (((Folder)mainFrame().folderList.getModel().getElementAt(i)).getFolderName().equals(name))
                return (Folder)mainFrame().folderList.getModel().getElementAt(i);
        return null;
    }

    Buddy buddy(String email) {
        int i = indexOf(mainFrame().buddyList, email);
        return i < 0 ? null : (Buddy)mainFrame().buddyList.getModel().getElementAt(i);
    }

    /**
     * Matches by e-mail and returns -1 when the buddy is absent.
     */
    static int indexOf(JList buddies, String email) {
        for (int i = 0; i < buddies.getModel().getSize(); i++)
            if (((Buddy)buddies.getModel().getElementAt(i)).getEmail().equals(email))
                return i;
        return -1;
    }

    Window openChatWithBob() throws Exception {
        // Double-clicking is only tried once bob shows Online.
        waitFor(() -> buddy("bob@example.com").getStatus().equals("Online"));
        onScreen(() -> {
            JList list = mainFrame().buddyList;
            list.setSelectedIndex(indexOf(list, "bob@example.com"));
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
        });
        return waitFor(() -> window(ComAgentIMGUI.class));
    }

    /**
     * A chat window has one editable pane for typing and a non-editable one for the conversation.
     */
    static JEditorPane editor(Window chat, boolean editable) {
        return find(chat, JEditorPane.class, e -> e.isEditable() == editable);
    }

    /** The conversation as the chat window shows it, without its markup. */
    static String shownText(Window chat) throws Exception {
        // Reads the document's plain text, so markup in the pane does not affect the checks.
        javax.swing.text.Document d = editor(chat, false).getDocument();
        return d.getText(0, d.getLength());
    }

    /**
     * Replaces the whole file, so folders not listed disappear from the next count.
     */
    void writeFolders(String... lines) throws Exception {
        Files.write(folders, List.of(lines));
    }

    // ---------------------------------------------------------------- the other user, over HTTP

    String call(String session, String command, String body) throws Exception {
        // Session and command go in the query with View=StatusCheck; a body turns the request into
        // a POST, whose form fields the server merges with the query.
        HttpURLConnection c = (HttpURLConnection)new URL(url + "?Session=" + session + "&View=StatusCheck&" + command).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    String session(String email, String password) throws Exception {
        // Logs the user in on the server with an empty session, replacing any earlier session of
        // that user. The password is sent unencoded, which works for the plain passwords used
        // here.
        return match("<session>(\\w+)</session>", call("", "GetSession=Yes", "User=" + URLEncoder.encode(email, "UTF-8") + "&Password=" + password));
    }

    void saveSettings(String session, String xml) throws Exception {
        // The settings XML is URL-encoded as the IMSETTINGS form field.
        call(session, "SaveIMSettingsXML=Yes", "IMSETTINGS=" + URLEncoder.encode(xml, "UTF-8"));
    }

    /** The next event of this kind for the other user, skipping the others. */
    String waitEvent(String session, String kind) throws Exception {
        // Each call waits up to one second on the server; events of other kinds are read and
        // dropped, and waitFor repeats the call for up to 10 seconds.
        return waitFor(() -> {
            String r = call(session, "WaitForIM=Yes", null);
            return r.startsWith(kind) ? r : null;
        });
    }

    static String match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails with the whole text as the message when there is no match; otherwise returns the
        // first group.
        assertTrue(text, m.find());
        return m.group(1);
    }
}
