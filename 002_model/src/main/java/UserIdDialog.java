import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import utils.UserId;
import utils.Utils2;

/**
 * Asks for the userid and password of each database of the given table, with OK and Cancel
 * buttons. OK makes the entered userids the ones that the next connections use.
 */
public class UserIdDialog extends JDialog implements ActionListener {

    protected JButton okButton;
    protected JButton cancelButton;
    protected boolean okPressed = false;
    protected boolean allowSavingPasswords = true;
    protected Vector dbNames = new Vector();
    protected Vector uidFields = new Vector();
    protected Vector pwdFields = new Vector();

    public UserIdDialog(JFrame parent, String title, boolean modal, Hashtable userids, boolean allowSavingPasswords) {
        super(parent, title, modal);
        this.allowSavingPasswords = allowSavingPasswords;
        getContentPane().setLayout(new BorderLayout());

        // One row per database: its name, the userid and the password
        JPanel inputPanel = new JPanel(new GridLayout(0, 3, 5, 5));
        inputPanel.add(new JLabel("Database"));
        inputPanel.add(new JLabel("Userid"));
        inputPanel.add(new JLabel("Password"));
        for (Enumeration e = userids.keys(); e.hasMoreElements(); ) {
            String dbName = e.nextElement().toString();
            UserId userid = (UserId) userids.get(dbName);
            dbNames.add(dbName);
            inputPanel.add(new JLabel(dbName));
            JTextField uidTF = new JTextField(userid.getUid(), 10);
            uidFields.add(uidTF);
            inputPanel.add(uidTF);
            JPasswordField pwdTF = new JPasswordField(userid.getPwd(), 10);
            pwdFields.add(pwdTF);
            inputPanel.add(pwdTF);
        }
        getContentPane().add(inputPanel, "Center");

        // Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton("Ok");
        cancelButton = new JButton("Cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getRootPane().setDefaultButton(okButton);
        getContentPane().add("South", buttonPanel);
    }

    public void actionPerformed(ActionEvent e) {
        okPressed = (e.getSource() == okButton);
        if (okPressed) {
            storeUserIds();
        }
        dispose();
    }

    /**
     * Each entered userid replaces the known one as a new, valid entry, and a connection cached
     * under a changed userid is dropped. An entry taken over unchanged keeps its saving choice.
     */
    protected void storeUserIds() {
        Hashtable userids = UserId.getUserIds();
        for (int i = 0; i < dbNames.size(); i++) {
            String dbName = (String) dbNames.elementAt(i);
            UserId fresh = new UserId(((JTextField) uidFields.elementAt(i)).getText(),
                                      new String(((JPasswordField) pwdFields.elementAt(i)).getPassword()));
            UserId old = (UserId) userids.get(dbName);
            boolean unchanged = old != null && fresh.getUid().equals(old.getUid()) && fresh.getPwd().equals(old.getPwd());
            if (unchanged) {
                fresh.setSaveToFile(old.isSaveToFile());
            } else {
                Utils2.purgeConnectionFromCache(dbName);
            }
            userids.put(dbName, fresh);
        }
        if (allowSavingPasswords) {
            UserId.writeUserIds();
        }
    }

    public boolean wasOkPressed() {
        return okPressed;
    }
}
