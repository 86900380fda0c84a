package com.jaltalor.soda.common.project;

/**
 * A sound the form plays: a project file (type 3, XML &lt;AUDIO&gt;).
 */
public class AudioComponent
  extends MediaComponent
{
  public int getComponentType()
  {
    return 3;
  }

  String getTag()
  {
    return "AUDIO";
  }

} // AudioComponent
