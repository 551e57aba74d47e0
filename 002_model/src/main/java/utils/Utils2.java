/*
 * Static helpers for a desktop tool: a per-database JDBC connection cache, query execution that
 * pairs a statement with its result set, word wrapping for messages, window centering, JTable
 * column sizing and saving a Hashtable to replmon.dat. The usual connection path is
 * getConnection(db), which finds the cached UserId and calls getConnection(db, uid, pwd); that
 * takes an idle pooled connection or opens a new one. The caller hands it back with
 * releaseConnection. Each executeQuery result must later be passed to releaseQuery.
 */
package utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class Utils2
{
  /**
   * Maps database name to at most one idle connection; a connection is removed while checked out,
   * so the cache never gives the same one to two callers.
   */
  private static Hashtable connections = new Hashtable();

  public static QueryResult executeQuery(String sql, Connection connection)
    throws SQLException
  {
    PreparedStatement stmt = connection.prepareStatement(sql);
    ResultSet rs;
    // On failure the statement is closed before rethrowing; on success the caller owns both
    // statement and result set through QueryResult.
    try
    {
      rs = stmt.executeQuery();
    }
    catch(SQLException e)
    {
      stmt.close();
      throw e;
    }
    QueryResult qr = new QueryResult(rs, stmt);
    return qr;
  }

  public static void releaseQuery(QueryResult qr)
  {
    try
    {
      // Both closes share one try, so if closing the result set throws, the statement is left
      // open.
      qr.rs.close();
      qr.stmt.close();
    }
    catch(Exception e)
    {
      System.out.println("Caught error "+e);
      e.printStackTrace();
    }
  }

  public static Connection getConnection(String db2Database)
    throws Exception
  {
    // try and get userid for this database from cache
    Hashtable userids = UserId.getUserIds();
    // A connection is tried only when a cached UserId exists and is still valid; otherwise null is
    // returned without an exception.
    UserId userid = (UserId)userids.get(db2Database);
    Connection c = null;

    // If this userid has already been tried and failed, don't bother
    if (userid != null && userid.isValid())
    {

      // try and connect
      try
      {
        c = getConnection(db2Database, userid.uid, userid.pwd);
      }
      catch(Exception ex)
      {
        // mark userid as invalid
        userid.setIsValid(false);
        // Once marked invalid, later calls return null at once instead of retrying the same
        // credentials.
        throw ex;
      }
    }

    return(c);
  }

  public static Connection getConnectionNoException(String db2Database)
  {
    Connection c = null;
    try
    {
      // Null covers every case: no cached userid, an invalid userid, or a failed connect.
      c = getConnection(db2Database);
    }
    catch(Exception e) {}
    return c;
  }



  public static Connection getConnection(String db2Database, String userid, String password)
    throws Exception
  {
    // remove rather than get, so the caller holds the connection alone until releaseConnection;
    // userid and password are ignored when a cached one is found.
    Connection con = (Connection)connections.remove(db2Database);
    if (con == null)
    {
      con = connect(db2Database, userid, password);
    }
    return con;
  }

  public static void purgeConnectionFromCache(String db2Database)
  {
    Connection con = (Connection)connections.remove(db2Database);
    if (con != null)
    {
      try
      {
        con.close();
      }
      catch(Exception e) {}
    }
  }

  public static void releaseConnection(String db2Database, Connection connection)
  {
    // put returns the idle connection it displaces, which is closed so only one per database stays
    // cached; releasing two connections for the same database in turn keeps the second and closes
    // the first.
    Connection con = (Connection) connections.put(db2Database, connection);
    if (con != null)
    {
      try
      {
        con.close();
      }
      catch(Exception e)
      {
        System.out.println("Error closing connection "+e);
        e.printStackTrace();
      }
    }
  }

  private static Connection connect(String db2Database, String userid, String password)
    throws SQLException
  {

    Connection con = null;

    String url = "jdbc:DB2:" + db2Database;

    try
    {
      // A missing driver shows a dialog and ends the whole process rather than throwing.
      Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    }
    catch (Exception e)
    {
      String txt = "Error, could not load DB2 JDBC driver " +
        "COM.ibm.db2.jdbc.app.DB2Driver." +
        "n\nCheck your CLASSPATH variable to insure it contains db2java.zip";
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, txt, "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    con = DriverManager.getConnection(url, userid, password);

    // Read-uncommitted isolation lets queries see other transactions' uncommitted rows.
    con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

    return con;
  }

  private static Connection connectNoException(String db2Database, String userid, String password)
  {
    Connection c = null;
    try
    {
      c = connect(db2Database, userid, password);
    }
    catch(Exception e) {}
    return c;
  }

  public static Vector formatString(String s)
  {
    Vector lines = new Vector();
    // Splitting on spaces and newlines drops the input's own line breaks; each output line starts
    // with a three-space indent and words are joined by single spaces.
    StringTokenizer st = new StringTokenizer(s, " \n");
    String line = "   ";
    while(st.hasMoreTokens())
    {
      String str = st.nextToken();
      // With a 70-character line and a 10-character word, 80 is not below 80, so a new line
      // starts; a word longer than the limit still gets a line of its own, and empty input gives
      // one line of just the indent.
      if (str.length()+line.length() < 80)
      {
        line += (" "+str);
      }
      else
      {
        lines.add(line);
        line = "   " + str;
      }
    }

    lines.add(line);

    return lines;
  }

  public static String appendStringWithNewLine(String txt, String s)
  {
    StringBuffer sb = new StringBuffer(500);

    sb.append(txt);

    Vector lines = formatString(s);
    for (int i=0; i<lines.size(); i++)
    {
      sb.append("\n");
      sb.append(lines.elementAt(i).toString());
    }

    return sb.toString();
  }

  public static void centerWindow(Window w)
  {
    Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dimWindow = w.getSize();
    // Integer halving, so odd sizes round toward the top-left.
    int x = dimScreen.width / 2 - dimWindow.width / 2;
    int y = dimScreen.height / 2 - dimWindow.height / 2;
    w.setLocation(x, y);
  }

  public static void centerWindow(Window w, Window parent)
  {
    Rectangle rParent = parent.getBounds();
    Dimension dimWindow = w.getSize();
    int x = rParent.x + rParent.width / 2 - dimWindow.width / 2;
    int y = rParent.y + rParent.height / 2 - dimWindow.height / 2;
    // Only the left and top edges are clamped; a window can still extend past the right or bottom
    // of the screen.
    if (x < 0)
      x = 0;
    if (y < 0)
      y = 0;
    w.setLocation(x, y);
  }

  public static void sizeJTable(JTable table,
    String[] maxStrings)
  {
    sizeJTable(table, false, maxStrings);
  }

  public static void sizeJTable(JTable table,
    boolean firstColOnly,
    String[] maxStrings)
  {
    TableColumnModel colModel = table.getColumnModel();
    TableModel tableModel = table.getModel();
    int numCols = colModel.getColumnCount();

    if (firstColOnly)
      numCols = 1;

    // dynamically set size of columns
    FontMetrics fm = table.getFontMetrics(table.getFont());
    for (int i = 0; i < numCols; i++)
    {
      TableColumn col = colModel.getColumn(i);
      String maxString = null;
      // When non-null, maxStrings must hold at least numCols entries; a null entry falls back to
      // sampling the first 50 rows.
      if (maxStrings == null || maxStrings[i] == null)
        maxString = getMaxStringForCol(i, tableModel, 50);
      else
        maxString = maxStrings[i];
      String header = col.getHeaderValue().toString();
      // Header and cell text are compared by character count, not pixel width.
      if (header.length() > maxString.length())
        maxString = header;
      int preferredWidth = col.getPreferredWidth();
      // Eight pixels of padding; columns are only widened, never narrowed.
      int stringWidth = fm.stringWidth(maxString) + 8;
      if (stringWidth > preferredWidth)
      {
        col.setPreferredWidth(stringWidth);
      }
    }
  }

  public static JFrame getParentFrame(Component c)
  {
    // Returns null when no ancestor is a JFrame.
    while(c!=null && !(c instanceof JFrame))
    {
      c = c.getParent();
    }
    return (JFrame)c;
  }

  private static String getMaxStringForCol(int colIndex,
    TableModel tableModel,
    int maxValues)
  {
    String maxString = "";
    int numRows = tableModel.getRowCount();
    if (numRows > maxValues)
      numRows = maxValues;

    for (int i = 0; i < numRows; i++)
    {
      Object o = tableModel.getValueAt(i, colIndex);
      // Non-String cells are measured as this 12-character placeholder, so a column of numbers is
      // sized to at least its width.
      String str = "Dummy String";
      if (o != null && o instanceof String)
      {
        str = (String) o;
      }
      else
        System.out.println("Sizing with dummy string since object is a " +
          (o == null ? "null" : o.getClass().getName()));
      if (str != null && str.length() > maxString.length())
        maxString = str;
    }
    return maxString;
  }

  public static void writeSavedData(Hashtable data)
  {
    // The file name is relative to the working directory, and every value in the table must be
    // serializable.
    try (FileOutputStream ostream = new FileOutputStream("replmon.dat"))
    {
      ObjectOutputStream oos = new ObjectOutputStream(ostream);
      oos.writeObject(data);
      oos.flush();
    }
    catch(Exception e)
    {
      String txt = "Error writing saved data to file replmon.dat." +
        "\nJava error:";
      Vector lines = Utils2.formatString(e.toString());
      for (int j=0; j<lines.size(); j++)
        txt += ("\n" + lines.elementAt(j).toString());
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, txt, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public static Hashtable readSavedData()
  {
    Hashtable ht = null;
    try (FileInputStream istream = new FileInputStream("replmon.dat"))
    {
      ObjectInputStream ois = new ObjectInputStream(istream);
      // Any failure, including a missing or unreadable file, leaves ht null, so an empty table is
      // returned.
      ht = (Hashtable)ois.readObject();
    }
    catch(Exception e) {}

    if (ht == null)
      ht = new Hashtable();

    return ht;
  }
}
