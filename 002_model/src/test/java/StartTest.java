/*
 * Checks that running the dashboard with a schema but no alias prints the usage text and exits
 * with status 0. System.out is swapped for a buffer and restored in finally, even if the run
 * throws.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StartTest
{
   @Test
   void withoutAliasPrintsTheHelpAndExits() throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream saved = System.out;
      System.setOut(new PrintStream(out, true));
      Integer status;
      try
      {
         // runTrappingExit turns System.exit into the returned status, so the test process keeps
         // running.
         status = TestServers.runTrappingExit(() -> ReplDashboard.main(new String[] { "-schema", "ASN" }));
      }
      finally
      {
         System.setOut(saved);
      }
      assertEquals(0, status);
      assertTrue(out.toString().contains("-alias <dbname> : The DB2 alias where the replication server is located."), out.toString());
   }
}
