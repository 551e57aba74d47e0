import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import model.LocalReplTableInfo;
import model.MonitorData;
import model.QSubInfo;
import model.QSubPair;
import model.ReplServer;

import utils.Utils2;

/**
 * Shows one row per server in the system table and one row per Q subscription pair in the
 * subscription table. When operations are allowed, buttons write start, stop or load-done signals
 * for the selected subscriptions.
 */
public class StatusPanel extends JPanel implements ActionListener
{
   protected JScrollPane qSubTableScrollPane=null;
   protected JTable qSubTable=null;  
   protected JScrollPane systemTableScrollPane = null;
   protected JTable systemTable = null;

   // buttons & labels
   protected JButton loadDoneBt = null;
   protected JButton startBt    = null; 
   protected JButton stopBt     = null;
   protected JLabel statusLb=null;

   protected JProgressBar progressPb = null;    
   /**
    * Holds LocalReplTableInfo elements. More than one element adds a leading table-name column to
    * the subscription table, which shifts its later column indexes by one.
    */
   protected Vector localReplTableInfos=null; // vector of LocalReplTableInfo
   protected MonitorData monitorData=null;
   protected Vector qSubNameTasks = null;

   protected boolean allowOperations = true;

   // Start or stop processing
   protected volatile boolean requestStop = false;
   
   /**
    * The order matters here: createTablePanel assigns systemTable and qSubTable, so it must run
    * before their models are fetched and registered. The registrations stay until
    * notifyWindowClosed removes them.
    */
   public StatusPanel(Vector replTableInfos, MonitorData monitorData, boolean allowOperations)
   	{
   	// The table models are registered with the Monitor Data as
   	//  PropertyChangeListeners so they are notified when the
   	//  monitor data is refreshed.
   	super();
   	
   	setLayout(new BorderLayout());
   	
	this.monitorData = monitorData;
	localReplTableInfos = replTableInfos;
	
        this.allowOperations = allowOperations;
   
	// Create tables and status
	add("Center", createTablePanel());
	add("South", createStatusPanel());
	
	// These casts hold because createTablePanel built both tables from buildSystemModel and
	// buildQSubTableModel.
	SystemTableModel systemModel = (SystemTableModel)systemTable.getModel();
	QSubTableModel qSubModel = (QSubTableModel)qSubTable.getModel();
	
	// Add the table models to the monitorData as a property change listener
	monitorData.addPropertyChangeListener(systemModel);
	monitorData.addPropertyChangeListener(qSubModel);
   	} 
   	    
   protected JPanel createTablePanel() 
   	{
   	JPanel panel = new JPanel();	
	panel.setLayout(new BorderLayout());
	
	qSubNameTasks = new Vector();
	
	// The panel with the 'System Status' and 'Q Subscription' tables
	JPanel tablesPanel = new JPanel();
	tablesPanel.setLayout(new BorderLayout(20, 5));	
	
	// System table
	SystemTableModel systemTableModel = buildSystemModel(localReplTableInfos);
	systemTable = new JTable(systemTableModel);
	systemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
	// set the column renderer
	TableColumnModel tcm = systemTable.getColumnModel();
	// Columns 1 and 2 are the Q Capture and Q Apply columns of SystemTableModel, and each gets its
	// own renderer instance.
	TableColumn tc = tcm.getColumn(1);
	SystemTableCellRenderer systemRenderer = new SystemTableCellRenderer();
	tc.setCellRenderer(systemRenderer);
	tc = tcm.getColumn(2);
	SystemTableCellRenderer systemRenderer2 = new SystemTableCellRenderer();
	tc.setCellRenderer(systemRenderer2);
	
	// Attach the header mouse listener
	systemTable.getTableHeader().addMouseListener(new JTableHeaderMouseListener());
	
	// Size the system status table
	Utils2.sizeJTable(systemTable, null);
	
	// Create scroll pane for system status table
	systemTableScrollPane = new JScrollPane(systemTable);
	// The scroll pane is sized to the whole table, so the system table at the west side is shown
	// in full.
	systemTableScrollPane.setPreferredSize(systemTable.getPreferredSize());
	
	// The query subscriptions table
	TableModel qSubTableModel = buildQSubTableModel(localReplTableInfos);			
	qSubTable = new JTable(qSubTableModel);
	// With auto-resize off, the columns keep the widths set by sizeJTable and the table scrolls
	// horizontally instead.
	qSubTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	qSubTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);	

	qSubTableScrollPane = new JScrollPane(qSubTable);		
	
	// Attach the header mouse listener
	qSubTable.getTableHeader().addMouseListener(new JTableHeaderMouseListener());
	
	// Size the query subscription table
	// You need to set the maximum width for each column in the table.
	// The index in the array corresponds to the column number (e.g. col #0 * #1)
	// Set to null if the default (title) maximum should be used for the column width
	String[] maxStringsForTable = new String[qSubTable.getColumnCount()];
		
        for (int i=0; i < maxStringsForTable.length; i++)
            {
            maxStringsForTable[i] = null;
            }         	

        // if there is more than one table in the dialog, need to account for def_name
       boolean showingTableNames = (localReplTableInfos.size() > 1);
       
	TableColumnModel tcm2 = qSubTable.getColumnModel();
	TableColumn statusCol = null;
	TableColumn recvQCol = null;

	if (showingTableNames)
		{
		statusCol = tcm2.getColumn(2);
		recvQCol = tcm2.getColumn(4);
		// Sample text that sets the width of the Status column.
		maxStringsForTable[2] = "W P2P init --> Applying Spill Q W";
		}
	else	// don't show def_name
		{
		statusCol = tcm2.getColumn(1);
		recvQCol = tcm2.getColumn(3);
		maxStringsForTable[1] = "W P2P init --> Applying Spill Q W";
		}
    
	// Process 'Status' column
	QSubStatusRenderer statusRenderer = new QSubStatusRenderer();
	statusRenderer.setHorizontalAlignment(JLabel.CENTER);
	statusCol.setCellRenderer(statusRenderer);
	
	// Process 'RecvQ' column
	RecvQRenderer recvQRenderer = new RecvQRenderer();
	recvQCol.setCellRenderer(recvQRenderer);
	
	Utils2.sizeJTable(qSubTable, maxStringsForTable);
	   
	// Make it look somewhat nice by limiting the vertical size (and 
	//  adding a bit extra because of the space needed for the 
	//  horizontal scroll bar). 
	Dimension d = qSubTable.getPreferredSize();
	
	// Height in pixels.
	final int QSUB_MAXHEIGHT = 150;
	
	// Make sure table height is great enough to display at 
	//  least one row if there aren't any rows to display..
	if (d.height < QSUB_MAXHEIGHT)
		{
		d.height = QSUB_MAXHEIGHT;
		}		
	
	// A table taller than QSUB_MAXHEIGHT is cut to that height and gets 20 extra pixels of width,
	// leaving room for a vertical scroll bar. Otherwise it gets 5, so a 300 by 120 table becomes
	// 305 by 150.
	if (d.height > QSUB_MAXHEIGHT)
		{
		d.width += 20;						
		d.height = QSUB_MAXHEIGHT;
		}
	else	
		{
		d.width += 5;	// +5 does a better job than +0
		}
		
	qSubTableScrollPane.setPreferredSize(d);
		   	
   	tablesPanel.add("West", systemTableScrollPane);	
   	tablesPanel.add("Center", qSubTableScrollPane);
   	
   	panel.add("Center", tablesPanel);
   	
	// Suppress control button creation if not allowOperations
	if (allowOperations)
        	{
        	panel.add("South", createButtonPanel());
        	}
        	
   	return panel;
   	}  
   	    
   protected JPanel createButtonPanel() 
   	{
   	JPanel panel = new JPanel();   	

       	startBt=new JButton("Start QSub");
	startBt.addActionListener(this);
	
       	stopBt=new JButton("Stop QSub");
	stopBt.addActionListener(this);
	
	loadDoneBt=new JButton("Load Done");
	loadDoneBt.addActionListener(this);
        
	panel.add(startBt);
	panel.add(stopBt);    
	panel.add(loadDoneBt);     
   	
   	return panel;
   	}  

   protected JPanel createStatusPanel() 
   	{
   	JPanel panel = new JPanel();	
	panel.setLayout(new BorderLayout());
	
   	// The single-space text gives the label the height of one text line; an empty label would
   	// measure zero high.
   	statusLb=new JLabel(" ");
    	Dimension d = statusLb.getPreferredSize();
    	// A fixed width of 350 keeps the label from resizing as the status text changes.
    	d.width=350;
    	statusLb.setPreferredSize(d);
    	
   	// The progress bar runs from 0 to 5 and starts empty.
   	progressPb = new JProgressBar(0, 5);
   	progressPb.setValue(0);
   	    
	panel.add("West", statusLb);
   	panel.add("Center", progressPb);
    	
    	panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
   		
    	return panel;
   	}  
   	    	    	

    /**
     * getAllServersFor fills both vectors in parallel. Element i of displayPerServer says whether
     * Capture, Apply or both are shown for server i, and SystemTableModel relies on that pairing.
     */
    private SystemTableModel buildSystemModel(Vector replTableInfos)
    	{
        SystemTableModel tableModel = null;
       
        // Collect the unique server's from the loaded ReplTableInfos
        Vector replServers = new Vector();
        Vector displayPerServer = new Vector();
      
        // Call the common function to determine the unique servers and whether
        //   Capture, Apply or both are present		
        LocalReplTableInfo.getAllServersFor(replTableInfos, replServers, displayPerServer);

        // Create the table model
        tableModel = new SystemTableModel(replServers, displayPerServer);
                
        return tableModel;
	}
	 	
    /**
     * The pairs of all tables are concatenated in the order of replTableInfos. Row i of the model
     * is element i of this list, which actionPerformed reads back through getData.
     */
    private QSubTableModel buildQSubTableModel(Vector replTableInfos)
    	{
        // As the LocalReplTableInfo elements are processed the collected
        // QSubPair elements are put into the globalQSubPairList.
        Vector globalQSubPairList = new Vector();
        
        // Iterate across every local replication table
        for (int i = 0; i < replTableInfos.size(); i++)
            {
            // Get the current local replication table info
            LocalReplTableInfo replTableInfo = (LocalReplTableInfo)replTableInfos.elementAt(i);
            
            // Add all of the current set of QSubPairs to the global list 
            globalQSubPairList.addAll(replTableInfo.getQSubPairs());
            }

        // Display the def_name (table name) column if there is more than one table...
       boolean displayTableNames = (replTableInfos.size() > 1);
          
        // Construct a model for the combined QSubInfo pairs
	QSubTableModel tableModel = new QSubTableModel(globalQSubPairList, displayTableNames);
        
        return tableModel;
        } // buildQSubTableModel   	


	// EVENT processing **************************************
	public void actionPerformed(ActionEvent e)
   		{
    		Object source=e.getSource();
   		
		// Events from any other source are ignored.
		if (source == startBt ||
			source == stopBt ||
			source == loadDoneBt)
			{
			// First check to see which rows are selected
			int[] index = qSubTable.getSelectedRows();
			
			// With nothing selected, an error is shown and no signal is sent.
			if (index.length == 0)
                                {
                                JOptionPane.showMessageDialog(this, "Choose a Q Subscription first", "Error", JOptionPane.ERROR_MESSAGE);  
                                return;
                                }
                                            			
	   		//  Generate the confirmation message box to start/stop                          
	   		String title="";
	   		String message="";
	   			
    			if (source == startBt)
    				{
	   			title = "Starting subscriptions";
    				message = "Do you want to start the selected subscriptions?";
    				}
    			else if (source == stopBt)
    				{
	   			title = "Stopping subscriptions";
    				message = "Do you want to stop the selected subscriptions?";
    				}
    			else if (source == loadDoneBt)
    				{
	   			title = "LOADDONE";
    				message = "Do you want to send the LOADDONE signal for the selected subscriptions?";
    				}
	   			
			int rc = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
            		// Any answer but Yes, including closing the dialog, cancels the whole batch.
            		// OK_OPTION has the same value as YES_OPTION in JOptionPane.
            		if (rc != JOptionPane.OK_OPTION)
            			{
            			return;
            			}

			QSubTableModel qSubTableModel = (QSubTableModel) qSubTable.getModel(); 		                
           		Vector qSubPairs = qSubTableModel.getData();
           		
           		// Each selected row gets its own connection, insert and commit. An exception on
           		// one row is printed and shown, and the loop goes on with the next row.
           		for (int i=0; i<index.length; i++)
	 			{
		   		// Selected row indexes are used directly as positions in the model's data vector.
		   		QSubPair qSubPair = (QSubPair)qSubPairs.elementAt(index[i]);

			    // The signal always goes to the server and subscription name of the capture side,
			    // whatever the button.
			    QSubInfo qSubInfo = qSubPair.captureQSub; 
			    ReplServer replServer = qSubInfo.getServer();

                Connection conn = null;
			    try 
			        {
                    conn = Utils2.getConnection(replServer.getDBName());
                    // A null connection is reported as a disabled userid, and only that row is
                    // skipped.
                    if (conn != null)
                        {
                        // let's do the insert
                        StringBuffer sql = new StringBuffer(100);
						sql.append("INSERT INTO ");
                        sql.append(replServer.getSchemaName());
                        // Only the schema and one of three fixed subtype words are built into the
                        // SQL text.
                        sql.append(".IBMQREP_SIGNAL (SIGNAL_TYPE, SIGNAL_SUBTYPE, SIGNAL_INPUT_IN) VALUES('CMD','");

                        if (source == startBt)
                            {
                            sql.append("CAPSTART");
                            } 
                        else if (source == stopBt)
                            {
                            sql.append("CAPSTOP");
                            }
                        else
                            {
                            sql.append("LOADDONE");
                            }

                        // The subscription name is bound as a parameter
                        sql.append("', ?)");
                        try (PreparedStatement stmt = conn.prepareStatement(sql.toString()))
                            {
                            stmt.setString(1, qSubInfo.getSubName());
                            stmt.executeUpdate();
                            // The commit comes before the connection is handed back under the same
                            // database name it was taken with.
                            conn.commit();
                            }
                        Utils2.releaseConnection(replServer.getDBName(), conn);
                        }
                    else 
                        {
                        String msg = new StringBuffer("Skipping signal to database ").
                                append(replServer.getDBName()).append(" since userid is disabled.").toString();
			            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
                        }
			    	} 
			    catch (Exception exc) 
			    	{
			    	// Failures are shown to the user. A connection already obtained is still
			    	// released.
			    	System.out.println("caught " + exc);
			    	exc.printStackTrace();
			    	JOptionPane.showMessageDialog(this, new StringBuffer("Error sending the signal for ")
			    			.append(qSubInfo.getSubName()).append(" to database ").append(replServer.getDBName())
			    			.append(":\n").append(exc.getMessage()).toString(), "Error", JOptionPane.ERROR_MESSAGE);
	            if (conn != null) 
	    			{
	                Utils2.releaseConnection(replServer.getDBName(), conn);
	            }
			    }
	    		}
			}
		} // actionPerformed

   
   // Release needed resources
   public void notifyWindowClosed()
   	{
   	// Deregister models from monitorData
 	if (monitorData != null)
 	   	{
	   	// Unregister systemModel from property change of monitor data
	   	SystemTableModel systemModel = (SystemTableModel)systemTable.getModel();
	   	// Both registrations made in the constructor are undone here, so monitorData stops
	   	// notifying the models after the window closes. Clearing monitorData makes a second call
	   	// do nothing.
	   	monitorData.removePropertyChangeListener(systemModel);
		
	   	// Unregister qSubModel from property change of monitor data
	   	QSubTableModel qSubModel = (QSubTableModel)qSubTable.getModel();
	   	monitorData.removePropertyChangeListener(qSubModel);
	   	
	   	// Clear reference
	   	monitorData = null;
 	   	}        
	}   
}
