import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import COM.ibm.db2.jdbc.app.DB2Driver;
import standin.QReplStandIn;
import utils.UserId;
import utils.Utils2;

/**
 * Test helper: fresh stand-in databases RED, BLUE and GREEN, the program's static state reset, a
 * watcher that answers the dialogs the program opens, and a trap for System.exit.
 */
class TestServers
{
   static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
   /** Answers dialogs that are not option panes, such as the userid dialog. */
   static volatile Consumer<JDialog> dialogHandler = null;
   static volatile Integer exitStatus = null;
   static File dir;

   private static final Map<Window, Boolean> handled = Collections.synchronizedMap(new IdentityHashMap<>());

   static
   {
      Thread watcher = new Thread(TestServers::watchDialogs, "dialog watcher");
      watcher.setDaemon(true);
      watcher.start();
   }

   /**
    * New sample databases in a new folder, no known userids, no cached connections and no saved
    * files of an earlier test.
    */
   static void create() throws Exception
   {
      dir = Files.createTempDirectory("standin").toFile();
      System.setProperty(DB2Driver.DirProperty, dir.getPath());
      QReplStandIn.createSampleDatabases();
      UserId.getUserIds().clear();
      for (String alias : QReplStandIn.Aliases)
         Utils2.purgeConnectionFromCache(alias);
      new File("replmon.dat").delete();
      new File("ids.dat").delete();
      messages.clear();
      dialogHandler = null;
   }

   static void addUserIds()
   {
      for (String alias : QReplStandIn.Aliases)
         UserId.getUserIds().put(alias, new UserId(QReplStandIn.User, QReplStandIn.Password));
   }

   /** Runs a statement at a server, with its ? bound to the values in order. */
   static void execute(String alias, String sql, Object... values) throws Exception
   {
      try (Connection c = DriverManager.getConnection("jdbc:DB2:" + alias, QReplStandIn.User, QReplStandIn.Password);
           PreparedStatement ps = c.prepareStatement(sql))
      {
         for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
         ps.execute();
      }
   }

   /** The rows of a query at a server, each as its columns joined with "|". */
   static List<String> query(String alias, String sql) throws Exception
   {
      List<String> rows = new ArrayList<>();
      try (Connection c = DriverManager.getConnection("jdbc:DB2:" + alias, QReplStandIn.User, QReplStandIn.Password);
           ResultSet rs = c.createStatement().executeQuery(sql))
      {
         while (rs.next())
         {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
               row.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? null : rs.getString(i).trim());
            rows.add(row.toString());
         }
      }
      return rows;
   }

   /** Writes a monitor row of capture and apply at each server, an hour ahead, so that the programs count as running. */
   static void markRunning() throws Exception
   {
      for (String alias : QReplStandIn.Aliases)
      {
         execute(alias, "INSERT INTO ASN.IBMQREP_CAPMON VALUES (CURRENT TIMESTAMP + INTERVAL '1' HOUR, CURRENT TIMESTAMP, 1, 1)");
         execute(alias, "INSERT INTO ASN.IBMQREP_APPLYMON VALUES (CURRENT TIMESTAMP + INTERVAL '1' HOUR, 'ASN.RED_TO_BLUE.DATA', 1, 1, 1)");
      }
   }

   static void waitFor(String what, BooleanSupplier condition) throws Exception
   {
      long end = System.currentTimeMillis() + 30000;
      while (!condition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
            throw new AssertionError("Timed out waiting for " + what);
         Thread.sleep(50);
      }
   }

   static void onEventThread(Runnable r) throws Exception
   {
      SwingUtilities.invokeAndWait(r);
   }

   /** The first component of a type in a container's tree, or null. */
   static <T> T find(Container c, Class<T> type)
   {
      List<T> all = findAll(c, type);
      return all.isEmpty() ? null : all.get(0);
   }

   static <T> List<T> findAll(Container c, Class<T> type)
   {
      List<T> found = new ArrayList<>();
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child))
            found.add(type.cast(child));
         if (child instanceof Container)
            found.addAll(findAll((Container) child, type));
      }
      return found;
   }

   /** Clicks an item of a submenu, given the submenu's parent components. */
   static void clickItem(Component[] menuComponents, String submenu, String item)
   {
      for (Component c : menuComponents)
      {
         if (c instanceof JMenu && ((JMenu) c).getText().equals(submenu))
         {
            for (Component i : ((JMenu) c).getMenuComponents())
            {
               if (((JMenuItem) i).getText().equals(item))
                  ((JMenuItem) i).doClick();
            }
         }
      }
   }

   /** Stops the dashboard's threads and closes its window. */
   static void close(DashboardFrame frame) throws Exception
   {
      DashboardPanel panel = frame.getDashboardPanel();
      panel.tableStatusPanel.getMonitorData().stopRefresh();
      panel.queuePanel.stop(true);
      onEventThread(frame::dispose);
   }

   interface Action
   {
      void run() throws Exception;
   }

   /**
    * Runs the action with System.exit turned into an exception; returns the exit status, or null
    * when the action did not exit.
    */
   static Integer runTrappingExit(Action action) throws Exception
   {
      exitStatus = null;
      System.setSecurityManager(new SecurityManager() {
         public void checkPermission(Permission perm)
         {
         }

         public void checkPermission(Permission perm, Object context)
         {
         }

         public void checkExit(int status)
         {
            exitStatus = status;
            throw new SecurityException("exit " + status);
         }
      });
      try
      {
         action.run();
      }
      catch (SecurityException e)
      {
         if (exitStatus == null)
            throw e;
      }
      finally
      {
         System.setSecurityManager(null);
      }
      return exitStatus;
   }

   /**
    * Records the message of each option pane and answers it with Yes (or OK); other dialogs go to
    * dialogHandler.
    */
   private static void watchDialogs()
   {
      while (true)
      {
         for (Window w : Window.getWindows())
         {
            if (w instanceof JDialog && w.isShowing() && handled.put(w, Boolean.TRUE) == null)
            {
               JDialog dialog = (JDialog) w;
               JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class);
               if (pane != null)
               {
                  messages.add(String.valueOf(pane.getMessage()));
                  SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
               }
               else if (dialogHandler != null)
                  SwingUtilities.invokeLater(() -> dialogHandler.accept(dialog));
            }
         }
         try
         {
            Thread.sleep(50);
         }
         catch (InterruptedException e)
         {
            return;
         }
      }
   }
}
