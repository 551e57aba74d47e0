/*
 * Pairs a capture QSub with its apply QSub and their queues; other code writes the public fields
 * directly.
 */
package model;

import java.sql.Timestamp;

/**
 * Structure containing a pairing of a Capture QSub and an Apply QSub.
 */
public class QSubPair {

	public static final String Active = "A";
	public static final String Stopped = "I";
	public static final String Unknown = "U";
	public static final String Unused = "-";

	public QSubInfo captureQSub = null;
	public QSubInfo applyQSub = null;
	public String sendQName = null;
	public String recvQName = null;
	/**
	 * Takes the codes above; stays Unknown until a state query reports one.
	 */
	public String recvQState = Unknown;
	public Timestamp recvQTime = null;

public String toString() {
	StringBuffer sb = new StringBuffer(300);
	// captureQSub must be set; with no applyQSub the result is e.g. "A ".
	sb.append(captureQSub.getState());
	sb.append(" ");
	if (applyQSub != null) sb.append(applyQSub.getState());
	return sb.toString();
}
	
	public String getSendQ() {
		return sendQName;
	}

	public String getRecvQ() {
		return recvQName;
	}

}
