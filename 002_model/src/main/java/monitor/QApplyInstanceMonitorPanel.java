/*
 * Supplies the apply side of the instance monitor: queue type 3, the queue list from the
 * receive-queue table, and layout setters that store a flag on the base panel and then rebuild
 * every queue's graphs.
 */
package monitor;

import java.util.Vector;

/**
 * The monitors of an apply program's receive queues, whose graphs lie side by side or stacked.
 */
public class QApplyInstanceMonitorPanel extends ReplInstanceMonitorPanel
{
   public QApplyInstanceMonitorPanel(String db, String schema, RetryableConnection rConnection, boolean allowQueueActions)
   {
      super(db, schema, rConnection, allowQueueActions);
   }

   /**
    * The receive queues of the schema.
    */
   public static Vector getRecvQList(String schema, RetryableConnection rConnection)
   {
      // The quoted schema keeps mixed-case or quoted names intact; the list is empty without a
      // connection or when the query fails.
      return queryNames("SELECT RECVQ FROM " + quotedSchema(schema) + ".IBMQREP_RECVQUEUES ORDER BY RECVQ", rConnection);
   }

   protected int getQueueType()
   {
      return 3;
   }

   protected Vector getQueueList()
   {
      return getRecvQList(schema, rConnection);
   }

   public void setHasLegendPanel(boolean hasLegendPanel)
   {
      this.hasLegendPanel = hasLegendPanel;
      rebuildQueuePanels();
   }

   public boolean isHorizontalLayout()
   {
      return horizontalLayout;
   }

   public void setHorizontalLayout(boolean horizontalLayout)
   {
      this.horizontalLayout = horizontalLayout;
      rebuildQueuePanels();
   }

   public boolean supportsMultipleGraphsInPanel()
   {
      return true;
   }
}
