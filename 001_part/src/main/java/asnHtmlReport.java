/*
 * Builds one HTML report file through a daveWriter: the constructor opens the output file, the
 * setters record the window title, width flag and letterhead links, and addHeader writes the head,
 * the stylesheet, the letterhead and a top bar. Body lines then go through writeln. addFooter
 * closes the document and the writer, and launch asks Windows to open the finished file. Setters
 * must be called before addHeader, because addHeader reads them once. No writes may follow
 * addFooter.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Date;

//===================================================================================
//
// asnHtmlReport.java  -- write out a stylesheet, well specified report...
//
//

public class asnHtmlReport {
	
//-----------------------------------------------------------------------------------
//
// 1. Instance data.
//
//
	private daveWriter fwriter;

	private String reportTitle;
	/**
	 * Zero gives the normal page and any positive value asks for the extra wide stylesheet. Only
	 * makeReportWider changes it, setting it to one.
	 */
	private int    reportWidth = 0;
	private String reportLinksTitle;
	/**
	 * Kept in step with reportLinks: slot i of each array holds the text and the target of the
	 * same link.
	 */
	private String reportLinkNames[];
	private String reportLinks[];
	/**
	 * Counts the links added so far and is the next free slot in both link arrays.
	 */
	private int    reportLinksIndex = 0;
	private String windowTitle = "WebSphere Replication Server"; // Set default, allow to override.
	/**
	 * Shared by the "Bottom of report" link in addHeader and the named anchor in addFooter, so the
	 * two must match.
	 */
	private String bottomAnchor = "bottomofreport";	
	
	/**
	 * The output file is created right away, so an existing file of that name is replaced even if
	 * no header is ever written.
	 */
	asnHtmlReport(String myReportTitle, String myFile) {
		fwriter           = new daveWriter(myFile);
		reportTitle       = myReportTitle;
		reportLinksTitle  = "";
		// Ten slots each, so at most ten links fit; an eleventh addLink throws
		// ArrayIndexOutOfBoundsException.
		reportLinks       = new String[10];
		reportLinkNames   = new String[10];
	}
 
//-----------------------------------------------------------------------------------
//
// 2. Methods to set up and write the report.
//
	public void makeReportWider() {
		reportWidth = 1;
	}
	
	public void addWindowTitle(String myTitle) {
		windowTitle = myTitle;
	}
	
	public void addLinksTitle(String myTitle) {
		reportLinksTitle = myTitle;
	}
	
	public void addLink(String myLinkName, String myLink) {
		reportLinks    [reportLinksIndex] = myLink;
		reportLinkNames[reportLinksIndex] = myLinkName;
		reportLinksIndex++;
	}

	// ----- Output HTML head, letterhead and links.
	public void addHeader() {
		fwriter.writeln("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
		fwriter.writeln("<html>");
		fwriter.writeln("<head>");
		fwriter.writeln("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
		// The stylesheet is written inside head, before the title, so all style rules come ahead
		// of the body.
		reportStyleSheet();
		fwriter.writeln("<title>"+windowTitle+"</title>");
		fwriter.writeln("</head>");
		fwriter.writeln("<body>");
		fwriter.writeln("<div class=letterhead>");
		// The letterhead list is written only when at least one link was added; with no links only
		// the title div appears.
		if ( reportLinksIndex > 0 )  {
			fwriter.writeln("<ul class=letterhead>");
			if ( reportLinksTitle.length() > 0 ) fwriter.writeln("<li class=letterhead>"+reportLinksTitle+" - </li>");
		    for ( int ii = 0; ii < reportLinksIndex; ii++ ) {
				fwriter.writeln("<li class=letterhead><a class=letterhead target=\"_BLANK\" href=\""+reportLinks[ii]+"\">"+reportLinkNames[ii]+"</a></li>");
				// A " | " item goes between links but not after the last, so three links give two
				// separators.
				if ( ii < reportLinksIndex-1 ) fwriter.writeln("<li class=letterhead> | </li>");
			}
			fwriter.writeln("</ul>");
		}
		fwriter.writeln("<div class=letterheadtitle>"+reportTitle+"</div>");
		fwriter.writeln("</div>");
		fwriter.writeln("<div class=\"mainbody\">");
		fwriter.writeln("<TABLE width=100%>");
		// The date is Date.toString of the moment the header is written, not of the log.
		fwriter.writeln("<tr><td><a href=\"#"+bottomAnchor+"\">Bottom of report</a></td>"+
		                   "<td align=right>Date run: "+new Date()+"</td></tr>");
		fwriter.writeln("</table>");
	}

    /**
     * The primary sheet comes first and the wide sheet after it, so the wide rules for
     * div.mainbody override the 65px margins with 7px.
     */
    private void reportStyleSheet() {
		// Did we find a style sheet?
		if ( readStyleFile("qreplication.css") == false ) {
			defaultPrimaryStyleSheet();
		}
		// Print the "wide" stylesheet.
		if ( reportWidth > 0 ) {
			// we've got a wide report
			if ( readStyleFile("qreplicationwidebody.css") == false ) {
				// Built-in wide rules, used only when qreplicationwidebody.css cannot be opened.
				fwriter.writeln("<style>");
				fwriter.writeln("div.mainbody {");
				fwriter.writeln("\tcolor: black;");
				fwriter.writeln("\tbackground-color: white;");
				fwriter.writeln("\tmargin-left:  7px;");
				fwriter.writeln("\tmargin-right: 7px;");
				fwriter.writeln("\tborder: 7px solid beige;");
				fwriter.writeln("\tpadding: 7px;");
				fwriter.writeln("}");
				fwriter.writeln("</style>");
			}
		}
    }

    // ----- Read a style file in.
    private boolean readStyleFile(String myStyleSheet) {
    	try {
			// The name is relative, so FileReader looks for it in the current working directory.
			BufferedReader myFile = new BufferedReader(new FileReader(myStyleSheet));
		    String myLine;
            for (  myLine = myFile.readLine();
            (myLine != null);
            		   myLine = myFile.readLine() ) {
		    	// Lines are copied as they are, with no style tags added around them, so the file
		    	// must carry its own markup.
		    	fwriter.writeln(myLine);
		    }
            myFile.close();
		} catch ( FileNotFoundException e) {
			System.err.println("\nUsing a default style sheet since file \""+myStyleSheet+
			                   "\" not found.");
			// False tells reportStyleSheet to write the built-in rules instead.
			return false;
		} catch ( Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}
    	return true;
    }
    
	// ----- Write a line from within the report.
	public void writeln(String myString) {
		fwriter.writeln(myString);
	}
	
	// ----- Wrap up the report.
	public void addFooter() {
		fwriter.writeln("</TABLE></BODY></HTML>");
		// Target of the "Bottom of report" link written by addHeader.
		fwriter.writeln("<p><a name=\""+bottomAnchor+"\">End of Report...</a>");
		// Closes the output file; any later writeln goes to a closed writer.
		fwriter.flushClose();
	}

	//--------------------------------------------------------------------------------
	// Open a browser and display the report.
	//
	public void launch() {
		try {
			// The os.name value is upper-cased, so "Windows 98" matches "WINDOWS 98" and any name
			// containing "WINDOW" takes the cmd.exe branch.
			String operatingSystem = System.getProperty("os.name").toUpperCase();
			String cmd = null;
			if ( operatingSystem.equals("WINDOWS 95") ||
					operatingSystem.equals("WINDOWS ME") ||
					operatingSystem.equals("WINDOWS 98") ) {
				cmd = " command.com /c start "+fwriter.fileName();
			} else if ( operatingSystem.indexOf("WINDOW") >= 0 ) {
				cmd = "cmd.exe /c  \""+fwriter.fileName()+"\"";
			}
			// On systems not named Windows cmd stays null and nothing is started.
			if ( cmd!= null ) {
				Runtime.getRuntime().exec(cmd);
			}
		} catch ( Exception ee ) {
			System.err.println(ee);
			ee.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------
	// Default style sheet.
	//
	private void defaultPrimaryStyleSheet() {
			// Used only when qreplication.css is missing; it defines every class the header and
			// the log table use.
			fwriter.writeln("<style>");

			fwriter.writeln("body {");
			fwriter.writeln("\tbackground-color: beige;");
			fwriter.writeln("\tmargin: 0px;");
			fwriter.writeln("\tpadding: 0px;");
			fwriter.writeln("\tbackground-repeat: repeat-y;");
			fwriter.writeln("\ttext-align: left;");
			fwriter.writeln("}");

			fwriter.writeln("div.letterhead {");
			fwriter.writeln("\tfont-family: Verdana, Arial, Helvetica, sans-serif;");
			fwriter.writeln("\tbackground-color: black;");
			fwriter.writeln("\ttext-align: right;");
			fwriter.writeln("\tcolor: white;");
			fwriter.writeln("\twhite-space: nowrap;");
			fwriter.writeln("}");
			
			fwriter.writeln("div.letterheadtitle {");
			fwriter.writeln("\tmargin-right: 1em;");
			fwriter.writeln("\tfont-size: large;");
			fwriter.writeln("\tfont-weight: bold;");
			fwriter.writeln("\ttext-indent: 0px;");
			fwriter.writeln("\tpadding: 0px;");
			fwriter.writeln("\tmargin-top: 25px;");
			fwriter.writeln("\tmargin-bottom: 0px;");
			fwriter.writeln("\tmargin-left: 0px;");
			fwriter.writeln("\tborder: 0px none;");
			fwriter.writeln("}");

			fwriter.writeln("ul.letterhead {");
			fwriter.writeln("\tlist-style-image: none;");
			fwriter.writeln("\tlist-style-type: none;");
			fwriter.writeln("\tpadding: 0px;");
			fwriter.writeln("\tdisplay: inline;");
			fwriter.writeln("\tmargin-top: 0px;");
			fwriter.writeln("\tmargin-right: 20px;");
			fwriter.writeln("}");

			fwriter.writeln("li.letterhead {");
			fwriter.writeln("\tdisplay: inline;");
			fwriter.writeln("}");

			fwriter.writeln("a.letterhead:link    {color: white; text-decoration: none;}");
			fwriter.writeln("a.letterhead:visited {color: white; text-decoration: none;}");
			fwriter.writeln("a.letterhead:hover   {color: white; text-decoration: underline;}");
			fwriter.writeln("a.letterhead:active  {color: white; text-decoration: none;}");

			// Wide margins; a later wide sheet replaces them.
			fwriter.writeln("div.mainbody {");
			fwriter.writeln("\tcolor: black;");
			fwriter.writeln("\tbackground-color: white;");
			fwriter.writeln("\tmargin-left:  65px;");
			fwriter.writeln("\tmargin-right: 65px;");
			fwriter.writeln("\tborder: 7px solid beige;");
			fwriter.writeln("\tpadding: 7px;");
			fwriter.writeln("}");

			fwriter.writeln("p.introbody {");
			fwriter.writeln("    color: black;");
			fwriter.writeln("}");

			fwriter.writeln("h2.mainbody {");
			fwriter.writeln("\tfont-size: large;");
			fwriter.writeln("\tcolor: black;");
			fwriter.writeln("}");

			fwriter.writeln("ul {");
			fwriter.writeln("\tlist-style-type: circle;");
			fwriter.writeln("}");
			fwriter.writeln("a.misc   {color: black;}");
			fwriter.writeln("a.list:link    {color: blue; text-decoration: none;}");
			fwriter.writeln("a.list:visited {color: blue; text-decoration: none;}");
			fwriter.writeln("a.list:hover   {color: blue; text-decoration: underline;}");
			fwriter.writeln("a.list:active  {color: blue; text-decoration: none;}");

			fwriter.writeln("tr.Dmsg {");
			fwriter.writeln("\tbackground-color: #f1f3d8;");
			fwriter.writeln("}");

			fwriter.writeln("tr.Emsg");
			fwriter.writeln("{");
			fwriter.writeln("\tfont-weight: bold");
			fwriter.writeln("}");

			fwriter.writeln("td.sev4 {");
			fwriter.writeln("\tfont-size: 75%");
			fwriter.writeln("}");

			fwriter.writeln("</style>");
	}
}
