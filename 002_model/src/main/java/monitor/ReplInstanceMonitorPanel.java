/*
 * Holds the watched queues of one capture or apply program and keeps their graphs current.
 * addMonitoring and removeMonitoring change monitorPanels, redo the layout and tell the
 * modification interface, while the layout setters change flags that each QMonitorPanel reads in
 * rebuild. start launches a daemon thread that calls refresh and then waits on the lock for the
 * refresh interval, until stop clears pollThread and wakes it. refresh runs each panel's
 * readNewRows on the one RetryableConnection, which connects again on demand after a failure.
 */
package monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The queue monitors of one capture or apply program: a QMonitorPanel per watched queue, kept
 * current by a thread that reads the new monitor rows at the program's monitor interval through
 * the panel's own connection.
 */
public abstract class ReplInstanceMonitorPanel extends JPanel
{
   protected String alias = null;
   protected String schema = null;
   protected RetryableConnection rConnection = null;
   protected boolean allowQueueActions = true;
   /**
    * Milliseconds between polls; the setter keeps it at 1000 or more.
    */
   protected int refreshInterval = 10000;
   protected boolean hasAveragePanel = false;
   protected boolean hasLegendPanel = false;
   protected boolean hasSeparatorsBetweenQueues = false;
   protected boolean compactGraphs = false;
   protected boolean horizontalLayout = false;
   protected MonitorPanelModificationInterface modificationInterface = null;
   /**
    * QMonitorPanels in display order, which is also the order refresh queries them.
    */
   protected Vector monitorPanels = new Vector();
   protected JPanel queuesPanel = new JPanel();

   // The polling thread runs while this is it; the lock keeps a poll and a disconnect apart.
   protected volatile Thread pollThread = null;
   private final Object lock = new Object();

   protected ReplInstanceMonitorPanel(String alias, String schema, RetryableConnection rConnection, boolean allowQueueActions)
   {
      super(new BorderLayout());
      this.alias = alias;
      this.schema = schema;
      this.rConnection = rConnection;
      this.allowQueueActions = allowQueueActions;
      queuesPanel.setLayout(new BoxLayout(queuesPanel, BoxLayout.Y_AXIS));
      queuesPanel.setInheritsPopupMenu(true);
      queuesPanel.setBackground(Color.black);
      add(queuesPanel, BorderLayout.CENTER);
      // The queue panels and graphs inherit this popup, so it opens over any of them.
      if (allowQueueActions)
         setComponentPopupMenu(buildQueueActionsMenu());
   }

   /**
    * The monitor type of the queues this program has: 2 for send queues, 3 for receive queues.
    */
   protected abstract int getQueueType();

   /**
    * All queues of this program's schema.
    */
   protected abstract Vector getQueueList();

   public String getQualifiedName()
   {
      return alias + " (" + schema + ")";
   }

   public String getAlias()
   {
      return alias;
   }

   public String getSchema()
   {
      return schema;
   }

   public void setFixedRefreshInterval(int millis)
   {
      // For example, 250 becomes 1000.
      refreshInterval = Math.max(millis, 1000);
   }

   public void setHasAveragePanel(boolean hasAveragePanel)
   {
      this.hasAveragePanel = hasAveragePanel;
      rebuildQueuePanels();
   }

   public void setHasSeparatorsBetweenQueues(boolean hasSeparators)
   {
      hasSeparatorsBetweenQueues = hasSeparators;
      // Separators only change the component list, so the graphs need no rebuild.
      layoutQueuePanels();
   }

   public void setModificationInterface(MonitorPanelModificationInterface modificationInterface)
   {
      this.modificationInterface = modificationInterface;
   }

   public boolean isCompactGraphs()
   {
      return compactGraphs;
   }

   public void setCompactGraphs(boolean compactGraphs)
   {
      this.compactGraphs = compactGraphs;
      rebuildQueuePanels();
   }

   /**
    * Starts watching a queue: 1 is the capture program as a whole ("<all>"), 2 a send queue and 3
    * a receive queue.
    */
   public void addMonitoring(int type, String queueName)
   {
      // The new panel takes its layout from this panel's current settings, and its first poll
      // reads from the epoch.
      QMonitorPanel qMonitorPanel = new QMonitorPanel(this, type, queueName);
      monitorPanels.add(qMonitorPanel);
      layoutQueuePanels();
      if (modificationInterface != null)
         modificationInterface.QMonitorPanelCreated(qMonitorPanel, this, queueName);
   }

   public void removeMonitoring(QMonitorPanel qMonitorPanel)
   {
      monitorPanels.remove(qMonitorPanel);
      layoutQueuePanels();
      if (modificationInterface != null)
         modificationInterface.QMonitorPanelRemoved(qMonitorPanel, this, qMonitorPanel.getQueueName());
   }

   public Vector getAllQueueNames()
   {
      Vector names = new Vector();
      for (int i = 0; i < monitorPanels.size(); i++)
         names.add(((QMonitorPanel) monitorPanels.elementAt(i)).getQueueName());
      return names;
   }

   protected void layoutQueuePanels()
   {
      queuesPanel.removeAll();
      for (int i = 0; i < monitorPanels.size(); i++)
      {
         // A BorderLine goes only between neighbouring panels, never before the first.
         if (i > 0 && hasSeparatorsBetweenQueues)
            queuesPanel.add(new BorderLine());
         queuesPanel.add((QMonitorPanel) monitorPanels.elementAt(i));
      }
      queuesPanel.revalidate();
      queuesPanel.repaint();
   }

   /**
    * Lays out each queue's graphs anew after a change of the graph settings.
    */
   protected void rebuildQueuePanels()
   {
      for (int i = 0; i < monitorPanels.size(); i++)
      {
         QMonitorPanel qMonitorPanel = (QMonitorPanel) monitorPanels.elementAt(i);
         qMonitorPanel.rebuild();
         if (modificationInterface != null)
            modificationInterface.QMonitorPanelRebuilt(qMonitorPanel, this);
      }
   }

   public void start()
   {
      synchronized (lock)
      {
         // A thread already running is left alone, so calling start twice starts only one thread.
         if (pollThread != null)
            return;
         pollThread = new Thread(this::poll, "Monitor " + getQualifiedName());
         // As a daemon, the thread does not keep the program running on exit.
         pollThread.setDaemon(true);
         pollThread.start();
      }
   }

   public void stop()
   {
      synchronized (lock)
      {
         // Because poll holds the lock except while waiting, stop waits out any refresh in
         // progress; notifyAll then ends the current wait early.
         pollThread = null;
         lock.notifyAll();
      }
   }

   public void stopAndDisconnect()
   {
      synchronized (lock)
      {
         // Holding the lock across both steps means the connection is closed only while no refresh
         // is running.
         stop();
         if (rConnection != null)
            rConnection.disconnect();
      }
   }

   private void poll()
   {
      // The thread compares itself with pollThread, so an old thread that wakes after a stop and a
      // new start finds it is no longer current and ends.
      Thread me = Thread.currentThread();
      synchronized (lock)
      {
         while (pollThread == me)
         {
            refresh();
            try
            {
               // wait releases the lock, which lets start, stop and stopAndDisconnect in between
               // polls.
               lock.wait(refreshInterval);
            }
            catch (InterruptedException e)
            {
               return;
            }
         }
      }
   }

   /**
    * Reads each watched queue's new monitor rows; a broken connection is dropped and made again at
    * the next poll.
    */
   protected void refresh()
   {
      // getConnection connects again when a failure dropped the connection; if that also fails,
      // this poll is skipped.
      Connection connection = (rConnection == null) ? null : rConnection.getConnection();
      if (connection == null)
         return;
      // A snapshot, so panels added or removed from the menu during the queries do not disturb
      // this loop.
      Object[] panels = monitorPanels.toArray();
      try
      {
         for (int i = 0; i < panels.length; i++)
            ((QMonitorPanel) panels[i]).readNewRows(connection);
      }
      catch (SQLException e)
      {
         // The first failing query also ends this poll for the remaining panels; dropping the
         // connection makes the next poll connect afresh.
         System.out.println("Monitor query failed at " + getQualifiedName() + ": " + e.getMessage());
         rConnection.disconnect();
      }
   }

   protected static String quotedSchema(String schema)
   {
      // Doubles each double quote in the name and wraps it in double quotes to form a delimited
      // identifier; a"b becomes "a""b".
      return "\"" + schema.replace("\"", "\"\"") + "\"";
   }

   /**
    * The names in the first column of a query's rows; empty when there is no connection or the
    * query fails.
    */
   protected static Vector queryNames(String sql, RetryableConnection rConnection)
   {
      Vector names = new Vector();
      Connection connection = (rConnection == null) ? null : rConnection.getConnection();
      if (connection == null)
         return names;
      try (PreparedStatement stmt = connection.prepareStatement(sql); ResultSet rs = stmt.executeQuery())
      {
         while (rs.next())
            names.add(rs.getString(1).trim());
      }
      catch (SQLException e)
      {
         System.out.println("Could not read the queues: " + e.getMessage());
         rConnection.disconnect();
      }
      return names;
   }

   /**
    * The popup offers the schema's queues not yet watched, and removes any watched queue.
    */
   private JPopupMenu buildQueueActionsMenu()
   {
      JPopupMenu popup = new JPopupMenu();
      popup.addPopupMenuListener(new PopupMenuListener() {
         public void popupMenuWillBecomeVisible(PopupMenuEvent e)
         {
            // The menu is rebuilt each time it opens, so it lists the queues and watched panels as
            // they are then.
            popup.removeAll();
            JMenu addMenu = new JMenu("Add Queue");
            Vector watched = getAllQueueNames();
            Vector queues = getQueueList();
            for (int i = 0; i < queues.size(); i++)
            {
               String queue = (String) queues.elementAt(i);
               // Watched queues are left out, so the menu cannot add the same queue twice.
               if (!watched.contains(queue))
                  addMenu.add(new AbstractAction(queue) {
                     public void actionPerformed(ActionEvent ae)
                     {
                        addMonitoring(getQueueType(), queue);
                     }
                  });
            }
            // An empty submenu is shown disabled instead of being left out.
            addMenu.setEnabled(addMenu.getItemCount() > 0);
            popup.add(addMenu);
            JMenu removeMenu = new JMenu("Remove Queue");
            for (int i = 0; i < monitorPanels.size(); i++)
            {
               QMonitorPanel qMonitorPanel = (QMonitorPanel) monitorPanels.elementAt(i);
               // Only panels of this program's queue type are listed, so a type 1 panel such as
               // the capture program's "<all>" cannot be removed here.
               if (qMonitorPanel.getType() == getQueueType())
                  removeMenu.add(new AbstractAction(qMonitorPanel.getQueueName()) {
                     public void actionPerformed(ActionEvent ae)
                     {
                        removeMonitoring(qMonitorPanel);
                     }
                  });
            }
            removeMenu.setEnabled(removeMenu.getItemCount() > 0);
            popup.add(removeMenu);
         }

         public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
         {
         }

         public void popupMenuCanceled(PopupMenuEvent e)
         {
         }
      });
      return popup;
   }
}
