import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;

/* This class invokes a popup menu when the user clicks on one of the table
*  entries in the JTable of the table status panel.
*/

public class TableStatusPopupMenu extends MouseAdapter
                          implements ActionListener
{

  /* Action commands for popup menu items */
  private static final String Messages1Min    = "Msg1Min";
  /**
   * These are action commands. They must stay distinct because actionPerformed tells items apart
   * only by these strings.
   */
  private static final String Messages10Min   = "Msg10Min";
  private static final String Messages1Hr   = "Msg1Hr";
  private static final String Messages1Day   = "Msg1Day";
  private static final String MessagesAll   = "MsgAll";
  private static final String Details         = "Details";
  private static final String ShowQueueGraph        = "ShowQueueGraph";


  /* Popup state */
  protected int xPopup = 0;   // Location of x where to display the popup
  protected int yPopup = 0;   // Location of y where to display the popup
  /**
   * The value -1 means no row was under the mouse, because rowAtPoint returns -1 there. In that
   * case no menu is shown.
   */
  protected int index = -1;   // Set to the index of the selected table item
  protected JTable table = null;   // table that contains the item
  // ***********************************************************/
  // Popup menu when mouse is pressed or released, whichever is the platform's popup trigger */
  //***********************************************************/
  public void mousePressed(MouseEvent e) {
    mouseReleased(e);
  }

  public void mouseReleased(MouseEvent e) {

    Point initialViewportPos = null;
    JViewport viewport = null;

    if (e.isPopupTrigger() && (e.getComponent() instanceof JTable) )
    {

      table = (JTable) e.getComponent();
      index = table.rowAtPoint(e.getPoint());

      //if popup is within a viewport (e.g., displayed within a scroll pane or
      //JFrame with scroll bars), save the viewport position for later reset
      //(reset is past paint of multi-row selection which will change view location)
      Object tableParent = table.getParent();
      // The view position is saved only when the table sits directly in a JViewport. Otherwise no
      // restore happens below.
      if (tableParent != null && tableParent instanceof JViewport) {
	viewport = (JViewport) table.getParent();
        initialViewportPos = viewport.getViewPosition();
      }

      //only context supported by table status popup is when selected one 
      //or more rows.
      if (index >= 0)
      {
        // If this row is not already selected, then deselect any previously
        // selected rows and select this item
        if ( table.isRowSelected(index) == false) {
          table.clearSelection();
          table.addRowSelectionInterval(index,index);
        }

        xPopup = e.getX();
        yPopup = e.getY();

        JPopupMenu popup = new JPopupMenu();
        JMenuItem mi;

 
	// Details menu item
        mi = new JMenuItem("Details...");
        mi.addActionListener(this);
        mi.setActionCommand(Details);
        popup.add(mi);

	// Show Queue monitors menu item
        mi = new JMenuItem("Show Monitors...");
        mi.addActionListener(this);
        mi.setActionCommand(ShowQueueGraph);
        popup.add(mi);

	//status messages menu tree
	JMenu traceMenu = new JMenu("Combined Messages");

	//trace for last minute
	mi = new JMenuItem("Last Minute");
        mi.addActionListener(this);
        mi.setActionCommand(Messages1Min);
        traceMenu.add(mi);

	//trace for last 10 minutes
	mi = new JMenuItem("Last 10 Minutes");
        mi.addActionListener(this);
        mi.setActionCommand(Messages10Min);
        traceMenu.add(mi);

	//trace for last hour
	mi = new JMenuItem("Last Hour");
        mi.addActionListener(this);
        mi.setActionCommand(Messages1Hr);
        traceMenu.add(mi);

	//trace for last day
	mi = new JMenuItem("Last Day");
        mi.addActionListener(this);
        mi.setActionCommand(Messages1Day);
        traceMenu.add(mi);

	//trace for all messages
	mi = new JMenuItem("All");
        mi.addActionListener(this);
        mi.setActionCommand(MessagesAll);
        traceMenu.add(mi);

	popup.add(traceMenu);

	table.add(popup);
	popup.show(table, e.getX(), e.getY());

	// if table is within a viewport (e.g., within a scroll pane or jframe
        // with scroll bars), ensure view position is unchanged
	if (initialViewportPos != null) {
	  Point finalViewportPos = viewport.getViewPosition();
	  if (finalViewportPos.equals(initialViewportPos) == false) {
	    viewport.setViewPosition(initialViewportPos);
	  }
	}
      }
    }
  }

  /**************************************************/
  /* Processing when a popup menu selection is made */
  /**************************************************/
  public void actionPerformed( ActionEvent e) {
    String errorMsg;
    String actionCommand = e.getActionCommand();

    // Get the containing JTable
    if (table != null) {
      TableStatusPanel tableStatusPanel = getTableStatusPanel(table);
      // Actions use the selection as it stands when the item is chosen, not only the clicked row.
      int selRows[] = table.getSelectedRows();
      if (Messages1Min.equals(actionCommand)) {
	// Windows are in milliseconds, for example 60*1000 = 60000. The day value 86,400,000 still
	// fits in an int. The "All" item passes -1.
	tableStatusPanel.showIntegratedMsgsFor(selRows, 60*1000);
      }
      else if (Messages10Min.equals(actionCommand)) {
	tableStatusPanel.showIntegratedMsgsFor(selRows, 10*60*1000);
      }
      else if (Messages1Hr.equals(actionCommand)) {
	tableStatusPanel.showIntegratedMsgsFor(selRows, 60*60*1000);
      }
      else if (Messages1Day.equals(actionCommand)) {
	tableStatusPanel.showIntegratedMsgsFor(selRows, 24*60*60*1000);
      }
      else if (MessagesAll.equals(actionCommand)) {
	tableStatusPanel.showIntegratedMsgsFor(selRows, -1);
      }
      else if (Details.equals(actionCommand))
	tableStatusPanel.showDetailsFor(selRows);

      else if (ShowQueueGraph.equals(actionCommand))  {
	// Pass request to Dashboard panel
        DashboardPanel dp = getDashboardPanel(table);
        dp.showQueuePanelFor(selRows);
      }
      else {
	errorMsg = "Function not yet supported";
	JOptionPane.showMessageDialog( table, errorMsg);
      }
      // Clearing table makes a later action event ignored until a new popup sets it again.
      table = null;
    }
  }

  /***************************************************************************/
  /* Method to get the parent table status panel component from the current component. */
  /**************************************************************************/
  protected TableStatusPanel getTableStatusPanel(Object c) {
    // A JPopupMenu hop goes to its invoker, so the walk reaches the table's own ancestors.
    // Containers walk up through getParent. If no TableStatusPanel is found, the result is null.
    while (c != null && !(c instanceof TableStatusPanel))  {
      if (c instanceof JPopupMenu) {
	c = ((JPopupMenu) c).getInvoker();
      } else if( c instanceof Container ) {
	c = ((Container) c).getParent();
      } else {
	c = null;
      }
    }
    return (TableStatusPanel) c;
  }

  /***************************************************************************/
  /* Method to get the parent dashboard panel component from the current component. */
  /**************************************************************************/
  protected DashboardPanel getDashboardPanel(Object c) {
    while (c != null && !(c instanceof DashboardPanel))  {
      if (c instanceof JPopupMenu) {
	c = ((JPopupMenu) c).getInvoker();
      } else if( c instanceof Container ) {
	c = ((Container) c).getParent();
      } else {
	c = null;
      }
    }
    return (DashboardPanel) c;
  }


} /* TableStatusPopupMenu */
