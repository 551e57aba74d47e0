import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import monitor.Utils;

/**
 * CacheTableModel extends AbstractTableModel to provide cached values for getValueAt
 * */
public abstract class CacheTableModel extends AbstractTableModel {

    /**
     * Sentinel entries in a row-index array handed to updateIndexsOnEventThread: ArrayEnd stops
     * processing of the remaining entries, and ArrayIgnore entries are skipped.
     */
    protected static final int ArrayEnd = -2;
    protected static final int ArrayIgnore = -1;
    protected int lastSortCol = -1;
    protected boolean lastSortAsc = false;
    protected Object cache[][] = null;
    
    //with each model having a different meaning behind its columns, we have to leave building
    //individual cells to the subclasser.
    public abstract Object buildValueAt(int row, int column);
  
    /**
     * When there are no rows, the cache is set to null rather than to an empty array. So a
     * non-null cache always has at least one row, which clearCache relies on.
     */
    public void buildCache(int numrows, int numcols) {
        if (numrows > 0) { //if 0 (no rows), set it to null (in case was previously not null)
            cache = new Object[numrows][numcols];
            for (int i=0; i<numrows; i++) {
                for (int j=0; j<numcols; j++) {
                    cache[i][j]=null;
                }
            }
        } else {
            cache = null;
        }
    }
  
    /**
     * Cells are built lazily on first read and kept until cleared. A cell whose buildValueAt
     * result is null is rebuilt on every read.
     */
    public Object getValueAt(int row, int column) {
        if (cache[row][column] == null) {
            cache[row][column]=buildValueAt(row, column);
        }
        return cache[row][column];
    }

    /**
     * With null rows the whole table is reported changed. The events are fired later on the Swing
     * event thread, not on the calling thread.
     */
    protected void updateIndexsOnEventThread(int[] rows) {
        SwingUtilities.invokeLater(new DataUpdated(rows));
    }

    ////call this instead of normal fireTableDataChanged!
    public void fireTableDataChanged() {
        // The cache is cleared before listeners are notified, so the repaint they trigger reads
        // rebuilt values instead of stale ones.
        clearCache();
        super.fireTableDataChanged();
    }

    protected void clearCache() {
        if (cache != null) {
            // Safe to read row 0 here, because buildCache never leaves a non-null cache with zero
            // rows.
            int numcols=cache[0].length;
            int numrows=cache.length;
            for (int i=0; i<numrows; i++) {
                for (int j=0; j<numcols; j++) {
                    cache[i][j]=null;
                }
            }
        }
    }

    ////call this instead of normal fireTableRowUpdated!
    public void fireTableRowsUpdated(int start, int end) {
        // The range start..end is inclusive. For example, (3,5) clears rows 3, 4 and 5 before
        // listeners are told to reread them.
        int len=cache[start].length;
        for (int i=start; i<=end; i++) {
            for (int j=0; j<len; j++) {
                cache[i][j]=null;
            }
        }
        super.fireTableRowsUpdated(start, end);
    }

    public void reorder(int[] neworder) {
        // Default does nothing. Subclasses that support sorting override this and receive the row
        // ids in their new order.
        System.out.println("sorting not supported");
    }

    //sorts by the string values of the given column (a null cell as ""), toggling direction on repeated sorts of the same column
    public void sort(int col) {
        int numrows=getRowCount();
        // With zero or one row there is nothing to order, so the sort direction state is left
        // untouched.
        if (numrows > 1) {
            int[] ids = new int[numrows];
            String[] values=new String[numrows];
            for (int i=0; i<ids.length; i++) {
                ids[i]=i;
                values[i]=Objects.toString(getValueAt(i,col), "");
            }
            // A new column always starts ascending. Sorting the same column again flips the
            // direction.
            boolean sortAscending=true;
            if (lastSortCol == col) {
                sortAscending=!lastSortAsc;
            }
            Utils.quickSort(ids, values, sortAscending, 0, ids.length-1);
            lastSortCol=col;
            lastSortAsc=sortAscending;
            reorder(ids);
        }
    }

    /**
     * Posted through invokeLater so that the table events are fired on the event thread.
     */
    class DataUpdated implements Runnable {
        private int[] indexes=null;

        public DataUpdated(int[] indexes) {
            this.indexes=indexes;
        }

        public void run() {
            if (indexes != null) {
                for (int i=0; i<indexes.length; i++) {
                    if (indexes[i] >= 0) {
                        fireTableRowsUpdated( indexes[i], indexes[i] );
                    } else {
                        if (indexes[i] == ArrayEnd) {
                            break;
                        }
                    }
                }
            } else {
                fireTableDataChanged();
            }
            // Dropping the array after one run means a second run of the same object fires a full
            // data change.
            indexes=null;
        }
    }
}
