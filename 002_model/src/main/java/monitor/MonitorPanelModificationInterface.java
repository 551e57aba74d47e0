package monitor;

/**
 * Told when a monitor panel creates, removes or rebuilds the panel of one of its queues.
 */
public interface MonitorPanelModificationInterface
{
   public void QMonitorPanelCreated(QMonitorPanel qMonitorPanel, ReplInstanceMonitorPanel monitorPanel, String queueName);

   public void QMonitorPanelRemoved(QMonitorPanel qMonitorPanel, ReplInstanceMonitorPanel monitorPanel, String queueName);

   public void QMonitorPanelRebuilt(QMonitorPanel qMonitorPanel, ReplInstanceMonitorPanel monitorPanel);
}
