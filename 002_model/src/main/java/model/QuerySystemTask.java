package model;

import java.sql.Connection;
import java.sql.Timestamp;

import utils.QueryResult;
import utils.Utils2;

/**
 * Task used to query the program status from the database.
 */
public class QuerySystemTask extends Task {
	public static final int RUNNING = 1;
	public static final int STOPPED  = 2;
	public static final int UNKNOWN = 3;

	// Input data
	protected ReplServer replServer = null;

	// Output data
	protected int programStatus = UNKNOWN;
	protected boolean serverUpdated = false;

public QuerySystemTask(ReplServer serverToUpdate) {
	replServer = serverToUpdate;
}
public ReplServer getReplServer() {
	return replServer;
}
public int getNumSteps() {
	return 2;
}
public boolean serverUpdated() {
	return serverUpdated;
}
public int run() {
	int taskStatus = TASK_FAILED;
	serverUpdated = false;
	// If the connection fails these stay Unknown, and the server's statuses are then set to
	// Unknown below.
	String captureStatus = ReplServer.Unknown;
	String applyStatus = ReplServer.Unknown;
	Connection conn = null;

	try {
		notifyStatusText(new StringBuffer("Connecting to ").append(replServer.getQualifiedName()).toString());
		conn = Utils2.getConnectionNoException(replServer.dbName);
		notifyStepFinished();
		if (conn != null) { // connection succeeded
			notifyStatusText(new StringBuffer(" Testing if engine is up at ").
				append(replServer.getQualifiedName()).toString());
			String monitorSql = buildMonitorTableQuery();
			QueryResult monitorQueryResult = Utils2.executeQuery(monitorSql, conn);
			while (monitorQueryResult.rs.next()) {
				String fromSystem = monitorQueryResult.rs.getString(1);
				// The current time comes from the database with each row, so the comparison uses
				// the database clock rather than the local one.
				Timestamp currentTime = monitorQueryResult.rs.getTimestamp(2);
				Timestamp ts = monitorQueryResult.rs.getTimestamp(3);
				// MAX over an empty monitor table yields null; that counts as time 0, so the
				// program is reported stopped.
				long lastMonTimeInMillis = 0L;
				if (ts != null) {
					lastMonTimeInMillis = ts.getTime();
				}
				long currentTimeInMillis = currentTime.getTime();

				if ("C".equals(fromSystem)) {
					captureStatus = calculateState(replServer.captureRefreshInterval,
								lastMonTimeInMillis, currentTimeInMillis);
				} else if ("A".equals(fromSystem)) {
					applyStatus = calculateState(replServer.applyRefreshInterval,
								lastMonTimeInMillis, currentTimeInMillis);
				} // endif
			}
			Utils2.releaseQuery(monitorQueryResult);
			taskStatus = TASK_SUCCESSFUL;
			Utils2.releaseConnection(replServer.dbName, conn);
		} // endif

		// A status of "-" is never replaced; serverUpdated is set only when a status actually
		// changes.
		if (!captureStatus.equals(replServer.captureStatus) && !ReplServer.Unused.equals(replServer.captureStatus)) {
			replServer.captureStatus = captureStatus;
			serverUpdated = true;
		} // endif
		if (!applyStatus.equals(replServer.applyStatus) && !ReplServer.Unused.equals(replServer.applyStatus)) {
			replServer.applyStatus = applyStatus;
			serverUpdated = true;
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
	 * Calculates the state of this capture or apply program from the
	 * specified monitor interval information.  The state is calculated
	 * to be active if and only if
	 *        lastUpdateTime + monitorInterval + SLEEP_TIME >  now
	 */
	private String calculateState(int refreshInterval, long lastUpdateTimeInMillis,
			long currentTimeInMillis) {
		// The server's own status codes, so results compare directly with its stored status.
		String returnStatus = ReplServer.Inactive;
		int SLEEP_TIME = 5000;
			// leeway time over refresh interval... any less than the refresh interval
			// plus sleep time deems the program to be inactive
		if (refreshInterval < 1000)
			refreshInterval = 1000;  // refresh intervals less than 1 sec are deemed to be equivalent to 1 sec.
		// With a 30000 ms interval the program counts as active until 35000 ms after its last
		// monitor row; an interval of 200 ms becomes 1000, giving 6000 ms.
		if ((lastUpdateTimeInMillis + refreshInterval + SLEEP_TIME) > currentTimeInMillis) {
			returnStatus = ReplServer.Active;
		}
		return returnStatus;
	}
	/**
	 * Builds up a query to get the monitor information from a replication server
	 * The form of the query string is:
	 * select <C|A>, current timestamp, max(monitor_time) from <schema>.<table>
	 */
	private String buildMonitorTableQuery() {
		String sql = null;
		String capSql = new StringBuffer("SELECT 'C', CURRENT TIMESTAMP, MAX(MONITOR_TIME) FROM \"").
					append(replServer.schema).append("\".IBMQREP_CAPMON ").toString();
		String appSql = new StringBuffer("SELECT 'A', CURRENT TIMESTAMP, MAX(MONITOR_TIME) FROM \"").
					append(replServer.schema).append("\".IBMQREP_APPLYMON ").toString();
		// Each half returns one row, so at most two rows come back, one per program.
		if (replServer.capturePresent && replServer.applyPresent) {
			sql = capSql + " UNION " + appSql;
		} else {
			if (replServer.capturePresent)
				sql = capSql;
			else if (replServer.applyPresent)
				sql = appSql;
			else
				sql = null;
		} // endif
		return sql;
	}
}
