/*
 * Stand-in for the DB2 JDBC driver of the host. It is not the host's driver: it registers itself
 * under the same class name, accepts the same jdbc:DB2:<alias> URLs and hands each alias on to an
 * H2 database in DB2 mode, in the folder that the system property db2.standin.dir names.
 */
package COM.ibm.db2.jdbc.app;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Logger;

public class DB2Driver implements Driver
{
   public static final String DirProperty = "db2.standin.dir";
   private static final String Prefix = "jdbc:DB2:";

   static
   {
      try
      {
         DriverManager.registerDriver(new DB2Driver());
      }
      catch (SQLException e)
      {
         throw new ExceptionInInitializerError(e);
      }
   }

   public static File directory()
   {
      return new File(System.getProperty(DirProperty, "db2standin"));
   }

   /**
    * The H2 URL of an alias. Several processes may open it at once, the first serving the others.
    */
   public static String h2Url(String alias)
   {
      return "jdbc:h2:file:" + new File(directory(), alias).getAbsolutePath()
         + ";MODE=DB2;DEFAULT_NULL_ORDERING=HIGH;AUTO_SERVER=TRUE;AUTO_RECONNECT=TRUE";
   }

   /**
    * An alias with no database is refused, and H2 checks the userid and password.
    */
   public Connection connect(String url, Properties info) throws SQLException
   {
      if (!acceptsURL(url))
         return null;
      String alias = url.substring(Prefix.length());
      Connection h2 = new org.h2.Driver().connect(h2Url(alias) + ";IFEXISTS=TRUE", info);
      return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
         (proxy, method, args) -> {
            if (method.getName().startsWith("prepare") && args[0] instanceof String)
               args[0] = toH2((String) args[0]);
            try
            {
               return method.invoke(h2, args);
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         });
   }

   /**
    * DB2's CURRENT TIMEZONE is the local time zone's offset from UTC, as a duration; H2 has no such
    * register, so it becomes an interval literal of that offset.
    */
   static String toH2(String sql)
   {
      int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
      int abs = Math.abs(offsetSeconds);
      String interval = String.format("INTERVAL '%s%02d:%02d:%02d' HOUR TO SECOND",
         offsetSeconds < 0 ? "-" : "", abs / 3600, abs / 60 % 60, abs % 60);
      return sql.replace("CURRENT TIMEZONE", interval);
   }

   public boolean acceptsURL(String url)
   {
      return url != null && url.startsWith(Prefix);
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion()
   {
      return 1;
   }

   public int getMinorVersion()
   {
      return 0;
   }

   public boolean jdbcCompliant()
   {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }
}
