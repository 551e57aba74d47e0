/*
 * Keeps one user id and password per database name in a single static table that the whole program
 * shares, and saves it to and loads it from the serialized file ids.dat. writeUserIds stores only
 * entries flagged for saving, with encrypted passwords, while loadUserIds decrypts them and hands
 * them to addUserIds, which never replaces a name already present.
 */
package utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class UserId implements Serializable
{
	/**
	 * ids.dat holds serialized UserId objects, so changing this value makes existing files fail to
	 * deserialize, and loadUserIds then loads nothing.
	 */
	private static final long serialVersionUID = -6853108488692807512L;

// Class attributes 
   private static Hashtable userids = new Hashtable();

// Instance attributes
   protected String uid = null;
   protected String pwd = null;
   protected boolean saveToFile = true;
   protected boolean valid = true;


   public String getPwd()
   {
      return pwd;
   }

   public String getUid()
   {
      return uid;
   }


   public UserId()
   {
   }


   public UserId(String uid, String pwd)
   {
      this.uid = uid;
      this.pwd = pwd;
   }
   

   /**
    * GetUserIds function
    */
   public static Hashtable getUserIds()
   {
      return userids;
   }

   public void setSaveToFile(boolean saveToFile)
   {
      this.saveToFile = saveToFile;
   }

   public boolean isSaveToFile()
   {
      return saveToFile;
   }


   public void setIsValid(boolean isValid)
   {
      this.valid = isValid;
   }

   public boolean isValid()
   {
      return valid;
   }

   /*
    * Writes the user ids marked to be saved to the file ids.dat, with their
    * passwords encrypted. Shows an error dialog if the file cannot be written.
    */
   public static void writeUserIds()
   {
      try (FileOutputStream ostream = new FileOutputStream ("ids.dat"))
      {
         ObjectOutputStream p = new ObjectOutputStream(ostream);

         // The clone is shallow, so entries are swapped for copies rather than edited; the live
         // objects in the shared table keep their plain-text passwords.
         Hashtable idsToSave = (Hashtable)userids.clone();  // Only write out userid attribute because others will change

         Enumeration e = idsToSave.keys();
         while (e.hasMoreElements())
         {
            String dbName = e.nextElement().toString();
            UserId uid = (UserId)idsToSave.get(dbName);


            // Entries with saveToFile false stay in memory but are left out of the file.
            if (uid.isSaveToFile() == false)
            {
               idsToSave.remove(dbName);
            }
            else
            {
               UserId copy     = uid.getCopy();

               copy.pwd = PasswordHelper.encryptPassword(copy.pwd);
               idsToSave.put(dbName, copy);
            }
         }

         p.writeObject(idsToSave);
         p.flush();
      }
      catch (Exception e)
      {
         String  txt  = "Error writing userids to file ids.dat.\nJava error:";
         String  txt2 = Utils2.appendStringWithNewLine(txt, e.toString());
         e.printStackTrace();
         JOptionPane.showMessageDialog(null, txt2, "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Reads back what writeUserIds wrote; a missing or unreadable file is caught with no message,
    * leaving names already in the table in place.
    */
   public static void loadUserIds()
   {
      try (FileInputStream istream = new FileInputStream ("ids.dat"))
      {
         ObjectInputStream p = new ObjectInputStream(istream);
         Hashtable ht = (Hashtable)p.readObject();

         if (ht != null)
         {
            addUserIds(ht, true);
         }
      }
      catch (Exception e)
      {
      }
   }


   public static void addUserIds(Hashtable newIds, boolean decrypt)
   {
      Enumeration e = newIds.keys();
      while (e.hasMoreElements())
      {
         String dbName = e.nextElement().toString();
         // Names already in the table win, so loaded entries never overwrite existing ones.
         if (! userids.containsKey(dbName))
         {
            if (decrypt == true)
            {
               UserId userId = (UserId)newIds.get(dbName);
               // Decryption edits the incoming object in place before it is stored.
               userId.pwd = PasswordHelper.decryptPassword(userId.getPwd());
            }

            userids.put(dbName, newIds.get(dbName));
         }
      }
   }


   /**
    * Builds a detached copy carrying the same four fields so writeUserIds can encrypt its password
    * without touching the shared entry.
    */
   private UserId getCopy()
   {
      UserId cloneUserId = new UserId(getUid(), getPwd());
      cloneUserId.setIsValid(isValid());
      cloneUserId.setSaveToFile(saveToFile);
      
      return cloneUserId;
   }
}
