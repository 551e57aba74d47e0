/*
 * Models one replication server, identified by database name and schema, and records whether
 * capture and apply run there, with their catalog levels, statuses, refresh intervals and qsub
 * maps. populateServerParams connects, reads the CAPPARMS and APPLYPARMS tables and fills in
 * levels and refresh intervals, reporting two progress steps. populateGeneratedP2PQSubs gives
 * names to unnamed peer-to-peer qsub pairs: loadMap and generateKey index the pairs by a composite
 * key, and rows from the SUBS and TARGETS tables are matched against that index. Matched qsubs are
 * filed into this server's maps and into the maps of the remote server on the pair's other side.
 * The trace methods only build SQL text for callers to run. The getters return the live
 * collections held in the fields.
 */
package model;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

import utils.QueryResult;
import utils.StatusInterface;
import utils.Utils2;

public class ReplServer {
  /**
   * Single-letter status codes for captureStatus and applyStatus, which both start as Unknown.
   */
  public static final String Active = "A";
  /**
   * A capture or apply status of "-" is never overwritten by QuerySystemTask.
   */
  public static final String Unused = "-";
  public static final String Inactive ="I";
  public static final String Unknown = "U";


  /**
   * getQualifiedName formats these two fields as "dbName (schema)", for example "DB1 (ASN)", and
   * schema is quoted into every table name in the generated SQL.
   */
  protected String schema = null;
  protected String dbName = null;

  protected boolean capturePresent = false;
  protected String captureLevel = null;
  protected String captureStatus = Unknown;

  /**
   * After populateGeneratedP2PQSubs runs, captureQSubs is keyed by subscription name, while
   * applyQSubs is keyed by subscription name followed by receive queue name. The unnamed vectors
   * hold QSubPair objects that are still waiting for a name.
   */
  protected HashMap   captureQSubs = new HashMap();
  protected Vector captureUnnamedQSubs = new Vector();

  /**
   * Stays 0 until populateServerParams reads a parms row, and is at least 1 after that.
   */
  protected int captureRefreshInterval = 0;
  protected HashMap captureLocalReplTables = new HashMap();


  protected boolean applyPresent = false;
  protected String applyLevel = null;
  protected String applyStatus = Unknown;
  protected HashMap   applyQSubs = new HashMap();
  protected Vector applyUnnamedQSubs = new Vector();

  protected int     applyRefreshInterval = 0;
  protected HashMap applyLocalReplTables = new HashMap();

  protected boolean alertMonitorPresent = false;



  /**
   * Matches the two notifyStepComplete calls on the normal path: one after the connection is made
   * and one after the parms query.
   */
  public static  int getNumStepsToPopulateServerParams()
    { return 2; }

  public String getSchemaName()
    { return schema; }

  public String getDBName()
    { return dbName; }

  public String getQualifiedName()
    { StringBuffer sb = new StringBuffer(100);
      sb.append(dbName);
      sb.append(" (");
      sb.append(schema);
      sb.append(")");
      return sb.toString();
    }

  public boolean isCapturePresent()
    { return capturePresent; }

  public boolean isApplyPresent()
    { return applyPresent; }

  public boolean isAlertMonitorPresent()
    { return alertMonitorPresent; }

  public String getCaptureLevel()
    { return captureLevel; }

  public String getCaptureStatus()
    { return captureStatus; }

  public HashMap getCaptureQSubs()
    { return captureQSubs; }

  public Vector getCaptureUnnamedQSubs()
    { return captureUnnamedQSubs; }

  public int getCaptureRefreshInterval()
    { return captureRefreshInterval; }

  public HashMap getCaptureLocalReplTables()
    { return captureLocalReplTables; }

  public String getApplyLevel()
    { return applyLevel; }

  public String getApplyStatus()
    { return applyStatus; }

  public HashMap getApplyQSubs()
    { return applyQSubs; }

  public Vector getApplyUnnamedQSubs()
    { return applyUnnamedQSubs; }

  public int getApplyRefreshInterval()
    { return applyRefreshInterval; }

  public HashMap getApplyLocalReplTables()
    { return applyLocalReplTables; }

	/**
	 * Matches the three notifyStepComplete calls on the normal path: after the map is built, after
	 * the query runs and at the end. The early returns send all three through a loop.
	 */
	public static int getNumStepsToPopulateGeneratedP2PQSubs() {
		return 3;
	}

  /**
   * Vector sizes are never negative, so this returns false only when both unnamed lists are empty,
   * the same test populateGeneratedP2PQSubs uses to return early.
   */
  public boolean needToPopulateGeneratedP2PQSubs()
    { // return true if a least one p2p unnamed qsub either capture or apply
      // if none, need not do this all over
      if ( (  captureUnnamedQSubs.size() <= 0 ) &&
           ( applyUnnamedQSubs.size() <= 0 ) )
        return false;
      return true;
    }



  /**
   * statusInterface may be null here. A connect failure throws at once and reports no steps. A
   * query failure is kept until the connection has been released and the final step reported, and
   * only then thrown.
   */
  public void populateServerParams(StatusInterface statusInterface) throws Exception
    { // throws exception if cannot read CAPPARMS or APPLYPARMS
      String errorMsg = null;
      Connection connection = null;

      String sql = null;

      if (statusInterface != null)
        statusInterface.notifyStatusText(new StringBuffer(" Connecting to ").append(dbName).toString());

      // error will be thrown in UI thread if cannot connect to database
      try
        { connection = Utils2.getConnection(dbName); }
      catch (Exception e)
      { String txt = new StringBuffer("Error connecting to ").append(dbName).append(
          ". \nMost likely, your userid or password is invalid.\n\nJDBC Error:\n ").toString();
        errorMsg = Utils2.appendStringWithNewLine(txt, e.getMessage());
        throw new Exception(errorMsg); // indicate error to ui thread

      }
      // If there is no connection, the caller is told that all steps are done and no query is
      // attempted.
      if (connection == null)
        { if (statusInterface != null)
            { statusInterface.notifyAllStepsComplete();
              statusInterface.notifyStatusText(" ");
            }
          return;
        }

      // found connection, now query parms tables
      if (statusInterface != null)
        { statusInterface.notifyStepComplete();
          statusInterface.notifyStatusText(" Querying monitor interval");
        }


      // Each SELECT tags its rows 'C' or 'A', so the loop below can tell the rows of a UNION
      // apart.
      StringBuffer capSql = new StringBuffer(
        new StringBuffer("SELECT 'C', MONITOR_INTERVAL, ARCH_LEVEL FROM \"")
        .append(schema).append("\".IBMQREP_CAPPARMS ").toString() );
      StringBuffer appSql = new StringBuffer(
         new StringBuffer("SELECT 'A', MONITOR_INTERVAL, ARCH_LEVEL FROM \"")
        .append(schema).append("\".IBMQREP_APPLYPARMS ").toString() );

      // If neither component is present, sql stays null and no query runs, but the connection is
      // still taken, released and counted as both steps.
      if (capturePresent && applyPresent) // this instance has both capture and apply
        sql = new StringBuffer(capSql).append(" UNION ").append(appSql).toString();
      else if (capturePresent)
        sql = capSql.toString();
      else if (applyPresent)
        sql = appSql.toString();

      try {
        if (sql != null) {
          QueryResult parmsQueryResult = Utils2.executeQuery(sql, connection);

          // Each row overwrites the values of its side, so if a parms table holds several rows,
          // the last one fetched wins.
          while (parmsQueryResult.rs.next())
            { String whereFrom = parmsQueryResult.rs.getString(1); // either C or A
              int updateTime = parmsQueryResult.rs.getInt(2);
              String catalogLevel = parmsQueryResult.rs.getString(3);

              // For example, MONITOR_INTERVAL 0 becomes 1; with a level starting "08" it then
              // becomes 1000, while a level without that prefix keeps the value unchanged.
              if (updateTime <=0) // use a minimum of 1
                updateTime = 1;

              if ((catalogLevel != null) && (catalogLevel.startsWith("08")))
                updateTime *= 1000; // convert to milliseconds


              if ("C".equals(whereFrom)) {
                captureLevel = catalogLevel;
                captureRefreshInterval = updateTime;
              } else if ("A".equals(whereFrom)) {
                applyLevel = catalogLevel;
                applyRefreshInterval = updateTime;
              }
            } // get all data
        }
      } catch (Exception e) {
        // The error is recorded rather than thrown so that the connection release below still
        // runs.
        String txt = "Error querying CAPPARMS/APPLYPARMS catalog.\n\nJDBC Error:\n ";
        errorMsg = Utils2.appendStringWithNewLine(txt, e.getMessage() );
      }

      // done with capparm and applyparms query (and recording values), now deal with errors and abort
      Utils2.releaseConnection(dbName, connection);
      if (statusInterface != null)
        { statusInterface.notifyStepComplete();
          statusInterface.notifyStatusText(" ");
        }
      // Thrown only after the connection has been released and the status line cleared.
      if (errorMsg != null) {
        throw new Exception(errorMsg);
      }
    }


  /**
   * Unlike populateServerParams, statusInterface must be non-null here because it is used without
   * a check. baseDBName limits the query to subgroups that have a P subscription whose other side
   * is that alias.
   */
  public void populateGeneratedP2PQSubs(StatusInterface statusInterface, String baseDBName)
    throws Exception
    { // throws exception if cannot read SUBS or TARGETS tables
      String errorMsg = null;
      Connection connection = null;

      int stepsRemaining = ReplServer.getNumStepsToPopulateGeneratedP2PQSubs();

      // Nothing is unnamed, so all three steps are reported and no connection is opened.
      if ((captureUnnamedQSubs.size() == 0) && (applyUnnamedQSubs.size() == 0)) {
        // nothing to do, get out now
        for (int i=stepsRemaining; i > 0; --i)
          statusInterface.notifyStepComplete();
        return;
      }


      statusInterface.notifyStatusText(new StringBuffer(" Connecting to ").append(dbName).toString());

      // error will be thrown in UI thread if cannot connect to database
      try
        { connection = Utils2.getConnection(dbName); }
      catch (Exception e)
      {
        String txt = "Error Connecting. \nMost likely, your userid or password is invalid.\n\nJDBC Error:\n ";
        errorMsg = Utils2.appendStringWithNewLine(txt, e.toString() );
        throw new Exception(errorMsg); // indicate error to ui thread

      }
      // A missing connection ends the method quietly after reporting all remaining steps.
      if (connection == null)
        { for (int i=stepsRemaining; i > 0; --i)
          statusInterface.notifyStepComplete();
          statusInterface.notifyStatusText(" ");
          return;
      }

      // found connection, now build map of qsubs requiring names, get SQL, and query
      HashMap qSubPairMap = new HashMap(captureUnnamedQSubs.size()+applyUnnamedQSubs.size()+1);
      loadMap("C", qSubPairMap, captureUnnamedQSubs);
      loadMap("A", qSubPairMap, applyUnnamedQSubs);

      statusInterface.notifyStepComplete(); // done building map

      statusInterface.notifyStatusText(new StringBuffer(
            " Querying names of generated P2P QSubs at ").append(dbName).toString());

      // escape quotes so the name cannot end the SQL string literal
      String escapedBaseDBName = (baseDBName == null) ? null : baseDBName.replace("'", "''");

      // The capture half returns the local source table, the remote TARGET_ALIAS and APPLY_SCHEMA,
      // and the receive queue. Its last column is a two-space literal so that both halves have ten
      // columns in the same order. UNION also removes any duplicate rows.
      String sql = new StringBuffer("SELECT 'C', SUBNAME, A.STATE, SUBGROUP, SOURCE_OWNER, SOURCE_NAME, TARGET_ALIAS, A.APPLY_SCHEMA, B.RECVQ, '  ' FROM \"")
        .append(schema).append("\".IBMQREP_SUBS A, \"").append(schema)
        .append("\".IBMQREP_SENDQUEUES B  WHERE A.SENDQ = B.SENDQ AND SUBTYPE= 'P' AND SUBGROUP IN (SELECT SUBGROUP FROM \"")
        .append(schema).append("\".IBMQREP_SUBS WHERE SUBTYPE='P' AND TARGET_ALIAS ='").append(escapedBaseDBName).append("') ").toString();
      sql = new StringBuffer(sql).append(" UNION ").toString();
      // The apply half tags its rows "A"; the loop below tests whereFrom against "C" and treats
      // any other tag as apply.
      sql = new StringBuffer(sql).append("SELECT 'A', SUBNAME, A.STATE, SUBGROUP, ")
      .append("TARGET_OWNER, TARGET_NAME, SOURCE_ALIAS, B.CAPTURE_SCHEMA, B.RECVQ, B.STATE FROM \"")
        .append(schema).append("\".IBMQREP_TARGETS A, \"").append(schema)
        .append("\".IBMQREP_RECVQUEUES B WHERE A.RECVQ = B.RECVQ AND SUBTYPE= 'P' AND SUBGROUP IN (SELECT SUBGROUP FROM \"")
        .append(schema).append("\".IBMQREP_TARGETS WHERE SUBTYPE='P' AND SOURCE_ALIAS ='").append(escapedBaseDBName).append("') ").toString();


      try {
        QueryResult namesQueryResult = Utils2.executeQuery(sql, connection);
        statusInterface.notifyStepComplete(); // just ran the query
        statusInterface.notifyStatusText(new StringBuffer(" Processing generated P2P QSubs at ").append(dbName).toString());

        while (namesQueryResult.rs.next()) {
          String whereFrom = namesQueryResult.rs.getString(1); // either C or A
          String subName = namesQueryResult.rs.getString(2);
          String state = namesQueryResult.rs.getString(3);
          String subgroup = namesQueryResult.rs.getString(4);
          String localOwner = namesQueryResult.rs.getString(5);
          String localName = namesQueryResult.rs.getString(6);
          String remoteAlias = namesQueryResult.rs.getString(7);
          String remoteSchema = namesQueryResult.rs.getString(8);
          String recvQName = namesQueryResult.rs.getString(9);
          String recvQState = namesQueryResult.rs.getString(10);

          // This key must equal the one loadMap built, for example "type=C SG=G1 tabOwner=U1
          // tabName=T1 remoteAlias=DB2 remoteSchema=ASN". Here the row's alias and schema stand in
          // for the remote atServer's dbName and schema.
          String key = generateKey(whereFrom, subgroup, localOwner, localName, remoteAlias, remoteSchema);
          // Removing the entry means a second row with the same key finds nothing and is skipped.
          // Entries that no row matches stay in the map and are reported as a warning.
          QSubPair qSubPair = (QSubPair) qSubPairMap.remove(key); // should be only one with key

          // Both sides of the pair get the same name, because each pair is one subscription seen
          // from its capture end and its apply end.
          if (qSubPair != null) { // found the qsub, add its name - else have bug
            qSubPair.captureQSub.subName = subName;
            qSubPair.applyQSub.subName = subName;

            ReplServer remoteServer = null;
            // On a capture row, the state goes to the local capture qsub and the apply qsub is
            // filed at the remote server. On an apply row this is reversed, and the receive queue
            // state is also stored on the pair.
            if ("C".equals(whereFrom)) {
              qSubPair.captureQSub.state = state; // add to capture
              captureQSubs.put(subName, qSubPair.captureQSub);

              remoteServer = qSubPair.applyQSub.atServer;
              String remoteApplyKey = new StringBuffer(subName).append(recvQName).toString();
              remoteServer.applyQSubs.put(remoteApplyKey, qSubPair.applyQSub);
            } else {
              qSubPair.applyQSub.state = state; // add to apply
              String localApplyKey = new StringBuffer(subName).append(recvQName).toString();
              applyQSubs.put(localApplyKey, qSubPair.applyQSub);

              remoteServer = qSubPair.captureQSub.atServer;
              remoteServer.captureQSubs.put(subName, qSubPair.captureQSub);

              qSubPair.recvQState = recvQState;
            } // is apply qsub
          } // is linker to the 2 matching qsubs
        } // keep fetching

        // Both lists are cleared even if some pairs did not match, so
        // needToPopulateGeneratedP2PQSubs then returns false. If the query throws, this is skipped
        // and the lists stay as they were.
        captureUnnamedQSubs.removeAllElements();
        applyUnnamedQSubs.removeAllElements();

        if (qSubPairMap.size() > 0)
          System.out.println(new StringBuffer("Warning, unnamed qsubs still exist at db ").append(dbName).append("  map= ").append(qSubPairMap).toString());

      } catch (Exception e) {
        // The error is kept, not thrown, so the release and final step below still happen.
        String txt = "Error querying SUBS/TARGETS catalog fetching unnamed qsubs.\n\nJDBC Error:\n ";
        errorMsg = Utils2.appendStringWithNewLine(txt, e.toString() );
        System.out.println(new StringBuffer("exception ").append(e).toString());
        e.printStackTrace();
      }

      // done with subs and targets query, now deal with errors and abort
      Utils2.releaseConnection(dbName, connection);

      // This is the third step; on a normal run, steps one and two were reported after the map was
      // built and after the query ran.
      statusInterface.notifyStepComplete(); // done second query (the one to bind together)
      statusInterface.notifyStatusText(" ");

      if (errorMsg != null) {
        throw new Exception(errorMsg);
      }
    } // populateGeneratedP2PQSubs()

  /**
   * Indexes each pair under the key generateKey builds for the given side. A duplicate key
   * replaces the earlier pair in the map, which is then never named; the only sign of this is the
   * printed message.
   */
  private void loadMap(String type, HashMap map, Vector qSubPairList)
    { QSubPair qSubPair = null;

      for (int i=0;i < qSubPairList.size(); ++i) {
        qSubPair = (QSubPair) qSubPairList.elementAt(i);
        String key = generateKey(type, qSubPair);
        Object previous = map.put(key, qSubPair);
        if (previous != null)
          System.out.println(new StringBuffer("Should never happen.  Had duplicate key ").append(key).
               append(" for ").append(qSubPair).toString());
      }
    }

  /**
   * For "C" the local table comes from the capture qsub and the remote database from the apply
   * qsub's server. Any other type swaps the two roles, so each side's key describes its own table
   * and the peer server.
   */
  private String generateKey(String type, QSubPair qSubPair)
    { // find the SG, owner, name, of underlying table and the remote db
      // this constructs for easy mapping of pairs of unnamed qsubs
      String key = null;
      if (type.equals("C")) {
        key = generateKey(type, qSubPair.captureQSub.subGroup, qSubPair.captureQSub.owner,
                          qSubPair.captureQSub.name, qSubPair.applyQSub.atServer.dbName,
                          qSubPair.applyQSub.atServer.schema);
      } else {
        key = generateKey(type, qSubPair.applyQSub.subGroup, qSubPair.applyQSub.owner,
                          qSubPair.applyQSub.name, qSubPair.captureQSub.atServer.dbName,
                          qSubPair.captureQSub.atServer.schema);
      }
      return key;
    }

  /**
   * Fields are labelled and joined in a fixed order. A null part is appended as "null", so it only
   * matches a row value that is also null.
   */
  private String generateKey(String type, String subGroup, String owner,
                             String name, String remoteAlias, String remoteSchema) {
    StringBuffer sb = new StringBuffer(300);

    sb.append("type="); // C or A
    sb.append(type);

    sb.append(" SG="); // SGNAME
    sb.append(subGroup);

    sb.append(" tabOwner="); // SOURCE/TARGET_OWNER join on local source and target table schema
    sb.append(owner);

    sb.append(" tabName="); // SOURCE/TARGET_NAME join on local source and target table name
    sb.append(name);

    sb.append(" remoteAlias="); // SOURCE/TARGET_ALIAS join on remote source and target db names
    sb.append(remoteAlias);

    sb.append(" remoteSchema="); // APPLY/CAPTURE_SCHEMA of the remote server
    sb.append(remoteSchema);

    return sb.toString();
  }

  /**
   * type "ApplyOnly" or "CapOnly" selects one table, and any other value unions both. adjustToGMT
   * subtracts CURRENT TIMEZONE from the time. ORDER BY 1 DESC puts the latest maximum first, and
   * UNION merges two equal maxima into one row.
   */
  public String getLatestTraceEntryQuery(String type, boolean adjustToGMT) {
    // find the time of the latest trace info
    StringBuffer returnSQL = null;

    StringBuffer capSql = new StringBuffer(300);
    StringBuffer appSql = new StringBuffer(300);

    capSql.append("SELECT MAX(TRACE_TIME)");
    if (adjustToGMT)
      capSql.append("- CURRENT TIMEZONE ");
    capSql.append("  FROM \"");
    capSql.append(schema);
    capSql.append("\".IBMQREP_CAPTRACE ");

    appSql.append("SELECT MAX(TRACE_TIME)");
    if (adjustToGMT)
      appSql.append("- CURRENT TIMEZONE ");
    appSql.append("  FROM \"");
    appSql.append(schema);
    appSql.append("\".IBMQREP_APPLYTRACE ");


    if ("ApplyOnly".equals(type)) {
      returnSQL = appSql;
    } else {
      if ("CapOnly".equals(type)) {
        returnSQL = capSql;
      } else { // is both
        // appSql is reused as the result buffer, so the capture SELECT is appended after the apply
        // SELECT.
        returnSQL = appSql;
        returnSQL.append(" UNION ");
        returnSQL.append(capSql);
      }
    }
    returnSQL.append(" ORDER BY 1 DESC");
    return returnSQL.toString();
  }


  /**
   * Returns rows of source tag, OPERATION, TRACE_TIME and DESCRIPTION. With addParamForLastTime,
   * each half gets its own "?", so the union form needs two parameters bound, one per table.
   */
  public String getTraceQuery(String type, boolean addParamForLastTime, boolean adjustToGMT) {
    StringBuffer returnSQL = null;

    StringBuffer capSql = new StringBuffer(700);
    StringBuffer appSql = new StringBuffer(700);

    capSql.append("SELECT '");
    capSql.append("C");
    capSql.append("', OPERATION, TRACE_TIME ");
    if (adjustToGMT)
      capSql.append("- CURRENT TIMEZONE ");
    capSql.append(", DESCRIPTION FROM \"");
    capSql.append(schema);
    capSql.append("\".IBMQREP_CAPTRACE ");
    if (addParamForLastTime) // parameter for entries newer than a given time
      capSql.append(" WHERE TRACE_TIME > ? ");

    appSql.append("SELECT '");
    appSql.append("A");
    appSql.append("', OPERATION, TRACE_TIME ");
    if (adjustToGMT)
      appSql.append("- CURRENT TIMEZONE ");
    appSql.append(", DESCRIPTION FROM \"");
    appSql.append(schema);
    appSql.append("\".IBMQREP_APPLYTRACE ");
    if (addParamForLastTime)
      appSql.append(" WHERE TRACE_TIME > ? ");

    if ("ApplyOnly".equals(type)) {
      returnSQL = appSql;
    } else {
      if ("CapOnly".equals(type)) {
        returnSQL = capSql;
      } else { // is both
        returnSQL = appSql;
        // UNION ALL keeps every trace row, even identical ones from the two tables, and ORDER BY 3
        // DESC sorts the merged rows newest first.
        returnSQL.append(" UNION ALL ");
        returnSQL.append(capSql);
      }
    }
    returnSQL.append(" ORDER BY 3 DESC");

    return returnSQL.toString();
  }

  /**
   * Map values are shown only by their hash codes, so the output lists which qsubs and tables are
   * held without printing their contents.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(500);

    sb.append(getClass().getName());
    sb.append(" at ");
    sb.append(hashCode());
    sb.append("\n   dbName = ");
    sb.append(dbName);
    sb.append("\n   schema = ");
    sb.append(schema);
    sb.append("\n  capturePresent = ");
    sb.append(capturePresent);
    sb.append("\n  captureQSubs   = ");
    Object[] captureQSubValues = captureQSubs.values().toArray();
    for (int i=0; i < captureQSubValues.length; ++i) {
      sb.append("  ");
      sb.append(captureQSubValues[i].hashCode());
    }
    sb.append("\n  captureLocalReplTables   = ");
    Object[] captureLocalReplTableValues = captureLocalReplTables.values().toArray();
    for (int i=0; i < captureLocalReplTableValues.length; ++i) {
      sb.append("  ");
      sb.append(captureLocalReplTableValues[i].hashCode());
    }

    sb.append("\n  applyPresent = ");
    sb.append(applyPresent);
    sb.append("\n  applyQSubs   = ");
    Object[] applyQSubValues = applyQSubs.values().toArray();
    for (int i=0; i < applyQSubValues.length; ++i) {
      sb.append("  ");
      sb.append(applyQSubValues[i].hashCode());
    }
    sb.append("\n  applyLocalReplTables   = ");
    Object[] applyLocalReplTableValues = applyLocalReplTables.values().toArray();
    for (int i=0; i < applyLocalReplTableValues.length; ++i) {
      sb.append("  ");
      sb.append(applyLocalReplTableValues[i].hashCode());
    }

    return sb.toString();

  }


}
