/*
 * Stand-in for the replication center's profile class of the host, with the fields that the
 * dashboard's RCProfileAccess reads from a db2repl.prf file.
 */
package com.ibm.db2.tools.repl.replctr;

import java.io.Serializable;
import java.util.Hashtable;

public class RCProfile implements Serializable
{
   private static final long serialVersionUID = 1L;

   /** Database name to capture schema. */
   public Hashtable qCaptureServers = new Hashtable();
   /** Database name to apply schema. */
   public Hashtable qApplyServers = new Hashtable();
   /** Database name to RCUserID. */
   public Hashtable userIDCache = new Hashtable();
}
