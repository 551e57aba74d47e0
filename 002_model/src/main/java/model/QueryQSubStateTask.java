package model;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import utils.QueryResult;
import utils.Utils2;

/**
 * Task used to query the QSub information from a replication server.
 */
public class QueryQSubStateTask extends Task {
	// Output data
	protected Vector updatedQSubs = null;
	// Input data
	protected ReplServer replServer = null;

	protected int programStatus = 2;

		// if the replServer server is a PureScale member ...
	protected boolean isRootServer = false;
	protected String rootServerDBName = null;
	protected String rootServerSchema = null;
	

public QueryQSubStateTask(ReplServer serverToUpdate,
		boolean isRoot, String rootDBName, String rootSchema) {
	replServer = serverToUpdate;
	isRootServer = isRoot;
	rootServerDBName = rootDBName;
	rootServerSchema = rootSchema;
}
public ReplServer getReplServer() {
	return replServer;
}
public Vector getUpdatedQSubs() {
	return updatedQSubs;
}
/**
 * One step for connecting and one for fetching, each reported with notifyStepFinished.
 */
public int getNumSteps() {
	return 2;
}
public int run() {
	// Stays TASK_FAILED on a failed connection or an exception; set to TASK_SUCCESSFUL only after
	// every row has been processed.
	int taskStatus = TASK_FAILED;
	updatedQSubs = new Vector();
	Connection conn = null;

	try {
		notifyStatusText(new StringBuffer("Connecting to ").append(replServer.getQualifiedName()).toString());
		conn = Utils2.getConnectionNoException(replServer.dbName);
		notifyStepFinished();
		if (conn != null) { // connection succeeded
			notifyStatusText(new StringBuffer(" Fetching QSub status at ").
				append(replServer.getQualifiedName()).toString());
			String sql = buildQuery();
			QueryResult queryResult = Utils2.executeQuery(sql, conn);

			while (queryResult.rs.next()) {
				String fromSystem = queryResult.rs.getString(1);
				String qSubName = queryResult.rs.getString(2);
				String sendQName = queryResult.rs.getString(3);
				String recvQName = queryResult.rs.getString(4);
				String newQSubState = queryResult.rs.getString(5);
				String newRecvQState = queryResult.rs.getString(6);

				// Column 1 says which map a row belongs to; rows with any other value are ignored.
				if ("C".equals(fromSystem)) {
					// Capture rows carry blank queue columns, so null is passed to keep the key as
					// the bare subname and to leave the pair's queue names untouched.
					processRow(replServer.captureQSubs, updatedQSubs,
							qSubName, null, null, newQSubState, null);
				} else if ("A".equals(fromSystem)) {
					// Apply QSubs are keyed by subname plus receive queue name.
					processRow(replServer.applyQSubs, updatedQSubs,
							qSubName, sendQName, recvQName, newQSubState,
							newRecvQState);
				}
			}
			Utils2.releaseQuery(queryResult);
			taskStatus = TASK_SUCCESSFUL;
			Utils2.releaseConnection(replServer.dbName, conn);
		} else { // connection failed
			setAllQSubsAsUnknown(replServer.captureQSubs, updatedQSubs, false);
			setAllQSubsAsUnknown(replServer.applyQSubs, updatedQSubs, true);
		}
		notifyStepFinished();
	} catch (Exception e) {
		System.out.println(new StringBuffer("caught ").append(e).toString());
		e.printStackTrace();
		if (conn != null) {
			Utils2.releaseConnection(replServer.dbName, conn);
		} // endif
	}
	completeAllStepIncrements();
	return taskStatus;
}
	/**
	 * Looks up the specified QSubInfo object in the given hashmap
	 * and sets its state if different than the old state.
	 */
	private void processRow(HashMap qSubMap, Vector updatedQSubList,
				String qSubName, String sendQName, String recvQName,
		String newQSubState, String newRecvQState) {
		String key = qSubName;
		// Subname "S1" with receive queue "Q1" gives key "S1Q1"; this must match the keys used to
		// fill applyQSubs.
		if (recvQName != null)
			key = key + recvQName;
		QSubInfo qSubInfo = (QSubInfo)qSubMap.get(key);
		// A QSub is added to the updated list at most once per row, even when both its own state
		// and its receive queue state change.
		boolean addedToList = false;
		if (qSubInfo != null) { // should always occur
			if ((qSubInfo.state == null) || !qSubInfo.state.equals(newQSubState)) {
				qSubInfo.state = newQSubState;
				updatedQSubList.add(qSubInfo);
				addedToList = true;
			}

			// set the recvq status only in the QSub pair that contains this info
			QSubPair qSubPair = qSubInfo.inQSubPair;
			if (newRecvQState != null &&
						(qSubPair.recvQState == null || !qSubPair.recvQState.equals(newRecvQState))) {
				qSubPair.recvQState = newRecvQState;
				if (addedToList == false) {
					updatedQSubList.add(qSubInfo);
				} // endif
			} // endif

			// Queue names are taken from the first row that supplies them and are never
			// overwritten afterwards.
			if (qSubPair.sendQName == null && sendQName != null) {
				qSubPair.sendQName = sendQName;
			}
			if (qSubPair.recvQName == null && recvQName != null) {
				qSubPair.recvQName = recvQName;
			}
		} // endif
	}
	/**
	 * Builds up a query to get the QSub state information from a replication server
	 * The form of the query string is:
	 * select <C|A>, subname, sendq, recvq, state, recvq state from <schema>.<table>
	 */
	private String buildQuery() {
		String sql = null;
		String captureSQL = null;
		String applySQL = null;
		// Without a root server split, every subscription in this schema is read.
		if (isRootServer || rootServerDBName == null) {
			// this system is the root server or has no root server
			captureSQL = new StringBuffer("SELECT 'C', SUBNAME, ' ', ' ', STATE, '  ' FROM \"").
						append(replServer.schema).append("\".IBMQREP_SUBS ").toString();
			applySQL = new StringBuffer("SELECT 'A', SUBNAME, B.SENDQ, B.RECVQ, A.STATE, B.STATE FROM \"").
						append(replServer.schema).append("\".IBMQREP_TARGETS A, \"").
						append(replServer.schema).append("\".IBMQREP_RECVQUEUES B WHERE A.RECVQ = B.RECVQ").toString();
		} else { // we are not the root server in the PS tree... have notions of Source_s and Target_s
			captureSQL = new StringBuffer("SELECT 'C', SUBNAME, ' ', ' ', STATE, '  ' FROM \"").
					append(replServer.schema).append("\".IBMQREP_SUBS ").toString();
			applySQL = new StringBuffer("SELECT 'A', SUBNAME, B.SENDQ, B.RECVQ, A.STATE, B.STATE FROM \"").
					append(replServer.schema).append("\".IBMQREP_TARGETS A, \"").
					append(replServer.schema).append("\".IBMQREP_RECVQUEUES B WHERE A.RECVQ = B.RECVQ ").
					toString();

			// get the replication pairs where this system is the TARGET of the replication
			captureSQL = captureSQL + "WHERE TARGET_ALIAS='" + rootServerDBName +
					"' AND APPLY_SCHEMA='" + rootServerSchema + "' ";
			applySQL = applySQL + " AND (SOURCE_ALIAS='" + rootServerDBName +
					"' AND B.CAPTURE_SCHEMA='" + rootServerSchema + "' ";

			// get the P2P qsub status that are associated with SUBGROUPs where this system is a member
			captureSQL = captureSQL + " OR (SUBTYPE= 'P' AND SUBGROUP IN (SELECT SUBGROUP FROM \"" +
					 replServer.schema + "\".IBMQREP_SUBS WHERE SUBTYPE='P' AND TARGET_ALIAS ='" +
					 rootServerDBName + "')) ";
			// The final two parentheses close the IN subquery and the group opened before
			// SOURCE_ALIAS.
			applySQL = applySQL + " OR (SUBTYPE= 'P' AND SUBGROUP IN (SELECT SUBGROUP FROM \"" +
					 replServer.schema + "\".IBMQREP_TARGETS WHERE SUBTYPE='P' AND SOURCE_ALIAS ='" +
					 rootServerDBName + "') ))";
		} // endif

		// Both halves select six columns in the same order so UNION can combine them; UNION also
		// drops duplicate rows.
		if (replServer.capturePresent && replServer.applyPresent) {
			sql = captureSQL + " UNION " + applySQL;
		} else {
			if (replServer.capturePresent)
				sql = captureSQL;
			else if (replServer.applyPresent)
				sql = applySQL;
		} // endif
		return sql;
	}
	/**
	 * Marks every QSub of the map, and with recvQUnknown its pair's receive queue, as Unknown,
	 * listing the QSubs that changed.
	 */
	private void setAllQSubsAsUnknown(HashMap qSubs, Vector updatedQSubs, boolean recvQUnknown) {
		for (Iterator it = qSubs.values().iterator(); it.hasNext(); ) {
			QSubInfo qSubInfo = (QSubInfo) it.next();
			boolean changed = !QSubInfo.Unknown.equals(qSubInfo.state);
			qSubInfo.state = QSubInfo.Unknown;
			if (recvQUnknown && !QSubPair.Unknown.equals(qSubInfo.inQSubPair.recvQState)) {
				qSubInfo.inQSubPair.recvQState = QSubPair.Unknown;
				changed = true;
			}
			if (changed)
				updatedQSubs.add(qSubInfo);
		}
	}
}
