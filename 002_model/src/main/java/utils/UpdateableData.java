package utils;

import java.util.Vector;

/**
 * There are two types of observer pattern data objects that are used
 * in this application.  One notifies the user interface components
 * that data on the system it is monitoring has updated as a result
 * of an automatic scheduled database refresh.  The other notifies 
 * observers of changes to user interface selections or requests
 * for user feed back.
 */
public interface UpdateableData
{
   //----------------------------------------------------------------------------
   // notifyServersUpdated
   //  Notify this object includes a vector of the current set of replication 
   // servers.  Only one replication server per schema per database.
   //----------------------------------------------------------------------------
   public void notifyServersUpdated(Vector serverList);

   //----------------------------------------------------------------------------
   // notifyQSubsUpdated
   //    Notify this object which includes a vector of Qsubs definitions
   //----------------------------------------------------------------------------
   public void notifyQSubsUpdated(Vector qSubList);

}
