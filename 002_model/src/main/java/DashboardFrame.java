/*
 * Builds the dashboard window's menu bar around a DashboardPanel and forwards each menu action to
 * that panel. Per-server submenus carry an action command made of a kind prefix, a time-range
 * token and the server's qualified name, and actionPerformed splits that command apart again. When
 * a listened menu opens, menuSelected adds submenus for the other servers, but only once the panel
 * reports its server list is available, and it does this a single time. On every open it also
 * copies the panel's current layout state into the check-box items. The window bounds are saved
 * to, and restored from, a Hashtable keyed by generateLocationSaveKey.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import model.ReplServer;

import monitor.Utils;

import utils.CommonConstants;
import utils.UserId;
import utils.Utils2;

/**
 * DashboardFrame is the main frame for the Replication DashBoard
 */
public class DashboardFrame extends JFrame implements ActionListener, MenuListener {

    /**
     * The three prefixes mark the kind of list to show, and the five tokens that follow mark the
     * time range. actionPerformed tests the prefix with startsWith, the range with indexOf > 0 and
     * the server with endsWith. For example, "Alert1DaySRV" shows alerts for the last day from the
     * server whose qualified name ends the string.
     */
    protected static final String MsgPrefix="Msg";
    protected static final String ExceptionPrefix="Exception";
    protected static final String AlertsPrefix="Alert";
    protected static final String str1Min="1Min";
    protected static final String str10Min="10Min";
    protected static final String str1Hr="1Hr";
    protected static final String str1Day="1Day";
    protected static final String strAll="All";

    /**
     * The panel that receives every menu action; it also supplies the local server, the map of all
     * servers and the layout states.
     */
    protected DashboardPanel dashboardPanel=null;

    /**
     * These menus are kept as fields so menuSelected can append remote-server submenus, and show
     * or hide the menus, after construction.
     */
    protected JMenu msgsMenu=null;
    protected JMenu exceptionsMenu=null;
    protected JMenu alertsMenu=null;
    protected JMenu qApplyGraphLayoutMenu=null;

	protected JMenuItem copyMI=null;
	protected JMenuItem refreshIntervalMI=null;
	protected JMenuItem useridsMI=null;
	protected JMenuItem refreshStatusMI=null;    
	protected JMenuItem refreshTableListMI=null;    
	protected JMenuItem exitMI=null;
	protected JMenuItem helpMI=null;
	protected JMenuItem aboutMI=null;
	protected JMenuItem viewLocalQueuesMI=null;
	protected JMenuItem exceptions1MinMI=null;
	protected JMenuItem exceptions10MinMI=null;
	protected JMenuItem exceptions1HrMI=null;
	protected JMenuItem exceptions1DayMI=null;
	protected JMenuItem exceptionsAllMI=null;
    protected JMenuItem selectAllMI=null;

    /**
     * These are not in a button group, so their checked states are set explicitly from the panel
     * in menuSelected each time a menu opens.
     */
    protected JCheckBoxMenuItem viewGraphHorizontalMI=null;
    protected JCheckBoxMenuItem viewGraphVerticalMI=null;
    protected JCheckBoxMenuItem viewPanelHorizontalMI=null;
    protected JCheckBoxMenuItem viewPanelVerticalMI=null;
    protected JCheckBoxMenuItem graphLayoutNormalMI=null;
    protected JCheckBoxMenuItem graphLayoutCompactMI=null;

    /**
     * Becomes true once the remote-server submenus have been added, so later menu openings do not
     * add them again.
     */
    protected boolean builtServerListMenu=false;

    /**
     * Each flag is set after the local server's submenu is added, so the first remote submenu gets
     * a separator before it; the flag is then cleared so only one separator is added.
     */
    protected boolean needSeparatorOnMsgsMenu=false;
    protected boolean needSeparatorOnExceptionsMenu=false;
    protected boolean needSeparatorOnAlertsMenu=false;

    /**
     * Passed through to UserIdDialog when the UserIds item is chosen.
     */
    protected boolean allowSavingPasswords=true;

    /**
     * buildMenuBar calls dashboardPanel.getReplServer(), so the panel must be non-null and already
     * hold its local server when this constructor runs.
     */
    public DashboardFrame(String windowtitle, DashboardPanel dashboardPanel, boolean allowSavingPasswords) {
        super(windowtitle);

        this.dashboardPanel=dashboardPanel;
        this.allowSavingPasswords=allowSavingPasswords;

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", dashboardPanel);

        JMenuBar menubar = buildMenuBar();
        setJMenuBar(menubar);
    }

    /**
     * Builds the File, View and Help menus. Only the local server's submenus are added here;
     * remote servers are added later in menuSelected.
     */
    protected JMenuBar buildMenuBar() {
        JMenuBar menubar=new JMenuBar();

        JMenu menu;
        menu = new JMenu("File");
        menu.addMenuListener(this);
        refreshIntervalMI=new JMenuItem("Refresh Interval...");
        refreshIntervalMI.addActionListener(this);
        menu.add(refreshIntervalMI);
        refreshStatusMI=new JMenuItem("Refresh Table Status");
        refreshStatusMI.addActionListener(this);
        refreshStatusMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        menu.add(refreshStatusMI);
        refreshTableListMI=new JMenuItem("Refresh Table List");
        refreshTableListMI.addActionListener(this);
        menu.add(refreshTableListMI);
        useridsMI=new JMenuItem("UserIds...");
        useridsMI.addActionListener(this);
        menu.add(useridsMI);
        exitMI=new JMenuItem("Exit");
        exitMI.addActionListener(this);
        menu.add(exitMI);
        menubar.add(menu);

        menu = new JMenu("View");
        viewLocalQueuesMI = new JMenuItem("Default Monitor View");
        viewLocalQueuesMI.addActionListener(this);
        menu.add(viewLocalQueuesMI);

        // The File, View, QApply Graph Layout and Panel Layout menus all register this frame as
        // listener, so opening any of them runs menuSelected.
        menu.addMenuListener(this);
        msgsMenu = new JMenu("Messages");
        menu.add(msgsMenu);
        // The local server always gets a Messages submenu. Exceptions and Alerts below depend on
        // what the server reports.
        JMenu localMsgsMenu = buildServerMenuFor(dashboardPanel.getReplServer(), DashboardFrame.MsgPrefix);
        needSeparatorOnMsgsMenu = true;
        msgsMenu.add(localMsgsMenu);

        exceptionsMenu = new JMenu("Exceptions");
        menu.add(exceptionsMenu);

        alertsMenu = new JMenu("Alerts");
        menu.add(alertsMenu);

        menu.addSeparator();

        qApplyGraphLayoutMenu = new JMenu("QApply Graph Layout");
        qApplyGraphLayoutMenu.addMenuListener(this);
        viewGraphHorizontalMI = new JCheckBoxMenuItem("Horizontal", CommonConstants.HorizontalLayoutIcon, true);
        viewGraphHorizontalMI.addActionListener(this);
        qApplyGraphLayoutMenu.add(viewGraphHorizontalMI);
        viewGraphVerticalMI = new JCheckBoxMenuItem("Vertical", CommonConstants.VerticalLayoutIcon, false);
        viewGraphVerticalMI.addActionListener(this);
        qApplyGraphLayoutMenu.add(viewGraphVerticalMI);
        menu.add(qApplyGraphLayoutMenu);
        // Without apply on the local server, both the Exceptions menu and the QApply graph layout
        // menu are hidden. menuSelected shows them again if a remote server reports apply.
        if (dashboardPanel.getReplServer().isApplyPresent()) {
            JMenu localExceptionsMenu = buildServerMenuFor(dashboardPanel.getReplServer(), ExceptionPrefix);
            exceptionsMenu.add(localExceptionsMenu);
            needSeparatorOnExceptionsMenu=true;
        } else {
            exceptionsMenu.setVisible(false);
            qApplyGraphLayoutMenu.setVisible(false);
        }

        // Alerts are offered only for the local server. Its submenu label is replaced by the
        // database name instead of the qualified name.
        if (dashboardPanel.getReplServer().isAlertMonitorPresent()) {
            JMenu localAlertsMenu = buildServerMenuFor(dashboardPanel.getReplServer(), AlertsPrefix);
            localAlertsMenu.setText(dashboardPanel.getReplServer().getDBName());
            alertsMenu.add(localAlertsMenu);
            needSeparatorOnAlertsMenu=true;
        } else {
            alertsMenu.setVisible(false);
        }

        JMenu panelLayoutMenu = new JMenu("Panel Layout");
        panelLayoutMenu.addMenuListener(this);
        viewPanelHorizontalMI = new JCheckBoxMenuItem("Horizontal", CommonConstants.HorizontalPanelLayoutIcon, true);
        viewPanelHorizontalMI.addActionListener(this);
        panelLayoutMenu.add(viewPanelHorizontalMI);
        viewPanelVerticalMI = new JCheckBoxMenuItem("Vertical", CommonConstants.VerticalPanelLayoutIcon, false);
        viewPanelVerticalMI.addActionListener(this);
        panelLayoutMenu.add(viewPanelVerticalMI);
        menu.add(panelLayoutMenu);

        JMenu graphLayoutMenu = new JMenu("Graph Layout");
        graphLayoutNormalMI = new JCheckBoxMenuItem("Normal", CommonConstants.NormalGraphIcon, true);
        graphLayoutNormalMI.addActionListener(this);
        graphLayoutMenu.add(graphLayoutNormalMI);
        graphLayoutCompactMI = new JCheckBoxMenuItem("Compact", CommonConstants.CompactGraphIcon, false);
        graphLayoutCompactMI.addActionListener(this);
        graphLayoutMenu.add(graphLayoutCompactMI);
        menu.add(graphLayoutMenu);

        menubar.add(menu);

        menu = new JMenu("Help");
        helpMI = new JMenuItem("Help...");
        helpMI.addActionListener(this);
        menu.add(helpMI);
        menu.addSeparator();
        aboutMI=new JMenuItem("About...");
        aboutMI.addActionListener(this);
        menu.add(aboutMI);
        menubar.add(menu);

        return menubar;
    }

    /**
     * Returns a submenu titled with the server's qualified name that holds five range items. For
     * example, with prefix "Exception" and name "SRV", the "Last Hour" item gets the command
     * "Exception1HrSRV".
     */
    private JMenu buildServerMenuFor(ReplServer rs, String commandPrefix) {
        String rsName = rs.getQualifiedName();
        JMenu menu = new JMenu(rsName);
        JMenuItem mi = new JMenuItem("Last Minute");
        mi.addActionListener(this);
        mi.setActionCommand(commandPrefix+str1Min+rsName);
        menu.add(mi);
        mi = new JMenuItem("Last 10 Minutes");
        mi.addActionListener(this);
        mi.setActionCommand(commandPrefix+str10Min+rsName);
        menu.add(mi);
        mi = new JMenuItem("Last Hour");
        mi.addActionListener(this);
        mi.setActionCommand(commandPrefix+str1Hr+rsName);
        menu.add(mi);
        mi = new JMenuItem("Last Day");
        mi.addActionListener(this);
        mi.setActionCommand(commandPrefix+str1Day+rsName);
        menu.add(mi);
        mi = new JMenuItem("All");
        mi.addActionListener(this);
        mi.setActionCommand(commandPrefix+strAll+rsName);
        menu.add(mi);
        return menu;
    }

    /**
     * Dispatches first on the event source, then on the action command. The command branch comes
     * before the later source checks, so the labels of those later items, which become their
     * default commands, must not begin with Msg, Exception or Alert.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String command=e.getActionCommand();
        if (source==copyMI) {
			Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection ss=new StringSelection("dummyString");
			clipboard.setContents(ss, ss);
		}  else if (source == useridsMI) {
			Hashtable userids=UserId.getUserIds();
			UserIdDialog dlg=new UserIdDialog(this, "Manage UserIds", true, userids, allowSavingPasswords);
			dlg.setLocationRelativeTo(this);
			dlg.pack();
			dlg.setVisible(true);
		} else if (source == exitMI) {
			dispose();
		} else if (source == helpMI) {
			Utils.launchBrowser("help/index.htm");
		}  else if (source == refreshStatusMI) {
			dashboardPanel.refreshNow();
		} else if (source == refreshTableListMI) {
			dashboardPanel.refreshTableList();
		} else if ((command != null) && (command.startsWith(MsgPrefix) || command.startsWith(ExceptionPrefix) || command.startsWith(AlertsPrefix))) {
            // The range is in milliseconds: 1 minute is 60000 and 1 day is 86400000. The "All"
            // token matches no test and gives -1, which is passed on for an unlimited range.
            long time=-1;
            if (command.indexOf(str1Min) > 0) {
                time=1000L*60;
            } else if (command.indexOf(str10Min) > 0) {
                time=1000L*60*10;
            } else if (command.indexOf(str1Hr) > 0) {
                time=1000L*60*60;
            } else if (command.indexOf(str1Day) > 0) {
                time=1000L*60*60*24;
            } else {
                time=-1;
            }
            // The returned list is null when no server name ends the command, and then nothing is
            // shown.
            Vector serverList = findServerListFor(command);
            if (serverList != null) {
                if (command.startsWith(MsgPrefix)) {
                    dashboardPanel.showMsgs(serverList, time);
                } else if (command.startsWith(ExceptionPrefix)) {
                    dashboardPanel.showExceptions(serverList, time);
                } else {
                    dashboardPanel.showAlerts(serverList, time);
                }
            }
        } else if (source == exceptions1MinMI) {
            dashboardPanel.showExceptions(1000L*60);
        } else if (source == exceptions10MinMI) {
            dashboardPanel.showExceptions(1000L*60*10);
        } else if (source == exceptions1HrMI) {
            dashboardPanel.showExceptions(1000L*60*60);
        } else if (source == exceptions1DayMI) {
            dashboardPanel.showExceptions(1000L*60*60*24);
        } else if (source == exceptionsAllMI) {
            dashboardPanel.showExceptions(-1L);
        } else if (source==refreshIntervalMI) {
			// The panel keeps its interval in milliseconds while the dialog works in seconds, so
			// 30000 is shown as 30 and an entered 45 is stored as 45000.
			int rate=dashboardPanel.getRefreshInterval()/1000;
			RefreshIntervalDialog refDialog=new RefreshIntervalDialog(this, "Set Refresh Interval", true, rate);
			refDialog.pack();
			Utils2.centerWindow(refDialog, this);
			refDialog.show();
			// The result is read straight after show(), so this relies on the dialog blocking
			// until it is closed.
			if (refDialog.wasOkPressed()) {
				int newRate=refDialog.getRefreshInterval();
				dashboardPanel.setRefreshInterval(newRate*1000);
				dashboardPanel.refreshNow();
			}
		} else if (source == aboutMI) {
			String buildDate=Utils.guessBuildDate("ReplDashboard.jar");
			String txt="DB2 Replication Dashboard Sample Version "+buildDate+"\n" +
					"For questions, contact contact1@mail.example or contact2@mail.example \n" +
					"For info on Replication, see http://docs.example/replication-roadmap.html ";
			JOptionPane.showMessageDialog(this, txt);
		} else if (source == viewLocalQueuesMI) {
            dashboardPanel.showLocalQueuePanel();
        } else if (source == viewGraphHorizontalMI) {
            dashboardPanel.setHorizontalGraphLayout(true);
        } else if ((source != null) && (source == viewGraphVerticalMI)) {
            dashboardPanel.setHorizontalGraphLayout(false);
        } else if (source == viewPanelHorizontalMI) {
            dashboardPanel.setHorizontalLayout(true);
        }  else if (source == viewPanelVerticalMI) {
            dashboardPanel.setHorizontalLayout(false);
        } else if (source == graphLayoutCompactMI) {
            dashboardPanel.setCompactGraphLayout(true);
        } else if (source == graphLayoutNormalMI) {
            dashboardPanel.setCompactGraphLayout(false);
        }
	}		

    public DashboardPanel getDashboardPanel() {
        return dashboardPanel;
    }

    /**
     * Searches every Vector of ReplServer in the panel's server map for the first server whose
     * qualified name is a suffix of the command. It returns a one-element Vector holding that
     * server, or logs and returns null when none matches.
     */
    private Vector findServerListFor(String command) {
        Vector returnServerVector=null;
        HashMap serverMap = dashboardPanel.getAllReplServers();
        Object[] schemaArray = serverMap.values().toArray();
        ReplServer foundServer = null;
        for (int i=0; i<schemaArray.length && foundServer==null; i++) {
            Vector serverList = (Vector) schemaArray[i];
            for (int j=0; j<serverList.size() && foundServer==null; j++) {
                ReplServer rs = (ReplServer) serverList.elementAt(j);
                String serverName = rs.getQualifiedName();
                if (command.endsWith(serverName)) {
                    foundServer = rs;
                }
            }
        }
        if (foundServer != null) {
            returnServerVector=new Vector();
            returnServerVector.addElement(foundServer);
        } else {
            System.out.println("Could not find server for command "+command);
        }
        return returnServerVector;
    }

    public void menuCanceled(MenuEvent e) {
        //do nothing
    }

    public void menuDeselected(MenuEvent e) {
        //do nothing
    }
    /**
     * Runs each time a listened menu opens. The remote-server build is guarded by
     * builtServerListMenu and by the panel reporting its server list, so if the list is not yet
     * available the build is tried again on a later opening. foundServer is never assigned here,
     * so the loops visit every server in every list.
     */
    public void menuSelected(MenuEvent e) {
        if (!builtServerListMenu && dashboardPanel.isServerListAvailable()) {
            String localServerName = dashboardPanel.getReplServer().getQualifiedName();
            HashMap serverMap = dashboardPanel.getAllReplServers();
            Object[] schemaArray = serverMap.values().toArray();
            ReplServer foundServer = null;
            for (int i=0; i<schemaArray.length && foundServer==null; i++) {
                Vector serverList = (Vector) schemaArray[i];
                for (int j=0; j<serverList.size() && foundServer==null; j++) {
                    ReplServer rs = (ReplServer) serverList.elementAt(j);
                    // The local server is skipped because its submenus were already added in
                    // buildMenuBar.
                    if (!localServerName.equals(rs.getQualifiedName())) {
                        JMenu serverMsgsMenu = buildServerMenuFor(rs, MsgPrefix);
                        if (needSeparatorOnMsgsMenu) {
                            msgsMenu.addSeparator();
                            needSeparatorOnMsgsMenu=false;
                        }
                        msgsMenu.add(serverMsgsMenu);
                        if (rs.isApplyPresent()) {
                            JMenu serverExceptionMenu = buildServerMenuFor(rs, ExceptionPrefix);
                            if (needSeparatorOnExceptionsMenu) {
                                exceptionsMenu.addSeparator();
                                needSeparatorOnExceptionsMenu=false;
                            }
                            exceptionsMenu.add(serverExceptionMenu);

                            // The first remote server with apply reveals the Exceptions menu and
                            // the QApply graph menu, in case the local server had hidden them.
                            if (!exceptionsMenu.isVisible()) {
                                exceptionsMenu.setVisible(true);
                                qApplyGraphLayoutMenu.setVisible(true);
                            }
                        }
                        //no alerts shown from remote servers!
                    }
                }
            }

            // Set only after the full pass, so the submenus are built exactly once.
            builtServerListMenu=true;
        }
        // The states are re-read from the panel on each opening, so the check marks match the
        // current layout whatever changed it.
        if (qApplyGraphLayoutMenu.isVisible() && (viewGraphHorizontalMI != null) && viewGraphVerticalMI != null) {
            boolean isHorizontal = dashboardPanel.isHorizontalGraphLayout();
            viewGraphHorizontalMI.setState(isHorizontal);
            viewGraphVerticalMI.setState(!isHorizontal);
        }
        boolean isPanelHorizontal = dashboardPanel.isHorizontalLayout();
        viewPanelHorizontalMI.setState(isPanelHorizontal);
        viewPanelVerticalMI.setState(!isPanelHorizontal);

        boolean areGraphsCompact = dashboardPanel.isCompactGraphLayout();
        graphLayoutCompactMI.setState(areGraphsCompact);
        graphLayoutNormalMI.setState(!areGraphsCompact);

        boolean isVisible = viewLocalQueuesMI.isVisible();

        // "Default Monitor View" is shown only while another view replaces the local queue panel,
        // and its visibility is changed only when it differs.
        boolean showingOtherQueues = !dashboardPanel.isLocalQueuePanelShowing();
        if (isVisible != showingOtherQueues) {
            viewLocalQueuesMI.setVisible(showingOtherQueues);
        }
    }

    /**
     * Reads the Rectangle stored under "ReplDashboard_Position". If its x or y lies beyond the
     * screen size, it is moved to 0,0 while keeping its width and height. Returns true only when
     * saved bounds were found and applied.
     */
    public boolean loadInformation(Hashtable ht) {
        boolean hasPositionData=false;
        Rectangle rect=(Rectangle)ht.get(generateLocationSaveKey());
        if (rect != null) {
            hasPositionData=true;
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            if ((screenSize.width < rect.x) || (screenSize.height < rect.y)) {
                rect.x=0;
                rect.y=0;
            }
            setBounds(rect);
        }
        return hasPositionData;
    }

    /**
     * Reads the whole saved store, updates it and writes it back, so entries stored under other
     * keys are kept.
     */
    public void saveInformation() {
        Hashtable ht=Utils2.readSavedData();
        saveInformation(ht);
        Utils2.writeSavedData(ht);
    }

    /**
     * Stores the current bounds, then lets the panel add its own entries to the same table.
     */
    public void saveInformation(Hashtable ht) {
        Rectangle rect=getBounds(null);
        ht.put(generateLocationSaveKey(), rect);
        dashboardPanel.saveInformation(ht);
    }

    /**
     * Prefix for the saved-data keys; generateLocationSaveKey builds the position key from it.
     */
    public String generateSaveKeyHeader() {
        return "ReplDashboard";
    }

    protected String generateLocationSaveKey() {
        return generateSaveKeyHeader()+"_Position";
    }


}
