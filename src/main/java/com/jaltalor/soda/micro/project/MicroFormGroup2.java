package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.common.project.FormGroup;

/**
 * The FormGroup of MicroUserInterface2: held in memory and stored with the whole user interface
 * record. FormGroup itself keeps the forms and finds them by order, ID and alias.
 */
public class MicroFormGroup2 extends FormGroup {
	public MicroFormGroup2()
	{
	}
}
