/*
 * Describes one locally replicated table, identified by owner and name and tagged with a
 * subscription group and type, along with the Q subscription pairs that replicate it. getQueues
 * and getServers walk those pairs and append results to vectors the caller passes in, and the
 * caller reads them back as parallel lists. getAllServersFor runs getServers over many tables into
 * one shared pair of lists, merging servers that repeat.
 */
package model;

import java.util.Vector;

public class LocalReplTableInfo {
  
  protected String      owner    = null;
  protected String      name     = null;
  protected String      subType     = null;
  protected String      subGroup     = null;
  protected boolean     isCapture =  true;
  /**
   * Holds QSubPair objects and is created only by the four-argument constructor, so getQueues and
   * getServers need an instance built that way.
   */
  protected Vector      qSubPairs = null;

  public LocalReplTableInfo(){

  }

  public LocalReplTableInfo(String localOwner, String localName, String subGroup, String subType) {
    owner        = localOwner;
    name         = localName;
    this.subType = subType;
    this.subGroup= subGroup;
    qSubPairs    = new Vector();
  }

  public String getOwnerName() {
    return owner;
  }

  public String getTableName() {
    return name;
  }

  public String getQualifiedName() {
    return owner + "." + name;
  }

  public String getSubType(){
    return subType;
  }

  public String getSubGroup(){
    return subGroup;
  }

  public boolean isCapture(){
    return isCapture;
  }

  public Vector getQSubPairs() {
    return qSubPairs;
  }

  /**
   * Only pairs with a capture subscription contribute, and the target server and receive queue are
   * added only when the apply side also exists, so the target lists can be shorter than the source
   * lists.
   */
  public void getQueues(Vector sourceServerList, Vector sendQueueNames,Vector targetServerList, Vector recvQueueNames) {
    for (int j = 0; j < qSubPairs.size(); j++) {
      QSubPair qSubPair = (QSubPair)qSubPairs.elementAt(j);
      if (qSubPair.captureQSub != null) {
        sourceServerList.add(qSubPair.captureQSub.atServer);
        sendQueueNames.add(qSubPair.sendQName);
        if (qSubPair.applyQSub != null){ 
          targetServerList.add(qSubPair.applyQSub.atServer);
          recvQueueNames.add(qSubPair.recvQName);
        }
      }
    }
  }

  /**
   * Collects the servers of all Q subscription pairs, recording for each one
   * whether it is used for capture, apply, or both.
   */
  public void getServers(Vector serverList, Vector serverUseList){
    String value = null;
    for (int j = 0; j < qSubPairs.size(); j++) {
      QSubPair qSubPair = (QSubPair)qSubPairs.elementAt(j);
      if (qSubPair.captureQSub != null) {
        // serverList and serverUseList stay parallel because each new server appends one role at
        // the same index. For example, a capture on S1 adds CapOnly, and a later apply on S1 finds
        // index 0 and upgrades it to CapAndApply.
        int index = serverList.indexOf(qSubPair.captureQSub.atServer);
       
        if (index == -1){
          serverList.add(qSubPair.captureQSub.atServer);
          serverUseList.add("CapOnly");
        } else {
          value = (String)serverUseList.elementAt(index);
          // A repeated capture on a server already marked CapOnly or CapAndApply leaves its role
          // unchanged.
          if ("ApplyOnly".equals(value)){
            serverUseList.setElementAt("CapAndApply", index);
          }
        }
      }
      if (qSubPair.applyQSub != null){ 
        int index = serverList.indexOf(qSubPair.applyQSub.atServer);
        if (index == -1){
          serverList.add(qSubPair.applyQSub.atServer);
          serverUseList.add("ApplyOnly");
        } else {
          value = (String)serverUseList.elementAt(index);
          if ("CapOnly".equals(value)){
            serverUseList.setElementAt("CapAndApply", index);
          }
        }
      }
    }
  }

  /**
   * Because the same two lists are passed for every table, a server that captures for one table
   * and applies for another ends up as CapAndApply.
   */
  public static void getAllServersFor(Vector replTableInfoList, Vector serverList, Vector serverUseList){
    for(int i = 0; i < replTableInfoList.size(); i++){
      LocalReplTableInfo replTableInfo = (LocalReplTableInfo)replTableInfoList.elementAt(i);
      replTableInfo.getServers(serverList, serverUseList);
    }
  }

  /**
   * Format this class for printing.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(200);
    sb.append(getClass().getName());
    sb.append(" at ");
    sb.append(hashCode());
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
    sb.append("\n   qSubPairs= ");
    sb.append(qSubPairs);
    return sb.toString();
  }
}
