/*
 * Stand-in for the replication center's userid class of the host.
 */
package com.ibm.db2.tools.repl.replctr;

import java.io.Serializable;

public class RCUserID implements Serializable
{
   private static final long serialVersionUID = 1L;

   public String user = null;
   public String pw = null;

   public RCUserID(String user, String pw)
   {
      this.user = user;
      this.pw = pw;
   }
}
