package monitor;

import java.sql.Timestamp;

/**
 * One trace message of a capture or apply program, as the combined messages report shows it.
 */
public class GlobalMsg
{
   public String system = null;
   public String msgType = null;
   public Timestamp time = null;
   public String msg = null;
   public long timeInMillis = 0;

   public GlobalMsg(String system, String msgType, Timestamp time, String msg)
   {
      this.system = system;
      this.msgType = msgType;
      this.time = time;
      this.msg = msg;
      timeInMillis = time.getTime();
   }
}
