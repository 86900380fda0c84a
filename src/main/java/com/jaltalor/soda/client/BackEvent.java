/*
 * Form event for going back, routed to the engine's own visit overload.
 */
package com.jaltalor.soda.client;

public class BackEvent extends FormEvent
{
  public BackEvent(FormEventListener listener)
  {
    super(listener);
  }
  
  public void visit(ClientEngine engine)
  {
    engine.visit(this);
  }

}
