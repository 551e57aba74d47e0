import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import utils.CommonConstants;

//////////////////////////////////////////////////////////////////////////////////////////////
/** This class defines the cell rendering used to render the status colum of the table status
 * panel JTable class.
 *
 * Status can be:   Active:  Green dot
 *                  Partially active: Yellow dot
 *                  Loading / External load: Yellow dot
 *                  Inactive: Red dot
 *                  Unknown:  Yellow dot
 *    
 * icons obtained from CommonConstants
 *
 */
////////////////////////////////////////////////////////////////////////////////////////////
public class TableStatusRenderer extends DefaultTableCellRenderer
{

  /**
   * These strings are the displayed status text. TableStatusPanel.loadData also sizes the status
   * column from PartActive.
   */
  protected static final String Active = "Active";
  protected static final String Inactive = "Inactive";
  protected static final String Loading = "Loading";
  protected static final String ExternalLoading = "External load";
  protected static final String Unknown = "Unknown";
  protected static final String PartActive = "Partially active";

  public Component getTableCellRendererComponent(
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column)
  {
    // Every status cell value must be a GlobalTableStatus. A null value or any other type throws
    // here.
    GlobalTableStatus gts = (GlobalTableStatus) value;
  
    //status for out of date status information
    String state = Inactive;
    ImageIcon icon = CommonConstants.RedDot;

    //check for out-of-date information
    if(!gts.hasActiveServerPair) {
       state = Inactive;
       icon = CommonConstants.RedDot;
    }

    //check for in-process load of table (since can take a long time)
    else if (gts.hasLoadingQSubs) {
      state = Loading;
      icon = CommonConstants.YellowDot;
      
      //add load time (e.g., "Loading since 3:21 PM")
      if (gts.lastLoadTime != null)
        state += " since " + gts.lastLoadTime;
    }

    //check for in-process external load of table (since can take a long time)
    else if (gts.hasExternalLoadingQSubs) {
      state = ExternalLoading;
      icon = CommonConstants.YellowDot;

      //add load time (e.g., "External load since 3:21 PM")
      if (gts.lastLoadTime!= null)
        state += " since " + gts.lastLoadTime;
    } else if (gts.hasActiveQSubs) {
      if (gts.hasInactiveQSubs || gts.hasUnknownQSubs ||
          gts.hasChangingQSubs) {
        state = PartActive;
        icon = CommonConstants.YellowDot;
      } else {
        state = Active;
        icon = CommonConstants.GreenDot;
      } 
    } else if (gts.hasUnknownQSubs || gts.hasChangingQSubs) {
      state = Unknown;
      icon = CommonConstants.YellowDot;
    } else {
      state = Inactive;
      icon = CommonConstants.RedDot;
    }
  
    // Do all the normal processing
    JLabel label = (JLabel)super.getTableCellRendererComponent(
                     table, state, isSelected, hasFocus,
                     row, column);

    //add the icon
    if (icon != null) {
      label.setIcon(icon);
    }

    return label;
  }

  /**
   * Public static method to get the status
   * 
   */
  public static String getStateAsString(GlobalTableStatus gts) {
    // This uses the same precedence as the renderer, but with no "since" suffix and no icon. Both
    // must change together to stay consistent.
    String state = Inactive;

    //check for out-of-date information
    if(!gts.hasActiveServerPair) {
       state = Inactive;
    }

    //check for in-process load of table (since can take a long time)
    else if (gts.hasLoadingQSubs) {
      state = Loading;
    }

    //check for in-process external load of table (since can take a long time)
    else if (gts.hasExternalLoadingQSubs) {
      state = ExternalLoading;
    } else if (gts.hasActiveQSubs) {
      if (gts.hasInactiveQSubs || gts.hasUnknownQSubs ||
          gts.hasChangingQSubs) {
        state = PartActive;
      } else {
        state = Active;
      } 
    } else if (gts.hasUnknownQSubs || gts.hasChangingQSubs) {
      state = Unknown;
    } else {
      state = Inactive;
    }

    return state;
  }
} /* TableStatusRenderer */
