/*
 * Shows three line graphs for one watched queue, or for the capture program as a whole, fed from
 * the replication monitor tables. The owning ReplInstanceMonitorPanel calls readNewRows from its
 * polling thread; the rows found go to addRows on the event thread, which appends them to the
 * graphs and updates the average labels. Layout settings live on the owner and are read by
 * rebuild, so the owner calls rebuild after changing any of them. lastMonitorTime is the state
 * carried between polls, so each poll reads only rows newer than the last one seen.
 */
package monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The graphs of one watched queue (or of the capture program as a whole): one graph per monitor
 * value over the most recent monitor rows, newest at the right.
 */
public class QMonitorPanel extends JPanel
{
   /**
    * Serves as both the query row limit and each graph's history length, so one poll can at most
    * refill a graph.
    */
   protected static final int MaxRows = 60;
   /**
    * Colour of graph i and its average label; the index order matches the three value columns of
    * each query.
    */
   protected static final Color[] SeriesColors = { Color.green, Color.cyan, Color.orange };

   // By monitor type: 1 the capture program, 2 a send queue, 3 a receive queue.
   protected static final String[] Queries = { null,
      "SELECT MONITOR_TIME, ROWS_PROCESSED, TRANS_PROCESSED, CURRENT_LOG_TIME FROM %s.IBMQREP_CAPMON"
         + " WHERE MONITOR_TIME > ? ORDER BY MONITOR_TIME DESC FETCH FIRST " + MaxRows + " ROWS ONLY",
      "SELECT MONITOR_TIME, ROWS_PUBLISHED, TRANS_PUBLISHED, XMITQDEPTH FROM %s.IBMQREP_CAPQMON"
         + " WHERE SENDQ = ? AND MONITOR_TIME > ? ORDER BY MONITOR_TIME DESC FETCH FIRST " + MaxRows + " ROWS ONLY",
      "SELECT MONITOR_TIME, ROWS_APPLIED, END2END_LATENCY, QDEPTH FROM %s.IBMQREP_APPLYMON"
         + " WHERE RECVQ = ? AND MONITOR_TIME > ? ORDER BY MONITOR_TIME DESC FETCH FIRST " + MaxRows + " ROWS ONLY" };
   /**
    * Indexed by monitor type like Queries, with index 0 unused; a type outside 1 to 3 makes the
    * constructor fail on the null row or the index.
    */
   protected static final String[][] SeriesNames = { null,
      { "Rows processed", "Transactions processed", "Latency (ms)" },
      { "Rows published", "Transactions published", "XMITQ depth" },
      { "Rows applied", "End-to-end latency (ms)", "Queue depth" } };

   protected ReplInstanceMonitorPanel owner = null;
   protected int type = 0;
   protected String queueName = null;
   protected Graph[] graphs = new Graph[3];
   protected JLabel[] averageLabels = new JLabel[3];
   protected JPanel header = new JPanel(new BorderLayout(5, 0));
   protected JComponent userComponent = null;
   /**
    * Starting at the epoch makes the first poll read the newest MaxRows rows of whatever history
    * exists.
    */
   protected Timestamp lastMonitorTime = new Timestamp(0);

   public QMonitorPanel(ReplInstanceMonitorPanel owner, int type, String queueName)
   {
      super(new BorderLayout());
      this.owner = owner;
      this.type = type;
      this.queueName = queueName;
      for (int i = 0; i < graphs.length; i++)
      {
         graphs[i] = new Graph(SeriesNames[type][i], SeriesColors[i]);
         averageLabels[i] = new JLabel(" ");
         averageLabels[i].setForeground(SeriesColors[i]);
      }
      setBackground(Color.black);
      // Inheriting the popup lets a right-click on this panel open the owner's queue menu.
      setInheritsPopupMenu(true);
      header.setOpaque(false);
      header.setInheritsPopupMenu(true);
      JLabel title = new JLabel(queueName);
      title.setForeground(Color.yellow);
      header.add(title, BorderLayout.WEST);
      rebuild();
   }

   public String getQueueName()
   {
      return queueName;
   }

   public int getType()
   {
      return type;
   }

   /**
    * Compact graphs keep their height in the owner's queue list; normal ones share the room left.
    */
   public Dimension getMaximumSize()
   {
      return owner.compactGraphs ? new Dimension(Integer.MAX_VALUE, getPreferredSize().height) : super.getMaximumSize();
   }

   public void setUserComponent(JComponent component)
   {
      if (userComponent != null)
         header.remove(userComponent);
      userComponent = component;
      header.add(component, BorderLayout.CENTER);
      header.revalidate();
   }

   /**
    * Lays the graphs out as the owner's settings say: side by side in the horizontal layout,
    * stacked otherwise, smaller when compact, with the averages and the legend when shown.
    */
   protected void rebuild()
   {
      // Everything, header included, is removed and added again, so a setting turned off also
      // takes its panel away.
      removeAll();
      add(header, BorderLayout.NORTH);
      JPanel graphPanel = new JPanel(owner.horizontalLayout ? new GridLayout(1, 0, 3, 3) : new GridLayout(0, 1, 3, 3));
      graphPanel.setOpaque(false);
      graphPanel.setInheritsPopupMenu(true);
      for (int i = 0; i < graphs.length; i++)
      {
         // A compact graph is 16 pixels tall instead of 40; with the compact setting
         // getMaximumSize also holds the panel to its preferred height.
         graphs[i].setPreferredSize(new Dimension(120, owner.compactGraphs ? 16 : 40));
         // With a legend shown, the name is not also drawn inside the graph.
         graphs[i].showName = !owner.hasLegendPanel;
         graphPanel.add(graphs[i]);
      }
      add(graphPanel, BorderLayout.CENTER);
      if (owner.hasAveragePanel)
      {
         JPanel averagePanel = new JPanel(new GridLayout(0, 1));
         averagePanel.setOpaque(false);
         for (int i = 0; i < averageLabels.length; i++)
            averagePanel.add(averageLabels[i]);
         add(averagePanel, BorderLayout.EAST);
      }
      if (owner.hasLegendPanel)
      {
         JPanel legend = new JPanel(new FlowLayout(FlowLayout.LEFT));
         legend.setOpaque(false);
         for (int i = 0; i < graphs.length; i++)
         {
            JLabel name = new JLabel(graphs[i].name);
            name.setForeground(graphs[i].getForeground());
            legend.add(name);
         }
         add(legend, BorderLayout.SOUTH);
      }
      revalidate();
      repaint();
   }

   /**
    * Reads the rows written since the last one seen, the newest MaxRows at most, and adds their
    * values to the graphs on the event thread.
    */
   protected void readNewRows(Connection connection) throws SQLException
   {
      Vector rows = new Vector();
      // The schema goes into the table name by formatting since it cannot be a bound parameter;
      // only the queue name and the time are bound.
      String sql = String.format(Queries[type], ReplInstanceMonitorPanel.quotedSchema(owner.getSchema()));
      try (PreparedStatement stmt = connection.prepareStatement(sql))
      {
         int param = 1;
         // The capture-program query has no queue column, so its only parameter is the time.
         if (type != 1)
            stmt.setString(param++, queueName);
         stmt.setTimestamp(param, lastMonitorTime);
         try (ResultSet rs = stmt.executeQuery())
         {
            while (rs.next())
            {
               Timestamp time = rs.getTimestamp(1);
               // The program's latency is the monitor time less the time of the log read.
               double third = (type == 1) ? time.getTime() - rs.getTimestamp(4).getTime() : rs.getDouble(4);
               double[] values = { rs.getDouble(2), rs.getDouble(3), third };
               // Rows arrive newest first, so the first row's time becomes the mark for the next
               // poll, and inserting each at index 0 puts them oldest first for appending; rows at
               // 10:03, 10:02, 10:01 set the mark to 10:03 and are graphed 10:01, 10:02, 10:03.
               if (rows.isEmpty())
                  lastMonitorTime = time;
               rows.add(0, values);
            }
         }
      }
      if (!rows.isEmpty())
         SwingUtilities.invokeLater(() -> addRows(rows));
   }

   private void addRows(Vector rows)
   {
      for (int r = 0; r < rows.size(); r++)
      {
         double[] values = (double[]) rows.elementAt(r);
         for (int i = 0; i < graphs.length; i++)
            graphs[i].addValue(values[i]);
      }
      for (int i = 0; i < graphs.length; i++)
         averageLabels[i].setText("avg " + Math.round(graphs[i].average()));
   }

   /**
    * A line graph of the recent values of one monitor column, scaled to its largest value. Its
    * tooltip gives the latest value and the average of those shown.
    */
   static class Graph extends JComponent
   {
      protected String name = null;
      protected boolean showName = true;
      protected Vector values = new Vector();

      Graph(String name, Color color)
      {
         this.name = name;
         setForeground(color);
         setInheritsPopupMenu(true);
         setToolTipText(name);
      }

      void addValue(double value)
      {
         values.add(Double.valueOf(value));
         // Dropping the oldest value keeps at most MaxRows values, one per horizontal step in
         // paintComponent.
         if (values.size() > MaxRows)
            values.remove(0);
         setToolTipText(name + ": " + Math.round(value) + " (avg " + Math.round(average()) + ")");
         repaint();
      }

      double average()
      {
         double sum = 0;
         for (int i = 0; i < values.size(); i++)
            sum += ((Double) values.elementAt(i)).doubleValue();
         // An empty graph averages 0 instead of dividing by zero.
         return values.isEmpty() ? 0 : sum / values.size();
      }

      protected void paintComponent(Graphics g)
      {
         int w = getWidth();
         int h = getHeight();
         g.setColor(Color.black);
         g.fillRect(0, 0, w, h);
         g.setColor(Color.darkGray);
         g.drawRect(0, 0, w - 1, h - 1);
         // Starting the scale at 1 keeps an all-zero series on the bottom line without dividing by
         // zero.
         double max = 1;
         for (int i = 0; i < values.size(); i++)
            max = Math.max(max, ((Double) values.elementAt(i)).doubleValue());
         g.setColor(getForeground());
         int lastX = -1;
         int lastY = 0;
         for (int i = 0; i < values.size(); i++)
         {
            // Points step w/MaxRows pixels leftwards from the right edge, newest at w-1; with w
            // 120 and three values, indices 0, 1, 2 land at x 115, 117 and 119.
            int x = w - 1 - (values.size() - 1 - i) * w / MaxRows;
            // The value is scaled into h-4 pixels above a 2-pixel bottom margin; with h 40, max
            // 200 and value 100, y is 38 - 18 = 20.
            int y = h - 2 - (int) (((Double) values.elementAt(i)).doubleValue() / max * (h - 4));
            if (lastX >= 0)
               g.drawLine(lastX, lastY, x, y);
            lastX = x;
            lastY = y;
         }
         if (showName)
            g.drawString(name, 3, Math.min(h - 2, g.getFontMetrics().getAscent()));
      }
   }
}
