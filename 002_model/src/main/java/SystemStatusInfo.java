/** Contains information about the replication status of a system.
 * There is the name of the database the system is in, 
 * the replication schema for the system, the capture status,
 * and the apply status. Each status is Active, Inactive, Unknown or Unused.
*/
public class SystemStatusInfo
	{
	public static final String Active    = "Active";
	public static final String Inactive  = "Inactive";
	public static final String Unknown   = "Unknown";
	public static final String Unused    = "Unused";
	
	public String dbName        = null;
	public String replSchema    = null;
	/**
	 * Both statuses start as Unknown; dbName and replSchema stay null until they are assigned.
	 */
	public String captureStatus = Unknown;
	public String applyStatus   = Unknown;
	}
