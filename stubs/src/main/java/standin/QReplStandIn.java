/*
 * Stand-in for the host's Q Capture and Q Apply programs of the sample servers RED, BLUE and
 * GREEN. It is not a replication engine: it creates the sample databases when missing, writes a
 * replication center profile for them, and then, at each server's monitor interval, writes monitor
 * rows with made-up numbers and carries out pending CAPSTART, CAPSTOP and LOADDONE signals.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import com.ibm.db2.tools.repl.replctr.RCProfile;
import com.ibm.db2.tools.repl.replctr.RCUserID;

import COM.ibm.db2.jdbc.app.DB2Driver;

public class QReplStandIn
{
   public static final String[] Aliases = { "RED", "BLUE", "GREEN" };
   public static final String User = "DB2ADMIN";
   public static final String Password = "replpw";
   public static final String ProfileName = "db2repl.prf";

   private static final Random random = new Random();
   private static final Map<String, Connection> connections = new HashMap<>();

   public static void main(String[] args) throws Exception
   {
      File dir = DB2Driver.directory();
      createSampleDatabases();
      System.out.println("Stand-in capture and apply running for RED, BLUE and GREEN in " + dir.getAbsolutePath()
         + "; profile " + new File(dir, ProfileName).getPath() + ". Stop with Ctrl-C.");
      long[] due = new long[Aliases.length];
      while (true)
      {
         for (int i = 0; i < Aliases.length; i++)
         {
            try
            {
               processSignals(Aliases[i]);
               if (System.currentTimeMillis() >= due[i])
                  due[i] = System.currentTimeMillis() + writeMonitorRows(connection(Aliases[i]));
            }
            catch (SQLException e)
            {
               System.out.println(Aliases[i] + ": " + e.getMessage());
               connections.remove(Aliases[i]);
            }
         }
         Thread.sleep(1000);
      }
   }

   /**
    * Creates each sample database that is missing in the stand-in driver's folder, with its control
    * tables and sample data, and writes the profile with the userids of all three.
    */
   public static void createSampleDatabases() throws Exception
   {
      File dir = DB2Driver.directory();
      dir.mkdirs();
      for (String alias : Aliases)
      {
         if (!new File(dir, alias + ".mv.db").exists())
         {
            try (Connection c = DriverManager.getConnection(DB2Driver.h2Url(alias), User, Password))
            {
               runScript(c, "control-tables.sql");
               runScript(c, alias + ".sql");
            }
         }
      }
      writeProfile(new File(dir, ProfileName));
   }

   private static void runScript(Connection c, String name) throws Exception
   {
      try (InputStream in = QReplStandIn.class.getResourceAsStream(name); Statement s = c.createStatement())
      {
         String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
         for (String sql : script.split(";\\s*\n"))
         {
            if (!sql.isBlank())
               s.execute(sql);
         }
      }
   }

   /**
    * Writes the profile in the layout that the dashboard's RCProfileAccess reads: three header
    * strings, the length of the data, then the gzipped serialized RCProfile.
    */
   public static void writeProfile(File file) throws Exception
   {
      RCProfile profile = new RCProfile();
      for (String alias : Aliases)
      {
         profile.qCaptureServers.put(alias, "ASN");
         profile.qApplyServers.put(alias, "ASN");
         profile.userIDCache.put(alias, new RCUserID(User, Password));
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes)))
      {
         out.writeObject(profile);
      }
      file.delete();
      try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
      {
         raf.writeUTF("Replication Center profile");
         raf.writeUTF("stand-in");
         raf.writeUTF(new Timestamp(System.currentTimeMillis()).toString());
         raf.writeInt(bytes.size());
         raf.write(bytes.toByteArray());
      }
   }

   private static Connection connection(String alias) throws SQLException
   {
      Connection c = connections.get(alias);
      if (c == null)
      {
         c = DriverManager.getConnection("jdbc:DB2:" + alias, User, Password);
         connections.put(alias, c);
      }
      return c;
   }

   /**
    * Writes one CAPMON row, a CAPQMON row per send queue and an APPLYMON row per receive queue,
    * and returns the monitor interval in milliseconds.
    */
   private static int writeMonitorRows(Connection c) throws SQLException
   {
      Timestamp now = new Timestamp(System.currentTimeMillis());
      try (PreparedStatement ps = c.prepareStatement("INSERT INTO ASN.IBMQREP_CAPMON VALUES (?, ?, ?, ?)"))
      {
         int trans = random.nextInt(200);
         ps.setTimestamp(1, now);
         ps.setTimestamp(2, new Timestamp(now.getTime() - 200 - random.nextInt(1500)));
         ps.setInt(3, trans * (1 + random.nextInt(5)));
         ps.setInt(4, trans);
         ps.executeUpdate();
      }
      forEachQueue(c, "SELECT SENDQ FROM ASN.IBMQREP_SENDQUEUES", "INSERT INTO ASN.IBMQREP_CAPQMON VALUES (?, ?, ?, ?, ?)", now);
      forEachQueue(c, "SELECT RECVQ FROM ASN.IBMQREP_RECVQUEUES", "INSERT INTO ASN.IBMQREP_APPLYMON VALUES (?, ?, ?, ?, ?)", now);
      try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT MONITOR_INTERVAL FROM ASN.IBMQREP_CAPPARMS"))
      {
         return rs.next() ? rs.getInt(1) : 5000;
      }
   }

   private static void forEachQueue(Connection c, String queueSql, String insertSql, Timestamp now) throws SQLException
   {
      try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(queueSql);
           PreparedStatement ps = c.prepareStatement(insertSql))
      {
         while (rs.next())
         {
            ps.setTimestamp(1, now);
            ps.setString(2, rs.getString(1));
            ps.setInt(3, random.nextInt(500));
            ps.setInt(4, 100 + random.nextInt(900));
            ps.setInt(5, random.nextInt(20));
            ps.executeUpdate();
         }
      }
   }

   /**
    * Carries out the pending signals at a capture server: the subscription's state changes at the
    * capture end and at the apply end, the signal is marked complete and a trace message written.
    */
   private static void processSignals(String alias) throws SQLException
   {
      Connection c = connection(alias);
      try (Statement s = c.createStatement();
           ResultSet rs = s.executeQuery("SELECT SIGNAL_TIME, SIGNAL_SUBTYPE, SIGNAL_INPUT_IN FROM ASN.IBMQREP_SIGNAL WHERE SIGNAL_STATE = 'P'"))
      {
         while (rs.next())
         {
            String subtype = rs.getString(2);
            String subName = rs.getString(3);
            String state = "CAPSTOP".equals(subtype) ? "I" : "A";
            String targetAlias = null;
            try (PreparedStatement ps = c.prepareStatement("SELECT TARGET_ALIAS FROM ASN.IBMQREP_SUBS WHERE SUBNAME = ?"))
            {
               ps.setString(1, subName);
               ResultSet sub = ps.executeQuery();
               if (sub.next())
                  targetAlias = sub.getString(1);
            }
            update(c, "UPDATE ASN.IBMQREP_SUBS SET STATE = ? WHERE SUBNAME = ?", state, subName);
            if (targetAlias != null)
            {
               update(connection(targetAlias), "UPDATE ASN.IBMQREP_TARGETS SET STATE = ? WHERE SUBNAME = ? AND SOURCE_ALIAS = ?",
                  state, subName, alias);
            }
            try (PreparedStatement ps = c.prepareStatement(
               "UPDATE ASN.IBMQREP_SIGNAL SET SIGNAL_STATE = 'C' WHERE SIGNAL_TIME = ? AND SIGNAL_STATE = 'P'"))
            {
               ps.setTimestamp(1, rs.getTimestamp(1));
               ps.executeUpdate();
            }
            update(c, "INSERT INTO ASN.IBMQREP_CAPTRACE VALUES ('INFO', CURRENT TIMESTAMP, ?)",
               "Signal " + subtype + " carried out for subscription " + subName + ".");
         }
      }
   }

   private static void update(Connection c, String sql, String... values) throws SQLException
   {
      try (PreparedStatement ps = c.prepareStatement(sql))
      {
         for (int i = 0; i < values.length; i++)
            ps.setString(i + 1, values[i]);
         ps.executeUpdate();
      }
   }
}
