import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import model.MonitorData;
import model.ReplServer;

import monitor.Utils;

/** Table model for the monitor system table in the Table Details area
 * for the monitor dialog.  Each row is a server (database and schema) with
 * the status of Q Capture and Q Apply on it.
 */
public class SystemTableModel extends CacheTableModel implements PropertyChangeListener
{
    // Define my own columns - there are 3 columns. 
    protected static final String[] colNames = { "System", "Q Capture", "Q Apply" };

    /** Define the ReplServer List representing the list of systems to display
     */
    protected Vector replServerList = null;
    
    /** Whether Capture, Apply or both are displayed for each server
     */
    protected Vector captureOrApplyList = null;
    
    /** The constructor keeps the list of the systems to display together with
     *  what should be displayed for each of them.
     */
    public SystemTableModel(Vector replServerList, Vector captureOrApplyList)
    {
        // Keep a reference to iterate for data
        this.replServerList = replServerList;
        
        // Keep a reference to iterate for data
        this.captureOrApplyList = captureOrApplyList;
        
        // Grab the number of servers to allocate the cache for this data model
        int size = replServerList.size();
        // With no servers no cache is built, and getRowCount then returns 0.
        if (size > 0)
            {
            buildCache(size, colNames.length);
            }
    } // constructor

    public String getColumnName(int col)
    {
        return colNames[col];
    } // getColumnName

    public int getColumnCount()
    {
	// Use constant instead of calling colCount() function
    	return colNames.length;
    } // getColumnCount

    public int getRowCount()
    {
        // The row count is always the number of replications servers
    	return replServerList.size();
    } // getRowCount
    
    /**=====================================================================
    * Returns a Vector of ReplServer objects
    *======================================================================*/
    public Vector getData()
    {
    	return(replServerList);
    	}

    /** Function used by the underlying CacheTableModel to get the object
     * to display in the table.
     */
    public Object buildValueAt(int row, int col)
    {
        // Column 0 reads as name and schema with a trailing space, for example "DB1 (SCH1) ".
        StringBuffer value = new StringBuffer(100);
	    
	// Get the ReplServer associated with the requested row
        ReplServer replServer = (ReplServer)replServerList.elementAt(row);
        
        // Get whether Capture/Apply should be displayed for this replServer
        String whatDisplayed = (String)captureOrApplyList.elementAt(row);
        
        switch (col)
        {
            case 0:
                value.append(replServer.getDBName());
                value.append(" (");
                value.append(replServer.getSchemaName());
                value.append(") ");
                break;

            case 1: // Capture column
                // Shows "-" when the entry is "ApplyOnly" or the server has no capture;
                // SystemTableCellRenderer draws that as blank.
                if (!"ApplyOnly".equals(whatDisplayed) && replServer.isCapturePresent())
                    {
                	value.append(replServer.getCaptureStatus());          	
                    }
                else
                    {
                    value.append("-");
                    }
                break;
            
            case 2: // Apply column
                // Shows "-" when the entry is "CapOnly" or the server has no apply.
                if (!"CapOnly".equals(whatDisplayed) && replServer.isApplyPresent())
                    {
                	value.append(replServer.getApplyStatus());               	
                    }
                else
                    {
                    value.append("-");
                    }
                break;               
       
            // Not reached through getColumnCount, which reports three columns.
            default:
                value.append("?");   
        } // switch
        
        return value.toString();
    } // buildValueAt
    
    // PropertyChangeListener interface method
    /* As the monitor does its monitoring, it will issue PropertyChangeEvents.
     *  This model is registered with the monitor data by the parent
     *  StatusPanel so that it receives the refreshed monitoring data.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        // We'll only process events we're interested in
        if (MonitorData.ServersUpdated.equals(e.getPropertyName()))
	    {
	    // Get the Vector of servers that have been updated
            Vector updatedServers = (Vector)e.getNewValue();
        
            // Each of the servers corresponds to 
            // exactly 1 row in the table.  Figure out which
            // row and then tell the table that the rows have been updated.
            int[] serverIndex = new int[updatedServers.size()];
        
            // A server not in replServerList puts -1 into serverIndex, since indexOf matches by
            // equals.
            for (int i = 0; i < updatedServers.size(); i++)
            	{
                ReplServer rs = (ReplServer)updatedServers.elementAt(i);               
                serverIndex[i] = replServerList.indexOf(rs);
            	}
        
            // Update the data model for the rows/columns with changes
            updateIndexsOnEventThread(serverIndex);
	    }
    } // propertyChange
    
    /**
     * The same newOrder is applied to both vectors, so each server stays paired with its display
     * entry. Then the whole table is refreshed.
     */
    public void reorder(int[] newOrder)
    {   
        // Re-order the ReplServerList
        Utils.reorderVector(replServerList, newOrder);

        // Re-order the matching Capture/Apply display list
        Utils.reorderVector(captureOrApplyList, newOrder);

        // Fire the table data changed event for the whole table
        fireTableDataChanged(); 
    } // reorder
} // class
