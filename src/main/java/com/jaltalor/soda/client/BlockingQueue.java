/*
 * First-in, first-out queue shared across threads. push appends and wakes one waiting thread, and
 * pop waits on the same monitor until an element is there. Interrupts are swallowed, so pop
 * returns only with an element. release wakes one waiter, which checks again and waits once more
 * if the queue is still empty.
 */
package com.jaltalor.soda.client;

import java.util.Vector;

public class BlockingQueue
{
  private final Vector m_queue;

  public BlockingQueue()
  {
    m_queue = new Vector();
  }

  public void push(Object object)
  {
    synchronized(m_queue)
    {
      m_queue.addElement(object);
      m_queue.notify();
    }
  }

  public Object pop()
  {
    Object object = null;
    
    while(true)
    {
      synchronized(m_queue)
      {
        if(m_queue.size() > 0)
        {
          object = m_queue.elementAt(0);
          m_queue.removeElementAt(0);
          break;
        }
        
        try
        {
          m_queue.wait();
        }
        catch (InterruptedException ignored)
        {
        }
      }

    }

    return object;
  }


  public int size()
  {
    synchronized(m_queue)
    {
      return m_queue.size();
    }
  }

  public void clear()
  {
    synchronized(m_queue)
    {
      m_queue.removeAllElements();
    }
  }
  
  public void release()
  {
    synchronized(m_queue)
    {
      m_queue.notify();
    }
  }
}
