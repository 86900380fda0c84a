/*
 * Shared integer codes for variable types, comparison operators, missing-answer reasons and
 * boolean flags, plus default id, date, index and language values.
 */
package com.jaltalor.soda.common;

import java.util.Date;

/**
 * A set of general values for SODA object
 *
 *
 */
public class GeneralConstants {

	/**
	 * Default id value for an un-stored object.
	 */
	public static final int INVALID_ID = 0;

	/**
	 * Variable type codes run from 1 to 10 with no gaps, so none of them equals INVALID_ID.
	 */
	public static final int VAR_TYPE_NUMERIC = 1;

	public static final int VAR_TYPE_STRING = 2;

	public static final int VAR_TYPE_DATE = 3;

	public static final int VAR_TYPE_CATEGORICAL = 4;

	public static final int VAR_TYPE_SET = 5;

	public static final int VAR_TYPE_RANK = 6;
	
	public static final int VAR_TYPE_IMAGE = 7;
	
	public static final int VAR_TYPE_AUDIO = 8;
	
	public static final int VAR_TYPE_VIDEO = 9;
	
	public static final int VAR_TYPE_GPS = 10;

	/**
	 * Default date value for an un-stored object.
	 */
	public static final Date INVALID_DATE = new Date(0);

	/**
	 * Operator codes run from 0 to 3, and OPERATOR_DEFAULT is the same value as OPERATOR_EQUALS.
	 */
	public static final int OPERATOR_EQUALS = 0;

	public static final int OPERATOR_NOT_EQUALS = 1;

	public static final int OPERATOR_GREATER = 2;

	public static final int OPERATOR_LESS = 3;

	public static final int OPERATOR_DEFAULT = OPERATOR_EQUALS;

	public static final int DEFAULT_INDEX = 1;

	public static final String DEFAULT_LANG = "eng";
	
	/**
	 * Missing-answer reasons are all negative, with -6 and -9 left unassigned, while
	 * MISSING_ANSWERED is 0.
	 */
	public static final int MISSING_NOT_ASKED = -1; 
	
	public static final int MISSING_USER_SKIPPED = -2; 

	public static final int MISSING_NOT_APPLICABLE = -3; 
	
	public static final int MISSING_DONT_KNOW = -4;

	public static final int MISSING_REFUSED = -5;
	
	public static final int MISSING_FILTERED = -7; 
	
	public static final int MISSING_NOT_SUPPORTED = -8;
	
	public static final int MISSING_ERROR = -10; 
	
	public static final int MISSING_ANSWERED = 0;
	
	/**
	 * Integer flags for true and false, for places that store booleans as numbers.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;


}
