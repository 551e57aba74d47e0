/*
 * Runs the report program's main entry point end to end. One test writes a small log into a JUnit
 * temporary directory, runs main on it and checks parts of the HTML written beside it; the other
 * checks the standard error output for a missing or extra argument.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsnReportTest
{
   @Test
   void reportsEachKindOfLogLine(@TempDir Path dir) throws Exception
   {
      Path log = dir.resolve("x.log");
      // The lines cover a line with no message id, an error with a function in angle brackets and
      // HTML-special characters, a diagnostic message, and a SQL message with no function.
      Files.writeString(log, String.join("\n",
         "Log of 2026-12-17",
         "T1 <asnqcap::main> ASN0001E a b c d Send queue <full> & stuck",
         "T2 <asnqapp::agent> ASN0002D a b c d Diagnostic text",
         "T3 SQL0911N a The current transaction was rolled back",
         ""));

      asnreport.main(new String[] { log.toString() });

      // The report is expected beside the log, named by appending .htm to the log's full name.
      String html = Files.readString(dir.resolve("x.log.htm"));
      assertTrue(html.contains("<tr><td>(empty)</td>\n  <td>Log of 2026-12-17</td>"), html);
      assertTrue(html.contains("<tr class=\"Emsg\"><td>ASN0001E</td>\n  <td>Send queue &lt;full&gt; &amp; stuck</td>\n"
         + "  <td class=\"sev4\">T1\n   asnqcap::main </td>"), html);
      assertTrue(html.contains("<tr class=\"Dmsg\"><td>ASN0002D</td>\n  <td>Diagnostic text</td>"), html);
      assertTrue(html.contains("<tr class=\"Emsg\"><td>SQL0911N</td>\n  <td>The current transaction was rolled back</td>\n"
         + "  <td class=\"sev4\">T3\n  (no function)</td>"), html);
      assertTrue(html.contains("<a name=\"bottomofreport\">End of Report...</a>"), html);
   }

   @Test
   void complainsAboutAMissingOrExtraArgument()
   {
      assertTrue(stderrOf(new String[0]).contains("-> No file name specified <-"));
      assertTrue(stderrOf(new String[] { "a.log", "b.log" }).contains("-> err... too many parameters? (2) <-"));
   }

   private static String stderrOf(String[] args)
   {
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      PrintStream saved = System.err;
      // Restoring the saved stream in finally keeps later tests writing to the real standard error
      // even if main throws.
      System.setErr(new PrintStream(err, true));
      try
      {
         asnreport.main(args);
      }
      finally
      {
         System.setErr(saved);
      }
      return err.toString();
   }
}
