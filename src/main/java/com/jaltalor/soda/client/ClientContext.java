package com.jaltalor.soda.client;

/**
 * This base contexts gives access to all the resources available to a ClientEngine.
 * This setup allows class to share a context for data exchange without cast implementation
 * dependencies.
 */
public interface ClientContext
{
  public ClientAlarmManager getAlarmManager();
  public ClientDataSource getClientDataSource();
  public ClientDevice getClientDevice();
  public ClientEngine getClientEngine();
  public ClientGUI getClientGUI();
  public MultiMediaManager getMultiMediaManager();
  public ClientSyncManager getSyncManager();
  /**
   * Requests application exit. This is the only member here that is not a service accessor.
   */
  public void quitApp();
}
