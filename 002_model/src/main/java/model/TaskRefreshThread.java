package model;

import java.util.Vector;

import utils.StatusInterface;
import utils.UpdateableData;

/**
 * Periodically re-queries replication system catalog, performing the specified action
 */
public class TaskRefreshThread extends Thread
{
   protected Vector  tasks = null; /** Collection of all tasks to be performed */
   protected UpdateableData updateableData = null;  /** Data container object to notify when data is updated */

   // Contains the total number of steps required for the operation
   protected int   numSteps = 0;


   // Indicates the period of time (in milliseconds) that must elapse between refreshes
   protected volatile int sleepTime = 0;


   // This boolean indicates if the thread woke up and is processing
   //or it is sleeping and may be interrupted as needed
   protected volatile boolean   sleeping = false;


   // This boolean indicates if the thread needs to stop
   protected volatile boolean   stopRequest = false;


   /**
    * Creates the refresh thread for the given tasks
    */
   public TaskRefreshThread(Vector taskList, UpdateableData updateableData, int refreshIntervalInMillis)
   {
      super("TaskRefreshThread");
      this.tasks = taskList;
      this.updateableData = updateableData;
      this.sleepTime = refreshIntervalInMillis;

      if (tasks != null)
      {
         numSteps = 1; // Add 1 for last step

         // Iterate over the collection
         for (int i=0; i < tasks.size(); i++)
         {
            Task  task = (Task)tasks.elementAt(i);
            numSteps += task.getNumSteps();
         }
      }
   }


   //----------------------------------------------------------------------------
   // run
   //  Performs the data refresh loop - in this case, automatically overridden
   // functions called by the runTasks function below
   //----------------------------------------------------------------------------
   public void run()
   {
      while (stopRequest != true)
      {
         // Run all the tasks 
         runTasks();

         // Sleep until its time to retry
         try
         {
            sleeping = true;
            sleep(sleepTime);
         }
         catch (Exception e) {}
         sleeping = false;
      }
   }


   //----------------------------------------------------------------------------
   // isSleeping
   //   Indicates whether or not the task thread is currently sleeping (in between
   // updates)
   //----------------------------------------------------------------------------
   public boolean isSleeping()
   {
      return sleeping;
   }


   //----------------------------------------------------------------------------
   // setStopRequest
   //    Stops the refresh task upon completion of the current task sequence
   //
   //    bStop - TRUE to stop the thread, FALSE otherwise
   //----------------------------------------------------------------------------
   public void setStopRequest(boolean bStop)
   {
      // Set the stop flag
      stopRequest = bStop;

      // If the task is currently sleeping, interrupt it so it can processing this 
      //stop request
      if (sleeping == true)
         interrupt();
   }


   //----------------------------------------------------------------------------
   // setRefreshInterval
   //    Changes the time interval between data refreshes.  Note that this will not
   //  immediately change the time interval of an already sleeping task.  The number
   //  of seconds will take effect the next time the task wakes up.
   //----------------------------------------------------------------------------
   public void setRefreshInterval(int timeInMillis)
   {
      this.sleepTime = timeInMillis;
   }

   //----------------------------------------------------------------------------
   // getRefreshInterval
   //  Returns the delay in between automatic refreshes.
   //----------------------------------------------------------------------------
   public int getRefreshInterval()
   { 
      return sleepTime;
   }


   //****************************************************************************
   // runTasks
   //  Iterates thru the collection of tasks performing each one in order.  Once
   // all tasks have complete, this function notifies the registered
   // UpdateableData component that the data has been updated.  The component
   // task classes themselves may also notify the UpdateableData component
   // individually when data updates occur
   //****************************************************************************
   private void runTasks()
   {
      StatusInterface statusInterface = null;

      // Save all ReplServers that are updated by all of the tasks
      Vector  changedServerList = new Vector();

      // Get the status interface off the first task in the list... NOTE:  All tasks in the collection
      // must point to the same status interface 
      if (tasks.size() > 0)
      {
         Task t = (Task)tasks.elementAt(0);
         statusInterface = t.getStatusInterface();
      }

      // Notify the status interface how many steps it's task has been broken into
      if (statusInterface != null)
      {
         statusInterface.notifyTotalNumSteps(numSteps);
      }

      // Perform all the tasks
      for (int i=0; i < tasks.size(); i++)
      {
         // Run the task
         Task  task = (Task)tasks.elementAt(i);
         task.run();

         // Collect the results depending on the kind of task
         if (task instanceof QuerySystemTask)
         {
            QuerySystemTask t = (QuerySystemTask)task;
            if (t.serverUpdated() == true)
            {
               changedServerList.add(t.getReplServer());
            }
         }
         else if (task instanceof QueryQSubStateTask)
         {
            QueryQSubStateTask qsubTask = (QueryQSubStateTask)task;

            // Notify all listeners on the vertical set of QSubs that these qsubs behind this task have been
            // updated.  Listeners are registered by identity so they will be notified of their own
            // name if their identity has change as a result of these updates
            Vector changedQSubs = qsubTask.getUpdatedQSubs();
            if (changedQSubs != null && changedQSubs.size() > 0)
            {
               updateableData.notifyQSubsUpdated(changedQSubs);
            }
         }
      }

      // If any of the servers were updated by any of the tasks, tell the server listeners about it
      if (changedServerList.size() > 0)
      {
         updateableData.notifyServersUpdated(changedServerList);
      }

      // Tell the status interface about all task completion
      if (statusInterface != null)
      {
         statusInterface.notifyAllStepsComplete();
         statusInterface.notifyStatusText(" ");
      }
   }
}
