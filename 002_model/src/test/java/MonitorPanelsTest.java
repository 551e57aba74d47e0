/*
 * Checks the queue monitor panels of a dashboard on RED that is opened fresh before each test and
 * closed after it. The tests cover the averages graphed from monitor rows, a queue's subscription
 * state bar, the monitors built for each table type, adding and removing watched queues, and the
 * layout menus. They reuse open, popup and waitForRows from DashboardJobsTest and find components
 * by type with TestServers.find and findAll. queuePanel and averages pick out a queue's panel and
 * its "avg " labels, which the tests poll with waitFor.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.LocalReplTableInfo;
import model.QSubPair;
import monitor.QMonitorPanel;
import monitor.ReplInstanceMonitorPanel;
import monitor.SegmentBar;

class MonitorPanelsTest
{
   DashboardFrame frame;
   DashboardPanel panel;

   @BeforeEach
   void openDashboard() throws Exception
   {
      TestServers.create();
      TestServers.addUserIds();
      // Opens with the saved layout and no receive queue, so all tables are shown.
      frame = DashboardJobsTest.open(null, null, true);
      panel = frame.getDashboardPanel();
   }

   @AfterEach
   void closeDashboard() throws Exception
   {
      TestServers.close(frame);
   }

   static QMonitorPanel queuePanel(ReplInstanceMonitorPanel monitorPanel, String queue)
   {
      for (QMonitorPanel p : TestServers.findAll(monitorPanel, QMonitorPanel.class))
      {
         if (p.getQueueName().equals(queue))
            return p;
      }
      // Fails the test when no panel in the monitor panel watches that queue.
      throw new AssertionError("no panel for " + queue);
   }

   static List<String> averages(QMonitorPanel p)
   {
      List<String> texts = new ArrayList<>();
      for (JLabel label : TestServers.findAll(p, JLabel.class))
      {
         // Keeps only the labels that start with "avg ", in component order.
         if (label.getText().startsWith("avg "))
            texts.add(label.getText());
      }
      return texts;
   }

   @Test
   void theDefaultViewGraphsTheNewMonitorRows() throws Exception
   {
      // The rows are stamped two hours after the present time, five seconds apart.
      long t = System.currentTimeMillis() + 2 * 3600000L;
      for (int i = 0; i < 2; i++)
      {
         Timestamp time = new Timestamp(t + i * 5000);
         // The two Capture rows give 100 and 300 (average 200), 10 and 30 (average 20), and a time
         // gap of 2000 and 3000 ms (average 2500), which is the list expected for "<all>".
         TestServers.execute("RED", "INSERT INTO ASN.IBMQREP_CAPMON VALUES (?, ?, ?, ?)", time, new Timestamp(time.getTime() - 2000 - i * 1000), 100 + i * 200, 10 + i * 20);
         // The send queue rows give 7, 3, and then 1 and 3, which average to 2.
         TestServers.execute("RED", "INSERT INTO ASN.IBMQREP_CAPQMON VALUES (?, 'ASN.RED_PUB.DATA', ?, ?, ?)", time, 7, 3, 1 + i * 2);
         // The receive queue rows give 50 and 150 (average 100), with 400 and 9 in both rows.
         TestServers.execute("RED", "INSERT INTO ASN.IBMQREP_APPLYMON VALUES (?, 'ASN.BLUE_TO_RED.DATA', ?, ?, ?)", time, 50 + i * 100, 400, 9);
      }
      QMonitorPanel all = queuePanel(panel.queuePanel.qCapturePanels[0], "<all>");
      QMonitorPanel sendQ = queuePanel(panel.queuePanel.qCapturePanels[0], "ASN.RED_PUB.DATA");
      QMonitorPanel recvQ = queuePanel(panel.queuePanel.qApplyPanels[0], "ASN.BLUE_TO_RED.DATA");
      List<String> recvQAverages = List.of("avg 100", "avg 400", "avg 9");
      List<String> allAverages = List.of("avg 200", "avg 20", "avg 2500");
      List<String> sendQAverages = List.of("avg 7", "avg 3", "avg 2");
      try
      {
         TestServers.waitFor("the averages", () -> averages(recvQ).equals(recvQAverages)
            && averages(all).equals(allAverages) && averages(sendQ).equals(sendQAverages));
      }
      finally
      {
         // Asserting again after the wait shows which list differs when the wait times out.
         assertEquals(recvQAverages, averages(recvQ));
         assertEquals(allAverages, averages(all));
         assertEquals(sendQAverages, averages(sendQ));
      }
   }

   @Test
   void aQueuesSegmentBarCountsItsSubscriptionsByState() throws Exception
   {
      QMonitorPanel recvQ = queuePanel(panel.queuePanel.qApplyPanels[0], "ASN.BLUE_TO_RED.DATA");
      SegmentBar bar = TestServers.find(recvQ, SegmentBar.class);
      TestServers.waitFor("the counts", () -> bar.getData() != null);
      // The counts are in the order the tooltip spells out (New, Active, Load, Inactive, Other):
      // two active subscriptions and one inactive one on this queue.
      assertArrayEquals(new int[] { 0, 2, 0, 1, 0 }, bar.getData());
      assertEquals("QSubs  New 0 | Active 2 | Load 0 | Inactive 1 | Other 0", bar.getToolTipText());
   }

   @Test
   void showMonitorsBuildsTheViewOfEachTableType() throws Exception
   {
      DashboardJobsTest.waitForRows(frame, DashboardJobsTest.TableNames);
      // The queues of the generated P2P pairs come with the first state query.
      TestServers.waitFor("the P2P queues", () -> {
         // Row 4 is the P2P table; all six of its pairs must have a send queue before monitors are
         // shown for it.
         Vector pairs = ((LocalReplTableInfo) panel.tableStatusPanel.getLocalReplTableInfoFor(new int[] { 4 }).get(0)).getQSubPairs();
         for (Object pair : pairs)
         {
            if (((QSubPair) pair).getSendQ() == null)
               return false;
         }
         return pairs.size() == 6;
      });
      // Row 3 (ORDERS, one way from RED to BLUE) must give one Capture panel at RED and one Apply
      // panel at BLUE, for RED_TO_BLUE.
      DashboardJobsTest.popup(frame, 3, "Show Monitors...");
      assertEquals(List.of("RED (ASN) [<all>, ASN.RED_TO_BLUE.DATA]"), sorted(panel.queuePanel.qCapturePanels));
      assertEquals(List.of("BLUE (ASN) [ASN.RED_TO_BLUE.DATA]"), sorted(panel.queuePanel.qApplyPanels));

      // Row 5 (the XML Pub table) has Capture monitors only, and no Apply panels at all.
      DashboardJobsTest.popup(frame, 5, "Show Monitors...");
      assertEquals(List.of("RED (ASN) [<all>, ASN.RED_PUB.DATA]"), sorted(panel.queuePanel.qCapturePanels));
      assertNull(panel.queuePanel.qApplyPanels);

      // Row 4 (P2P among three nodes) must give each node a Capture panel for its queues to the
      // other two, and three Apply panels.
      DashboardJobsTest.popup(frame, 4, "Show Monitors...");
      assertEquals(List.of("BLUE (ASN) [<all>, ASN.BLUE_TO_GREEN.DATA, ASN.BLUE_TO_RED.DATA]",
         "GREEN (ASN) [<all>, ASN.GREEN_TO_BLUE.DATA, ASN.GREEN_TO_RED.DATA]",
         "RED (ASN) [<all>, ASN.RED_TO_BLUE.DATA, ASN.RED_TO_GREEN.DATA]"), sorted(panel.queuePanel.qCapturePanels));
      assertEquals(3, panel.queuePanel.qApplyPanels.length);
      assertFalse(panel.isLocalQueuePanelShowing());

      // The local view must return to RED's own send queue.
      TestServers.onEventThread(() -> frame.viewLocalQueuesMI.doClick());
      assertTrue(panel.isLocalQueuePanelShowing());
      assertEquals(List.of("<all>", "ASN.RED_PUB.DATA"), panel.queuePanel.getAllCaptureQueues());

      // A local view with no queue list to show is left empty.
      DashboardQueuePanel empty = new DashboardQueuePanel(true);
      TestServers.onEventThread(() -> {
         // All queue lists are null; loading and saving the layout with empty tables must not add
         // any component either.
         empty.displayLocalQueues(panel.getReplServer(), null, null, null, null);
         empty.loadInformation(new Hashtable());
         empty.saveInformation(new Hashtable());
      });
      assertEquals(0, empty.getComponentCount());
   }

   /** The panels' names and queue lists, each sorted ("<all>" comes first). */
   static List<String> sorted(ReplInstanceMonitorPanel[] panels)
   {
      List<String> queues = new ArrayList<>();
      for (ReplInstanceMonitorPanel p : panels)
      {
         List<String> names = new ArrayList<>(p.getAllQueueNames());
         // Natural order puts "<all>" first, because '<' sorts before every capital letter.
         names.sort(null);
         queues.add(p.getQualifiedName() + " " + names);
      }
      queues.sort(null);
      return queues;
   }

   static void choose(ReplInstanceMonitorPanel monitorPanel, String menu, String item) throws Exception
   {
      TestServers.onEventThread(() -> {
         // The panel's own popup is shown so that its submenus can be clicked, then hidden again.
         JPopupMenu popup = monitorPanel.getComponentPopupMenu();
         popup.show(monitorPanel, 5, 5);
         TestServers.clickItem(popup.getComponents(), menu, item);
         popup.setVisible(false);
      });
   }

   @Test
   void theUserAddsAndRemovesWatchedQueues() throws Exception
   {
      ReplInstanceMonitorPanel capture = panel.queuePanel.qCapturePanels[0];
      choose(capture, "Add Queue", "ASN.RED_TO_BLUE.DATA");
      // An added queue goes to the end of the list; removing one keeps the order of the rest.
      assertEquals(List.of("<all>", "ASN.RED_PUB.DATA", "ASN.RED_TO_BLUE.DATA"), capture.getAllQueueNames());
      choose(capture, "Remove Queue", "ASN.RED_PUB.DATA");
      assertEquals(List.of("<all>", "ASN.RED_TO_BLUE.DATA"), capture.getAllQueueNames());
   }

   @Test
   void theLayoutMenusChangeTheView() throws Exception
   {
      TestServers.onEventThread(() -> frame.viewPanelHorizontalMI.doClick());
      assertEquals(JSplitPane.HORIZONTAL_SPLIT, panel.splitPane.getOrientation());
      TestServers.onEventThread(() -> frame.viewPanelVerticalMI.doClick());
      assertEquals(JSplitPane.VERTICAL_SPLIT, panel.splitPane.getOrientation());

      // Apply graphs start horizontal, and the vertical graph menu must switch them.
      assertTrue(panel.queuePanel.qApplyPanels[0].isHorizontalLayout());
      TestServers.onEventThread(() -> frame.viewGraphVerticalMI.doClick());
      assertFalse(panel.queuePanel.qApplyPanels[0].isHorizontalLayout());

      ReplInstanceMonitorPanel capture = panel.queuePanel.qCapturePanels[0];
      TestServers.onEventThread(() -> frame.graphLayoutCompactMI.doClick());
      assertTrue(capture.isCompactGraphs() && panel.queuePanel.qApplyPanels[0].isCompactGraphs());
      // Compact graphs must make the "<all>" panel shorter than normal graphs at the same size.
      int compactHeight = laidOutHeight(capture, "<all>");
      TestServers.onEventThread(() -> frame.graphLayoutNormalMI.doClick());
      assertFalse(panel.isCompactGraphLayout());
      assertTrue(compactHeight < laidOutHeight(capture, "<all>"));
   }

   /** The height of a queue's panel once its monitor panel is laid out at a fixed size. */
   static int laidOutHeight(ReplInstanceMonitorPanel monitorPanel, String queue) throws Exception
   {
      int[] height = new int[1];
      TestServers.onEventThread(() -> {
         // A fixed size of 400 by 600 makes the heights of the two layouts comparable.
         monitorPanel.setSize(400, 600);
         monitorPanel.validate();
         height[0] = queuePanel(monitorPanel, queue).getHeight();
      });
      return height[0];
   }
}
