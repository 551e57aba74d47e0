/*
 * Asks for a refresh interval in seconds in a dialog prefilled with the current rate, with Ok and
 * Cancel buttons that both close it. After it is disposed, the caller checks wasOkPressed and
 * reads getRefreshInterval, which falls back to the original rate for empty, non-numeric or
 * below-1 input.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Prompts the user for the refresh interval, along with OK and Cancel buttons.
 */
public class RefreshIntervalDialog extends JDialog implements ActionListener {

    protected JButton okButton;
    protected JButton cancelButton;
    protected boolean okPressed = false;
    /**
     * Kept so getRefreshInterval can return it when the typed text is unusable.
     */
    protected int originalRate = 0;
    protected JTextField refreshIntervalTF = null;

    public RefreshIntervalDialog(JFrame parent, String title, boolean modal, int rate) {
        super(parent, title, modal);
        originalRate = rate;
        getContentPane().setLayout(new BorderLayout());

        // Input area
        JPanel inputPanel = new JPanel();
        JLabel instructionLB = new JLabel("Refresh interval ");
        inputPanel.add(instructionLB);
        refreshIntervalTF = new JTextField(5);
        Integer intObj = new Integer(rate);
        refreshIntervalTF.setText(intObj.toString());
        // Selecting the prefilled text lets typing replace the whole value.
        refreshIntervalTF.selectAll();
        inputPanel.add(refreshIntervalTF);
        inputPanel.add(new JLabel("seconds"));
        getContentPane().add(inputPanel, "Center");

        // Buttons
        JPanel buttonPanel = new JPanel();
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
        buttonPanel.setLayout(layout);
        okButton = new JButton("Ok");
        cancelButton = new JButton("Cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Pressing Enter in the dialog triggers Ok.
        getRootPane().setDefaultButton(okButton);
        getContentPane().add("South", buttonPanel);
    }

    public void actionPerformed(ActionEvent e) {
        // Only the Ok button sets the flag; either button disposes the dialog.
        okPressed = (e.getSource() == okButton);
        dispose();
    }

    public boolean wasOkPressed() {
        return okPressed;
    }

    public int getRefreshInterval() {
        int value = -1;
        try {
            value = Integer.parseInt(refreshIntervalTF.getText());
        } catch (Throwable e) {
            // invalid integer
        }
        // For example, text "0", "-5" or "abc" yields the rate the dialog was opened with, while
        // "30" yields 30.
        if (value < 1) value = originalRate; // default to original
        return value;
    }
}
