import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import utils.CommonConstants;

/*
 * <p>The default table cell renderer is replaced with this class to provide icon-based
 * status information instead of just text constants.  The constants that are communicated
 * to this class are:</p>
 *   - A for Active
 *   - I for Inactive
 *   - U for Unknown
 *   - - for Unused
 */
public class SystemTableCellRenderer extends DefaultTableCellRenderer
{
  /**
   * These are the display texts. Cell values arrive as the codes A, I, U or -.
   */
  protected static final String Running = "Running";
  protected static final String Stopped = "Stopped";
  protected static final String Unknown = "Unknown";
    
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value, 
                                                 boolean isSelected,
                                                 boolean hasFocus, 
                                                 int row, 
                                                 int column)
    {
        // Define the local variables
        String state = Stopped;
        // Any value other than the four codes, null included, is shown as Stopped with a red dot.
        ImageIcon icon = CommonConstants.RedDot;
        
        // Change the message & icon as appropriate
        if ("A".equals(value))
            {
            state = Running;
            icon = CommonConstants.GreenDot;
            }
        else if ("I".equals(value))
            {
            state = Stopped;
            icon = CommonConstants.RedDot;
            }
        else if ("U".equals(value))
            {
            state = Unknown;
            icon = CommonConstants.UnknownDot;
            }
        else if ("-".equals(value))
            {
            // An unused component shows a single space and no icon.
            state = " ";
            icon = null;            
            }
	
	// The display word, not the raw code, goes to the label. The superclass returns the same label
	// for every cell, so the icon has to be set on each call, even to null.
	JLabel label = (JLabel) super.getTableCellRendererComponent(table,
									state,
									isSelected,
									hasFocus,
									row, 
									column);

        // Set the icon with the label
    	label.setIcon(icon);
    
    	return label;
    }
}
