package model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import monitor.Utils;

import utils.QueryResult;
import utils.StatusInterface;
import utils.UpdateableData;
import utils.Utils2;

/**
 * Repl-Alert Monitor's core class.
 * <pre>
 * MonitorData is populated from query results of Q Capture and Q Apply control tables.
 *
 * Classes are ReplServer, QSubPair, QSubInfo, and LocalReplTableInfo -
 *
 * ReplServer
 *  captureQSubs: HashMap (subscriptionName, QSubInfo)
 *  applyQSubs: HashMap (key=subscriptionName+recvQName, QSubInfo)
 *  captureLocalReplTables: HashMap (LocalReplTableInfo, LocalReplTableInfo)
 *  applyLocalReplTables: HashMap (LocalReplTableInfo, LocalReplTableInfo)
 *  captureUnnamedQSubs: Vector of QSubPair
 *  applyUnnamedQSubs: Vector of QSubPair
 *
 * LocalReplTableInfo - a local table defined as a source for replication.
 *  qSubPairs: Vector of QSubPair
 *
 * QSubPair - a Q subscription represented as Q Capture => Q Apply
 *  captureQSub: QSubInfo
 *  applyQSub: QSubInfo
 *
 * QSubInfo - one end of a Q subscription, either the capture or the apply end
 *  usedBy: LocalReplTableInfo
 *  atServer: ReplServer
 *  inQSubPair: QSubPair
 *
 * In the above model, the fields (vars, vectors, hashtables)  contain object references that point to
 * other objects. The field values are assigned in the populate() method.
 *
 * Peer-to-peer subscriptions:
 * when a P2P table has more than one subscription, additional unnamed QSubPairs are
 * created between each pair of apply servers of that table.
 * </pre>
 *
 * @see QSubPair
 * @see QSubInfo
 * @see ReplServer
 * @see LocalReplTableInfo
 * @see UpdateableData
 */
public class MonitorData implements UpdateableData {

    /**
     * Server list data  has been updated by a refresh task.
     */
    public static final String ServersUpdated = "ServersUpdated";
    /**
     * Q Subscription data  has been updated by a refresh task.
     */
    public static final String QSubsUpdated = "QSubsUpdated";

    /**
     * Capture or Apply not found
     */
    public static final int Unknown = 0;
    /**
     * Capture control tables found
     */
    public static final int CapturePresent = 1;
    /**
     * Apply control tables found
     */
    public static final int ApplyPresent = 2;
    /**
     * Alert Monitor tables found
     */
    public static final int AlertMonitorPresent = 4;

    private Vector replTableInfos = null;
    private HashMap servers = null; // dbName -> Vector of ReplServer
    private String localDbName = null;
    private String localSchema = null;
    private String localRecvq = null;
    private TaskRefreshThread refreshThread = null;
    private int definedAtLocalSchema = 0;
    private boolean serverHashMapPopulated = false;

    protected PropertyChangeSupport pcs = null;

    public MonitorData(String dbName, String schema, String recvq,
                       int definedAtSchema) {

        replTableInfos = new Vector();
        definedAtLocalSchema = definedAtSchema;
        servers = new HashMap();

        // better add this BEFORE calling addPropertyChangeListener
        pcs = new PropertyChangeSupport(this);

        localDbName = dbName;
        localSchema = schema;
        localRecvq = recvq;
    }

    public String getSchema() {
        return localSchema;
    }

    public String getDbName() {
        return localDbName;
    }

    public String getRecvq() {
        return localRecvq;
    }

    /**
     * Sets the order of table info's to the given array.
     * @param newOrder
     */
    public void reorderReplTables(int[] newOrder) {
        Utils.reorderVector(replTableInfos, newOrder);
    }

    /**
     * Sets the refresh interval in milliseconds, if the refresh thread is running.
     * @param timeInMillis  number of milliseconds between refresh
     */
    public void setRefreshInterval(int timeInMillis) {
        if (refreshThread != null) {
            refreshThread.setRefreshInterval(timeInMillis);
        }
    }

    public int getRefreshInterval() {
        // -1 means no refresh thread has been started.
        int refreshInterval = -1;
        if (refreshThread != null) {
            refreshInterval = refreshThread.getRefreshInterval();
        }
        return refreshInterval;
    }

    /**
     * Starts the refresh thread.
     * @param statusInterface Interface for reporting status to the GUI
     * @param refreshIntervalInMillis  initial refresh interval in milliseconds
     */
    public void startRefresh(StatusInterface statusInterface, int refreshIntervalInMillis) {
        // The old thread is only asked to stop and is not waited for, so it can briefly run
        // alongside the new one.
        if (refreshThread != null) {
            refreshThread.setStopRequest(true);
        }

        HashMap serverMap = getServers();
        Collection serverCollection = serverMap.values();
        Object[] servers = serverCollection.toArray();
        Vector tasks = new Vector();
        ReplServer rootServer = getLocalServer();
        ReplServer replServer;
        QuerySystemTask qst;
        QueryQSubStateTask qsubTask;

        // loop for each db name
        for (int i = 0; i < servers.length; i++) {
            Vector schemaList = (Vector) servers[i];

            // loop for each schema at this db
            for (int j = 0; j < schemaList.size(); j++) {
                replServer = (ReplServer) schemaList.elementAt(j);
                qst = new QuerySystemTask(replServer);
                qst.setStatusInterface(statusInterface);
                tasks.add(qst);
                // Call after populate: the local server must be in the map because its db name and
                // schema are passed to every task.
                qsubTask = new QueryQSubStateTask(replServer, replServer == rootServer, rootServer.dbName, rootServer.schema);
                qsubTask.setStatusInterface(statusInterface);
                tasks.add(qsubTask);
            }
        }
        refreshThread = new TaskRefreshThread(tasks, this, refreshIntervalInMillis);
        refreshThread.start();
    }

    public void refreshNow() {
        if (refreshThread != null) {
            // Only a sleeping thread is interrupted, so a refresh already under way is not cut
            // short and the call then does nothing.
            if (refreshThread.isSleeping()) {
                refreshThread.interrupt();
            }
        }
    }

    /**
     * Tells the refresh thread to stop refreshing.
     */
    public void stopRefresh() {
        if (refreshThread != null) {
            refreshThread.setStopRequest(true);
        }
    }

    /**
     * Returns the latest list of replication tables.
     * This method should be called by classes that need to refresh a GUI (JTable data model).
     * @return the latest list
     */
    public Vector getReplTableInfoList() {
        // Returns the live Vector, which populate replaces rather than clears.
        return replTableInfos;
    }

    /**
     * Returns a map of the latest database names to Vectors of ReplServer objects.
     * This method should be called by classes that need to refresh a GUI (JTable data model).
     * @return  the latest map of servers
     */
    public HashMap getServers() {
        return servers;
    }

    public boolean isServerListAvailable() {
        return serverHashMapPopulated;
    }

    public ReplServer getLocalServer() {
        ReplServer foundServer = null;
        if (servers != null) {
            Vector v = (Vector) servers.get(localDbName);
            if (v != null) {
                ReplServer rs;
                // Searches from the end, so if a schema was added twice the most recent entry
                // wins.
                for (int i = v.size() - 1; i >= 0 && foundServer == null; i--) {
                    rs = (ReplServer) v.elementAt(i);
                    if (rs.schema.equals(localSchema)) {
                        foundServer = rs;
                    }
                }
            }
        }
        return foundServer;
    }

    /**
     * Returns the ReplServer object corresponding to the given string.
     * @param qualifiedName  database.schema of the control tables
     * @return ReplServer for the given name, null if not found
     */
    public ReplServer getReplServerFor(String qualifiedName) {
        ReplServer foundServer = null;
        if (servers != null) {
            Collection serverCollection = servers.values();
            Object[] schemaArray = serverCollection.toArray();
            Vector serverListAtDB;
            ReplServer rs;
            // Find the requested replication control schema at the given database
            for (int i = 0; i < schemaArray.length && foundServer == null; i++) {
                serverListAtDB = (Vector) schemaArray[i];
                for (int j = 0; j < serverListAtDB.size() && foundServer == null; j++) {
                    rs = (ReplServer) serverListAtDB.elementAt(j);
                    if (qualifiedName.equals(rs.getQualifiedName())) {
                        foundServer = rs;
                    }
                }
            }
        }
        return foundServer;
    }

    public void dumpServers() {
        System.out.println("server dump start");
        if (servers != null) {
            Collection serverCollection = servers.values();
            Object[] schemaArray = serverCollection.toArray();
            Vector serverListAtDB;
            ReplServer rs;
            for (int i = 0; i < schemaArray.length; i++) {
                serverListAtDB = (Vector) schemaArray[i];
                for (int j = 0; j < serverListAtDB.size(); j++) {
                    rs = (ReplServer) serverListAtDB.elementAt(j);
                    System.out.println("  server " + rs.getQualifiedName() + " at " + rs.hashCode());
                }
            }
        }
        System.out.println("server dump end");
    }

    /**
     * Adds a PropertyChangeListener for all properties.
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener registered for all properties.
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * populate reports at most four notifyStepComplete calls followed by notifyAllStepsComplete.
     */
    public int getNumSteps() {
        return 5;
    }

    /**
     * Never returns null: an unknown db name and schema pair is added to the map. The schema match
     * is case-sensitive.
     */
    protected ReplServer getServerFor(String dbName, String schema) {
        Vector v = getServerVector(dbName);
        ReplServer rs;
        ReplServer foundServer = null;

        for (int i = v.size() - 1; i >= 0 && foundServer == null; i--) {
            rs = (ReplServer) v.elementAt(i);
            if (rs.schema.equals(schema)) {
                foundServer = rs;
            }
        }
        if (foundServer == null) {
            foundServer = new ReplServer();
            foundServer.dbName = dbName;
            foundServer.schema = schema;
            v.add(foundServer);
        }
        return foundServer;
    }

    /**
     * Creates and stores an empty list the first time a db name is seen.
     */
    protected Vector getServerVector(String dbName) {
        Vector v = (Vector) servers.get(dbName);
        if (v == null) {
            v = new Vector();
            servers.put(dbName, v);
        }
        return v;
    }

    public void populate(StatusInterface statusInterface) throws Exception {

        // Everything is replaced with new objects, so callers that kept the previous Vector or
        // HashMap keep the old data; the flag stays false until the queries finish.
        serverHashMapPopulated = false;
        replTableInfos = new Vector();
        servers = new HashMap();
        ReplServer localReplServer;
        String errorMsg = null;
        QueryResult qr;

        // The local server is always created first, so the map is never empty after populate, even
        // on error.
        localReplServer = getServerFor(localDbName, localSchema);

        String sql = null;
        Connection connection = null;
        String dbName = localReplServer.dbName; // error messages are better with the ADMIN server's name
        String schema = localReplServer.schema;
        // quote-escaped forms for use inside SQL identifiers and literals
        String quotedSchema = schema == null ? null : schema.replace("\"", "\"\"");
        String literalSchema = schema == null ? null : schema.replace("'", "''");
        String literalRecvq = localRecvq == null ? null : localRecvq.replace("'", "''");
        String txt;
        statusInterface.notifyStatusText(" Connecting to database " + dbName);
        statusInterface.notifyStepComplete();

        try {
            connection = Utils2.getConnection(dbName);
        } catch (Exception e) {
            txt = "Error Connecting to " + dbName +
                            ". \nMost likely, your userid or password is invalid.\n\nJDBC Error:\n ";
            errorMsg = Utils2.appendStringWithNewLine(txt, e.getMessage());
            // A connection failure is thrown at once, leaving serverHashMapPopulated false.
            throw new Exception(errorMsg);
        }

        statusInterface.notifyStatusText(" Querying replication catalog structure");
        statusInterface.notifyStepComplete();
        // definedAtLocalSchema is a bit mask; 0 means look it up in the catalog. Example: 3 sets
        // capture and apply, and 7 adds the alert monitor.
        if (definedAtLocalSchema == Unknown) {
            qr = null;
            try {
                String structSql = "SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR='" + literalSchema + "' " +
                                "AND ( NAME='IBMQREP_SUBS' OR NAME='IBMQREP_TARGETS') ";

                qr = Utils2.executeQuery(structSql, connection);
                while (qr.rs.next()) {
                    String name = qr.rs.getString(1).trim();
                    if ("IBMQREP_SUBS".equals(name)) {
                        localReplServer.capturePresent = true;
                    } else if ("IBMQREP_TARGETS".equals(name)) {
                        localReplServer.applyPresent = true;
                    }
                }

                // The error is only recorded; processing continues and it is thrown after the
                // connection has been released.
                if (!localReplServer.capturePresent && !localReplServer.applyPresent) {
                    errorMsg = "There are no QCapture or QApply control tables for schema " + schema +
                            " at database " + dbName;
                }
            }
            catch (Exception e) {
                txt = "Error trying to read system catalog for db " + dbName +
                        ".  Most likely this userid is not authorized to read the catalog.\n\nJDBC Error:";
                // Errors are kept in one message, so a later failure in the subscription query
                // replaces this one.
                errorMsg = Utils2.appendStringWithNewLine(txt, e.toString());
                e.printStackTrace();
            } finally {
                if (qr != null) Utils2.releaseQuery(qr);
            }
        } else {
            if ((definedAtLocalSchema & CapturePresent) > 0) {
                localReplServer.capturePresent = true;
            }
            if ((definedAtLocalSchema & ApplyPresent) > 0) {
                localReplServer.applyPresent = true;
            }
            if ((definedAtLocalSchema & AlertMonitorPresent) > 0) {
                localReplServer.alertMonitorPresent = true;
            }
        }

        // sort by owner, name and subgroup, capture rows before apply rows
        String orderBy = "ORDER BY 2, 3, 4, 1 DESC";

        // create capture subscription sql
        String captureSql = "SELECT 'C', SOURCE_OWNER, SOURCE_NAME, SUBGROUP," // subgroup @ 3
                + "TARGET_ALIAS, TARGET_OWNER, TARGET_NAME, A.APPLY_SCHEMA, " // apply_alias @ 4
                + "SUBTYPE, SUBNAME, A.STATE, B.SENDQ, B.RECVQ, ' ' " // sub state @ 10
                + "FROM \"" + quotedSchema + "\".IBMQREP_SUBS A, \"" + quotedSchema + "\".IBMQREP_SENDQUEUES B  "
                + "WHERE A.SENDQ = B.SENDQ "
                + (localRecvq != null
                ? "AND SUBGROUP IN (SELECT DISTINCT SUBGROUP FROM \"" + quotedSchema +
                "\".IBMQREP_TARGETS WHERE RECVQ='" + literalRecvq + "') "
                + "AND A.SOURCE_OWNER||A.SOURCE_NAME IN "
                + "(SELECT DISTINCT TARGET_OWNER||TARGET_NAME FROM \"" + quotedSchema +
                "\".IBMQREP_TARGETS WHERE RECVQ='" + literalRecvq + "') "
                : "");

        // create apply subscription sql
        String applySql = "SELECT 'A', TARGET_OWNER, TARGET_NAME, SUBGROUP," // subgroup @ 3
                + "SOURCE_ALIAS, SOURCE_OWNER, SOURCE_NAME, CAPTURE_SCHEMA, " // apply_alias @ 4
                + "SUBTYPE, SUBNAME, A.STATE, B.SENDQ, B.RECVQ, B.STATE " // sub state @ 10
                + "FROM \"" + quotedSchema + "\".IBMQREP_TARGETS A, \"" + quotedSchema +
                "\".IBMQREP_RECVQUEUES B "
                + "WHERE A.RECVQ = B.RECVQ "
                + (localRecvq != null
                ?
                "AND (A.RECVQ='" + literalRecvq + "' " +
                        "OR (A.SUBTYPE='P' AND SUBGROUP IN " +
                        "(SELECT DISTINCT SUBGROUP FROM \"" + quotedSchema + "\".IBMQREP_TARGETS C " +
                        "WHERE C.RECVQ='" + literalRecvq + "') " +
                        "AND A.TARGET_OWNER||A.TARGET_NAME IN " +
                        "(SELECT TARGET_OWNER||TARGET_NAME FROM \"" + quotedSchema +
                        "\".IBMQREP_TARGETS WHERE RECVQ='" + literalRecvq + "') " +
                        "))"
                : "")
                + orderBy;

        // only create one sql query depending on the type of info we are interested in
        if (localReplServer.capturePresent && localReplServer.applyPresent) {
            // Both SELECTs must keep the same 14 columns in the same order, since the UNION needs
            // it and createData reads them by position.
            sql = captureSql + " UNION " + applySql;
        } else if (localReplServer.capturePresent) {
            sql = captureSql + orderBy;
        } else if (localReplServer.applyPresent) {
            sql = applySql;
        } else {
            sql = null;
        }

        // With a receive queue set, subscriptions are only read when apply tables exist at this
        // schema.
        if (localRecvq == null || localReplServer.applyPresent) {

            if (sql != null) {
                statusInterface.notifyStatusText(" Querying replication subscriptions");
                statusInterface.notifyStepComplete();
                qr = null;
                try {
                    qr = Utils2.executeQuery(sql, connection);
                    statusInterface.notifyStatusText(" Combining subscriptions");
                    statusInterface.notifyStepComplete();
                    createData(qr.rs, localReplServer);
                } catch (Exception e) {
                    txt = "Error querying Q Replication control tables. \n" +
                            "Most likely, your userid or password is not authorized to those tables.\n\nJDBC Error:";
                    String msg = e.getMessage();
                    if (msg == null || msg.length() == 0) {
                        msg = e.toString();
                    }
                    errorMsg = Utils2.appendStringWithNewLine(txt, msg);
                    // for debugging
                    System.out.println("Error " + msg);
                    System.out.println("sql   " + sql);
                    e.printStackTrace();
                } finally {
                    if (qr != null) Utils2.releaseQuery(qr);
                }
            }
        }

        // Reached whether or not the subscription query failed, since those exceptions are caught
        // above.
        Utils2.releaseConnection(dbName, connection);
        statusInterface.notifyStatusText(" ");
        statusInterface.notifyAllStepsComplete();

        // Set even when an error is about to be thrown, so the partly built server map is reported
        // as available.
        serverHashMapPopulated = true;
        if (errorMsg != null) {
            throw new Exception(errorMsg);
        }
    }

    private void createData(ResultSet rs, ReplServer localReplServer) throws SQLException {

        ReplServer captureServer = null;
        ReplServer applyServer = null;
        ReplServer remoteServer = null;

        QSubPair qSubPair;
        LocalReplTableInfo replTableInfo = null;
        LocalReplTableInfo lastReplTableInfo = null;

        // resultset fields
        String localOwner;
        String localName;
        String subGroup;
        String remoteAlias;
        String remoteOwner;
        String remoteName;
        String remoteReplSchema;
        String subType;
        String subName;
        String qSubState, sendQName, recvQName, recvQState;

        Hashtable localReplHashtable = new Hashtable(); // hashtable of LocalReplTableInfo
        /*
         * 1 'C' or 'A', local owner, local name, SUBGROUP,
         * 5 remote alias, remote owner, remote name, remote schema,
         * 9 SUBTYPE, SUBNAME, A.STATE, B.SENDQ, B.RECVQ, state of the receive queue (' ' for capture rows)
         */
        while (rs.next()) {
            // Grouping relies on the ORDER BY in populate: rows of the same owner, name and
            // subgroup arrive next to each other, so the previous row's table info is the one to
            // extend.
            lastReplTableInfo = replTableInfo;
            replTableInfo = null;

            String fromCatalog = rs.getString(1);
            localOwner = rs.getString(2);
            localName = rs.getString(3);
            subGroup = rs.getString(4);
            remoteAlias = rs.getString(5);
            remoteOwner = rs.getString(6);
            remoteName = rs.getString(7);
            remoteReplSchema = rs.getString(8);
            subType = rs.getString(9);
            subName = rs.getString(10);
            qSubState = rs.getString(11);
            sendQName = rs.getString(12);
            recvQName = rs.getString(13);
            recvQState = rs.getString(14);

            // There could be replication objects at other db's associated with the current control admin user
            if (remoteAlias != null && remoteAlias.length() > 0 &&
                    remoteReplSchema != null && remoteReplSchema.length() > 0) {
                remoteServer = getServerFor(remoteAlias, remoteReplSchema);
            } else {
                remoteServer = null;
            }

            // local = capture server if "C", else remote = capture server

            if ("C".equals(fromCatalog)) { // local is the capture server , remote is apply

                captureServer = localReplServer;
                captureServer.capturePresent = true;
                applyServer = remoteServer;
                if (applyServer != null) {
                    applyServer.applyPresent = true;
                }

                // if local host has an apply, ignore capture subs that are not of interest
                if (localRecvq != null && (localRecvq == null || (subType.equals("U") && !recvQName.equalsIgnoreCase(localRecvq)))) {
                    // A skipped row leaves replTableInfo null, so the row after it does not chain
                    // onto a table seen before the skip.
                    continue;
                }

                // natural sub table sort is on owner and sub group which are not in QSubPair's
                qSubPair = null;
                // Only a run of consecutive P rows for the same table and subgroup is merged; the
                // first P row of a run takes the else branch and creates the table info.
                if (lastReplTableInfo != null && lastReplTableInfo.owner.equals(localOwner) &&
                        lastReplTableInfo.name.equals(localName) && lastReplTableInfo.subType.equals(subType) &&
                        lastReplTableInfo.subType.equals("P") && lastReplTableInfo.subGroup.equals(subGroup)) {

                    // P2P multiple apply.
                    qSubPair = makeQSubPair(captureServer, localOwner, localName, subGroup, subType, subName, sendQName, recvQName,
                            applyServer, remoteOwner, remoteName);
                    replTableInfo = lastReplTableInfo;
                    replTableInfo.qSubPairs.add(qSubPair);
                    makeExtraP2PQSubs(replTableInfo);
                } else { // U, or 1st P.

                    // Test for multiple capture subscriptions (1 row for each capture/apply subscription pair).
                    // Here, subname, recvqname are the same, but different table name.

                    if (subType.equals("U") && localReplHashtable.get(recvQName + subName) != null) {

                        replTableInfo = (LocalReplTableInfo) localReplHashtable.get(recvQName + subName);
                        qSubPair = (QSubPair) replTableInfo.qSubPairs.elementAt(0);
                    } else {
                        qSubPair = makeQSubPair(captureServer, localOwner, localName, subGroup, subType, subName, sendQName, recvQName,
                                applyServer, remoteOwner, remoteName);
                        replTableInfo = new LocalReplTableInfo(localOwner, localName, subGroup, subType);
                        replTableInfos.add(replTableInfo);
                        replTableInfo.qSubPairs.add(qSubPair);

                        if (subType.equals("U")) {
                            localReplHashtable.put(recvQName + subName, replTableInfo);
                        }
                    }
                }

                qSubPair.captureQSub.usedBy = replTableInfo;
                // The map is keyed by the value itself and is used as a set of tables per server.
                captureServer.captureLocalReplTables.put(replTableInfo, replTableInfo);
                if (qSubPair.applyQSub != null) {
                    qSubPair.applyQSub.usedBy = replTableInfo;
                    applyServer.applyLocalReplTables.put(replTableInfo, replTableInfo);
                } else {
                    // "-" marks a pair that has no apply end, so there is no receive queue state
                    // to show.
                    qSubPair.recvQState = "-";
                }
                qSubPair.captureQSub.state = qSubState;
            } // end of C

            else { // "A" - remote is the capture server and local is the apply server

                // Apply rows need a non-empty source alias and capture schema; otherwise
                // remoteServer is null and the dereference below fails.
                captureServer = remoteServer;
                applyServer = localReplServer;
                captureServer.capturePresent = true;
                applyServer.applyPresent = true;

                // natural sub table sort is on owner and sub group which are not in QSubPair's
                qSubPair = null;
                // B and P apply rows are attached to the previous row's table info when it is the
                // same table, type and subgroup, as the sort order provides; otherwise, as for the
                // first row of an apply-only query, they start a table info of their own.
                if ("B".equals(subType) || "P".equals(subType)) { // P or 2nd txn row. reverse order in remote rs for id.

                    qSubPair = makeQSubPair(captureServer, remoteOwner, remoteName, subGroup, subType, subName, sendQName,
                            recvQName, applyServer, localOwner, localName);

                    if (lastReplTableInfo != null && lastReplTableInfo.owner.equals(localOwner) &&
                            lastReplTableInfo.name.equals(localName) && lastReplTableInfo.subType.equals(subType) &&
                            lastReplTableInfo.subGroup.equals(subGroup)) {
                        replTableInfo = lastReplTableInfo;
                    } else {
                        replTableInfo = new LocalReplTableInfo(localOwner, localName, subGroup, subType);
                        replTableInfos.add(replTableInfo);
                    }
                    replTableInfo.qSubPairs.add(qSubPair);
                } else if ("U".equals(subType)) {

                    // Uses the hashtable rather than the previous row, because the matching
                    // capture row sorts by source table name and can be far from this target-table
                    // row.
                    if (localReplServer.dbName.equalsIgnoreCase(remoteAlias) && localReplServer.schema.equals(remoteReplSchema) &&
                            localReplHashtable.get(recvQName + subName) != null) {
                        replTableInfo = (LocalReplTableInfo) localReplHashtable.get(recvQName + subName);
                        qSubPair = (QSubPair) replTableInfo.qSubPairs.elementAt(0);

                    } else { // 1st row
                        qSubPair = makeQSubPair(captureServer, remoteOwner, remoteName, subGroup, subType, subName, sendQName,
                                recvQName, applyServer, localOwner, localName);

                        // if the source and target servers are the same, the remote table is the local source table
                        if (localReplServer.dbName.equalsIgnoreCase(remoteAlias) && localReplServer.schema.equals(remoteReplSchema)) {
                            // Built from the source table names so that a later capture row of the
                            // same loopback subscription finds and shares it.
                            replTableInfo = new LocalReplTableInfo(remoteOwner, remoteName, subGroup, subType);
                            localReplHashtable.put(recvQName + subName, replTableInfo);
                        } else {
                            replTableInfo = new LocalReplTableInfo(localOwner, localName, subGroup, subType);
                            // Marks a table info whose local table is a target, not a capture
                            // source.
                            replTableInfo.isCapture = false;
                        }
                        replTableInfos.add(replTableInfo);
                        replTableInfo.qSubPairs.add(qSubPair);
                    }
                }

                qSubPair.recvQState = recvQState;
                qSubPair.captureQSub.usedBy = replTableInfo;

                // applyQSub exists here only because makeQSubPair got the local target name as
                // appName, which must be non-empty.
                qSubPair.applyQSub.usedBy = replTableInfo;
                captureServer.captureLocalReplTables.put(replTableInfo, replTableInfo);
                applyServer.applyLocalReplTables.put(replTableInfo, replTableInfo);
                qSubPair.applyQSub.state = qSubState;
            }
        } // end while rs.next loop
    }

    private static QSubPair makeQSubPair(ReplServer captureServer, String capOwner, String capName, String subGroup,
            String subType, String subName, String sendQName, String recvQName,
            ReplServer applyServer, String appOwner, String appName) {

        QSubPair qSubPair = new QSubPair();
        qSubPair.captureQSub = new QSubInfo();
        qSubPair.captureQSub.atServer = captureServer;
        qSubPair.captureQSub.inQSubPair = qSubPair;
        qSubPair.captureQSub.owner = capOwner;
        qSubPair.captureQSub.name = capName;
        qSubPair.captureQSub.subType = subType;
        qSubPair.captureQSub.subGroup = subGroup;
        qSubPair.captureQSub.subName = subName;
        qSubPair.sendQName = sendQName;
        // A later pair with the same subName replaces this entry in the capture server's map.
        captureServer.captureQSubs.put(subName, qSubPair.captureQSub);

        // Without a target name no apply end is created, recvQName is not recorded and the pair
        // stays capture-only.
        if (appName != null && appName.length() > 0) {
            qSubPair.applyQSub = new QSubInfo();
            qSubPair.applyQSub.isCapture = false;
            qSubPair.applyQSub.atServer = applyServer;
            qSubPair.applyQSub.inQSubPair = qSubPair;
            qSubPair.applyQSub.owner = appOwner;
            qSubPair.applyQSub.name = appName;
            qSubPair.applyQSub.subType = subType;
            qSubPair.applyQSub.subGroup = subGroup;
            qSubPair.applyQSub.subName = subName;
            qSubPair.recvQName = recvQName;
            // Apply subs are keyed by subName followed by recvQName, the reverse of the
            // recvQName+subName key used in createData.
            String key = subName + recvQName;
            applyServer.applyQSubs.put(key, qSubPair.applyQSub);
        }

        return qSubPair;
    }

    /**
     * Adds the unnamed pairs that link the newest P2P apply server with each earlier named apply
     * server of the same table. Example: with A→B and A→C, the last pair A→C gives server1 = C,
     * and the loop adds C→B and B→C. If A→D arrives later, the loop sees A→B and A→C as named and
     * adds D↔B and D↔C. The unnamed pairs are skipped because their subName is null.
     */
    private void makeExtraP2PQSubs(LocalReplTableInfo replTableInfo) {
        if (!replTableInfo.subType.equals("P") || replTableInfo.qSubPairs.size() <= 1) {
            return;
        }

        // a P2P sub has been added, construct additional P2P's if needed
        Vector qSubPairs = replTableInfo.qSubPairs;
        Vector newQSubPairs = new Vector(); // add these to the original list after looping
        QSubPair secondToFirstQSub;
        QSubPair firstToSecondQSub;
        QSubPair secondQSubPair;
        // This is the pair the caller has just appended, so server1 is the apply server of the
        // newest subscription.
        QSubPair firstQSubPair = (QSubPair) qSubPairs.lastElement(); // assume it is properly constructed already
        ReplServer server1 = firstQSubPair.applyQSub.atServer;
        for (int j = 0; j < qSubPairs.size() - 1; j++) { // skip the last element
            secondQSubPair = (QSubPair) qSubPairs.elementAt(j);
            if (secondQSubPair.captureQSub.subName != null && secondQSubPair.captureQSub.subName.length() > 0) {
                // Have a A-B pair and add an A-C pair.
                // make a B-C that does not have a name
                firstToSecondQSub = new QSubPair();
                firstToSecondQSub.captureQSub = (QSubInfo) firstQSubPair.applyQSub.clone();
                firstToSecondQSub.applyQSub = (QSubInfo) secondQSubPair.applyQSub.clone();
                firstToSecondQSub.captureQSub.subName = null; // no sub name
                firstToSecondQSub.applyQSub.subName = null;
                firstToSecondQSub.captureQSub.isCapture = true;
                firstToSecondQSub.applyQSub.isCapture = false;
                firstToSecondQSub.captureQSub.inQSubPair = firstToSecondQSub;
                firstToSecondQSub.applyQSub.inQSubPair = firstToSecondQSub;
                firstToSecondQSub.captureQSub.usedBy = replTableInfo;
                firstToSecondQSub.applyQSub.usedBy = replTableInfo;
                newQSubPairs.add(firstToSecondQSub);

                // make a C-B that does not have a name
                secondToFirstQSub = new QSubPair();
                secondToFirstQSub.captureQSub = (QSubInfo) secondQSubPair.applyQSub.clone();
                secondToFirstQSub.applyQSub = (QSubInfo) firstQSubPair.applyQSub.clone();
                secondToFirstQSub.captureQSub.subName = null; // no sub name
                secondToFirstQSub.applyQSub.subName = null;
                secondToFirstQSub.captureQSub.isCapture = true;
                secondToFirstQSub.applyQSub.isCapture = false;
                secondToFirstQSub.captureQSub.inQSubPair = secondToFirstQSub;
                secondToFirstQSub.applyQSub.inQSubPair = secondToFirstQSub;
                secondToFirstQSub.captureQSub.usedBy = replTableInfo;
                secondToFirstQSub.applyQSub.usedBy = replTableInfo;

                // Both directions are registered only on server1, as its unnamed capture and
                // unnamed apply pair respectively; server2 gets no entry.
                server1.captureUnnamedQSubs.add(firstToSecondQSub);

                server1.applyUnnamedQSubs.add(secondToFirstQSub);
                newQSubPairs.add(secondToFirstQSub);
            }
        }
        // New pairs are collected and appended only after the loop, so the loop bound covers just
        // the pairs that existed before this call.
        qSubPairs.addAll(newQSubPairs);
    }

    /**
     * Notify all registered listeners that the servers list has been refreshed.
     * @param serverList list of ReplServers.
     */
    public void notifyServersUpdated(Vector serverList) {
        // With a null old value PropertyChangeSupport always fires, even if the same list is sent
        // again.
        PropertyChangeEvent pce = new PropertyChangeEvent(this, ServersUpdated, null, serverList);
        pcs.firePropertyChange(pce);
    }

    public void notifyQSubsUpdated(Vector qSubList) {
        PropertyChangeEvent pce = new PropertyChangeEvent(this, QSubsUpdated, null, qSubList);
        pcs.firePropertyChange(pce);
    }
}
