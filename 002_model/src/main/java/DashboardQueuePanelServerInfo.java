import java.util.Vector;

import model.ReplServer;

import monitor.RetryableConnection;

/**
 * Holds the server, queue and connection information a queue panel needs for one server
 */
public class DashboardQueuePanelServerInfo
{
	/**
	 * Holds one server's settings; fields may stay null, and DashboardQueuePanel reads them
	 * directly.
	 */
	public ReplServer server = null;
	public Vector vSendQ = null;
	public Vector vRecvQ = null;
	public RetryableConnection rConnQCapture = null;
	public RetryableConnection rConnQApply = null;
}
