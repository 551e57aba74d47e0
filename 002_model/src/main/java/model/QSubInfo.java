package model;

/**
 * One QSub on a ReplServer, with its names, its capture or apply role and a state that holds one
 * of the one-letter codes below.
 */
public class QSubInfo {
	
	// The following are the states that QSubs can assume
	public static final String New = "N";
	public static final String Active = "A";
	public static final String Inactive = "I";
	public static final String Unknown = "U";
	public static final String Load = "L";
	public static final String ExternalLoad = "E";
	public static final String LoadDone = "D";
	public static final String ApplyingSpillQ = "F";
	
	protected ReplServer atServer = null;
		// This is the ReplServer instance to which this QSubInfo object belongs
	
	protected LocalReplTableInfo usedBy = null;
		// if not null, indicates the LocalReplTableInfo instance that uses this QSubInfo
	protected QSubPair inQSubPair = null;
		// if not null, indicates the parent QSubPair of this QSub
	
	protected boolean isCapture = true;
	protected String subName = null;
	protected String owner = null;
	protected String name = null;
	protected String subType = null;
	protected String subGroup = null;
	/**
	 * Starts as Unknown until a state query fills it in; QueryQSubStateTask writes this field
	 * directly whenever the fetched value differs.
	 */
	protected String state = Unknown;
		// The values are described above
	
	
	/**
	 * Returns the LocalReplTableInfo object that uses this QSubInfo, or null
	 * if none.  It is null if this is a P2P generated QSub.
	 */
	public LocalReplTableInfo usedBy() {
		return usedBy;
	}
	
	public ReplServer getServer() {
		return atServer;
	}
	
	/**
	 * Returns the QSubPair object containing this QSub, if any.
	 */
	public QSubPair inQSubPair() {
		return inQSubPair;
	}
	
	public String getSubName() {
		return subName;
	}
	
	public String getOwnerName() {
		return owner;
	}
	
	public String getTableName() {
		return name;
	}
	
	public String getSubType() {
		return subType;
	}
	
	public String getSubGroup() {
		return subGroup;
	}
	
	public String getState() {
		return state;
	}
	
	public boolean isCapture() {
		return isCapture;
	}
	
	/**
	 * Shallow copy: the copy refers to the same ReplServer, LocalReplTableInfo and QSubPair
	 * objects as the original, so changes made through those show in both.
	 */
	public Object clone() {
		QSubInfo newQSubInfo = new QSubInfo();
		newQSubInfo.atServer = atServer;
		newQSubInfo.usedBy = usedBy;
		newQSubInfo.inQSubPair = inQSubPair;
		newQSubInfo.isCapture = isCapture;
		newQSubInfo.subName = subName; // strings are read-only anyway, so can share
		newQSubInfo.owner = owner;
		newQSubInfo.name = name;
		newQSubInfo.subType = subType;
		newQSubInfo.subGroup = subGroup;
		newQSubInfo.state = state;
		return newQSubInfo;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(200);
		sb.append(getClass().getName());
		sb.append(" at ");
		sb.append(hashCode());
		sb.append("\n   SubName= ");
		sb.append(subName);
		sb.append("\n   Owner= ");
		sb.append(owner);
		sb.append("\n   Name= ");
		sb.append(name);
		sb.append("\n   SubType= ");
		sb.append(subType);
		sb.append("\n   SubGroup= ");
		sb.append(subGroup);
		sb.append("\n   isCaptur= ");
		sb.append(isCapture);
		sb.append("\n   state= ");
		sb.append(state);
		sb.append("\n   atServer= ");
		// atServer is dereferenced without a check here, so it must be set before toString is
		// called.
		sb.append(atServer.hashCode());
		sb.append("\n   usedBy= ");
		// A null usedBy marks a P2P generated QSub.
		if (usedBy != null)
			sb.append(usedBy.hashCode());
		else sb.append("<P2P generatedQSub>");
		return sb.toString();
	}
}
