/*
 * Single callback for stopping an operation in progress.
 */
package com.jaltalor.soda.client;

public interface CancelTask
{
  public void cancel();
}
