/*
 * Checks the HTML reports of messages, exceptions and alerts by reading back the last cell of each
 * data row in the file each report writes. The sample databases are created once for the whole
 * class, so all tests share them. The message test seeds trace rows at RED and BLUE. The exception
 * and alert tests report rows already in RED's sample data.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.MonitorData;

class ReportsTest
{
   @BeforeAll
   static void servers() throws Exception
   {
      TestServers.create();
      TestServers.addUserIds();
   }

   /** The text of the last column of each data row of a report. */
   static List<String> lastColumn(String fileName) throws Exception
   {
      String html = Files.readString(new File(fileName).toPath());
      List<String> texts = new ArrayList<>();
      // Only a cell closed by </tr> matches, so header rows ending in </th></tr> are skipped. The
      // text may hold no '<', and escaped entities such as &lt; contain none.
      Matcher m = Pattern.compile("<td>([^<]*)</td></tr>").matcher(html);
      while (m.find())
         texts.add(m.group(1));
      return texts;
   }

   static void trace(String alias, String table, int secondsAgo, String text) throws Exception
   {
      // The L keeps secondsAgo * 1000 in long arithmetic before it is subtracted, so 120 gives a
      // time two minutes back.
      TestServers.execute(alias, "INSERT INTO ASN." + table + " VALUES ('INFO', ?, ?)",
         new Timestamp(System.currentTimeMillis() - secondsAgo * 1000L), text);
   }

   @Test
   void combinedMessagesMergeTwoServersNewestFirstWithinTheWindow() throws Exception
   {
      for (String alias : new String[] { "RED", "BLUE" })
      {
         TestServers.execute(alias, "DELETE FROM ASN.IBMQREP_CAPTRACE");
         TestServers.execute(alias, "DELETE FROM ASN.IBMQREP_APPLYTRACE");
         // A row 1800 seconds (30 minutes) old lies outside the 10 minute window passed to
         // showMsgs below, so it must not appear.
         trace(alias, "IBMQREP_CAPTRACE", 1800, alias + " too old");
      }
      // The <, > and & check that the report escapes text, as the expected &lt;b&gt; &amp; shows.
      trace("RED", "IBMQREP_CAPTRACE", 120, "RED capture <b> & co");
      trace("RED", "IBMQREP_APPLYTRACE", 60, "RED apply");
      trace("BLUE", "IBMQREP_CAPTRACE", 90, "BLUE capture");
      trace("BLUE", "IBMQREP_APPLYTRACE", 180, "BLUE apply");
      MonitorData md = RulesTest.load();
      Vector items = new Vector();
      // Element 2 of the table list is SALES.ITEMS, as the asserted title confirms.
      items.add(md.getReplTableInfoList().elementAt(2));

      DisplayIntegratedMsgs.showMsgs(items, 10 * 60000L);

      // The rows from both servers are merged newest first: 60, 90, 120, then 180 seconds old.
      assertEquals(List.of("RED apply", "BLUE capture", "RED capture &lt;b&gt; &amp; co", "BLUE apply"), lastColumn("messages.htm"));
      String html = Files.readString(new File("messages.htm").toPath());
      assertTrue(html.contains("<title>Messages for SALES.ITEMS</title>"), html);
      assertTrue(html.contains("<th>Time (GMT)</th><th>System</th>"), html);
      assertTrue(html.contains("<td>QApply RED (ASN)</td><td>INFO</td><td>RED apply</td>"), html);
   }

   @Test
   void exceptionsReportTheWindowBeforeTheNewest() throws Exception
   {
      // A one hour window lists only the ITEM_ID=42 row, while -1 lists both sample rows.
      DisplayBrowserInfo.showExceptions("RED", "ASN", 60 * 60000L);
      assertEquals(List.of("ITEM_ID=42 &amp; NAME='Bolt'"), lastColumn("exceptions.htm"));

      DisplayBrowserInfo.showExceptions("RED", "ASN", -1);
      assertEquals(List.of("ITEM_ID=42 &amp; NAME='Bolt'", "ITEM_ID=17 &lt;row not found&gt;"), lastColumn("exceptions.htm"));
      String html = Files.readString(new File("exceptions.htm").toPath());
      assertTrue(html.contains("<th>EXCEPTION_TIME</th><th>SUBNAME</th><th>RECVQ</th><th>REASON</th>"), html);
   }

   @Test
   void alertsReportTheWindowBeforeTheNewest() throws Exception
   {
      // 24 * 3600000 ms is one day.
      DisplayBrowserInfo.showAlerts("RED", "ASN", 24 * 3600000L);
      List<String> rows = lastColumn("alerts.htm");
      assertEquals(List.of("ASN5167W The latency of receive queue &quot;ASN.BLUE_TO_RED.DATA&quot; is &gt; 10 seconds."), rows);
      DisplayBrowserInfo.showAlerts("RED", "ASN", -1);
      assertEquals(2, lastColumn("alerts.htm").size());
      // messages holds the text of each option pane shown since the servers were created, so no
      // report showed a failure starting with "Could not".
      assertFalse(TestServers.messages.stream().anyMatch(m -> m.startsWith("Could not")), TestServers.messages.toString());
   }
}
