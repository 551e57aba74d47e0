import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import utils.UserId;
import utils.Utils2;

/**
 * ReplDashboard class deals with any startup and initialization of the ReplMonitor application.
 */
public class ReplDashboard {

    /**
     * Main program.  The syntax is
     * ReplDashboard -alias <dbname> [-schema <schema>] [-recvq <recvq_name>]
     * [-rcprof <profile_path>] [-noprof] [-nosave] [-noop]
     * where <dbname> is the alias of the database of the replication server.
     * <schema> is the schema used by the replication server (ASN by default)
     *  -recvq only monitors the subscriptions for the given receive queue
     *  -rcprof tells the application where to read the db2repl.prf profile
     *  -noprof does not use the saved sizes and positions
     *  -nosave does not load or save passwords in ids.dat
     *  -noop hides the operation buttons
     */
    public static void main(String[] s) {
        String alias = null;
        String schema = null;
        String recvq = null;
        boolean useProfile = true;
        boolean allowSavingPasswords = true;
        boolean allowOperations = true;
        String rcProf = null;

        // Set the Look and Feel
        try {
            // If the Windows look and feel cannot be set, the error is printed and startup
            // continues with the default look and feel.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        rcProf = parseArgsFor("-rcprof", s);
        alias = parseArgsFor("-alias", s);
        schema = parseArgsFor("-schema", s);
        recvq = parseArgsFor("-recvq", s);
        useProfile = (! doesArgExist("-noprof",s));
        allowSavingPasswords = (! doesArgExist("-nosave",s));
        allowOperations = (! doesArgExist("-noop",s));

        // Only the alias is uppercased. The schema and the receive queue keep their case, and the
        // queue name is case-sensitive.
        if (alias != null) alias = alias.toUpperCase();

        if (schema == null || schema.length() == 0) {
            // Default the schema
            schema = "ASN";
            System.out.println("Using default schema of " + schema);
        }

        // See if they told us where the db2repl.prf file is
        if (rcProf != null && rcProf.length() > 0 && ! rcProf.endsWith("db2repl.prf")) {
            if (! rcProf.endsWith(File.separator)) rcProf = rcProf + File.separator;
            rcProf = rcProf + "db2repl.prf";
        }
        
        // The schema has already been defaulted, so only a missing alias reaches this point. After
        // printing the help the program exits with status 0.
        if (alias == null || alias.length() == 0 || schema == null || schema.length() == 0) {
            printHelp();
            System.exit(0);
        }

        // Create the application frame and show it
        JFrame monitor = createDashboardFrame(alias, schema, recvq, rcProf, useProfile, allowSavingPasswords, allowOperations);
        if (monitor == null) System.exit(0);

        // Both handlers save before exiting. System.exit in windowClosing ends the JVM, so
        // windowClosed runs only if the frame is closed without a closing event.
        monitor.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                DashboardFrame df = ((DashboardFrame)e.getSource());
                df.saveInformation();
                System.exit(0);
            }
            public void windowClosed(WindowEvent e) {
                DashboardFrame df = ((DashboardFrame)e.getSource());
                df.saveInformation();
                System.exit(0);
            }
        });
    }


    /**
     * Sets up the monitor dashboard.
     * An alias is required.  A non-null schema is required.
     */
    public static JFrame createDashboardFrame(String alias, String schema, String recvq, String rcProfileFileName, boolean useProfile, boolean allowSavingPasswords, boolean allowOperations) {
        DashboardFrame frame = null;

        // If there are user ids stored in the rcProfileFileName, load them.
        Vector serverNames = new Vector();
        if (rcProfileFileName != null) {
            Hashtable newUids = new Hashtable();
            // A profile read error is reported in a dialog, but startup goes on without the
            // profile's user ids.
            Exception error = RCProfileAccess.accessProfile(rcProfileFileName, serverNames, newUids);
            if (error == null) {
                UserId.addUserIds(newUids, false);
            }
            else {
                String txt = "Could not read the Replication Center profile file " + rcProfileFileName + "\nJava error:";
                txt = Utils2.appendStringWithNewLine(txt, error.toString());
                error.printStackTrace();
                JOptionPane.showMessageDialog(null, txt, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        // Load the previously saved user ids from this application
        if (allowSavingPasswords) UserId.loadUserIds();

        // Load the saved size and position of the frames
        Hashtable savedData = null;
        // The saved data is read even with -noprof, but it is only applied when useProfile is
        // true.
        savedData = Utils2.readSavedData();

        // Use the DashboardPanel as the content of the JFrame
        DashboardPanel dashboardPanel = new DashboardPanel(alias, schema, recvq, useProfile, allowSavingPasswords, allowOperations);
        String title = "Replication Dashboard " + alias + " (" + schema + ")";
        frame = new DashboardFrame(title, dashboardPanel, allowSavingPasswords);
        // Packing first gives the frame a size, so a saved size can override it and centering
        // works from the packed size.
        frame.pack();

        // Load the main frame's saved size and position
        if (useProfile) {
            boolean foundInfo = frame.loadInformation(savedData);
            if (false == foundInfo) {
                // No saved position.  Center the frame on the screen
                Utils2.centerWindow(frame);
            }
        }

        // Get the tables associated with the recvq and find the subscriptions for them
        if (recvq != null && dashboardPanel.tableStatusPanel.getMonitorData() != null) {
            // Run the query
            Vector errorMsgs = new Vector();
            try {
                dashboardPanel.tableStatusPanel.getMonitorData().populate(dashboardPanel.tableStatusPanel);
                if (dashboardPanel.tableStatusPanel.getMonitorData().getReplTableInfoList()!= null &&
                    dashboardPanel.tableStatusPanel.getMonitorData().getReplTableInfoList().size() > 0 ) {
                    // Refresh the window
                    dashboardPanel.tableStatusPanel.refreshData();
                    // The single element is 0, which selects the first tab.
                    int selectedTabs[] = new int[1];  // this defaults to 0
                    dashboardPanel.showQueuePanelFor(selectedTabs);
                }
            }
            catch (Exception e) {
                String msg = e.getMessage();
                if (msg == null || msg.length() == 0) msg = e.toString();
                errorMsgs.add(msg);
            }

            // Display any error messages encountered
            if (errorMsgs.size() > 0) {
                String msg = "Errors while querying systems.  \n";
                for (int i=0; i<errorMsgs.size(); i++) {
                    msg = Utils2.appendStringWithNewLine(msg, errorMsgs.elementAt(i).toString());
                }

                // Show the error messages
                JOptionPane.showMessageDialog(dashboardPanel.tableStatusPanel, msg, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        // Show the frame
        frame.setVisible(true);

        // Start the dashboard
        dashboardPanel.start();

        return frame;
    }

    // Print a usage summary
    protected static void printHelp() {
        System.out.println("                                                           ");
        System.out.println("The Replication Dashboard is typically invoked at the command line with the following basic syntax:");
        System.out.println("    ReplDashboard -rcprof <path to db2repl.prf file> -alias <dbname> ");
        System.out.println("                  -schema <name of repl schema> -noprof");
        System.out.println("                                                           ");
        System.out.println("    This command opens a dashboard for the replication instance specified by ");
        System.out.println("    the -alias and -schema parameters, for example: ");
        System.out.println("                                                           ");
        System.out.println("    ReplDashboard -rcprof c:\\sqllib\\db2 -alias RED -schema ASN");
        System.out.println("                                                           ");
        System.out.println("The following list describes all possible command line parameters.");
        System.out.println("                                                           ");
        System.out.println("  -rcprof <rcprofile_path>: (optional) Read the RC profile for the user ID and ");
        System.out.println("       password of the replication server.  If <rcprofile_path> is not ");
        System.out.println("       specified, you are prompted for the ID and password.  Note the ");
        System.out.println("       rcprofile is generally in <DB2_HOME>\\<instance_name> or in ");
        System.out.println("       <SystemDrive>\\Documents and Settings\\All Users\\Application Data\\IBM\\DB2\\<db2_copy_name>\\<instance_name>.");
        System.out.println("       for Windows, and in ..\\<userdir>\\<instance_name> for Linux, UNIX, or AIX.");
        System.out.println("                                                           ");
        System.out.println("  -alias <dbname> : The DB2 alias where the replication server is located.");
        System.out.println("                                                           ");
        System.out.println("  -schema <repl_schema>: (optional) The schema of the replication server. ");
        System.out.println("                         Defaults to ASN.");
        System.out.println("                                                           ");
        System.out.println("  -noprof: (optional) Do not use the saved sizes and positions from previous ");
        System.out.println("                      invocations.");
        System.out.println("                                                           ");
        System.out.println("  -noop: (optional) Do not show the buttons to Start and Stop subscriptions ");
        System.out.println("                    and to send the LOADDONE signal.");
        System.out.println("                                                           ");
        System.out.println("  -nosave: (optional) Do not save to ids.dat any passwords that are not part ");
        System.out.println("       of the RC profile. No passwords are read from ids.dat when starting the ");
        System.out.println("       dashboard. If the parameter -rcprof is also specified, the passwords ");
        System.out.println("       from the RC profile will still be retrieved.  ");
        System.out.println("                                                           ");

        System.out.println("  -recvq: <recvq_name> (optional) Only monitor the subscriptions for the ");
        System.out.println("       specified receive queue. The table of subscriptions or replicated ");
        System.out.println("       tables lists only those objects that are replicated using this ");
        System.out.println("       receive queue. The queue name is case-sensitive. The queue cannot ");
        System.out.println("       be changed in the dashboard.");
    }


    /**
     * Pass in the argument name (including a dash, such as "-df"), and the list of arguments.
     * Returns a Vector of tokens for the argument.  Generally only one string
     */
    protected static Vector parseArgsForList(String argName, String[] args, boolean upperCaseArgs) {
        Vector argList = new Vector();
        // Only the first occurrence counts. It collects every following token up to the next one
        // starting with "-", e.g. "-df A B -x" gives [A, B].
        for (int i=0; i<args.length-1 && argList.size() == 0; i++) {
            if (argName.equals(args[i])) {
                for (int j=i+1; j<args.length && ! args[j].startsWith("-"); j++) {
                    if (upperCaseArgs) argList.add(args[j].toUpperCase());
                    else argList.add(args[j]);
                }
            }
        }
        return argList;
    }

    /**
     * Pass in the argument name (including a dash, such as "-db"), and the list of arguments.
     * Returns the value for the argument, or null if the argument had no value
     */
    protected static String parseArgsFor(String argName, String[] args) {
        String returnValue = null;
        // Only the first occurrence counts. The loop stops before the last element, so a name
        // given last with no value yields null. The next token is taken even if it starts with
        // "-", so "-alias -schema ASN" gives alias "-schema". Matching is case-sensitive, unlike
        // doesArgExist.
        for (int i=0; i<args.length-1 && returnValue == null; i++) {
            if (argName.equals(args[i])) {
                returnValue = args[i+1];
            }
        }
        return returnValue;
    }

    /**
     * Pass in the argument name (including a dash, such as "-noprof"), and the list of arguments.
     * Returns true if the argument exists, ignoring case.
     */
    protected static boolean doesArgExist(String argName, String[] args) {
        boolean exist = false;
        // Matching ignores case and checks every token, so a flag name passed as another option's
        // value also counts as present.
        for (int i=0; i<args.length && ! exist; i++) {
            exist = argName.equalsIgnoreCase(args[i]);
        }
        return exist;
    }
}
