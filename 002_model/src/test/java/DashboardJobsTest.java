/*
 * Drives the replication dashboard end to end through its Swing components. Each test opens a
 * DashboardFrame for server RED with schema ASN through ReplDashboard.createDashboardFrame, then
 * checks the table list, the details windows, the signals, the menus and the saved layout.
 * Components are touched inside TestServers.onEventThread, and results that appear later are
 * polled with TestServers.waitFor. The texts the program reported are read back from
 * TestServers.messages. The helpers rows, waitForRows, open and popup are also used by
 * MonitorPanelsTest, and the frame field lets closeFrame close whatever dashboard a test left
 * open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import standin.QReplStandIn;
import utils.UserId;
import utils.Utils2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DashboardJobsTest
{
   /**
    * The dashboard opened by the running test, or null; closeFrame closes it after each test.
    */
   DashboardFrame frame;

   @BeforeEach
   void servers() throws Exception
   {
      TestServers.create();
      TestServers.markRunning();
   }

   @AfterEach
   void closeFrame() throws Exception
   {
      // Tests that close their frame and open no other set this to null, so it is not closed a
      // second time.
      if (frame != null)
         TestServers.close(frame);
   }

   /**
    * Reads every cell from the table model, not the view, and joins each row with '|', for example
    * "SALES.ORDERS|Active|Uni (Src)|BLUE (ASN)".
    */
   static List<String> rows(DashboardFrame frame) throws Exception
   {
      List<String> rows = new ArrayList<>();
      TestServers.onEventThread(() -> {
         JTable table = frame.getDashboardPanel().tableStatusPanel.table;
         for (int r = 0; r < table.getRowCount(); r++)
         {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < table.getColumnCount(); c++)
               row.append(c > 0 ? "|" : "").append(table.getModel().getValueAt(r, c));
            rows.add(row.toString());
         }
      });
      return rows;
   }

   /** Waits until the table list shows these rows, whole or, with a trailing "|", by their first columns. */
   static void waitForRows(DashboardFrame frame, List<String> expected) throws Exception
   {
      TestServers.waitFor("the rows " + expected, () -> {
         try
         {
            List<String> rows = rows(frame);
            // The number of rows must match exactly; only the content of each row is compared as a
            // prefix.
            if (rows.size() != expected.size())
               return false;
            for (int i = 0; i < rows.size(); i++)
            {
               // The bar added to the actual row lets an expected entry end in '|':
               // "SALES.ORDERS|" matches "SALES.ORDERS|Active|..." but not a name such as
               // "SALES.ORDERS2", and a full row whose last cell is empty still matches.
               if (!(rows.get(i) + "|").startsWith(expected.get(i)))
                  return false;
            }
            return true;
         }
         catch (Exception e)
         {
            // rows declares Exception, so its failure is rethrown unchecked from the condition and
            // is not taken as false.
            throw new RuntimeException(e);
         }
      });
   }

   /**
    * Names only, in the order the list shows them; the trailing bar makes waitForRows match each
    * table whatever its other columns hold.
    */
   static final List<String> TableNames = List.of("SALES.CUSTOMER|", "SALES.INVENTORY|", "SALES.ITEMS|",
      "SALES.ORDERS|", "SALES.PRODUCTS|", "SALES.SHIPMENTS|");

   static DashboardFrame open(String recvq, String rcProf, boolean useProfile) throws Exception
   {
      // recvq limits the dashboard to one receive queue (null for all), and rcProf is the path of
      // a replication center profile. With useProfile false the dashboard opens with the default
      // layout instead of the saved one, as the layout test checks.
      return (DashboardFrame) ReplDashboard.createDashboardFrame("RED", "ASN", recvq, rcProf, useProfile, false, true);
   }

   @Test
   void listsEveryTableWithItsStateTypeAndNodes() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      // The columns are name, state, type and the other nodes. The P2P row lists both peers joined
      // by ", ", and the XML Pub row has an empty last cell.
      List<String> expected = List.of(
         "SALES.CUSTOMER|Inactive|Uni (Tgt)|BLUE (ASN)",
         "SALES.INVENTORY|Loading|Uni (Src)|GREEN (ASN)",
         "SALES.ITEMS|Active|BiDi|BLUE (ASN)",
         "SALES.ORDERS|Active|Uni (Src)|BLUE (ASN)",
         "SALES.PRODUCTS|Active|P2P|BLUE (ASN), GREEN (ASN)",
         "SALES.SHIPMENTS|Active|XML Pub|");
      waitForRows(frame, expected);
      // Loading the list must not have reported any error or dialog text.
      assertTrue(TestServers.messages.isEmpty(), TestServers.messages.toString());

      TableStatusPanel tables = frame.getDashboardPanel().tableStatusPanel;
      TestServers.onEventThread(() -> {
         // Rows 3 and 4 are SALES.ORDERS and SALES.PRODUCTS; the copied text joins all their cells
         // with single spaces, and the ", " inside the P2P node list is kept.
         tables.table.setRowSelectionInterval(3, 4);
         assertEquals("SALES.ORDERS Active Uni (Src) BLUE (ASN) SALES.PRODUCTS Active P2P BLUE (ASN), GREEN (ASN)",
            tables.getSelectedContentsAsString());
      });
   }

   @Test
   void aWrongPasswordShowsTheErrorAndAsksForTheUseridAgain() throws Exception
   {
      TestServers.addUserIds();
      // A wrong password for RED makes the first connection fail before the frame can open.
      UserId.getUserIds().put("RED", new UserId(QReplStandIn.User, "wrong"));
      // The handler plays the user: it types the right password into RED's field, which it finds
      // by RED's index in dbNames, and presses OK.
      TestServers.dialogHandler = d -> {
         UserIdDialog dialog = (UserIdDialog) d;
         ((JPasswordField) dialog.pwdFields.get(dialog.dbNames.indexOf("RED"))).setText(QReplStandIn.Password);
         dialog.okButton.doClick();
      };
      frame = open(null, null, true);
      // The error is reported first, with two spaces after "userid". The password typed in the
      // dialog must then be stored for RED, and the frame opens with its normal title.
      assertTrue(TestServers.messages.get(0).startsWith("Errors while connecting to RED with userid  DB2ADMIN\nWrong user name or password"),
         TestServers.messages.toString());
      assertEquals(QReplStandIn.Password, ((UserId) UserId.getUserIds().get("RED")).getPwd());
      assertEquals("Replication Dashboard RED (ASN)", frame.getTitle());
   }

   @Test
   void theReplicationCenterProfileGivesEveryUserid() throws Exception
   {
      // No user ids are added here, so every userid must come from db2repl.prf in the test folder;
      // GREEN's must not be marked for saving to file.
      frame = open(null, new File(TestServers.dir, "db2repl.prf").getPath(), true);
      waitForRows(frame, TableNames);
      assertEquals(Set.of("RED", "BLUE", "GREEN"), UserId.getUserIds().keySet());
      assertFalse(((UserId) UserId.getUserIds().get("GREEN")).isSaveToFile());
      assertTrue(TestServers.messages.isEmpty(), TestServers.messages.toString());
   }

   /** Right-clicks a row of the table list and chooses the item of its popup menu. */
   static void popup(DashboardFrame frame, int row, String item) throws Exception
   {
      TestServers.onEventThread(() -> {
         JTable table = frame.getDashboardPanel().tableStatusPanel.table;
         // The press lands five pixels inside the row's first cell with the third button, and the
         // event is flagged as a popup trigger.
         Rectangle cell = table.getCellRect(row, 0, true);
         table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
         // The popup that is showing is the first element of the menu selection path. Every item
         // whose text matches is clicked.
         JPopupMenu shown = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
         for (JMenuItem mi : TestServers.findAll(shown, JMenuItem.class))
         {
            if (mi.getText().equals(item))
               mi.doClick();
         }
      });
   }

   /** Opens the details of a table row from its popup menu and returns its status panel. */
   static StatusPanel details(DashboardFrame frame, int row, String title) throws Exception
   {
      popup(frame, row, "Details...");
      for (Frame f : Frame.getFrames())
      {
         // Looks for the window by its title, such as "SALES.ORDERS at RED (ASN)", among the
         // showing frames; if none matches, the test fails.
         if (f.isShowing() && title.equals(f.getTitle()))
            return TestServers.find(((JFrame) f).getContentPane(), StatusPanel.class);
      }
      throw new AssertionError("no details window " + title);
   }

   /**
    * Returns the text the column's renderer shows, which can differ from the model value, as it
    * does for the state columns of the details tables.
    */
   static String rendered(JTable table, int row, int col)
   {
      Object value = table.getModel().getValueAt(row, col);
      return ((JLabel) table.getCellRenderer(row, col).getTableCellRendererComponent(table, value, false, false, row, col)).getText();
   }

   @Test
   void detailsShowTheSystemsAndSubscriptionsOfATable() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      // Only the state of ORDERS matters here, because the details of row 3 are opened next.
      waitForRows(frame, List.of("SALES.CUSTOMER|", "SALES.INVENTORY|", "SALES.ITEMS|", "SALES.ORDERS|Active|", "SALES.PRODUCTS|", "SALES.SHIPMENTS|"));
      StatusPanel details = details(frame, 3, "SALES.ORDERS at RED (ASN)");
      TestServers.onEventThread(() -> {
         JTable systems = details.systemTable;
         // A system row holds the name, then the two rendered states. RED shows Running in the
         // first state column and a blank in the second, and BLUE shows the reverse.
         assertEquals("RED (ASN) |Running| ", systems.getModel().getValueAt(0, 0) + "|" + rendered(systems, 0, 1) + "|" + rendered(systems, 0, 2));
         assertEquals("BLUE (ASN) | |Running", systems.getModel().getValueAt(1, 0) + "|" + rendered(systems, 1, 1) + "|" + rendered(systems, 1, 2));
         JTable qSubs = details.qSubTable;
         // The subscription row joins the source node, the rendered state pair "Active -->Active",
         // the target node, the rendered state and the subscription name.
         assertEquals("RED (ASN)|Active -->Active|BLUE (ASN)|Active|ORDERS0001", qSubs.getModel().getValueAt(0, 0) + "|"
            + rendered(qSubs, 0, 1) + "|" + qSubs.getModel().getValueAt(0, 2) + "|" + rendered(qSubs, 0, 3) + "|" + qSubs.getModel().getValueAt(0, 4));
      });
      // The details window is a frame of its own, so the test disposes of it.
      TestServers.onEventThread(() -> Utils2.getParentFrame(details).dispose());
   }

   @Test
   void startStopAndLoadDoneSignalTheSelectedSubscriptions() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      waitForRows(frame, TableNames);
      StatusPanel details = details(frame, 0, "SALES.CUSTOMER at RED (ASN)");
      TestServers.onEventThread(() -> details.startBt.doClick());
      // Start with no subscription selected only reports this text; the later query finds no
      // signal from this click.
      assertEquals("Choose a Q Subscription first", TestServers.messages.get(0));
      TestServers.onEventThread(() -> {
         // With the first subscription selected, each button asks for a confirmation, which is
         // listed in messages, and then writes one signal.
         details.qSubTable.setRowSelectionInterval(0, 0);
         details.startBt.doClick();
         details.stopBt.doClick();
         details.loadDoneBt.doClick();
      });
      // The signals are read from BLUE in time order: type CMD, one subtype per button, the
      // subscription name and state P.
      assertEquals(List.of("CMD|CAPSTART|CUSTOMER0001|P", "CMD|CAPSTOP|CUSTOMER0001|P", "CMD|LOADDONE|CUSTOMER0001|P"),
         TestServers.query("BLUE", "SELECT SIGNAL_TYPE, SIGNAL_SUBTYPE, SIGNAL_INPUT_IN, SIGNAL_STATE FROM ASN.IBMQREP_SIGNAL ORDER BY SIGNAL_TIME"));
      assertEquals(List.of("Choose a Q Subscription first", "Do you want to start the selected subscriptions?",
         "Do you want to stop the selected subscriptions?", "Do you want to send the LOADDONE signal for the selected subscriptions?"),
         TestServers.messages);

      // Without the signal table the next start fails. Its confirmation becomes message 5 and the
      // error message 6, so the test waits for six.
      TestServers.execute("BLUE", "DROP TABLE ASN.IBMQREP_SIGNAL");
      TestServers.onEventThread(() -> details.startBt.doClick());
      TestServers.waitFor("the error", () -> TestServers.messages.size() == 6);
      assertTrue(TestServers.messages.get(5).startsWith("Error sending the signal for CUSTOMER0001 to database BLUE:"), TestServers.messages.get(5));
      TestServers.onEventThread(() -> Utils2.getParentFrame(details).dispose());
   }

   @Test
   void theRefreshMenusSetTheIntervalAndRefreshNow() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      waitForRows(frame, TableNames);
      // The interval is read only once it is above zero.
      TestServers.waitFor("the refresh thread", () -> frame.getDashboardPanel().getRefreshInterval() > 0);
      TestServers.dialogHandler = d -> {
         RefreshIntervalDialog dialog = (RefreshIntervalDialog) d;
         // The 45 seconds typed here must come back as 45000 milliseconds.
         dialog.refreshIntervalTF.setText("45");
         dialog.okButton.doClick();
      };
      TestServers.onEventThread(() -> frame.refreshIntervalMI.doClick());
      assertEquals(45000, frame.getDashboardPanel().getRefreshInterval());

      Thread.sleep(1000); // the refresh that OK started is over, and the next is 45 seconds away
      // With a 45-second interval, the changed state can only show through the manual status
      // refresh that follows.
      TestServers.execute("RED", "UPDATE ASN.IBMQREP_SUBS SET STATE = 'I' WHERE SUBNAME = 'ORDERS0001'");
      TestServers.onEventThread(() -> frame.refreshStatusMI.doClick());
      waitForRows(frame, List.of("SALES.CUSTOMER|", "SALES.INVENTORY|", "SALES.ITEMS|", "SALES.ORDERS|Inactive|", "SALES.PRODUCTS|", "SALES.SHIPMENTS|"));

      // Deleting the SHIPMENTS subscription must drop SALES.SHIPMENTS, the last row, once the
      // table list is refreshed, which leaves the first five names.
      TestServers.execute("RED", "DELETE FROM ASN.IBMQREP_SUBS WHERE SUBNAME = 'SHIPMENTS0001'");
      TestServers.onEventThread(() -> frame.refreshTableListMI.doClick());
      waitForRows(frame, TableNames.subList(0, 5));

      // A table list that cannot be read leaves the shown one, and starts no refresh of its own.
      TestServers.waitFor("the refresh thread", () -> frame.getDashboardPanel().getRefreshInterval() > 0);
      // A short pause before the snapshot, so a refresh thread that is just starting is counted in
      // it.
      Thread.sleep(200);
      Set<Thread> before = refreshThreads();
      ((UserId) UserId.getUserIds().get("RED")).setIsValid(false);
      TestServers.onEventThread(() -> frame.refreshTableListMI.doClick());
      TestServers.waitFor("the error", () -> !TestServers.messages.isEmpty());
      assertTrue(TestServers.messages.get(0).startsWith("Errors while querying systems."), TestServers.messages.get(0));
      // Threads may have ended since the snapshot, but no TaskRefreshThread may exist that was not
      // in it.
      Thread.sleep(500);
      assertTrue(before.containsAll(refreshThreads()));
      // The five rows shown before the failed refresh must still be shown.
      waitForRows(frame, TableNames.subList(0, 5));
   }

   /**
    * Collects the live threads that have the name TaskRefreshThread.
    */
   static Set<Thread> refreshThreads()
   {
      Set<Thread> threads = new HashSet<>();
      for (Thread t : Thread.getAllStackTraces().keySet())
      {
         if (t.getName().equals("TaskRefreshThread"))
            threads.add(t);
      }
      return threads;
   }

   @Test
   void theLayoutIsSavedInReplmonDatAndRestoredUnlessNoprof() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      waitForRows(frame, TableNames);
      DashboardPanel panel = frame.getDashboardPanel();
      TestServers.waitFor("the refresh thread", () -> panel.getRefreshInterval() > 0);
      TestServers.onEventThread(() -> {
         // Moves each saved setting away from its default: the bounds, a horizontal split, compact
         // graphs, a 45-second interval and an extra capture queue. saveInformation then stores
         // them.
         frame.setBounds(10, 20, 900, 700);
         panel.setHorizontalLayout(true);
         panel.setCompactGraphLayout(true);
         panel.setRefreshInterval(45000);
         panel.queuePanel.qCapturePanels[0].addMonitoring(2, "ASN.RED_TO_GREEN.DATA");
         frame.saveInformation();
      });
      TestServers.close(frame);

      frame = open(null, null, true);
      waitForRows(frame, TableNames);
      DashboardPanel restored = frame.getDashboardPanel();
      TestServers.waitFor("the refresh thread", () -> restored.getRefreshInterval() > 0);
      // Without a window manager the X server may move the window, so its size shows the restore.
      assertEquals(new Rectangle(10, 20, 900, 700), Utils2.readSavedData().get("ReplDashboard_Position"));
      // A reopened frame with useProfile true must get back every setting changed above.
      assertEquals(new Dimension(900, 700), frame.getSize());
      assertEquals(JSplitPane.HORIZONTAL_SPLIT, restored.splitPane.getOrientation());
      assertTrue(restored.isCompactGraphLayout());
      assertEquals(45000, restored.getRefreshInterval());
      assertEquals(List.of("<all>", "ASN.RED_PUB.DATA", "ASN.RED_TO_GREEN.DATA"), restored.queuePanel.getAllCaptureQueues());
      TestServers.close(frame);

      // With useProfile false the defaults come back: a vertical split, normal graphs, 20000 ms
      // and only RED's own send queue.
      frame = open(null, null, false);
      waitForRows(frame, TableNames);
      DashboardPanel fresh = frame.getDashboardPanel();
      TestServers.waitFor("the refresh thread", () -> fresh.getRefreshInterval() > 0);
      assertEquals(JSplitPane.VERTICAL_SPLIT, fresh.splitPane.getOrientation());
      assertFalse(fresh.isCompactGraphLayout());
      assertEquals(20000, fresh.getRefreshInterval());
      assertEquals(List.of("<all>", "ASN.RED_PUB.DATA"), fresh.queuePanel.getAllCaptureQueues());
   }

   @Test
   void aReceiveQueueLimitsTheTablesAndAnUnknownOneEndsTheProgram() throws Exception
   {
      TestServers.addUserIds();
      // Only the three tables that use ASN.BLUE_TO_RED.DATA are left, the apply view shows that
      // queue alone, and the local queue panel is hidden.
      frame = open("ASN.BLUE_TO_RED.DATA", null, true);
      waitForRows(frame, List.of("SALES.CUSTOMER|", "SALES.ITEMS|", "SALES.PRODUCTS|"));
      assertEquals(List.of("ASN.BLUE_TO_RED.DATA"), frame.getDashboardPanel().queuePanel.getAllApplyQueues());
      assertFalse(frame.getDashboardPanel().isLocalQueuePanelShowing());
      TestServers.close(frame);
      // Cleared so that closeFrame does not close this frame again.
      frame = null;

      // An unknown receive queue must end the program with status 0, which runTrappingExit
      // returns, after a last message that names the queue.
      assertEquals(0, TestServers.runTrappingExit(() -> open("NO.SUCH.QUEUE", null, true)));
      assertTrue(TestServers.messages.get(TestServers.messages.size() - 1).startsWith(
         "The specified receive queue NO.SUCH.QUEUE was not found in replication server RED (ASN)."));
   }

   @Test
   void exitSavesTheWindowAndEnds() throws Exception
   {
      // Starts through main with the alias in lower case and a profile folder. main hands back no
      // frame, so the test finds the showing DashboardFrame itself.
      Integer status = TestServers.runTrappingExit(() -> {
         // The profile's folder is enough: the program adds the file name.
         ReplDashboard.main(new String[] { "-alias", "red", "-rcprof", TestServers.dir.getPath(), "-nosave" });
         for (Frame f : Frame.getFrames())
         {
            if (f instanceof DashboardFrame && f.isShowing())
               frame = (DashboardFrame) f;
         }
         TestServers.onEventThread(() -> frame.exitMI.doClick());
         TestServers.waitFor("the exit", () -> TestServers.exitStatus != null);
      });
      // Exit must end with status 0, and the position saved on exit must equal the frame's bounds.
      assertEquals(0, status);
      assertEquals(frame.getBounds(), Utils2.readSavedData().get("ReplDashboard_Position"));
   }

   /** Clicks the item of a server's submenu of a View menu. */
   static void choose(JMenu menu, String server, String item) throws Exception
   {
      // Finds the server's submenu among the menu's components and clicks the item in it.
      TestServers.onEventThread(() -> TestServers.clickItem(menu.getMenuComponents(), server, item));
   }

   @Test
   void theViewMenuReportsMessagesExceptionsAndAlertsPerServer() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      waitForRows(frame, TableNames);
      // Runs the frame's menu-selected handling by hand, with no event, before the submenus are
      // searched.
      TestServers.onEventThread(() -> frame.menuSelected(null));

      choose(frame.msgsMenu, "BLUE (ASN)", "All");
      // Utils writes each report to the working folder under a fixed name (messages.htm,
      // exceptions.htm, alerts.htm), so the test reads the file back from there and looks for its
      // title and a row's td cells.
      String html = Files.readString(new File("messages.htm").toPath());
      assertTrue(html.contains("<title>Messages for BLUE (ASN)</title>") && html.contains("<td>QCapture</td><td>INFO</td>"), html);

      choose(frame.exceptionsMenu, "BLUE (ASN)", "All");
      html = Files.readString(new File("exceptions.htm").toPath());
      assertTrue(html.contains("<title>Exceptions for BLUE (ASN)</title>") && html.contains("<td>ORDERS0001</td>"), html);

      // Alerts are chosen under the entry "RED", while the report title names RED (ASN).
      choose(frame.alertsMenu, "RED", "Last Day");
      html = Files.readString(new File("alerts.htm").toPath());
      assertTrue(html.contains("<title>Alerts for RED (ASN)</title>") && html.contains("<td>QAPPLY_LATENCY</td>"), html);
   }

   @Test
   void aboutShowsTheVersion() throws Exception
   {
      TestServers.addUserIds();
      frame = open(null, null, true);
      TestServers.onEventThread(() -> frame.aboutMI.doClick());
      // About must report a text that starts with the program name and the word Version.
      assertTrue(TestServers.messages.get(0).startsWith("DB2 Replication Dashboard Sample Version "), TestServers.messages.toString());
   }
}
