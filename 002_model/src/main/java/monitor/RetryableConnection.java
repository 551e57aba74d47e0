package monitor;

import java.sql.Connection;

import utils.StatusInterface;
import utils.Utils2;

/**
 * The monitor panels' own connection to one database. When a query finds it broken the panel
 * drops it with disconnect, and the next getConnection connects again.
 */
public class RetryableConnection
{
   protected String alias = null;
   protected String uid = null;
   protected String pwd = null;
   protected Connection connection = null;

   public RetryableConnection(String alias, String uid, String pwd)
   {
      this.alias = alias;
      this.uid = uid;
      this.pwd = pwd;
   }

   /**
    * Connects, trying once more when the first connection is refused or found broken, since
    * Utils2 may hand back a cached connection. Progress is shown on statusInterface when given.
    */
   public synchronized boolean connectWithRetry(StatusInterface statusInterface)
   {
      disconnect();
      for (int attempt = 0; attempt < 2 && connection == null; attempt++)
      {
         if (statusInterface != null)
            statusInterface.notifyStatusText(" Connecting to " + alias);
         try
         {
            Connection c = Utils2.getConnection(alias, uid, pwd);
            if (c.isValid(10))
               connection = c;
            else
               c.close();
         }
         catch (Exception e)
         {
            System.out.println("Could not connect to " + alias + ": " + e.getMessage());
         }
      }
      return connection != null;
   }

   /**
    * The held connection, connecting first when there is none; null when that fails.
    */
   public synchronized Connection getConnection()
   {
      if (connection == null)
         connectWithRetry(null);
      return connection;
   }

   public synchronized void disconnect()
   {
      if (connection != null)
      {
         try
         {
            connection.close();
         }
         catch (Exception e)
         {
         }
         connection = null;
      }
   }
}
