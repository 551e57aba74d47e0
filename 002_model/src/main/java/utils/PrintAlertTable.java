package utils;

import java.sql.Connection;

import monitor.Utils;

/**
 * Reports the alert monitor's alerts table.
 */
public class PrintAlertTable
{
   /**
    * Writes and opens the report of the alerts: the last fromMillis before the newest one, or all
    * with -1.
    */
   public static void showAlerts(String db, String schema, Connection c, long fromMillis)
   {
      Utils.showTableReport(c, schema, "IBMSNAP_ALERTS", "ALERT_TIMESTAMP",
         "ALERT_TIMESTAMP, COMPONENT, SERVER_NAME, SCHEMA_OR_QUAL, CONDITION_NAME, ALERT_MESSAGE", fromMillis,
         "Alerts for " + db + " (" + schema + ")", "alerts.htm");
   }
}
