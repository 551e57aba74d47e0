package model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import utils.QueryResult;
import utils.StatusInterface;
import utils.UpdateableData;
import utils.Utils2;

//*******************************************************************************
// ServerData
// 
// Description:
//    This class contains replication server details. It contains a hash table
// where ReplServers are referenced by database name. Since there could be more
// than one replication schema per database, the hash table actually contains a
// vector of ReplServers keyed off database name.  The vector contains one server
// for each replication schema found for that db
//
// Functions:
//    - Methods to create and access data
//    - Methods for auto-populating the data
//    - Methods to start / stop automatic updates of replication system catalogs 
//      and w/ registered listeners
//*******************************************************************************/
public class ServerData implements UpdateableData
{
   // Property change support used to register interest in automatic server updates
   public static final String ServersUpdated = "ServersUpdated";   // property change event name
   private HashMap        servers = null;
   private TaskRefreshThread  refreshThread = null;
   protected PropertyChangeSupport pcs = null;

   //----------------------------------------------------------------------------
   // ServerData
   //
   //    Default constructor only, perform necessary initialization
   //----------------------------------------------------------------------------
   public ServerData()
   {
      servers = new HashMap();
      pcs = new PropertyChangeSupport(this);
   }
   
   //----------------------------------------------------------------------------
   // getServers
   //
   //  Returns the hash map containing the complete collection of replication 
   // servers. Don't want to add a function to populate new data because we don't
   // want to override a previous collection.
   //----------------------------------------------------------------------------
   public HashMap getServers()
   {
      return servers;
   }


   //----------------------------------------------------------------------------
   // addPropertyChangeListener
   //    Register a component to be notified of automatic updates to this data
   //----------------------------------------------------------------------------
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      pcs.addPropertyChangeListener(listener);
   }


   //----------------------------------------------------------------------------
   // removePropertyChangeListener
   //    Deregister a component that was interested in automatic updates to this data
   //----------------------------------------------------------------------------
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      pcs.removePropertyChangeListener(listener);
   }

   //----------------------------------------------------------------------------
   // getNumStepsToPopulate
   //
   //  Returns the number of steps required in order to populate contents with
   // all the server data
   //----------------------------------------------------------------------------
   public static int getNumStepsToPopulate(Vector dbList)
   {
      // There are three steps required for each database: 
      // 1. Open db connection  2. Get schema structure   3. Get detailed parameter info
      return (3 * dbList.size());
   }


   //----------------------------------------------------------------------------
   // getServerFor
   //
   //  Given a database name, returns the replication server with the schema
   // specified, optionally creating it if it does not exist yet.
   //----------------------------------------------------------------------------
   protected ReplServer getServerFor(String dbName, String schema, boolean createIfNew)
   {
      // Get the collection of created servers for this database
      Vector  v = getServerVector(dbName);

      // Now search thru all known schemas for this database to find the schema we are looking for
      ReplServer  foundServer = null;
      for (int i = v.size()-1; i >= 0 && foundServer == null; i--)
      {
         ReplServer  rs = (ReplServer)v.elementAt(i);
         if (rs.schema.equals(schema))
            foundServer = rs;
      }

      // If server not found, create it and add it to the collection
      if (foundServer == null && createIfNew)
      {
         foundServer = new ReplServer();
         foundServer.dbName = dbName;
         foundServer.schema = schema;
         v.add(foundServer);
      }
      return foundServer;
   }


   //----------------------------------------------------------------------------
   // getServerVector
   //
   //   Given a database, returns a vector of all the ReplServers found in this
   // database.  The Vector contains exactly one row for each replication schema
   // found in this database.  It is possible that this vector will be empty if 
   // no replication schemas are found in this database.  However, if there are
   // one or more replication schemas present, a separate replication server 
   // object will be returned in this vector for each schema
   //----------------------------------------------------------------------------
   protected Vector getServerVector(String dbName)
   {
      // Get the collection of created servers for this database
      Vector  v = (Vector)servers.get(dbName);

      if (v == null)
      {
         v = new Vector();
         servers.put(dbName, v);
      }
      return v;
   }


   //****************************************************************************
   // populate
   //
   // Description:
   //    Given a list of database names, this function will connect to the DBs and
   // find all of the replication components at them.  It returns a vector of string
   // messages, one per error encountered.
   //
   // Parms:
   //   dbList         - list of databases to connect to in order to populate resources
   //   schema         - not used
   //   statusInterface- (Optional) Component to notify about current status of task
   //
   // Returns: 
   //   Vector of string messages containing all errors encountered
   //****************************************************************************/
   public Vector populate(Vector dbList, String schema, StatusInterface statusInterface)
   {
      // This is the collection of error messages owned by this function.  These
      // are basically error details that are specific to a single database - the task
      // may still be considered to have succeeded as long as some data was found
      Vector  msgs = new Vector();       

      // Reset all existing server data
      servers = new HashMap();   


      // Iterate thru the database names...
      for (int i=0; i < dbList.size(); i++)
      {
         String dbName = dbList.elementAt(i).toString();
         Connection connection = null;

         // Connect to the database
         if (statusInterface != null)
         {
            statusInterface.notifyStatusText(new StringBuffer(" Connecting to database ").append(dbName).toString());
         }

         try
         {
            connection = Utils2.getConnection(dbName);  // jdbc connection
         }
         catch (Exception e)
         {
            String txt = new StringBuffer("Error Connecting to ").append(dbName).append(". Most likely, your userid or password is invalid.\n")
               .append("JDBC Error:\n ").append(e.toString()).toString();
            msgs.add(txt);
            e.printStackTrace();
         }

         // Notify progress interface that it has completed this database seeking step
         if (statusInterface != null)
            statusInterface.notifyStepComplete();

         // At this point, we are connected to the database so now...
         // determine what replication components are present...
         if (connection != null)
         {
            // Execute query to determine replication schema and replication components present in this db
            // NOTE:  SQL relies on the fact that these three tables will always be defined in the same schema
            //        if there are one or more replication schemas defined in a given database
            if (statusInterface != null)
            {
               statusInterface.notifyStatusText(" Querying replication catalog structure");
            }

            QueryResult qr = null;
            try
            {
               // For capture servers the "IBMQREP_SUBS" table will be in the schema, for apply server, the
               // "IBMQREP_TARGETS" table will be in the schema.  For apply impacted by alerts, the 
               // "IBMSNAP_ALERTS" table will be present.  Order query by name to get ALERTS first
               boolean  alertMonitorPresentAtDatabase = false;
               String sql = "SELECT CREATOR, NAME FROM SYSIBM.SYSTABLES WHERE NAME='IBMQREP_SUBS' OR NAME='IBMQREP_TARGETS'  OR NAME='IBMSNAP_ALERTS' ORDER BY NAME DESC";
               qr = Utils2.executeQuery(sql, connection);

               while (qr.rs.next() == true)
               {
                  String  creator = qr.rs.getString(1).trim();
                  String  tname   = qr.rs.getString(2).trim();

                  // If the alert monitor table is present... save it... BUT... DO NOT add it to the Servers collection
                  if ("IBMSNAP_ALERTS".equals(tname))
                     alertMonitorPresentAtDatabase = true;
                  else
                  {
                     // We are on a real replication table.  Determine what replication component is present in the schema. Add a 
                     // server entry for this db if we have not already done it
                     ReplServer  replServer = getServerFor(dbName, creator, true);
                     if ("IBMQREP_SUBS".equals(tname))
                        replServer.capturePresent = true;
                     else if ("IBMQREP_TARGETS".equals(tname))
                        replServer.applyPresent = true;
                     replServer.alertMonitorPresent = alertMonitorPresentAtDatabase;
                  }
               }
            }
            catch (Exception e)
            {
               String txt = new StringBuffer("Error trying to read system catalog for db ").append(dbName).append(".  Most likely this userid is not authorized to read the catalog.\n")
                  .append("JDBC Error:\n").append(e.toString()).toString();
               msgs.add(txt);
               e.printStackTrace();
            }
            finally
            {
               // Close up the query
               if (qr != null)
                  Utils2.releaseQuery(qr);
            }

            // Don't need connection any more, close up
            Utils2.releaseConnection(dbName, connection);

            // Notify progress interface that it has completed this step
            if (statusInterface != null)
            {
               statusInterface.notifyStepComplete();
            }

            // Now iterate over the replication schemas found in this database querying additional stuff from schema that is present
            Vector  replServers = (Vector)servers.get(dbName);
            if (replServers != null)
            {
               for (int j=0; j < replServers.size(); j++)
               {
                  ReplServer replServer = (ReplServer)replServers.elementAt(j);

                  if (statusInterface != null)
                     statusInterface.notifyStatusText(new StringBuffer(" Populating server params at ").append(replServer.dbName).append(" (").append(replServer.schema).append(")").toString());

                  try
                  {
                     // Read the detailed parameters of this replication server
                     replServer.populateServerParams(null);
                  }
                  catch (Exception e2)
                  {
                     String txt = new StringBuffer("Error trying to populate server params for ").append(replServer.dbName).append(" (").append(replServer.schema).append(")")
                        .append("   Error: \n").append(e2.toString()).toString();
                     msgs.add(txt);
                     e2.printStackTrace();
                  }
               }
            }
            else
            {
               msgs.add(new StringBuffer("Did not find any replication schemas at ").append(dbName).toString());
            }
         }

         // Notify progress interface that it has completed this step
         if (statusInterface != null)
         {
            statusInterface.notifyStepComplete();
         }
      }

      if (statusInterface != null)
      {
         statusInterface.notifyStatusText(" ");
         statusInterface.notifyAllStepsComplete();
      }

      return msgs;
   }

   //----------------------------------------------------------------------------
   // notifyServersUpdated
   //    Notify registered property change listeners that servers have been updates
   //----------------------------------------------------------------------------
   public void notifyServersUpdated(Vector serverList)
   {
      PropertyChangeEvent  pce = new PropertyChangeEvent(this, ServerData.ServersUpdated, null, serverList);
      pcs.firePropertyChange(pce);
   }

   //----------------------------------------------------------------------------
   // notifyQSubsUpdated
   //    Required for UpdateableData but not required for this data type
   //----------------------------------------------------------------------------
   public void notifyQSubsUpdated(Vector qSubList)  {}

   //----------------------------------------------------------------------------
   // setRefreshInterval
   //    Changes the time interval between data refreshes.  Note that this will not
   //  immediately change the time interval of an already sleeping task.  The number
   //  of seconds will take effect the next time the task wakes up.
   //----------------------------------------------------------------------------
   public void setRefreshInterval(int timeInMillis)
   {
      if (refreshThread != null)
         refreshThread.setRefreshInterval(timeInMillis);
   }


   //----------------------------------------------------------------------------
   // getRefreshInterval
   //  Returns the delay in between automatic refreshes. If there is no refesher
   // currently running, return -1
   //----------------------------------------------------------------------------
   public int getRefreshInterval()
   { 
      int  refreshInterval = -1;
      if (refreshThread != null)
         refreshInterval = refreshThread.getRefreshInterval();
      return refreshInterval;
   }


   //----------------------------------------------------------------------------
   // startRefresh
   //    Starts a repetitive task which refreshes replication catalog system at 
   // at all servers in this collection
   //----------------------------------------------------------------------------
   public void startRefresh(StatusInterface statusInterface, int refreshIntervalInMillis)
   {
      // If there is a refresh already running, stop it before continuing
      if (refreshThread != null)
         refreshThread.setStopRequest(true);

      // Create a task of query system catalog for each server in the collection
      Collection  serverCollection = servers.values();
      Object []  serverArray = serverCollection.toArray();
      Vector   tasks = new Vector();
      for (int i=0; i < serverArray.length; i++)
      {
         Vector  schemaList = (Vector)serverArray[i];    // server list

         // Iterate over all replication schemas found in the database and, for each one, create system update task
         for (int j=0; j < schemaList.size(); j++)
         {
            ReplServer replServer = (ReplServer)schemaList.elementAt(j);
            QuerySystemTask   qst = new QuerySystemTask(replServer); 
            qst.setStatusInterface(statusInterface);
            tasks.add(qst);
         }
      }
      
      // Create separate thread to loop thru these tasks
      refreshThread = new TaskRefreshThread(tasks, this, refreshIntervalInMillis);
      refreshThread.start();
   }


   //---------------------------------------------------------------------------
   // refreshNow
   //  If the task is not currently running, this forces it to run now instead 
   // of waiting for the currently specified interval time to elapse.
   //---------------------------------------------------------------------------
   public void refreshNow()
   {
      if (refreshThread != null && refreshThread.isSleeping())
         refreshThread.interrupt();
   }


   //----------------------------------------------------------------------------
   // stopRefresh
   //    Stops the current refresh task, incase it is running
   //----------------------------------------------------------------------------
   public void stopRefresh()
   {
      // Stop any previous thread synchronously by interrupting the current sleep
      if (refreshThread != null)
         refreshThread.setStopRequest(true);
   }
}
