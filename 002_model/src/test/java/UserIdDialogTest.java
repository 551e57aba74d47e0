/*
 * Checks the userid dialog. OK with a wrong RED password makes the next connection fail, OK with
 * the right one works again, and Cancel keeps the stored password. The saved ids file also loads
 * back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

import standin.QReplStandIn;
import utils.UserId;
import utils.Utils2;

class UserIdDialogTest
{
   static boolean answer(String password, boolean ok) throws Exception
   {
      // The one-element array lets the lambda hand the dialog back out to the test thread.
      UserIdDialog[] dialog = new UserIdDialog[1];
      TestServers.onEventThread(() -> {
         dialog[0] = new UserIdDialog(null, "Manage UserIds", false, UserId.getUserIds(), true);
         ((JPasswordField) dialog[0].pwdFields.get(dialog[0].dbNames.indexOf("RED"))).setText(password);
         JButton button = ok ? dialog[0].okButton : dialog[0].cancelButton;
         button.doClick();
      });
      return dialog[0].wasOkPressed();
   }

   @Test
   void okMakesTheEnteredUseridsTheOnesUsedNextAndCancelChangesNothing() throws Exception
   {
      TestServers.create();
      TestServers.addUserIds();
      // A RED connection is opened and released first, so one may already be cached when the
      // password changes, and the change must still take effect.
      Utils2.releaseConnection("RED", Utils2.getConnection("RED"));

      assertTrue(answer("changed", true));
      assertThrows(Exception.class, () -> Utils2.getConnection("RED"));

      assertTrue(answer(QReplStandIn.Password, true));
      Connection c = Utils2.getConnection("RED");
      assertTrue(c.isValid(5));
      Utils2.releaseConnection("RED", c);

      assertFalse(answer("other", false));
      assertEquals(QReplStandIn.Password, ((UserId) UserId.getUserIds().get("RED")).getPwd());

      // create deletes ids.dat, so the file was written during this test. Reloading it after
      // clearing the map must restore the password.
      assertTrue(new File("ids.dat").exists());
      UserId.getUserIds().clear();
      UserId.loadUserIds();
      assertEquals(QReplStandIn.Password, ((UserId) UserId.getUserIds().get("RED")).getPwd());
   }
}
