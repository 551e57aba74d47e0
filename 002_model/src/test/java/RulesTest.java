/*
 * Tests how RED's monitor data turns the control tables of RED, BLUE and GREEN into table states,
 * program statuses, subscription pairs and the sort order of the table view. Each test starts from
 * freshly created databases with userids for all three aliases. load() rebuilds the monitor data
 * as the table status panel does, and state() reads one table's state from a ReplTableModel built
 * on it. Tests change rows with TestServers.execute and then reload, so each assertion sees the
 * data as it stands at that moment.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.LocalReplTableInfo;
import model.MonitorData;
import model.QSubInfo;
import model.QSubPair;
import model.QuerySystemTask;
import model.QueryQSubStateTask;
import model.ReplServer;
import utils.StatusInterface;
import utils.UserId;

class RulesTest
{
   /**
    * Ignores every progress callback, so populate calls can run with no window to report to.
    */
   static final StatusInterface NoStatus = new StatusInterface() {
      public void notifyTotalNumSteps(int numSteps)
      {
      }

      public void notifyStepComplete()
      {
      }

      public void notifyAllStepsComplete()
      {
      }

      public void notifyStatusText(String text)
      {
      }
   };

   @BeforeEach
   void servers() throws Exception
   {
      TestServers.create();
      TestServers.addUserIds();
   }

   static List<ReplServer> servers(MonitorData md)
   {
      List<ReplServer> all = new ArrayList<>();
      // Each value of getServers() is a collection of servers; the unchecked cast flattens all of
      // them into one list.
      for (Object schemas : md.getServers().values())
         all.addAll((Collection<ReplServer>) schemas);
      return all;
   }

   /**
    * RED's monitor data as the table status panel loads it: the subscriptions, each server's
    * parameters and generated P2P names, then one run of the state queries.
    */
   static MonitorData load() throws Exception
   {
      // The two flags are combined with |, so RED is loaded as both a capture and an apply server.
      MonitorData md = new MonitorData("RED", "ASN", null, MonitorData.CapturePresent | MonitorData.ApplyPresent);
      md.populate(NoStatus);
      for (ReplServer rs : servers(md))
      {
         // Parameters are read first; generated P2P subscriptions are read only for servers that
         // report needing them.
         rs.populateServerParams(null);
         if (rs.needToPopulateGeneratedP2PQSubs())
            rs.populateGeneratedP2PQSubs(NoStatus, "RED");
      }
      // The state queries run only after the first loop has finished for every server. The second
      // argument is true just for RED, which is checked by reference against getLocalServer().
      for (ReplServer rs : servers(md))
      {
         new QuerySystemTask(rs).run();
         new QueryQSubStateTask(rs, rs == md.getLocalServer(), "RED", "ASN").run();
      }
      return md;
   }

   /**
    * Each call loads fresh monitor data, so it sees every change executed since the previous call.
    * Column 0 holds the table name and column 1 its state; an unknown name throws AssertionError.
    */
   static String state(String table) throws Exception
   {
      MonitorData md = load();
      ReplTableModel model = new ReplTableModel(md);
      for (int row = 0; row < model.getRowCount(); row++)
      {
         if (model.getValueAt(row, 0).equals(table))
            return model.getValueAt(row, 1).toString();
      }
      throw new AssertionError("no table " + table);
   }

   @Test
   void aTablesStateCombinesItsSubscriptionsServersAndQueues() throws Exception
   {
      // Capture and apply monitor rows timestamped an hour ahead make the programs at every server
      // count as running for the whole test.
      TestServers.markRunning();
      assertEquals("Active", state("SALES.ORDERS"));
      assertEquals("Inactive", state("SALES.CUSTOMER"));
      assertEquals("Loading", state("SALES.INVENTORY"));
      assertEquals("Active", state("SALES.SHIPMENTS"));

      // Setting BLUE's receive queue from RED to 'I' turns ORDERS Inactive. The next two
      // statements restore the queue and give the target the unrecognised state 'X', which yields
      // Unknown.
      TestServers.execute("BLUE", "UPDATE ASN.IBMQREP_RECVQUEUES SET STATE = 'I' WHERE RECVQ = 'ASN.RED_TO_BLUE.DATA'");
      assertEquals("Inactive", state("SALES.ORDERS"));
      TestServers.execute("BLUE", "UPDATE ASN.IBMQREP_RECVQUEUES SET STATE = 'A'");
      TestServers.execute("BLUE", "UPDATE ASN.IBMQREP_TARGETS SET STATE = 'X' WHERE SUBNAME = 'ORDERS0001'");
      assertEquals("Unknown", state("SALES.ORDERS"));

      // With one of the PRODUCTS subscriptions inactive, the table reads Partially active.
      TestServers.execute("RED", "UPDATE ASN.IBMQREP_SUBS SET STATE = 'I' WHERE SUBNAME = 'PRODUCTS0001'");
      assertEquals("Partially active", state("SALES.PRODUCTS"));

      // Removing RED's capture monitor rows makes RED's capture stop counting as running, even
      // though the apply rows remain, so tables captured at RED turn Inactive.
      TestServers.execute("RED", "DELETE FROM ASN.IBMQREP_CAPMON");
      assertEquals("Inactive", state("SALES.SHIPMENTS"));
      assertEquals("Inactive", state("SALES.ORDERS"));
   }

   @Test
   void aProgramRunsWhileItsMonitorRowsAreFresh() throws Exception
   {
      MonitorData md = load();
      ReplServer red = md.getLocalServer();
      // markRunning is not called here, so RED's capture starts Inactive.
      assertEquals(ReplServer.Inactive, red.getCaptureStatus());

      // A capture monitor row 11 seconds old still counts as stale, while the 3 second old row
      // inserted next counts as fresh.
      TestServers.execute("RED", "INSERT INTO ASN.IBMQREP_CAPMON VALUES (CURRENT TIMESTAMP - INTERVAL '11' SECOND, CURRENT TIMESTAMP, 1, 1)");
      new QuerySystemTask(red).run();
      assertEquals(ReplServer.Inactive, red.getCaptureStatus());

      TestServers.execute("RED", "INSERT INTO ASN.IBMQREP_CAPMON VALUES (CURRENT TIMESTAMP - INTERVAL '3' SECOND, CURRENT TIMESTAMP, 1, 1)");
      QuerySystemTask task = new QuerySystemTask(red);
      task.run();
      assertEquals(ReplServer.Active, red.getCaptureStatus());
      // serverUpdated reports the change from Inactive to Active.
      assertTrue(task.serverUpdated());

      ((UserId) UserId.getUserIds().get("RED")).setIsValid(false);
      // With RED's userid marked invalid, the status becomes Unknown rather than Inactive.
      new QuerySystemTask(red).run();
      assertEquals(ReplServer.Unknown, red.getCaptureStatus());
   }

   @Test
   void anUnreachableServersSubscriptionsBecomeUnknown() throws Exception
   {
      MonitorData md = load();
      ReplServer blue = md.getReplServerFor("BLUE (ASN)");
      ((UserId) UserId.getUserIds().get("BLUE")).setIsValid(false);
      // false marks BLUE as a remote server.
      QueryQSubStateTask task = new QueryQSubStateTask(blue, false, "RED", "ASN");
      task.run();

      Vector updated = task.getUpdatedQSubs();
      // Every capture and apply subscription of BLUE comes back as updated, each with state
      // Unknown.
      assertEquals(blue.getCaptureQSubs().size() + blue.getApplyQSubs().size(), updated.size());
      for (Object o : updated)
         assertEquals(QSubInfo.Unknown, ((QSubInfo) o).getState());
      // The receive queue state of each apply subscription's pair also turns Unknown.
      for (Object o : blue.getApplyQSubs().values())
         assertEquals(QSubPair.Unknown, ((QSubInfo) o).inQSubPair().recvQState);
   }

   @Test
   void theControlTablesMakeUniBidiAndP2PTables() throws Exception
   {
      MonitorData md = load();
      Vector tables = md.getReplTableInfoList();
      assertEquals(6, tables.size());

      // CUSTOMER is not captured at RED; its only pair runs from BLUE to RED.
      LocalReplTableInfo customer = (LocalReplTableInfo) tables.elementAt(0);
      assertFalse(customer.isCapture());
      QSubPair customerPair = (QSubPair) customer.getQSubPairs().elementAt(0);
      assertEquals("BLUE (ASN) -> RED (ASN) ASN.BLUE_TO_RED.DATA", describe(customerPair));

      // ITEMS has subtype "B" and one pair in each direction.
      LocalReplTableInfo items = (LocalReplTableInfo) tables.elementAt(2);
      assertEquals("B", items.getSubType());
      assertEquals(List.of("RED (ASN) -> BLUE (ASN) ASN.RED_TO_BLUE.DATA", "BLUE (ASN) -> RED (ASN) ASN.BLUE_TO_RED.DATA"), describe(items));

      LocalReplTableInfo products = (LocalReplTableInfo) tables.elementAt(4);
      // Three P2P servers give 3 * 2 = 6 ordered pairs. They are sorted first because their order
      // is not asserted.
      List<String> pairs = describe(products);
      pairs.sort(null);
      assertEquals(List.of("BLUE (ASN) -> GREEN (ASN) ASN.BLUE_TO_GREEN.DATA", "BLUE (ASN) -> RED (ASN) ASN.BLUE_TO_RED.DATA",
         "GREEN (ASN) -> BLUE (ASN) ASN.GREEN_TO_BLUE.DATA", "GREEN (ASN) -> RED (ASN) ASN.GREEN_TO_RED.DATA",
         "RED (ASN) -> BLUE (ASN) ASN.RED_TO_BLUE.DATA", "RED (ASN) -> GREEN (ASN) ASN.RED_TO_GREEN.DATA"), pairs);
      for (Object o : products.getQSubPairs())
         assertTrue(((QSubPair) o).captureQSub.getSubName().startsWith("PRODUCTS"), describe((QSubPair) o));

      LocalReplTableInfo shipments = (LocalReplTableInfo) tables.elementAt(5);
      // SHIPMENTS has no apply subscription, so describe, which dereferences applyQSub, is not
      // called on it.
      assertNull(((QSubPair) shipments.getQSubPairs().elementAt(0)).applyQSub);
   }

   static String describe(QSubPair pair)
   {
      // Produces "capture server -> apply server receive queue", with qualified names such as "RED
      // (ASN)".
      return pair.captureQSub.getServer().getQualifiedName() + " -> " + pair.applyQSub.getServer().getQualifiedName() + " " + pair.getRecvQ();
   }

   static List<String> describe(LocalReplTableInfo table)
   {
      List<String> pairs = new ArrayList<>();
      for (Object o : table.getQSubPairs())
         pairs.add(describe((QSubPair) o));
      return pairs;
   }

   static List<String> column(JTable table, int col)
   {
      List<String> values = new ArrayList<>();
      for (int row = 0; row < table.getRowCount(); row++)
         values.add(table.getModel().getValueAt(row, col).toString());
      return values;
   }

   @Test
   void aHeaderClickSortsAndASecondReverses() throws Exception
   {
      JTable table = new JTable(new ReplTableModel(load()));
      table.getTableHeader().addMouseListener(new JTableHeaderMouseListener());
      // View column 2 is the Type column before any column is moved.
      Rectangle type = table.getTableHeader().getHeaderRect(2);
      // A one-click mouse release 5 pixels inside the Type header.
      MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_RELEASED, 0, 0, type.x + 5, type.y + 5, 1, false);

      table.getTableHeader().dispatchEvent(click);
      assertEquals(List.of("BiDi", "P2P", "Uni (Src)", "Uni (Src)", "Uni (Tgt)", "XML Pub"), column(table, 2));
      table.getTableHeader().dispatchEvent(click);
      // A second click on the same header reverses the order, which puts SHIPMENTS (XML Pub) first
      // in the model.
      assertEquals(List.of("XML Pub", "Uni (Tgt)", "Uni (Src)", "Uni (Src)", "P2P", "BiDi"), column(table, 2));
      assertEquals("SALES.SHIPMENTS", table.getModel().getValueAt(0, 0));

      // After the name column is dragged behind the others, the Type header is the second.
      table.moveColumn(0, 2);
      // After the move, the Type header is at view index 1.
      type = table.getTableHeader().getHeaderRect(1);
      table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_RELEASED, 0, 0, type.x + 5, type.y + 5, 1, false));
      // The click reaches Type at its new position, and the Type values come out in ascending
      // order.
      assertEquals(List.of("BiDi", "P2P", "Uni (Src)", "Uni (Src)", "Uni (Tgt)", "XML Pub"), column(table, 2));
   }
}
