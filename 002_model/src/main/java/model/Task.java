package model;

import javax.swing.JLabel;

import utils.StatusInterface;

/**
 * Defines a single, discreet task to be performed
 */
public abstract class Task
{
   public static final int  TASK_SUCCESSFUL = 0;
   public static final int  TASK_FAILED = 1;
   public static final int  TASK_UNKNOWN  = 2;

   // Notify this component when progress has been made
   protected StatusInterface   statusInterface = null;

   // Component to be notified of success or failure
   protected JLabel             lb = null;                

   // Contains log of actions performed by the task
   protected StringBuffer  log = new StringBuffer(8000); 


   // Contains the total number of task increments completed so far
   protected int   incrementsDone = 0; 


   public StatusInterface getStatusInterface()
   {
      return statusInterface;
   }

   public void setStatusInterface(StatusInterface statusInterface)
   {
      this.statusInterface = statusInterface;
   }


   //----------------------------------------------------------------------------
   // notifyStepFinished
   //   Helper function to notify to update status 
   //----------------------------------------------------------------------------
   protected void notifyStepFinished()
   {
      if (statusInterface != null)
      {
         statusInterface.notifyStepComplete();
      }

      incrementsDone++;
   }

   //----------------------------------------------------------------------------
   // getIncrementsDone
   //   Returns the total number of steps completed by this task so far
   //----------------------------------------------------------------------------
   protected int getIncrementsDone()
   {
      return incrementsDone;
   }


   //----------------------------------------------------------------------------
   // completeAllStepIncrements
   //  If all task increments have not yet been completed, go ahead and finish the 
   // status bar off as if they had
   //----------------------------------------------------------------------------
   protected void completeAllStepIncrements()
   {
      int  numStepsNeeded = getNumSteps() - incrementsDone;
      if ((numStepsNeeded > 0) && (statusInterface != null))
      {
         for (int i=0; i < numStepsNeeded; i++)
         {
            statusInterface.notifyStepComplete();
         }
      }
   }


   //----------------------------------------------------------------------------
   // notifyStatusText
   //   Helper function to change text string and notify observers
   //----------------------------------------------------------------------------
   protected void notifyStatusText(String text)
   {
      if (statusInterface != null)
      {
         statusInterface.notifyStatusText(text);
      }
   }


   /**
    * Returns the number of steps in this task
    */
   public abstract int getNumSteps();


   /**
    * Performs the work of the task
    */
   public abstract int run();


}
