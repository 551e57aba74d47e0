package monitor;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Sorting helpers for the table models, the browser, and the HTML reports of messages,
 * exceptions and alerts, which are written to the working folder.
 */
public class Utils
{
   /**
    * Sorts values[lo..hi], moving each id along with its value.
    */
   public static void quickSort(int[] ids, String[] values, boolean ascending, int lo, int hi)
   {
      if (lo >= hi)
         return;
      String pivot = values[(lo + hi) >>> 1];
      int i = lo;
      int j = hi;
      while (i <= j)
      {
         while (compare(values[i], pivot, ascending) < 0)
            i++;
         while (compare(values[j], pivot, ascending) > 0)
            j--;
         if (i <= j)
         {
            String value = values[i];
            values[i] = values[j];
            values[j] = value;
            int id = ids[i];
            ids[i] = ids[j];
            ids[j] = id;
            i++;
            j--;
         }
      }
      quickSort(ids, values, ascending, lo, j);
      quickSort(ids, values, ascending, i, hi);
   }

   private static int compare(String a, String b, boolean ascending)
   {
      return ascending ? a.compareTo(b) : b.compareTo(a);
   }

   /**
    * Element i becomes the old element newOrder[i].
    */
   public static void reorderVector(Vector v, int[] newOrder)
   {
      Object[] old = v.toArray();
      for (int i = 0; i < newOrder.length; i++)
         v.setElementAt(old[newOrder[i]], i);
   }

   /**
    * Opens a file, or an http address, in the system's browser.
    */
   public static void launchBrowser(String fileOrUrl)
   {
      try
      {
         URI uri = fileOrUrl.matches("https?:.*") ? new URI(fileOrUrl) : new File(fileOrUrl).getAbsoluteFile().toURI();
         if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(uri);
         else
            Runtime.getRuntime().exec(new String[] { "xdg-open", uri.toString() });
      }
      catch (Exception e)
      {
         System.out.println("Could not open a browser; open " + fileOrUrl + " by hand. " + e);
      }
   }

   /**
    * The date of the jar of that name on the class path, or else of the classes of this program.
    */
   public static String guessBuildDate(String jarName)
   {
      File built = null;
      String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
      for (int i = 0; i < classPath.length && built == null; i++)
      {
         if (classPath[i].endsWith(jarName))
            built = new File(classPath[i]);
      }
      try
      {
         if (built == null)
            built = new File(Utils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      }
      catch (Exception e)
      {
         return "unknown";
      }
      return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(built.lastModified()));
   }

   /**
    * Reports the exceptions table of a schema: the last fromMillis before the newest entry, or all
    * with -1.
    */
   public static void showExceptions(String db, String schema, Connection c, long fromMillis)
   {
      showTableReport(c, schema, "IBMQREP_EXCEPTIONS", "EXCEPTION_TIME",
         "EXCEPTION_TIME, SUBNAME, RECVQ, REASON, SQLCODE, OPERATION, TEXT", fromMillis,
         "Exceptions for " + db + " (" + schema + ")", "exceptions.htm");
   }

   /**
    * Writes the rows of a table, newest first, as an HTML report and opens it. The time window
    * works as for the messages report: the last fromMillis before the newest row, or all with -1.
    */
   public static void showTableReport(Connection c, String schema, String table, String timeColumn, String columns,
                                      long fromMillis, String title, String fileName)
   {
      String from = " FROM " + ReplInstanceMonitorPanel.quotedSchema(schema) + "." + table;
      Vector rows = new Vector();
      try
      {
         Timestamp since = new Timestamp(0);
         if (fromMillis > 0)
         {
            try (PreparedStatement stmt = c.prepareStatement("SELECT MAX(" + timeColumn + ")" + from);
                 ResultSet rs = stmt.executeQuery())
            {
               if (rs.next() && rs.getTimestamp(1) != null)
                  since = new Timestamp(rs.getTimestamp(1).getTime() - fromMillis);
            }
         }
         try (PreparedStatement stmt = c.prepareStatement("SELECT " + columns + from + " WHERE " + timeColumn
                 + " > ? ORDER BY " + timeColumn + " DESC"))
         {
            stmt.setTimestamp(1, since);
            ResultSet rs = stmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            String[] heads = new String[md.getColumnCount()];
            for (int i = 0; i < heads.length; i++)
               heads[i] = md.getColumnName(i + 1);
            rows.add(heads);
            while (rs.next())
            {
               String[] row = new String[heads.length];
               for (int i = 0; i < row.length; i++)
                  row[i] = String.valueOf(rs.getString(i + 1)).trim();
               rows.add(row);
            }
         }
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(null, "Could not read " + table + ":\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      writeReport(fileName, title, describeWindow(fromMillis), rows, true);
   }

   /**
    * Writes the combined messages report, in the order the producer gives them.
    */
   public static void buildHtmlFile(VectorGlobalMsgProducer msgs, String title, boolean useGMT, long fromMillis,
                                    String servers, boolean launch)
   {
      Vector rows = new Vector();
      rows.add(new String[] { useGMT ? "Time (GMT)" : "Time", "System", "Type", "Message" });
      for (GlobalMsg msg = msgs.nextMsg(); msg != null; msg = msgs.nextMsg())
         rows.add(new String[] { msg.time.toString(), msg.system, msg.msgType, msg.msg });
      writeReport("messages.htm", title, escape(servers) + "<br>" + describeWindow(fromMillis), rows, launch);
   }

   private static String describeWindow(long fromMillis)
   {
      if (fromMillis <= 0)
         return "All entries";
      return "Entries of the last " + (fromMillis / 60000) + " minutes before the newest one";
   }

   /**
    * Writes a page with a title, a heading line and a table whose first row holds the column
    * names, and opens it when launch is set. Table text is HTML-escaped.
    */
   private static void writeReport(String fileName, String title, String heading, Vector rows, boolean launch)
   {
      File file = new File(fileName);
      try (PrintWriter out = new PrintWriter(file, "UTF-8"))
      {
         out.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>");
         out.println("<h2>" + escape(title) + "</h2><p>" + heading + "</p>");
         out.println("<table border=1 cellspacing=0 cellpadding=3>");
         for (int r = 0; r < rows.size(); r++)
         {
            String[] row = (String[]) rows.elementAt(r);
            String cell = (r == 0) ? "th" : "td";
            out.print("<tr>");
            for (int i = 0; i < row.length; i++)
               out.print("<" + cell + ">" + escape(row[i]) + "</" + cell + ">");
            out.println("</tr>");
         }
         out.println("</table></body></html>");
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(null, "Could not write " + file.getAbsolutePath() + ":\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      if (launch)
         launchBrowser(fileName);
   }

   private static String escape(String text)
   {
      if (text == null)
         return "";
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
