package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.XmlSerializable;

/**
 * One of the three stored parts of a project revision: type 1 the variable definitions
 * (VariableDefinitions), 2 the categories (Categories), 3 the user interface (UserInterface).
 * The component ID names the device store that keeps it; each is downloaded and stored as the
 * binary record its class writes.
 */
public abstract class ProjectComponent
  implements XmlSerializable, BinarySerializable
{
  public abstract int getComponentID();

  public abstract int getComponentType();

} // ProjectComponent
