package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.XmlSerializable;

/**
 * A part of a form, in the order the form shows them. The type code names the kind, as FormDef
 * writes it before each component: 1 text (FormText), 2 variable reference (VariableRef),
 * 3 audio, 4 image, 5 video. Each kind reads and writes its own XML element and binary record.
 */
public abstract class FormComponent
  implements XmlSerializable, BinarySerializable
{
  public abstract int getComponentType();

} // FormComponent
