/*
 * Keeps per-queue qsub state counts for one named server and pushes them to SegmentBar widgets
 * registered for that server's send and receive queues. Bars are held through weak references in
 * segmentBarMap under keys of queue name plus SendQSuffix or RecvQSuffix. calcDataValues builds
 * the same keys from the server's capture qsubs (send queues) and apply qsubs (receive queues) and
 * counts states per key. updateData recomputes and pushes: it runs on each registration and when a
 * QSubsUpdated event includes a qsub of this server. Without a MonitorData, set through
 * setMonitorData and still reachable, the counts are empty and every bar holding data is cleared.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import model.MonitorData;
import model.QSubInfo;
import model.ReplServer;

import monitor.SegmentBar;

public class SegmentController implements PropertyChangeListener {
   /**
    * The suffixes keep a queue used both as send and receive queue from sharing a key, e.g.
    * "Q1_<sendq>" and "Q1_<recvq>".
    */
   public static final String RecvQSuffix = "_<recvq>";
   public static final String SendQSuffix = "_<sendq>";

   protected String serverName = null;
   protected HashMap segmentBarMap = new HashMap();
   /**
    * Weak, so this controller does not keep the MonitorData reachable; a cleared reference is
    * treated like no data.
    */
   protected WeakReference wrMonitorData = null;

   public SegmentController(String serverName) {
      this.serverName = serverName;
   }

   public void setMonitorData(MonitorData monitorData) {
      wrMonitorData = new WeakReference(monitorData);
   }

   /**
    * Registering under an existing key replaces the earlier bar, and updateData then gives the new
    * bar the current counts at once.
    */
   public void addSegmentBar(String queueName, boolean isSendQ, SegmentBar segmentBar) {
      String key = queueName;
      if (isSendQ) {
         key = key + SendQSuffix;
      }
      else {
         key = key + RecvQSuffix;
      }
      WeakReference wrSegmentBar = new WeakReference(segmentBar);
      segmentBarMap.put(key, wrSegmentBar);

      updateData();
   }

   public void updateData() {
      HashMap newDataValues = calcDataValues();
      notifySegmentBars(newDataValues);
   }

   public void removeSegmentBar(String queueName, boolean isSendQ) {
      String key = queueName;
      if (isSendQ) {
         key = key + SendQSuffix;
      }
      else {
         key = key + RecvQSuffix;
      }
      segmentBarMap.remove(key);
   }

   //****************************************************************************
   // Begin implementation of PropertyChangeListener
   public void propertyChange(PropertyChangeEvent e) {
      if (MonitorData.QSubsUpdated.equals(e.getPropertyName())) {
         // determine if any qsubs for the serverName changed
         Vector updatedQSubs = (Vector) e.getNewValue();
         boolean forThisServer = false;
         // Stops at the first qsub whose server's qualified name equals serverName.
         for (int i = 0; i < updatedQSubs.size() && !forThisServer; i++) {
            QSubInfo qsi = (QSubInfo) updatedQSubs.elementAt(i);
            forThisServer = serverName.equals(qsi.getServer().getQualifiedName());
         }
         if (forThisServer) {
            updateData();
         }
      }
   }
   // End implementation of PropertyChangeListener
   //****************************************************************************

   // return the data used to setup the data on the SegmentBars
   private HashMap calcDataValues() {
      HashMap dataValues = new HashMap(50);

      if (wrMonitorData != null) {
         MonitorData monitorData = (MonitorData) wrMonitorData.get();
         if (monitorData != null) {
            ReplServer replServer = monitorData.getReplServerFor(serverName);
            if (replServer != null) {
               // sendq
               calcValuesForQSubs(dataValues, replServer.getCaptureQSubs(), true);
               // recvq
               calcValuesForQSubs(dataValues, replServer.getApplyQSubs(), false);
            }
         }
      }

      return dataValues;
   }

   /**
    * Example: three capture qsubs on send queue Q1 in states "A", "A" and "L" leave Q1_<sendq>
    * mapped to {0, 2, 1, 0, 0}.
    */
   private void calcValuesForQSubs(HashMap dataValues, HashMap qSubMap, boolean isCapture) {
      if (qSubMap == null || qSubMap.size() <= 0){
         return;
      }

      Collection qSubCollection = qSubMap.values();
      QSubInfo[] qSubArray = new QSubInfo[qSubCollection.size()];
      qSubCollection.toArray(qSubArray);
      String key = null;

      for (int i = 0; i < qSubArray.length; i++) {
         if (isCapture) {
            key = qSubArray[i].inQSubPair().sendQName + SendQSuffix;
         }
         else {
            key = qSubArray[i].inQSubPair().recvQName + RecvQSuffix;
         }
      
         // The counter array is created on a queue's first qsub, so every queue with qsubs appears
         // in the result.
         int[] stateValues = getValuesFor(key, dataValues);
         if (stateValues != null) {
            // [0] (N) new
            // [1] (A) active
            // [2] (L, E) loading
            // [3] (I) inactive
            // [4] any other state
            if (qSubArray[i].getState().equals("N")) {
               stateValues[0]++;
            }
            else if (qSubArray[i].getState().equals("A")) {
               stateValues[1]++;
            }
            else if (qSubArray[i].getState().equals("L") ||
                     qSubArray[i].getState().equals("E")) {
               stateValues[2]++;
            }
            else if (qSubArray[i].getState().equals("I")) {
               stateValues[3]++;
            }
            else {
               stateValues[4]++;
            }
         }
         else {
            System.out.println("Error, could not find entry for queue with key "+key
                               +" from qsub "+qSubArray[i]);
         }
      }
   }

   // Get the array of values associated with the key
   private int[] getValuesFor(String key, HashMap map) {
      // A new array is stored in the map before being returned, so the caller's increments land in
      // the map.
      int[] values = null;

      if (key != null) {
         values = (int[]) map.get(key);
         if (values == null) {
            values = new int[5];
            for (int i = 0; i < values.length; i++) {
               values[i] = 0;
            }
            map.put(key, values);
         }
      }

      return values;
   }

   // Use the values in the dataValue map to set the values in the appropriate segment bar
   private void notifySegmentBars(HashMap dataValues) {
      // Get the array of names for the segment bars we know about
      Object[] sbQueueNames =segmentBarMap.keySet().toArray();

      // Find each of the SegmentBars and tell it to setData
      for (int i = 0; i < sbQueueNames.length; i++) {
         // Iterates over a copied key array so entries can be removed inside the loop.
         WeakReference wrSegmentBar = (WeakReference) segmentBarMap.get(sbQueueNames[i]);
         SegmentBar segmentBar = (SegmentBar) wrSegmentBar.get();
         // A bar that has been garbage collected gives null, and its entry is removed in the else
         // branch.
         if (segmentBar != null) {
            // A bar whose queue has no qsubs gets null here, which clears any data it had.
            int[] newDataValues = (int[]) dataValues.get(sbQueueNames[i]);

            // only set the data on that segment bar if the values have changed
            int[] oldDataValues = segmentBar.getData();
            if (oldDataValues == null && newDataValues != null) {
               segmentBar.setData(newDataValues);
            }
            else if (oldDataValues != null && newDataValues == null) {
               segmentBar.setData(newDataValues);
            }
            else if (oldDataValues != null && newDataValues != null) {
               // Compares element by element and stops at the first difference; equal counts skip
               // setData.
               boolean different = false;
               for (int j = 0; j < newDataValues.length && !different; j++) {
                  different = (oldDataValues[j] != newDataValues[j]);
               }
               if (different) {
                  segmentBar.setData(newDataValues);
               }
            }
         }
         else {
            // Clean up the map so the weak reference will be cleared
            segmentBarMap.remove(sbQueueNames[i]);
         }
      }
   }
}
