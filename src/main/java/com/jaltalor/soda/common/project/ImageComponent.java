package com.jaltalor.soda.common.project;

/**
 * A picture the form shows: a project file (type 4, XML &lt;IMAGE&gt;).
 */
public class ImageComponent
  extends MediaComponent
{
  public int getComponentType()
  {
    return 4;
  }

  String getTag()
  {
    return "IMAGE";
  }

} // ImageComponent
