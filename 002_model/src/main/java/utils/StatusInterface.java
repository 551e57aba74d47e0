package utils;

/**
 * Objects that want to present progress status to the users implement this interface
 */
public interface StatusInterface
{
   public void notifyTotalNumSteps(int numSteps);
   public void notifyStepComplete();
   public void notifyAllStepsComplete();
   public void notifyStatusText(String text);
}
