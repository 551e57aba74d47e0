import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import model.LocalReplTableInfo;
import model.MonitorData;
import model.ReplServer;

import utils.StatusInterface;
import utils.UserId;
import utils.Utils2;

// This class is the panel used to display the table status panel window
// It shows a JTable with a row for each monitored table.
public class TableStatusPanel extends JPanel 
    implements ActionListener, StatusInterface
{

  /**
   * The database name, schema, recvq and definedAtSchema are passed unchanged into every
   * MonitorData this panel builds, both in the constructor and on each refreshData.
   */
  protected String  dbName = null;        // db name: target for monitoring
  protected String  schema = null;        // schema: target for monitoring
  protected String  recvq = null;         // manual recvq
  /**
   * Handed to UserIdDialog when checkForUserIds prompts for missing userids.
   */
  protected boolean allowSavingPasswords = true;   // Z is allowed to use userid file
  /**
   * Handed to each StatusPanel opened from showDetailsFor.
   */
  protected boolean allowOperations = true;	      // Z permits administrative operations
  protected int     definedAtSchema = 0;  	// refid of schema on which tables filtered on

  protected JScrollPane tableScrollPane = null ; // table scroll pane
  protected JTable      table = null;            //table for status
  protected StatusInterface parentStatusInterface = null;
  /**
   * setRefreshInterval changes only the current MonitorData, not this field. Each refreshData
   * starts the new MonitorData's refresh with this constructor value.
   */
  protected int originalRefreshInterval = 0; //needed to start refresh after initial query

  // Constructor */
  public TableStatusPanel(String dbName, String schema, int definedAtSchema, String recvq, 
			  int refreshInterval,  StatusInterface statusInterface,
			  boolean allowSavingPasswords, boolean allowOperations) 
  {
    // Set default layout manager
    this.setLayout(new BorderLayout());
    this.dbName = dbName;
    this.schema = schema;
    this.recvq = recvq;
    this.allowSavingPasswords = allowSavingPasswords;
    this.allowOperations = allowOperations;
    this.definedAtSchema = definedAtSchema;
    originalRefreshInterval = refreshInterval;

    // Save parent status interface
    parentStatusInterface = statusInterface;

    // data for table comes from MonitorData
    TableModel tableModel = new ReplTableModel( new MonitorData(dbName, schema, recvq, definedAtSchema) );
    // Every accessor below casts getModel() to ReplTableModel, so the table must only ever hold
    // that model type.
    table = new JTable(tableModel);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN );

    //determine selection rules
    table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

    //add popup context menu
    table.addMouseListener(new TableStatusPopupMenu() );

    //add header listener to support sort on column selection
    table.getTableHeader().addMouseListener(new JTableHeaderMouseListener());


    tableScrollPane = new JScrollPane(table);

    this.add("Center", tableScrollPane);
    
    return;
  } /* TableStatusPanel */

  public String getDBName() {
    return dbName;
  }

  public String getSchema() {
    return schema;
  }
  
  public MonitorData getMonitorData() {
    // This returns the data of whichever model is installed now. After loadData swaps models, it
    // returns the new MonitorData.
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    return monitorData;
  }

  public HashMap getAllReplServers() {
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    return monitorData.getServers();
  }
  
  public boolean isServerListAvailable() {
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    return monitorData.isServerListAvailable();
  }
    
  public int getRefreshInterval() {
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    return monitorData.getRefreshInterval();
  }

  public void setRefreshInterval(int newInterval) {
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    monitorData.setRefreshInterval(newInterval);
  }

  public void refreshNow() {
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    monitorData.refreshNow();
  }

  
  public void actionPerformed(ActionEvent e) {
  }

  /***********************************************************/
  /* Display integrated messages for 1 or more local tables on this schema. */
  /***********************************************************/
  public void showIntegratedMsgsFor(int[] index, long fromMillis)
  {
    // Retrieve the replication table data (info only on local table)
    Vector replTables = getLocalReplTableInfoFor(index);
    
    DisplayIntegratedMsgs.showMsgs(replTables, fromMillis); 
  }
  
  /*********************************************************/
  /* Display one or more local tables in detail */
  /* ********************************************************/
  public void showDetailsFor(int[] index)
  {
    // Retrieve the replication table data (info only on local table)
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    Vector replTables = getLocalReplTableInfoFor(index);
    
    StatusPanel statusPanel = new StatusPanel(replTables, monitorData, allowOperations);
    String title = null;
    // One table gives a title like "OWN.TAB at DB (SCH)". Any other count, including none, gives
    // "Multiple tables at DB (SCH)". A null owner name shows as "null".
    if (replTables.size() == 1)  {
      LocalReplTableInfo localReplTableInfo = (LocalReplTableInfo) replTables.elementAt(0);
      title = localReplTableInfo.getOwnerName() + "." + localReplTableInfo.getTableName() + " at " +
	dbName + " (" + schema + ")";
    } else {
      title = new StringBuffer("Multiple tables at ").append(dbName).append(" (")
	.append(schema).append(")").toString();
    }
    JFrame frame = new JFrame(title);
    // windowClosed is delivered only after the frame is disposed, so this setting is what lets the
    // listener below notify the StatusPanel.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().add(statusPanel);

    //add listener to notify window closed
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
	JFrame f = (JFrame) e.getSource();
	// Component 0 is the StatusPanel added above. The instanceof test skips the notification if
	// the content pane holds something else.
	Object p = f.getContentPane().getComponent(0);
	if (p instanceof StatusPanel) {
	  StatusPanel sp = (StatusPanel) p;
	  sp.notifyWindowClosed();
	}
      }
    });
    frame.pack();
    frame.setVisible(true);
  

  }
  

  /*************************************************************/
  /* Get one or more selected entries form the table and put them
  /*  in a single string to be used for copying to the clipboard. */
  /*************************************************************/
  public String getSelectedContentsAsString()
  {
    String s;      // current selected string
    // Every cell of every selected row is joined with single spaces and no row break. For example,
    // rows "a b c" and "d e f" give "a b c d e f". No selection gives "".
    StringBuffer strBuffer = new StringBuffer(100);
    TableModel tableModel = table.getModel();
    int[] rows = table.getSelectedRows();
    int numCols = table.getColumnCount();
    boolean firstTime = true;

    for (int i=0; i<rows.length; i++)
    {
      for (int j=0; j<numCols; j++)
      {
        // This keeps a leading space off the first value only.
        if (!firstTime == true) strBuffer.append(" ");
        s = String.valueOf(tableModel.getValueAt(rows[i], j));
        strBuffer.append(s);
        firstTime = false;
      }
    }
    return strBuffer.toString();
  }

  /*************************************************************/
  /* Select all entries in the JTable so that they can be copied to the
  /* clipboard. */
  /*************************************************************/
  public void selectAll()
  {
    table.selectAll();
  }


  /** *********************************************************************/
  /** Method to load the Z replication status data into the Swing Table   */
  /** *********************************************************************/
  protected void loadData(ReplTableModel tableModel) {
    MonitorData  origMonitorData;
    ReplTableModel origReplTableModel;
    String[] maxStringsForTable;
    TableColumnModel tcm;

   //cleanup original replication table model
    origReplTableModel = (ReplTableModel) table.getModel();
    origMonitorData = origReplTableModel.getData();
    // The old MonitorData's refresh is stopped and its model cleaned up before the swap, so only
    // the displayed data keeps refreshing.
    if (origMonitorData != null) origMonitorData.stopRefresh();
    origReplTableModel.cleanup();

    //insert new JTable model
    table.setModel(tableModel);

    //resize columns to same width as longest string for columns except status (col 1)
    maxStringsForTable = new String[table.getColumnCount()];   
    for (int i=0; i < maxStringsForTable.length; i++) {
      maxStringsForTable[i] = null;
    }
    //status uses the longest status string so that image not cut off
    maxStringsForTable[1] = "W " + TableStatusRenderer.PartActive;
    Utils2.sizeJTable(table, maxStringsForTable);

    // set ok column to center justify
    tcm = table.getColumnModel();
    // Columns are addressed by model position: 2 is the centred ok column and 1 is the status
    // column. Column 1 values must be GlobalTableStatus, because TableStatusRenderer casts them.
    TableColumn tc = tcm.getColumn(2);
    DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
    defaultRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    tc.setCellRenderer(defaultRenderer);

    //force status column to use new renderer and icons
    tc = tcm.getColumn(1);
    DefaultTableCellRenderer statusRenderer = new TableStatusRenderer();
    tc.setCellRenderer(statusRenderer);

    //indicate which table status is being monitored
    QSubStatusBarController qSubStatusBarController = QSubStatusBarController.getInstance();
    // The status bar is pointed at the newly installed data, so it stops reporting the data being
    // replaced.
    qSubStatusBarController.setMonitorData(tableModel.getData());
  }
  
  /**************************************************/
  /* Method to perform the refresh   */
  /**************************************************/
  public void refreshData()
  {
    // This runs on a background thread started by startRefresh. Swing model changes are posted to
    // the event thread through UseNewData.
    MonitorData md = null;
    ReplTableModel newTableModel = null;
    HashMap serverMap;
    String msg;
    Vector errorMsgs = new Vector();
    
    notifyStatusText(" Starting refresh ");
    
    // Reload the server list to see if any new ones have been added.
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    int numStepsFromGetList = monitorData.getNumSteps();
    // The first progress phase is the list query's steps plus one. That extra step is marked
    // complete at once.
    notifyTotalNumSteps(numStepsFromGetList+1);
    notifyStepComplete();

    try {
      md = new MonitorData(dbName, schema, recvq, definedAtSchema);
 
      // Get newly loaded status server data while showing progress
      md.populate(this);     
      // Repaint status screen to show the newest data
      newTableModel = new ReplTableModel( md );
      // The new rows appear before userids are checked and per-server queries start.
      SwingUtilities.invokeLater(new UseNewData(newTableModel));
      
      // Prompt for any missing userids
      serverMap = md.getServers();
      checkForUserIds( serverMap);

      // Establish connections to all servers
      Collection serverCollection = serverMap.values();
      // Each map value is a Vector of ReplServer, one entry per schema.
      Object servers[] = serverCollection.toArray();
      int numSchemas = 0;
      int numStepsForGeneratedP2PQSubs = 0;
      for (int i=0; i<servers.length; i++) {
	Vector schemaList = (Vector) servers[i];
	numSchemas += schemaList.size();
         	  
	//count up number of defined but not activated P2P qsubs that don't have
	//generated info yet.
	for (int j=0; j<schemaList.size(); j++) {
	  ReplServer rs = (ReplServer) schemaList.elementAt(j);
	  if (rs.needToPopulateGeneratedP2PQSubs()) {
	    numStepsForGeneratedP2PQSubs += ReplServer.getNumStepsToPopulateGeneratedP2PQSubs();
	  }
	}		  
      }
      notifyAllStepsComplete();
      // The total is rescaled for the per-schema phase. For example, 3 schemas at 4 steps each,
      // plus one ReplServer whose generated P2P qsubs take 2 steps, gives 1 + 2 + 12 = 15.
      notifyTotalNumSteps(1+numStepsForGeneratedP2PQSubs + numSchemas*
                          ReplServer.getNumStepsToPopulateServerParams());

      // For each server, get the replication table and subscription data
      for (int i=0; i<servers.length; i++) {
        Vector schemaList = (Vector) servers[i];
        for (int j=0; j<schemaList.size(); j++) {
          ReplServer replServer = (ReplServer) schemaList.elementAt(j);
          // A failure here records its message and moves on to the next ReplServer. A failure
          // outside this inner try skips all remaining servers.
          try {
	    replServer.populateServerParams(this);
	    //if still needed, get data on the defined but not yet activated p2p qsubs
	    if (replServer.needToPopulateGeneratedP2PQSubs())
	      replServer.populateGeneratedP2PQSubs(this, dbName);
	    }
              catch (Exception e) {
	      // toString is used when the message is null or empty, so every failure adds non-empty
	      // text.
	      msg = e.getMessage();
	      if (msg == null || msg.length() == 0) {
		msg = e.toString();
	      }
	      errorMsgs.add(msg);
	    }
	  }
      } // for i
    }
    catch (Exception e) {
      msg = e.getMessage();
      if (msg == null || msg.length() == 0) {
	msg = e.toString();
      }
      errorMsgs.add(msg);
    }
      notifyStatusText(" ");
    notifyAllStepsComplete();
    
     // any error messages?
    if (errorMsgs.size() > 0) {
      // All collected messages are shown together in one dialog, in the order they occurred,
      // on the event thread.
      msg = "Errors while querying systems.  \n";
      for (int i=0; i<errorMsgs.size(); i++) {
	msg = Utils2.appendStringWithNewLine(msg, errorMsgs.elementAt(i).toString());
      }
      final String errorText = msg;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog( TableStatusPanel.this, errorText, "Error", JOptionPane.ERROR_MESSAGE);
        }
      });
    }
    //start refresh thread for table status, only for data that was handed to the table; data
    //whose populate failed is never shown, so the shown data keeps its own refresh
    if (newTableModel != null)
      md.startRefresh(this, originalRefreshInterval);
  }
  
  /************************************************************************* */
  /** Get the LocalReplTableInfo entries for the given row indexes
  /*   of the current monitor data.
  /*************************************************************************/
  public Vector getLocalReplTableInfoFor(int index[])
  { 
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    // Entries keep the order of index, and duplicates are kept. An empty array gives an empty
    // Vector. An index outside the current list throws from elementAt.
    Vector replTables = new Vector(index.length);
    LocalReplTableInfo localReplTableInfo;
    for (int i=0; i<index.length; i++) {
      localReplTableInfo = (LocalReplTableInfo) monitorData.getReplTableInfoList().
                                                            elementAt(index[i]);
      replTables.addElement(localReplTableInfo);
    }
    return replTables;
  }
  
    
  /**************************************************************************
   * Check to see if we have the necessary userids for the servers to be accessed.
   * 
   * Returns true if all userids are now available or false otherwise.
   * ***********************************************************************/
  private boolean checkForUserIds(HashMap serverMap)
  {
    boolean allUseridsAvailable = true;
    
    // Get all the servers
    Collection serverCollection = serverMap.values();
    Object servers[] = serverCollection.toArray();
    // No servers means nothing to prompt for, so the result is true.
    if (servers == null || servers.length <= 0) return allUseridsAvailable;
    
    Hashtable ht = UserId.getUserIds();
    Hashtable newIds = new Hashtable();
    
    // Check to see if we have userids for each server
    for (int i=0; i<servers.length; i++) {
      Vector schemaList = (Vector) servers[i];
      // Each Vector must be non-empty. Only its first ReplServer's database name is looked up.
      // Keying newIds by that name means each database is prompted once.
      ReplServer replServer = (ReplServer) schemaList.elementAt(0);
      if (!ht.containsKey(replServer.getDBName())) {
	UserId userid = new UserId();
        newIds.put(replServer.getDBName(), userid);
      }
    }
    
    // If there are missing userids, they are shown in one dialog.
    if (newIds.size() > 0) {
      UserIdDialog dlg = new UserIdDialog( Utils2.getParentFrame(this),
					   "Manage UserIds", true, newIds, allowSavingPasswords);
	dlg.pack();
	dlg.setLocationRelativeTo(this);
	Utils2.centerWindow(dlg);
	dlg.setVisible(true);
	// The result is the dialog's OK state when any userid was missing, and true otherwise.
	allUseridsAvailable = dlg.wasOkPressed();
    }
    return allUseridsAvailable;
  }


  /**********************************************************/
  /* start the refresh thread
  /**********************************************************/
  public void startRefresh()
  {
    // Each call starts a separate thread that runs a full refreshData.
    Thread t = new Thread(new DoRefresh());
    t.start();
  }

  /***********************************************************/
  /* Notify panel that window is being closed. */
  /***********************************************************/
  public void notifyWindowClosed() {
    ReplTableModel replTableModel = (ReplTableModel) table.getModel();
    MonitorData monitorData = replTableModel.getData();
    
    // This stops the current data's refresh and cleans up the displayed model, so nothing keeps
    // polling after the window closes.
    if (monitorData != null) monitorData.stopRefresh(); 
    replTableModel.cleanup();
  }
    
  class DoRefresh implements Runnable {
    public void run()
    {
      refreshData();
    }
  }

  public void notifyStepComplete() {
    // All progress reporting is forwarded to the parent status interface given to the constructor.
    parentStatusInterface.notifyStepComplete();
  }
  
  public void notifyAllStepsComplete() {
    parentStatusInterface.notifyAllStepsComplete();
  }

  public void notifyStatusText(String txt) {
    parentStatusInterface.notifyStatusText(txt);
  }

  public void notifyTotalNumSteps(int numberOfSteps) {
    parentStatusInterface.notifyTotalNumSteps(numberOfSteps);
  }
  
  class UseNewData implements Runnable {
    private ReplTableModel newModel = null;
    
    public UseNewData(ReplTableModel newModel) {
      this.newModel = newModel;
    }
    
    public void run()
    {
      // Posted through SwingUtilities.invokeLater so that loadData runs on the event thread.
      TableStatusPanel.this.loadData(newModel);
    }
  }
  
} /* TableStatusPanel */
