/*
 * Supplies a four-column Swing table model (table name, combined state, type, nodes) over the
 * replicated-table list held by a MonitorData object. Cell values are computed on demand by
 * buildValueAt, which reads one LocalReplTableInfo and its qsub pairs, using buildStatus for the
 * state column and buildNodeList for the nodes column. The model registers itself as a
 * property-change listener on the MonitorData. On qsub or server updates it turns the affected
 * tables into row indexes through the tableToRowIndex map and passes them to the inherited
 * updateIndexsOnEventThread. The map has to be rebuilt whenever the list order changes, which
 * reorder does, and cleanup detaches the listener and drops all state.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import model.LocalReplTableInfo;
import model.MonitorData;
import model.QSubInfo;
import model.QSubPair;
import model.ReplServer;

/**
 * Rows follow the order of dataModel.getReplTableInfoList(): row i is the element at index i of
 * that Vector.
 */
public class ReplTableModel extends CacheTableModel implements PropertyChangeListener {
   //**********************************************************************
   // Data members
   protected static final String[] colNames = { "Table Name",
                                                "State",
                                                "Type",
                                                "Nodes"};

   /**
    * Source of every row; set by the constructor and set to null by cleanup, after which
    * getRowCount returns 0 and buildValueAt returns a placeholder string.
    */
   protected MonitorData dataModel = null;

   /**
    * Maps each LocalReplTableInfo object to its Integer row index, so an update event can find the
    * row of a changed table without scanning the list.
    */
   protected HashMap tableToRowIndex = null;

   //*******************************************************************
   // Constructor
   public ReplTableModel(MonitorData monitorData) {
      dataModel = monitorData;
      Vector replTableList = dataModel.getReplTableInfoList();

      int size = replTableList.size();
      // buildCache is called only when there is at least one row, with the row count and the four
      // column count.
      if (size > 0) {
         buildCache(size, colNames.length);
      }

      // The row map is built before registering as a listener because propertyChange reads it
      // through buildUpdatedIndexVector.
      buildTableToRowIndex();
      dataModel.addPropertyChangeListener(this);
   }

   public void cleanup() {
      // The null check makes a second call do nothing; the listener is removed first so events
      // stop reaching propertyChange, which reads dataModel without a check.
      if (dataModel != null) {
         dataModel.removePropertyChangeListener(this);
         clearCache();
         dataModel = null;
         tableToRowIndex = null;
      }
   }

   //************************************************************************
   // AbstractTableModel methods
   public String getColumnName(int col) {
      return colNames[col];
   }

   public int getColumnCount() {
      return colNames.length;
   }

   public int getRowCount() {
      int rowCount = 0;

      // Reads the live list size on each call rather than a stored count, so the row count follows
      // the list as it changes.
      if (dataModel != null) {
         rowCount = dataModel.getReplTableInfoList().size();
      }

      return rowCount;
   }


   /**
    * Computes one cell from scratch: row indexes the table list and col picks one of the four
    * columns named in colNames.
    */
   public Object buildValueAt(int row, int col) {
      if (dataModel == null) {
         return "dummy";
      }

      Object finalValue = null;
      StringBuffer value = new StringBuffer(100);

      // Pull out the LocalReplTableInfo and start building data
      LocalReplTableInfo replTableInfo = (LocalReplTableInfo) (dataModel.getReplTableInfoList().elementAt(row));

      Vector qSubPairs = replTableInfo.getQSubPairs();

      // Every table is expected to have at least one qsub pair; the first pair is read before the
      // switch and only the Type column uses it, to tell an XML publication apart from a
      // unidirectional subscription.
      QSubPair firstQSubPair = (QSubPair) qSubPairs.elementAt(0);

      switch (col) {
         case 0:
            // Column 0 joins owner and table, e.g. owner ADMIN and table ORDERS give
            // "ADMIN.ORDERS".
            value.append(replTableInfo.getOwnerName());
            value.append(".");
            value.append(replTableInfo.getTableName());
            finalValue = value.toString();
            break;
         case 1:
         {
            // Global status of the qsubs for the table
            GlobalTableStatus gts = buildStatus(replTableInfo);
            // The state column holds the GlobalTableStatus object itself rather than a String.
            finalValue = gts;
            break;
         }
         case 2:
            /* Type: (U)ni, (B)iDi or (P)2P.
             * Uni: source if this table is captured here, otherwise target.
             */
            if ("U".equals(replTableInfo.getSubType())) {
               // For a "U" table, a first pair with no apply qsub yields "XML Pub"; otherwise
               // isCapture picks the label, e.g. a table with an apply qsub that is not captured
               // here shows "Uni (Tgt)".
               if (firstQSubPair.applyQSub == null) {
                  // No apply qsub: the table is published to XML
                  value.append("XML Pub");
               } else {
                  if (replTableInfo.isCapture()) {
                     value.append("Uni (Src)");
                  } else {
                     value.append("Uni (Tgt)");
                  }
               }
            }
            else if ("B".equals(replTableInfo.getSubType())) {
               value.append("BiDi");
            }

            else if ("P".equals(replTableInfo.getSubType())) {
               value.append("P2P");
            }
            else {
               // Any other subtype, including null, shows "?".
               value.append("?");
            }
            finalValue = value.toString();
            break;
        case 3:
           // buildNodeList appends into the still-empty buffer, so its separator check starts with
           // no leading text and the first name gets no comma.
           buildNodeList(value, replTableInfo);
           finalValue = value.toString();
           break;

        default:
           // Column indexes outside 0..3 produce "?" rather than an exception.
           value.append("?");
           finalValue = value.toString();
           break;

      }

      return finalValue;
   }

   // END of AbstractTableModel methods
   //************************************************************************

   public MonitorData getData() {
      return dataModel;
   }

   /**
    * Appends the distinct qualified names of the remote capture and apply servers of all pairs,
    * comma-separated, in first-seen order, leaving out the local server. Example: pair 1 captured
    * locally and applied on S1, pair 2 captured locally and applied on S2, pair 3 applied on S1
    * again gives "S1, S2".
    */
   private void buildNodeList(StringBuffer value, LocalReplTableInfo replTableInfo) {
      // Build list of all nodes used by the qsubs that reference the
      // replTableInfo object
      Vector qSubPairs = replTableInfo.getQSubPairs();

      // Used as a set: keys and values are the same ReplServer, and put returning null means the
      // server had not been seen yet.
      HashMap nodeList = new HashMap();
      String nodeName = null;
      Object previousNode = null;

      // Find the local server so we don't put it in the list
      ReplServer localServer = dataModel.getLocalServer();

      for (int i = 0; i < qSubPairs.size(); i++) {
         QSubPair qSubPair = (QSubPair) qSubPairs.elementAt(i);

         // Servers are compared with localServer by reference, so only that exact ReplServer
         // object is skipped.
         if (qSubPair.captureQSub != null && qSubPair.captureQSub.getServer() != null
               && qSubPair.captureQSub.getServer() != localServer) {
            previousNode = nodeList.put(qSubPair.captureQSub.getServer(), qSubPair.captureQSub.getServer());
            if (previousNode == null) {
               nodeName = qSubPair.captureQSub.getServer().getQualifiedName();
               if (value.length() > 0) {
                  value.append(", ");
               }
               value.append(nodeName);
            }
         }

         if (qSubPair.applyQSub != null && qSubPair.applyQSub.getServer() != null
               && qSubPair.applyQSub.getServer() != localServer) {
            previousNode = nodeList.put(qSubPair.applyQSub.getServer(), qSubPair.applyQSub.getServer());
            if (previousNode == null) {
               nodeName = qSubPair.applyQSub.getServer().getQualifiedName();
               if (value.length() > 0) {
                  value.append(", ");
               }
               value.append(nodeName);
            }
         }
      }

      // Reached with an empty list only when every server was local or missing; if the single pair
      // has both ends on the same server, that server must be the local one, so the cell shows the
      // local server instead of staying empty.
      if (qSubPairs.size() == 1 && nodeList.size() == 0) {
         /* If there is only one qsub pair and its capture and apply
          * qsubs are on the same server, list that server as the node.
          */
         QSubPair qSubPair = (QSubPair) qSubPairs.elementAt(0);
         if (qSubPair.captureQSub != null && qSubPair.captureQSub.getServer() != null
               && qSubPair.applyQSub != null && qSubPair.applyQSub.getServer() != null
               && qSubPair.captureQSub.getServer() == qSubPair.applyQSub.getServer()) {
            nodeName = qSubPair.applyQSub.getServer().getQualifiedName();
            if (value.length() > 0) {
               value.append(", ");
            }
            value.append(nodeName);
         }
      }
   }

   /**
    * Folds every qsub pair into the flags of one GlobalTableStatus; flags are only set, never
    * cleared, so a table whose pairs differ can be marked both active and inactive.
    */
   private GlobalTableStatus buildStatus(LocalReplTableInfo replTableInfo) {
      Vector qSubPairs = replTableInfo.getQSubPairs();
      GlobalTableStatus gts = new GlobalTableStatus();

      /* Combine the states of all qsub pairs of the table into the
       * flags of the GlobalTableStatus object.
       */
      for (int i = 0; i < qSubPairs.size(); i++) {
         QSubPair qSubPair = (QSubPair)qSubPairs.elementAt(i);

         // Declared fresh for each pair, so flags from one pair never affect the next pair's
         // classification.
         boolean captureServerActive = false;
         boolean applyServerActive = false;
         boolean applyServerPresent = false;

         boolean captureQSubActive = false;
         boolean captureQSubInactive = false;
         boolean captureQSubLoading = false;
         boolean captureQSubChanging = false;
         boolean captureQSubUnknown = false;

         boolean applyQSubActive = false;
         boolean applyQSubInactive = false;
         boolean applyQSubLoading = false;
         boolean applyQSubExternalLoading = false;
         boolean applyQSubChanging = false;
         boolean applyQSubUnknown = false;

         boolean recvQActive = false;

         if (qSubPair.captureQSub != null && qSubPair.captureQSub.getServer() != null) {
            // State codes are single letters: for the capture qsub "A", "I", "L" and "U" mean
            // active, inactive, loading and unknown, and any other value, including null, counts
            // as changing.
            if ("A".equals(qSubPair.captureQSub.getServer().getCaptureStatus())) {
               captureServerActive = true;
            }

            if ("A".equals(qSubPair.captureQSub.getState())) {
               captureQSubActive = true;
            }
            else if ("I".equals(qSubPair.captureQSub.getState())) {
               captureQSubInactive = true;
            }
            else if ("L".equals(qSubPair.captureQSub.getState())) {
               captureQSubLoading = true;
            }
            else if ("U".equals(qSubPair.captureQSub.getState())) {
               captureQSubUnknown = true;
            }
            else {
               captureQSubChanging = true;
            }
         }

         // applyServerPresent chooses the classification branch below; a pair with no apply qsub
         // or no apply server is judged on its capture side alone.
         if (qSubPair.applyQSub != null && qSubPair.applyQSub.getServer() != null) {
            applyServerPresent = true;
            if ("A".equals(qSubPair.applyQSub.getServer().getApplyStatus())) {
               applyServerActive = true;
            }

            // The receive queue state is only consulted when there is an apply side.
            if ("A".equals(qSubPair.recvQState)) {
               recvQActive = true;
            }

            if ("A".equals(qSubPair.applyQSub.getState())) {
               applyQSubActive = true;
            }
            else if ("I".equals(qSubPair.applyQSub.getState())) {
               applyQSubInactive = true;
            }
            else if ("L".equals(qSubPair.applyQSub.getState()) || "E".equals(qSubPair.applyQSub.getState()) ||
                     "D".equals(qSubPair.applyQSub.getState()) || "F".equals(qSubPair.applyQSub.getState())) {
               // Always loading; external loading is flagged additionally
               applyQSubLoading = true;
               // "L", "E", "D" and "F" all count as loading for the apply qsub.
               if ("E".equals(qSubPair.applyQSub.getState())) {
                  applyQSubExternalLoading = true;
               }
            }
            else if ("U".equals(qSubPair.applyQSub.getState())) {
               applyQSubUnknown = true;
            }
            else {
               applyQSubChanging = true;
            }
         }

         // The checks run from most to least healthy and the first match wins, so each pair sets
         // exactly one of the active, loading, changing, unknown or inactive flags, plus
         // hasActiveServerPair when the servers are up.
         if (applyServerPresent) {
            if (captureServerActive && applyServerActive) {
               gts.hasActiveServerPair = true;
            }

            if (captureServerActive && applyServerActive && captureQSubActive
                && applyQSubActive && recvQActive) {
               gts.hasActiveQSubs = true;
            }

            else if (captureServerActive && applyServerActive &&
                     (captureQSubActive || captureQSubLoading) &&
                     (applyQSubActive || applyQSubLoading) && recvQActive) {
               // Example: both servers active, capture qsub "A", apply qsub "E" and receive queue
               // "A" set both loading and external loading.
               gts.hasLoadingQSubs = true;

               if (applyQSubExternalLoading) {
                  gts.hasExternalLoadingQSubs = true;
               }
            }

            // Neither side inactive and the recvq is active
            else if (!applyQSubInactive && !captureQSubInactive && recvQActive) {
               // Changing needs both servers active; e.g. a capture server that is down while both
               // qsubs are "A" and the receive queue is "A" is classed as unknown instead.
               if (captureServerActive && applyServerActive &&
                   (captureQSubChanging || applyQSubChanging) && recvQActive) {
                  gts.hasChangingQSubs = true;
               }
               else {
                  gts.hasUnknownQSubs = true;
               }
            }
            else {
               // Reached when either qsub is inactive or the receive queue is not active.
               gts.hasInactiveQSubs = true;
            }

         }
         else {
            // Capture-only pair: a stopped capture server makes it inactive whatever the qsub
            // state, while an active server with qsub "U" makes it unknown.
            if (captureServerActive) {
               gts.hasActiveServerPair = true;
            }

            // No apply side, so only the capture side is checked
            if (captureServerActive && captureQSubActive) {
               gts.hasActiveQSubs = true;
            }
            else if (captureServerActive && captureQSubLoading) {
               gts.hasLoadingQSubs = true;
            }
            else if (captureServerActive && captureQSubChanging) {
               gts.hasChangingQSubs = true;
            }
            else if (captureServerActive && !captureQSubInactive) {
               gts.hasUnknownQSubs = true;
            }
            else {
               gts.hasInactiveQSubs = true;
            }
         }

         /* Once active, inactive and loading or unknown states have all
          * been found, the combined state cannot change any more.
          */
         if (gts.hasActiveQSubs && gts.hasInactiveQSubs &&
             (gts.hasLoadingQSubs || gts.hasUnknownQSubs)) {
            break;
         }
      }

      return gts;
   }

   // BEGIN PropertyChangeListener methods
   public void propertyChange(PropertyChangeEvent e) {
      // rowIndexes is sized to the row count; buildUpdatedIndexVector adds each distinct table at
      // most once and only tables found in tableToRowIndex, so it fills at most one slot per row
      // while the map matches the list.
      Vector replTableList = dataModel.getReplTableInfoList();
      int replTableListSize = replTableList.size();
      int[] rowIndexes = new int[replTableListSize];
      int usedIndex = 0;

      // Set up a map to quickly identify redundent replTables
      HashMap seenReplTable = new HashMap(replTableListSize);

      // When a QSubsUpdated event happens, update each affected replTable data
      if (MonitorData.QSubsUpdated.equals(e.getPropertyName())) {
         // For QSubsUpdated the new value is a Vector of QSubInfo, and usedBy gives the table of
         // each; one table may appear many times when several of its qsubs change.
         Vector updatedQSubs = (Vector) e.getNewValue();
         Object[] replTableArray = new Object[updatedQSubs.size()];
         for (int i = 0; i < updatedQSubs.size(); i++) {
            QSubInfo qSub = (QSubInfo) updatedQSubs.elementAt(i);
            replTableArray[i] = qSub.usedBy();
         }
         usedIndex = buildUpdatedIndexVector(seenReplTable, rowIndexes, usedIndex, replTableArray);
      }
      else if (MonitorData.ServersUpdated.equals(e.getPropertyName())) {
         // Update the capture and apply tables of each updated server
         Vector updatedServers = (Vector) e.getNewValue();
         // For ServersUpdated the capture and apply maps of each server are scanned; a table
         // reached through two updated servers is counted once because seenReplTable is shared by
         // all calls.
         for (int i = 0; i < updatedServers.size(); i++) {
            ReplServer rs = (ReplServer) updatedServers.elementAt(i);

            HashMap captureTableMap = rs.getCaptureLocalReplTables();
            if (captureTableMap != null && captureTableMap.size() > 0) {
               Collection captureTableCollection = captureTableMap.values();
               Object[] captureTables = captureTableCollection.toArray();
               usedIndex = buildUpdatedIndexVector(seenReplTable, rowIndexes, usedIndex, captureTables);
            }

            HashMap applyTableMap = rs.getApplyLocalReplTables();
            if (applyTableMap != null && applyTableMap.size() > 0) {
               Collection applyTableCollection = applyTableMap.values();
               Object[] applyTables = applyTableCollection.toArray();
               usedIndex = buildUpdatedIndexVector(seenReplTable, rowIndexes, usedIndex, applyTables);
            }
         }
      }

      // Events with other property names, or whose tables are all unknown, leave usedIndex at 0
      // and no rows are refreshed.
      if (usedIndex > 0) {
         // IF there is room left in the rowIndexes,
         // terminate it with the special index value ArrayEnd
         // so we know when we have reached the end of the list
         if (usedIndex < rowIndexes.length) {
            // When the array is full, its length marks the end instead. Example: with 3 rows where
            // rows 2 and 0 were updated, the array becomes {2, 0, ArrayEnd}.
            rowIndexes[usedIndex] = ArrayEnd;
         }

         // Update all the rows associated with the indexes on the event thread
         updateIndexsOnEventThread(rowIndexes);
      }
   }
   // END PropertyChangeListener methods

   /** buildUpdatedIndexVector
    *  Adds the row indexes of the updated tables not yet seen and
    *  returns the new number of used indexes
    */
   private int buildUpdatedIndexVector(HashMap seenReplTables, int[] rowIndexes,
                                       int usedIndex, Object[] updatedTables) {
      // Writes into rowIndexes starting at usedIndex and returns the next free slot, so successive
      // calls append. Example: usedIndex 1 and tables T3 (row 3), T0 (row 0), T3 again give slots
      // 1 and 2 as 3 and 0, and return 3.
      for (int j = 0; j < updatedTables.length; j++) {
         LocalReplTableInfo updatedTable = (LocalReplTableInfo) updatedTables[j];

         // If we've already updated this replTable ignore it
         if (!seenReplTables.containsKey(updatedTable)) {
            seenReplTables.put(updatedTable, updatedTable);
            Integer tableIndex = (Integer)tableToRowIndex.get(updatedTable);
            if (tableIndex != null) {
               rowIndexes[usedIndex] = tableIndex.intValue();
               usedIndex++;
            }
            else {
               // A table missing from the map is logged to standard output and skipped, so its row
               // is not refreshed; a null entry also lands here, since the map holds no null key.
               System.out.println("Should never happen, cant find updated LocalReplTable");
               if (updatedTable != null) {
                  System.out.println("  updated table @ "+updatedTable.hashCode()+" name "+updatedTable.getTableName());
               }
               else {
                  System.out.println("  updated table is null");
               }
            }
         }
      }

      return usedIndex;
   }


   /**
    * The row map is rebuilt after the data is reordered so stored indexes match the new positions,
    * and only then are listeners told that all data changed.
    */
   public void reorder(int[] newOrder) {
      // Reorder the model's data
      dataModel.reorderReplTables(newOrder);

      // Reorder the tableToRowIndex map
      buildTableToRowIndex();

      // Fire the event
      fireTableDataChanged();
   }

   private void buildTableToRowIndex() {
      Vector replTableList = dataModel.getReplTableInfoList();
      Object replTable = null;
      int size = replTableList.size();
      // Replaces the map instead of updating it, so tables no longer in the list drop out; lookups
      // rely on the table objects' own equals and hashCode.
      tableToRowIndex = new HashMap(size);

      for (int i = 0; i < size; i++) {
         replTable = replTableList.elementAt(i);
         tableToRowIndex.put(replTable, new Integer(i));
      }
   }
}
