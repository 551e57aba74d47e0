package monitor;

import java.util.Vector;

/**
 * Hands the messages of a Vector of GlobalMsg on, in order.
 */
public class VectorGlobalMsgProducer
{
   protected Vector msgs = null;
   protected int next = 0;

   public VectorGlobalMsgProducer(Vector msgs)
   {
      this.msgs = msgs;
   }

   /**
    * Returns the next message, or null after the last one.
    */
   public GlobalMsg nextMsg()
   {
      if (next >= msgs.size())
         return null;
      return (GlobalMsg) msgs.elementAt(next++);
   }
}
