/*
 * Renders a receive-queue state code in a JTable cell as a word plus a colored dot icon, then
 * hands the word to the default renderer for selection and focus styling.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import utils.CommonConstants;

public class RecvQRenderer extends DefaultTableCellRenderer {

    protected static final String Active = "Active";
    protected static final String Stopped = "Stopped";
    protected static final String Unknown = "Unknown";

    public Component getTableCellRendererComponent(JTable table,
                                                   Object   value,
                                                   boolean  isSelected,
                                                   boolean  hasFocus,
                                                   int      row,
                                                   int      column) {
        // Any value other than the four known codes, including null, falls through to Stopped with
        // the red dot.
        String state = Stopped;
        ImageIcon icon = CommonConstants.RedDot;
        if ("A".equals(value)) {
            state = Active;
            icon = CommonConstants.GreenDot;
        } else if ("I".equals(value)) {
            state = Stopped;
            icon = CommonConstants.RedDot;
        } else if ("U".equals(value)) {
            state = Unknown;
            icon = CommonConstants.UnknownDot;
        } else if ("-".equals(value)) {
            state = " ";
            icon = null;
        }
        // The mapped word, not the raw code, goes to the superclass as the label text; the icon is
        // set afterward, so a null icon clears one left from a previous cell.
        JLabel label = (JLabel)super.getTableCellRendererComponent(table, state, isSelected, hasFocus, row, column);
        label.setIcon(icon);
        return (label);
    }
}
