/*
 * Turns a text log file named as the single argument into an HTML table, writing it to the same
 * name plus ".htm" and then opening it. Each log line is split on single whitespace characters and
 * sorted into one of three shapes, a blank line, a short or odd line, or a full message line, with
 * each shape written as one table row. Rows go through asnHtmlReport, which must already have
 * written its header, and the footer closes the body table that addTableHeadings opens.
 */
import java.io.BufferedReader;
import java.io.FileReader;

//===================================================================================
//
// asnreport.java  -- asn log file analysis
//
//
class asnreport {

	public static void main(String[] args) {
		if 	( args.length == 1 ) {
			// The log file name serves as both the report title and the base of the output name,
			// so "q.log" yields "q.log.htm".
			asnHtmlReport myReport = new asnHtmlReport(args[0], args[0]+".htm");
			// Width and links must be set before addHeader, which writes the stylesheet and
			// letterhead from them.
			myReport.makeReportWider();
			myReport.addLinksTitle("Messages");
			myReport.addLink("ASN"     , "http://publib.boulder.ibm.com/infocenter/db2luw/v8//topic/com.ibm.db2.udb.doc/core/rasnmsgs.htm");
			myReport.addLink("DB2 LUW" , "http://publib.boulder.ibm.com/infocenter/db2luw/v8//topic/com.ibm.db2.udb.doc/core/rsql0000.htm");
			myReport.addLink("DB2 z/OS", "http://publib.boulder.ibm.com/infocenter/dzichelp/v2r2/topic/com.ibm.db2.doc.mc/bjnmoic20.htm");
			myReport.addLink("MQ"      , "http://publib.boulder.ibm.com/infocenter/wmqv6/v6r0/topic/com.ibm.mq.amqzao.doc/amqzao05.htm");
			myReport.addHeader();
			reportBody(args[0],myReport);
			// The footer closes the file before launch, so the browser opens a complete document.
			myReport.addFooter();
			myReport.launch();
		} else if ( args.length == 0 ) {
			System.err.println("\n-> No file name specified <-");
		} else {
			System.err.println("\n-> err... too many parameters? ("+args.length+") <-");
		}
	}
//-----------------------------------------------------------------------------------
//
// 2. Methods to set up and write the report.
//

	static void reportBody(String logFileName, asnHtmlReport myReport) {
		addTableHeadings                             (myReport);
		try {
			BufferedReader in        = new BufferedReader(new FileReader(logFileName));
			String         myLine;
			while ( (myLine = in.readLine()) != null ) {
				// Splitting on a single whitespace character keeps empty tokens between repeated
				// spaces, so "a  b" gives ["a", "", "b"], and token positions count every space.
				String[] myTokens = myLine.split("\\s");
				// Each branch ends in break, so the loop body runs once per line.
				while (true) { // Fake break block, allow for breaking out, but continue on main loop.
				   // Skip blank lines.
				   if ( myTokens.length == 0 ) break;
				   // An empty line splits to [""], which has length one, so this test catches it;
				   // a line of only spaces splits to length zero and is caught by the test above.
				   if (( myTokens.length < 2 ) & (myTokens[0].length() == 0) ) break;
				   // Short line, probably a date header or whereever
				   if ( myTokens.length < 8 ) {
					   // Lines with fewer than eight tokens lack the fixed columns that
					   // dumpGoodLine indexes, so they are written whole.
					   dumpFunkyLine(myTokens,myReport);
					   break;
				   }
				   // Check for blank tokens 1 & 2
				   if (( myTokens[1].length() == 0 ) & (myTokens[2].length() == 0) ) {
					   // Blank tokens 1 & 2 means something squiffy.
					   dumpFunkyLine(myTokens,myReport);
					   break;
				   }
				   // Yuk!... check for SQL stuff
				   if ( myTokens[1].length() > 2 ) {
				      // When token 1 starts with "SQL", it is the message ID, there is no function
				      // and the text starts at token 3. Otherwise the ID is token 2, the function
				      // is token 1 and the text starts at token 7.
				      if ( myTokens[1].substring(0,3).compareTo("SQL") == 0 ) {
				         // Dump a line with the SQL function there instead...
				         dumpGoodLine(myTokens,myReport,1,-1,3);
				         break;
				      }
				   }
				   // Dump a good line. Note that 8th token information has to be concatenated sometime.
				   dumpGoodLine(myTokens,myReport,2,1,7);         // Dump the good line...
				   break;
				}
			}
			in.close();
		} catch (Exception e ) {
			System.err.println(e);
			System.err.println("\n-> Bah! Your log file was '"+logFileName+"'\n");
			e.printStackTrace();
		}
	}

	static void addTableHeadings(asnHtmlReport myReport) {
		myReport.writeln("<TABLE border=1 width=100%>");
		myReport.writeln("  <colgroup span=\"3\" valign=top></colgroup>");
		myReport.writeln("  <TR bgColor=#00ff00>");
		myReport.writeln("    <TH>ID</TH>");
		myReport.writeln("    <TH >Message Text</TH>"); 
		myReport.writeln("    <TH>Time</TH>");
		myReport.writeln("  </TR>");
	}

	/**
	 * Replaces each of the five HTML-special characters with its entity, so "a<b" becomes "a&lt;b"
	 * and log text cannot break the table markup.
	 */
	private static String htmlText(String myText) {
		StringBuilder sb = new StringBuilder(myText.length());
		for ( int ii = 0; ii < myText.length(); ii++ ) {
			char cc = myText.charAt(ii);
			switch (cc) {
			   case '<'  : sb.append("&lt;");   break;
			   case '>'  : sb.append("&gt;");   break;
			   case '&'  : sb.append("&amp;");  break;
			   case '"'  : sb.append("&quot;"); break;
			   case '\'' : sb.append("&#39;");  break;
			   default   : sb.append(cc);       break;
			}
		}
		return sb.toString();
	}

	/**
	 * Rejoins every token with single spaces, putting the whole line in the middle column with
	 * "(empty)" in the ID and time columns.
	 */
	static void dumpFunkyLine(String[] myTokens, asnHtmlReport myReport) {
		myReport.writeln("<tr><td>(empty)</td>");
		String restOfLine = myTokens[0];
		for ( int ii = 1; ii<myTokens.length;ii++ ) {
			restOfLine = restOfLine + " " + myTokens[ii];
		}
		myReport.writeln("  <td>"+htmlText(restOfLine)+"</td>");
		myReport.writeln("  <td>(empty)</td>\n</tr>"); 
	}
	
	/**
	 * The three indexes choose which tokens fill each column; funcToken below zero means there is
	 * no function token.
	 */
	static void dumpGoodLine(String[] myTokens,
	                              asnHtmlReport myReport,
	                              int msgIDToken,
	                              int  funcToken,
	                              int msgStartToken ) {
		String trDmsg = "<tr class=\"Dmsg\">";
		String trEmsg = "<tr class=\"Emsg\">";
		String tdSev4 = "<td class=\"sev4\">";

		String myMsgID    = myTokens[msgIDToken];
		String myFunction;
		if ( funcToken < 0 ) {
			myFunction = "(no function)";
		} else {
			myFunction = myTokens[funcToken].replace('>', ' ');
		    myFunction = myFunction.replace('<', ' ');
		}
		String trBgColor;
		// Only IDs of eight or more characters are coloured, by their eighth character: 'E' or 'N'
		// gives the bold Emsg row and 'D' gives the shaded Dmsg row, so for "ABC1234E" the row is
		// bold.
		if ( myMsgID.length() < 8 ) {
		    trBgColor = "<tr>"; 
		} else {
		    switch (myMsgID.charAt(7)) {
		       case 'E' :
		       case 'N' :
		    	   trBgColor = trEmsg; break;
		       case 'D' :
		    	   trBgColor = trDmsg; break;
		       default  :
		    	   trBgColor = "<tr>"; break;
		    }
		}
		myReport.writeln(trBgColor+"<td>"+htmlText(myMsgID)+"</td>");
		// Joins the tokens from msgStartToken to the end, so the text keeps any words past the
		// fixed columns.
		String restOfLine = myTokens[msgStartToken];
		for ( int ii = 1+msgStartToken; ii<myTokens.length;ii++ ) {
			restOfLine = restOfLine + " " + myTokens[ii];
		}
		myReport.writeln("  <td>"+htmlText(restOfLine)+"</td>");
		// The time cell holds token 0 and then the function text, both in the small sev4 style.
		myReport.writeln("  "+tdSev4+htmlText(myTokens[0])); 
		myReport.writeln("  "+htmlText(myFunction)+"</td>"); 
		myReport.writeln("</tr>"); 
	}
}
