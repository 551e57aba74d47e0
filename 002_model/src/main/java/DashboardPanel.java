/*
 * Builds a Swing dashboard for one replication server alias and schema: it checks user ids,
 * confirms a connection, finds the matching server, picks the first capture and apply queues to
 * show, and puts a queue panel and a table status panel in a split pane above a status bar. Saved
 * profile data seeds the refresh interval, queue choices, split orientation and divider, and
 * saveInformation writes them back under keys built from alias and schema. Selecting table rows
 * can swap the queue panel for one showing that subscription's queues, and showLocalQueuePanel
 * rebuilds the local view from the snapshot taken when it was swapped out. Progress and status
 * text reported through the StatusInterface callbacks drive the bottom bar.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;

import model.LocalReplTableInfo;
import model.MonitorData;
import model.QSubPair;
import model.ReplServer;
import model.ServerData;

import monitor.QApplyInstanceMonitorPanel;
import monitor.QCaptureInstanceMonitorPanel;
import monitor.RetryableConnection;

import utils.StatusInterface;
import utils.UserId;
import utils.Utils2;

/**
 * Fatal setup problems end the JVM with System.exit(0) after an error dialog, so a constructed
 * instance always has a replServer, queuePanel, tableStatusPanel and splitPane.
 */
public class DashboardPanel extends JPanel implements ActionListener, StatusInterface 
{
  /**
   * Milliseconds. Used when the profile holds no positive interval; saveInformation drops the
   * saved key when the live interval equals this value.
   */
  protected static final int DefaultRefreshInterval = 20000; // 20 seconds

  protected String alias = null;
  protected String schema = null;
  protected String recvq = null;
  protected boolean allowSavingPasswords = true;
  protected boolean allowOperations = true;

  protected DashboardQueuePanel queuePanel = null;
  protected ReplServer replServer = null;
  protected TableStatusPanel tableStatusPanel = null;
  protected JSplitPane splitPane = null;

  /**
   * Stays -1 unless the profile supplied a positive interval; saveInformation falls back to it
   * when the live interval is not positive.
   */
  protected int refreshIntervalFromSavedData = -1;
  /**
   * Created by createStatusPanel and then updated only through the notify callbacks below.
   */
  protected JLabel statusLb = null;
  protected JProgressBar progressPb = null;

  // When we change to the local queue panel we need to save the queue information.
  // For example, the queue names the user had selected and the location of the divider.
  // But, the remote queue panels should never save that information. In that way,
  // when we switch back to the local panel, we will remember the queue names.
  protected Hashtable localSavedInfo = null;

  /**
   * Steps run in a fixed order: read the profile, ensure a user id exists, loop until a test
   * connection works, load server data, find the schema, validate recvq, choose queues, then build
   * the panels and restore layout. Each later step relies on the earlier ones having succeeded.
   */
  public DashboardPanel(String alias, String schema, String recvq,
                        boolean useProfile, boolean allowSavingPasswords, boolean allowOperations) 
  {
    setLayout(new BorderLayout());
    this.alias = alias;
    this.schema = schema;
    this.recvq = recvq;
    this.allowSavingPasswords = allowSavingPasswords;
    this.allowOperations = allowOperations;

    // Seed the refresh interval from the profile, if necessary

    Hashtable savedData = Utils2.readSavedData();
    int refreshInterval = DefaultRefreshInterval;

    if (useProfile) 
    {
      // Only a positive saved value is used; a saved 0 or negative leaves the interval at 20000
      // and refreshIntervalFromSavedData at -1.
      Integer savedRefreshInterval = (Integer) savedData.get(generateRefreshIntervalSaveKey());

      if (savedRefreshInterval != null)
      {
        int intSavedRefreshInterval = savedRefreshInterval.intValue();

        if (intSavedRefreshInterval > 0)
        {
          refreshInterval = intSavedRefreshInterval;
          refreshIntervalFromSavedData = intSavedRefreshInterval;
        }
      }
    }

    Vector aliasList = new Vector();
    aliasList.add(alias);

    // Be sure we can get all necessary connections
    boolean uidAvailable = checkForUserIds(aliasList);

    // checkForUserIds returns false only when the user cancels the dialog asking for a missing id.
    if (uidAvailable == false)
    {
      String msg = new StringBuffer("No userid avaiable for alias ").append(alias).toString();
      JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    Connection conn = null;

    // Retries until a connection is obtained. Each failure shows the error with the current userid
    // and then opens the dialog over the whole user id table so it can be corrected; cancelling
    // exits.
    while (conn == null)
    {
      String errorMsg = null;

      try
      {
        conn = Utils2.getConnection(alias);
      }

      catch(Exception e)
      {
        errorMsg = e.getMessage();
      }

      if (conn == null)
      {
        Hashtable ht = UserId.getUserIds();
        UserId userid = (UserId) ht.get(alias);

        String msg = new StringBuffer("Errors while connecting to ").append(alias)
                              .append(" with userid  ")
                              .append(userid.getUid())
                              .append("\n")
                              .append(errorMsg).toString();
  
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
        UserIdDialog dlg = new UserIdDialog(Utils2.getParentFrame(this), "Manage UserIds", true, ht, allowSavingPasswords);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        Utils2.centerWindow(dlg);
        dlg.setVisible(true);

        if (dlg.wasOkPressed() == false)
          System.exit(0);
      }
    }

    // The connection only proves the credentials work; it is handed back at once and the panels
    // open their own connections.
    Utils2.releaseConnection(alias, conn);

    ServerData sd = new ServerData();
    // populate reports problems as a list of message strings; any entry ends the program after
    // they are shown together.
    Vector msgs = sd.populate(aliasList, schema, null);

    if ((msgs != null) && (msgs.size() > 0)) 
    {
      Hashtable ht = UserId.getUserIds();
      UserId userid = (UserId) ht.get(alias);

      String msg = new StringBuffer("Errors while connecting to ")
                                    .append(alias)
                                    .append(" with userid  ")
                                    .append(userid.getUid()).append("\n")
                                    .toString();
      
      for (int i=0; i < msgs.size(); i++) 
      {
        String str = (String) msgs.elementAt(i);
        msg = Utils2.appendStringWithNewLine(msg, str);
      }
      
      JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    HashMap serversMap = sd.getServers();
    Collection serverCollection = serversMap.values();
    Object[] servers = serverCollection.toArray();

    // Walks every server vector and stops at the first ReplServer whose schema name equals schema
    // exactly, so case must match.
    for (int i=0; (i < servers.length) && (replServer == null); i++) 
    {
      Vector serverList = (Vector) servers[i];

      for (int j=0; (j < serverList.size()) && (replServer == null); j++) 
      {
        ReplServer aServer = (ReplServer) serverList.elementAt(j);

        if (schema.equals(aServer.getSchemaName()))
          replServer = aServer;
      }
    }

    if (replServer == null) 
    {
      String msg = new StringBuffer("Counld not find a replication schema for ")
                                     .append(schema)
                                     .append(" on server ")
                                     .append(alias).toString();
      
      JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
    else if ((recvq != null) && (replServer.isApplyPresent() == false))
    {
      // A receive queue filter only makes sense on a server that runs apply, so the dashboard
      // exits rather than show an empty view.
      JOptionPane.showMessageDialog(this, new StringBuffer("The replication server ")
                     .append(alias).append(" (").append(schema).append(") ")
                     .append("is not a Q Apply server.\n")
                     .append(" If you use the parameter -recvq to monitor a certain receive queue the ")
                     .append("specified replication server has to be a Q Apply server.").toString(),
                     "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    
    Vector initialCaptureQueues = null;

    RetryableConnection rConnCapture = null;

    // Capture queues are loaded only when no recvq is given and capture runs; otherwise the
    // capture queue list and connection stay null. makeConnection with true exits on failure.
    if ((recvq == null) && (replServer.isCapturePresent() == true))
    {
      initialCaptureQueues = new Vector();
      rConnCapture = makeConnection(alias, true);

      Vector allCaptureQueues = QCaptureInstanceMonitorPanel.getRecvQList(schema, rConnCapture);

      // With no queues in the schema the list stays empty rather than null.
      if (allCaptureQueues.size() != 0)
      {
        if (allCaptureQueues.size() == 1)
          initialCaptureQueues = allCaptureQueues;
        else
        {
          // If there's more than one queue, we want to default to the saved queue names

          Vector savedCaptureQueues = (Vector) savedData.get(generateCaptureQueuesSaveKey());

          // Saved names count only when profiles are used and the list is non-empty, and retainAll
          // then drops names no longer in the schema. Example: schema [A, B, C], saved [C, X]
          // gives [C]; saved [X] becomes empty, so the first queue A is shown.
          if ((useProfile == false) || (savedCaptureQueues == null) || (savedCaptureQueues.size() <= 0))
            savedCaptureQueues = null;
          else
          {
            // But the specified queue might not match what is currently in the schema.
            savedCaptureQueues.retainAll(allCaptureQueues);
          }

          if ((savedCaptureQueues == null) || (savedCaptureQueues.size() == 0))
            initialCaptureQueues.addElement(allCaptureQueues.elementAt(0));
          else
            initialCaptureQueues = savedCaptureQueues;
        }
      }
    }

    Vector initialApplyQueues = null;

    // The apply connection is always made, even when Q Apply is not present
    RetryableConnection rConnApply = makeConnection(alias, true);

    if (replServer.isApplyPresent() == true)
    {
      initialApplyQueues = new Vector();

      // The apply connection opened above is reused here to list the receive queues.
      Vector allApplyQueues = QApplyInstanceMonitorPanel.getRecvQList(schema, rConnApply);

      if (recvq != null)
      {
        boolean found = false;

        // The match ignores case, but the schema's own spelling of the queue name is what gets
        // shown. Only the first match is taken.
        for (Iterator itQueues = allApplyQueues.iterator(); itQueues.hasNext(); )
        {
          String queue = (String)itQueues.next();

          if (queue.equalsIgnoreCase(recvq))
          {
            initialApplyQueues.addElement(queue);
            found = true;
            break;
          }
        }

        if (found == false)
        {
          JOptionPane.showMessageDialog(this, new StringBuffer("The specified receive queue ")
                                               .append(recvq)
                                               .append(" was not found in replication server ")
                                               .append(alias).append(" (").append(schema).append(").\nRestart the dashboard with a ")
                                               .append("valid receive queue name or start the dashboard without the -recvq parameter.").toString(),
                                          "Error", JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
      }

      else if (allApplyQueues.size() != 0)
      {
        // Same choice as for capture: a single queue is shown as is, otherwise saved names that
        // still exist, otherwise the first queue.
        if (allApplyQueues.size() == 1)
          initialApplyQueues = allApplyQueues;
        else
        {
          Vector savedApplyQueues = (Vector) savedData.get(generateApplyQueuesSaveKey());

          if ((useProfile == false) || (savedApplyQueues == null) || (savedApplyQueues.size() <= 0))
            savedApplyQueues = null;
          else
          {
            // But the specified queue might not match what is currently in the schema.
            savedApplyQueues.retainAll(allApplyQueues);
          }

          if ((savedApplyQueues == null) || (savedApplyQueues.size() == 0))
            initialApplyQueues.addElement(allApplyQueues.elementAt(0));
          else
            initialApplyQueues = savedApplyQueues;
        }
      }
    }
        
    // The queue panel is built before the table status panel and becomes the first component of
    // the split pane.
    queuePanel = buildLocalQueuePanel(initialCaptureQueues, rConnCapture, initialApplyQueues, rConnApply);

    // Bit flags: 1 = capture, 2 = apply, 4 = alert monitor
    int schemaSupports = 0;

    // The three flags are OR-ed together, so a server with capture and apply yields both bits.
    if (replServer.isCapturePresent() == true)
      schemaSupports |= MonitorData.CapturePresent;

    if (replServer.isApplyPresent() == true)
      schemaSupports |= MonitorData.ApplyPresent;

    if (replServer.isAlertMonitorPresent() == true)
      schemaSupports |= MonitorData.AlertMonitorPresent;

    // This panel is passed in so the table panel can report progress and status text back to the
    // status bar.
    tableStatusPanel = new TableStatusPanel(alias, schema, schemaSupports, recvq, refreshInterval, this,
                                            allowSavingPasswords, allowOperations);
     
    // A small minimum size lets the divider move far toward the table panel.
    tableStatusPanel.setMinimumSize(new Dimension(100,50)); 
    int panelOrientation = JSplitPane.VERTICAL_SPLIT;

    if (useProfile)
    {
      Integer savedPanelOrientation = (Integer) savedData.get(generatePanelLayoutSaveKey());

      if (savedPanelOrientation != null)
        panelOrientation = savedPanelOrientation.intValue();
    }

    // The shared controller is pointed at this dashboard's monitor data, so a later dashboard
    // replaces it.
    QSubStatusBarController qSubStatusBarController = QSubStatusBarController.getInstance();
    qSubStatusBarController.setMonitorData(tableStatusPanel.getMonitorData());

    // Orientation comes from the profile or defaults to vertical, with queues on top or left and
    // tables below or right.
    splitPane = new JSplitPane(panelOrientation);
    splitPane.setLeftComponent(queuePanel);
    splitPane.setRightComponent(tableStatusPanel);

    if (useProfile)
    {
      Integer savedDividerLocation = (Integer) savedData.get(generateDividerLocationSaveKey());

      // Without a saved location the divider goes to half the preferred height, whatever the
      // orientation.
      if (savedDividerLocation != null)
        splitPane.setDividerLocation(savedDividerLocation.intValue());
      else
      {
        Dimension dSplit = splitPane.getPreferredSize();
        splitPane.setDividerLocation(dSplit.height / 2);
      }

      // Lets the queue panel restore its own saved settings; skipped entirely when profiles are
      // off.
      queuePanel.loadInformation(savedData);
    }

    // BorderLayout accepts these string constraints through the older add(String, Component) form.
    add("Center", splitPane);
    add("South", createStatusPanel());
  }

  public ReplServer getReplServer()
  {
    return replServer;
  }

  public boolean isServerListAvailable()
  {
    return tableStatusPanel.isServerListAvailable();
  }

  public HashMap getAllReplServers()
  {
    return tableStatusPanel.getAllReplServers();
  }

  /**
   * Shared by the constructor and showLocalQueuePanel. The panel's flag is true only when no
   * single receive queue was requested.
   */
  protected DashboardQueuePanel buildLocalQueuePanel(Vector captureQueues, RetryableConnection captureConn,
                                                     Vector applyQueues, RetryableConnection applyConn)
  {
    DashboardQueuePanel tempQueuePanel = new DashboardQueuePanel(recvq == null);
    tempQueuePanel.displayLocalQueues(replServer, captureQueues, applyQueues, captureConn, applyConn);
    return tempQueuePanel;
  }

  /**
   * The bar starts with a maximum of 5 and is fixed at 100 pixels wide; notifyTotalNumSteps
   * replaces the maximum later.
   */
  protected JPanel createStatusPanel() 
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    
    statusLb = new JLabel(" ");
    progressPb = new JProgressBar(0, 5);
    progressPb.setValue(0);
    Dimension d = progressPb.getPreferredSize();
    d.width = 100;
    progressPb.setPreferredSize(d);
    panel.add("Center", statusLb);
    panel.add("East", progressPb);
    panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    return panel;
  }

  public int getRefreshInterval()
  {
    return tableStatusPanel.getRefreshInterval();
  }

  public void setRefreshInterval(int newInterval)
  {
    tableStatusPanel.setRefreshInterval(newInterval);
  }

  /**
   * Starts the table panel's refresh cycle, while refreshNow asks for one immediate refresh.
   */
  public void refreshTableList()
  {
    tableStatusPanel.startRefresh();
  }

  public void refreshNow()
  {
    tableStatusPanel.refreshNow();
  }

  /**
   * Must be called after construction; nothing refreshes until then.
   */
  public void start()
  {
    queuePanel.start();
    refreshTableList();
  }

  /**
   * Present only to satisfy ActionListener; events have no effect.
   */
  public void actionPerformed(ActionEvent e) 
  {
  }

  /**
   * Collects aliases lacking an entry in the user id table, giving each a blank UserId, and shows
   * the dialog only for those. Returns true when none are missing or OK was pressed; a null or
   * empty list also returns true. Example: list [db1] with db1 already known shows no dialog.
   */
  private boolean checkForUserIds(Vector serverList)
  {
    boolean allUseridsAvailable = true;

    if ((serverList != null) && (serverList.size() > 0)) 
    {
      Hashtable ht = UserId.getUserIds();
      Hashtable newIds = new Hashtable();

      for (int i=0; i < serverList.size(); i++) 
      {
        String dbName = serverList.elementAt(i).toString();

        if (ht.containsKey(dbName) == false) 
        {
          UserId userid = new UserId();
          newIds.put(dbName, userid);
        }
      }
      
      if (newIds.size() > 0) 
      {
        UserIdDialog dlg = new UserIdDialog(Utils2.getParentFrame(this), "Manage UserIds", true, newIds, allowSavingPasswords);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        Utils2.centerWindow(dlg);
        dlg.setVisible(true);      
        allUseridsAvailable = dlg.wasOkPressed();
      }

      return allUseridsAvailable;
    }

    return allUseridsAvailable;
  }
  
  /**
   * JProgressBar keeps the value within its range, so extra steps past the maximum leave the bar
   * full.
   */
  public void notifyStepComplete() 
  {
    int value = progressPb.getValue();
    progressPb.setValue(value+1);
  }
  
  public void notifyAllStepsComplete() 
  {
    progressPb.setValue(0);
  }

  public void notifyStatusText(String txt) 
  {
    statusLb.setText(txt);
  }

  public void notifyTotalNumSteps(int numberOfSteps) 
  {
    progressPb.setMaximum(numberOfSteps);
  }

  /**
   * Wraps the dashboard's own server in a one-element list.
   */
  public void showMsgs(long fromMillis)
  {
    Vector vServer = new Vector();
    vServer.add(replServer);
    showMsgs(vServer, fromMillis);
  }

  /**
   * Builds a display type for each server at the same index as the server list. A server without
   * capture, even one also lacking apply, is marked apply only. The title names the database and
   * schema only when there is one server.
   */
  public void showMsgs(Vector replServerList, long fromMillis)
  {
    Vector vDisplay = new Vector();

    String title = "Messages for multiple servers";

    if (replServerList.size() == 1)
    {
      ReplServer rs = (ReplServer) replServerList.elementAt(0);
      title = new StringBuffer("Messages for ").append(rs.getDBName()).append(" (").append(rs.getSchemaName()).append(")").toString();
    }

    for (int i = 0; i < replServerList.size(); i++) 
    {
      ReplServer rs = (ReplServer) replServerList.elementAt(i);

      if ((rs.isCapturePresent()) && (rs.isApplyPresent())) 
      {
        vDisplay.add("CapAndApply");
      }
      else if (rs.isCapturePresent()) 
        vDisplay.add("CapOnly");
      else
        vDisplay.add("ApplyOnly");
    }

    DisplayIntegratedMsgs.showMsgs(replServerList, vDisplay, fromMillis, title);    
  }

  public void showExceptions(long fromMillis)
  {
    Vector vServer = new Vector();
    vServer.add(replServer);
    showExceptions(vServer, fromMillis);
  }

  /**
   * The list must hold at least one server; only the first is shown and a console note is printed
   * when more were given. The wait cursor is restored after the browser call returns.
   */
  public void showExceptions(Vector replServerList, long fromMillis)
  {
    // Exceptions are currently displayed by the Browser, only for the first server
    Cursor savedCursor = getCursor();

    ReplServer rs = (ReplServer) replServerList.elementAt(0);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    DisplayBrowserInfo.showExceptions(rs.getDBName(), rs.getSchemaName(), fromMillis);
    setCursor(savedCursor);

    if (replServerList.size() > 1)
      System.out.println("We can only currently display exceptions from one server");
  }

  /**
   * Same pattern as showExceptions, with the same non-empty list requirement.
   */
  public void showAlerts(Vector replServerList, long fromMillis)
  {
    // Alerts are currently displayed by the Browser, only for the first server
    Cursor savedCursor = getCursor();

    ReplServer rs = (ReplServer) replServerList.elementAt(0);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    DisplayBrowserInfo.showAlerts(rs.getDBName(), "ASN", fromMillis);
    setCursor(savedCursor);

    if (replServerList.size() > 1)
      System.out.println("We can only currently display alerts from one server");
  }

  /**
   * Credentials come from the user id table entry for the alias. On failure exitOnError chooses
   * between ending the program and returning null, so callers passing false must accept a null
   * connection.
   */
  protected RetryableConnection makeConnection(String alias, boolean exitOnError)
  {
    Hashtable ht = UserId.getUserIds();
    UserId userid = (UserId) ht.get(alias);
    RetryableConnection rConnection = new RetryableConnection(alias, userid.getUid(), userid.getPwd());

    boolean connectionSuccessful = rConnection.connectWithRetry(null);

    if (connectionSuccessful == false)
    {
      if (exitOnError == true)
      {
        System.out.println(new StringBuffer("Exiting because could not make connection to ")
                                   .append(alias).append(" with userid ")
                                   .append(userid.getUid()).toString());
        System.exit(0);
      }
      else
        rConnection = null;
    }

    return rConnection;
  }


  /**
   * Keys look like "alias:schema_CaptureQueues". A null alias is written as "null".
   */
  protected String generateSaveKeyHeader()
  {
    return alias + ":" + schema;
  }


  protected String generateCaptureQueuesSaveKey()
  {
    return generateSaveKeyHeader() + "_CaptureQueues";
  }


  protected String generateApplyQueuesSaveKey()
  {
    return generateSaveKeyHeader() + "_ApplyQueues";
  }


  /**
   * Example: alias db1 and schema s1 give the key db1:s1_RefreshInterval.
   */
  protected String generateRefreshIntervalSaveKey()
  {
    return generateSaveKeyHeader() + "_RefreshInterval";
  }

  protected String generateDividerLocationSaveKey()
  {
    return generateSaveKeyHeader() + "_DividerLocation";
  }

  protected String generatePanelLayoutSaveKey()
  {
    return generateSaveKeyHeader() + "_DashboardPanelLayout";
  }

  /**
   * While local queues are shown their current names are stored; while a remote view is shown the
   * snapshot taken when leaving the local view is copied in instead, so remote queues never
   * replace the local choice. Layout values are written in every case.
   */
  public void saveInformation(Hashtable ht)
  {
    String key = null;

    if (queuePanel.isShowingLocalQueues() == true)
    {
      key = generateCaptureQueuesSaveKey();

      Vector captureQueueNames = queuePanel.getAllCaptureQueues();

      // The capture list may contain an <all> entry that is not a real queue; it is removed, and
      // an otherwise empty list clears the key.
      if (captureQueueNames != null)
        captureQueueNames.remove("<all>");

      if ((captureQueueNames != null) && (captureQueueNames.size() > 0))
        ht.put(key, captureQueueNames);
      else
        ht.remove(key);

      key = generateApplyQueuesSaveKey();

      Vector applyQueueNames = queuePanel.getAllApplyQueues();

      // Unlike capture, an empty apply list is still stored; only null clears the key.
      if (applyQueueNames != null)
        ht.put(key, applyQueueNames);
      else
        ht.remove(key);
    }

    else if (localSavedInfo != null)
      ht.putAll(localSavedInfo);

    queuePanel.saveInformation(ht);

    key = generateRefreshIntervalSaveKey();

    int threadRefreshInterval = getRefreshInterval();
    int refreshIntervalToSave = -1;

    // Examples: live 30000 is saved; live 20000 equals the default, so the key is removed; live 0
    // with a profile value of 45000 keeps 45000; live 0 with no profile value removes the key.
    if (threadRefreshInterval > 0)
    {
      if (threadRefreshInterval != DefaultRefreshInterval)
        refreshIntervalToSave = threadRefreshInterval;
    }
    else if (refreshIntervalFromSavedData > 0)
      refreshIntervalToSave = refreshIntervalFromSavedData;

    // Only positive values reach this point, so the test separates a chosen value from the -1
    // marker.
    if (refreshIntervalToSave >= 0)
      ht.put(key, new Integer(refreshIntervalToSave));
    else
      ht.remove(key);

    key = generateDividerLocationSaveKey();
    // Pixel location and JSplitPane orientation constant, read back by the constructor.
    ht.put(key, new Integer(splitPane.getDividerLocation()));

    key = generatePanelLayoutSaveKey();
    ht.put(key, new Integer(splitPane.getOrientation()));
  }


  public boolean supportsMultipleLayouts()
  {
    return queuePanel.supportsMultipleLayouts();
  }

  public boolean isHorizontalLayout()
  {
    if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
      return true;

    return false;
  }

  /**
   * The pane is revalidated before resetDividers because setDividerLocation(double) uses the
   * pane's current size.
   */
  public void setHorizontalLayout(boolean isHorizontal)
  {
    int orientation = JSplitPane.VERTICAL_SPLIT;

    if (isHorizontal == true)
      orientation = JSplitPane.HORIZONTAL_SPLIT;

    splitPane.setOrientation(orientation);

    invalidate();
    validate();

    resetDividers();
  }

  /**
   * Horizontal gives two thirds of the width to the queue panel, vertical gives half the height;
   * the queue panel's inner divider is always centred.
   */
  public void resetDividers()
  {
    if (isHorizontalLayout() == true)
      splitPane.setDividerLocation(.66);
    else
      splitPane.setDividerLocation(.5);

    queuePanel.setDividerTo(.5);
  }

  /**
   * Graph layout options depend on the same queue panel check as the split layout options.
   */
  public boolean supportsMultipleGraphLayouts()
  {
    return queuePanel.supportsMultipleLayouts();
  }

  public boolean isHorizontalGraphLayout()
  {
    return queuePanel.isHorizontalLayout();
  }

  public void setHorizontalGraphLayout(boolean isHorizontal)
  {
    queuePanel.setHorizontalLayout(isHorizontal);
  }

  public boolean isCompactGraphLayout()
  {
    return queuePanel.isCompactGraphLayout();
  }

  public void setCompactGraphLayout(boolean isCompact)
  {
    queuePanel.setCompactGraphLayout(isCompact);
  }

  public boolean isLocalQueuePanelShowing()
  {
    return queuePanel.isShowingLocalQueues();
  }

  /**
   * Only the first selected row's table info is used, whatever the number of indexes passed.
   */
  public void showQueuePanelFor(int index[])
  {
    Vector replTables = tableStatusPanel.getLocalReplTableInfoFor(index);
    LocalReplTableInfo localReplTableInfo = (LocalReplTableInfo)replTables.elementAt(0);
    DashboardQueuePanel newPanel = buildQueuePanelFor(localReplTableInfo);
    replaceQueuePanel(newPanel);
  }

  /**
   * Chooses the view by subscription type. For U only the first pair is used: with no apply side
   * just its send queue is shown, otherwise both queues with the current width. For B and P every
   * pair is grouped by server. Any other type returns null, which replaceQueuePanel ignores.
   * Connections here pass false, so they may be null.
   */
  private DashboardQueuePanel buildQueuePanelFor(LocalReplTableInfo replTableInfo)
  {
    Vector qSubPairs = replTableInfo.getQSubPairs();
    QSubPair firstQSubPair = (QSubPair) qSubPairs.elementAt(0);

    DashboardQueuePanel newPanel = new DashboardQueuePanel(recvq == null);

    // Unidirectional
    if ("U".equals(replTableInfo.getSubType()))
    {
      ReplServer captureServer = firstQSubPair.captureQSub.getServer();
      RetryableConnection rConnCapture = makeConnection(captureServer.getDBName(), false);

      if (firstQSubPair.applyQSub == null)
        newPanel.displayPubQueue(captureServer, firstQSubPair.getSendQ(), rConnCapture);
      else
      {
        ReplServer applyServer = firstQSubPair.applyQSub.getServer();
        RetryableConnection rConnApply = makeConnection(applyServer.getDBName(), false);
        int panelWidth = getWidth();

        newPanel.displayUnidirectionalQueues(captureServer, firstQSubPair.getSendQ(), rConnCapture,
                                             applyServer, firstQSubPair.getRecvQ(), rConnApply,
                                             panelWidth);
      }
    }

    // Peer or Bi-Directional
    else if (("B".equals(replTableInfo.getSubType())) || ("P".equals(replTableInfo.getSubType())))
    {
      Vector serverInfos = new Vector();

      for (int i=0; i < qSubPairs.size(); i++)
      {
        QSubPair qSubPair = (QSubPair) qSubPairs.elementAt(i);
        populateServerInfos(serverInfos, qSubPair);
      }

      newPanel.displayP2PServers(serverInfos);
    }

    else
    {
      System.out.println(new StringBuffer("Unknown sub type ").append(replTableInfo.getSubType()).toString());
      newPanel = null;
    }

    return newPanel;
  }

  /**
   * Each pair adds its send queue to the capture server's entry and its receive queue to the apply
   * server's entry, so one server can collect both. Example: pairs S1 to S2 and S2 to S1 give S1
   * and S2 one send and one receive queue each.
   */
  private void populateServerInfos(Vector serverInfos, QSubPair qSubPair)
  {
    DashboardQueuePanelServerInfo serverInfo = getServerInfoFor(qSubPair.captureQSub.getServer(), serverInfos);
    serverInfo.vSendQ.add(qSubPair.getSendQ());

    serverInfo = getServerInfoFor(qSubPair.applyQSub.getServer(), serverInfos);
    serverInfo.vRecvQ.add(qSubPair.getRecvQ());
  }

  /**
   * Servers are matched by qualified name, searching from the end. A new entry gets two separate
   * connections to the same database, one for capture and one for apply.
   */
  private DashboardQueuePanelServerInfo getServerInfoFor(ReplServer replServer, Vector serverInfos)
  {
    DashboardQueuePanelServerInfo foundServerInfo = null;
    String searchForName = replServer.getQualifiedName();

    for (int i=serverInfos.size()-1; (i >= 0) && (foundServerInfo == null); i--)
    {
      DashboardQueuePanelServerInfo serverInfo = (DashboardQueuePanelServerInfo) serverInfos.elementAt(i);

      if (serverInfo.server.getQualifiedName().equals(searchForName))
        foundServerInfo = serverInfo;
    }

    if (foundServerInfo == null)
    {
      foundServerInfo = new DashboardQueuePanelServerInfo();
      foundServerInfo.server = replServer;
      foundServerInfo.vSendQ = new Vector();
      foundServerInfo.vRecvQ = new Vector();

      foundServerInfo.rConnQCapture = makeConnection(replServer.getDBName(), false);
      foundServerInfo.rConnQApply = makeConnection(replServer.getDBName(), false);

      // Add the server info to the vector only after the connections were made
      serverInfos.add(foundServerInfo);
    }

    return foundServerInfo;
  }


  /**
   * Reads queue names from localSavedInfo, which replaceQueuePanel sets only when it swaps out a
   * local panel, so this needs an earlier switch away from the local view. Connections exit on
   * failure.
   */
  public void showLocalQueuePanel()
  {
    Vector captureQueues = null;
    RetryableConnection rConnCapture = null;

    if (replServer.isCapturePresent() == true)
    {
      rConnCapture = makeConnection(alias, true);
      captureQueues = (Vector) localSavedInfo.get(generateCaptureQueuesSaveKey());
    }

    Vector applyQueues = null;
    RetryableConnection rConnApply = null;

    if (replServer.isApplyPresent() == true)
    {
      rConnApply = makeConnection(alias, true);
      applyQueues = (Vector) localSavedInfo.get(generateApplyQueuesSaveKey());
    }

    DashboardQueuePanel newPanel = buildLocalQueuePanel(captureQueues, rConnCapture, applyQueues, rConnApply);
    newPanel.loadInformation(localSavedInfo);
    replaceQueuePanel(newPanel);
  }


  /**
   * Order matters: the divider is read before the swap, the old panel is stopped, and the local
   * snapshot is taken while queuePanel still refers to the old panel; assigning the new panel
   * first would save the new panel's state.
   */
  private void replaceQueuePanel(DashboardQueuePanel newPanel)
  {
    // Do nothing if the new panel is not created
    if (newPanel == null)
      return;

    DashboardQueuePanel oldQueuePanel = queuePanel;

    int splitPaneLocation = splitPane.getDividerLocation();

    oldQueuePanel.stop(true);

    if (oldQueuePanel.isShowingLocalQueues() == true)
    {
      localSavedInfo = new Hashtable();
      saveInformation(localSavedInfo);
    }

    splitPane.setLeftComponent(newPanel);
    // Restores the position the pane had before the component change.
    splitPane.setDividerLocation(splitPaneLocation);
    queuePanel = newPanel;

    splitPane.invalidate();
    splitPane.validate();

    // The new panel starts only after it is in place and laid out.
    newPanel.start();
  }
}
