package monitor;

import java.util.Vector;

/**
 * The monitors of a capture program: the program as a whole ("<all>") and its send queues.
 */
public class QCaptureInstanceMonitorPanel extends ReplInstanceMonitorPanel
{
   public QCaptureInstanceMonitorPanel(String db, String schema, RetryableConnection rConnection, boolean allowQueueActions)
   {
      super(db, schema, rConnection, allowQueueActions);
   }

   /**
    * The send queues of the schema.
    */
   public static Vector getRecvQList(String schema, RetryableConnection rConnection)
   {
      return queryNames("SELECT SENDQ FROM " + quotedSchema(schema) + ".IBMQREP_SENDQUEUES ORDER BY SENDQ", rConnection);
   }

   protected int getQueueType()
   {
      return 2;
   }

   protected Vector getQueueList()
   {
      return getRecvQList(schema, rConnection);
   }
}
