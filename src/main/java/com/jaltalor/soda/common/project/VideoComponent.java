package com.jaltalor.soda.common.project;

/**
 * A video the form plays: a project file (type 5, XML &lt;VIDEO&gt;).
 */
public class VideoComponent
  extends MediaComponent
{
  public int getComponentType()
  {
    return 5;
  }

  String getTag()
  {
    return "VIDEO";
  }

} // VideoComponent
