package com.jaltalor.soda.client;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.ScriptFunctionMaps;
import com.jaltalor.soda.common.Version;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.FormComponent;
import com.jaltalor.soda.common.project.Label;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.GPSVariable;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javame.regexp.RE;

import murlen.util.fscriptME.FSException;
import murlen.util.fscriptME.FScript;

import org.kobjects.isodate.IsoDate;

import static com.jaltalor.soda.common.ScriptConstants.*;

/**
 * Class that handles all scripting, the fscript support class handles the
 * logical part of the script.
 * 
 */
public class ClientScriptEngine extends FScript implements SODALocationListener
{
	public static final int PROCESS_DIALOG_DELAY = 2000;

	/**
	 * Source of every runtime object the scripts reach: the client engine with its task, response,
	 * variables and current form, plus the device, GUI, sync, alarm and multimedia managers.
	 */
	private ClientContext m_clientContext;

	/**
	 * The four lookup tables are static but are reassigned by every constructor, so all engine
	 * instances share whichever set was loaded last.
	 */
	private static Hashtable m_scriptConstantsHash; // Table of script constants
	private static Hashtable m_scriptVariables; // Table of script variables

	private static Hashtable m_scriptFunctions; // Table of functions
	private static Hashtable m_variableFunctions; // Table of variable functions

	/**
	 * Seeded from the clock at construction and used by functionRandom.
	 */
	private Random m_random; // Random number generator

	// Close action and sync confirmation set by SAVE, DISCARD, SUSPEND or
	// DISQUALIFY
	private int m_closeAction;
	/**
	 * Read by getSyncConfirmation. SAVE and DISQUALIFY turn it off only when given a second
	 * argument equal to 0. Every other accepted call shape turns it on.
	 */
	private boolean m_syncConfirmation;

	/**
	 * Also set indirectly by LOOP, which delegates to functionGoto. The caller reads it through
	 * getAlias after the script exits with GOTO_ALIAS.
	 */
	private String m_alias; // Used by GOTO()

	// Whether the running script is an event script that may end the form
	private boolean m_terminates;

	// Fields required for GPS location capture
	private GPSVariable m_location;
	/**
	 * m_location and m_locationFailed are written by the SODALocationListener callbacks and polled
	 * by functionCaptureLocation inside synchronized(this) blocks. Both are cleared before each
	 * capture starts, so a result from an earlier capture is not mistaken for the new one.
	 */
	private boolean m_locationFailed;

	/**
	 * Maps the numeric variable type codes to the names used in error messages. The same codes
	 * drive the type switches in setVar, functionGetVarValue and the set, rank, date and media
	 * functions: for example, type 5 is SET and type 6 is RANK. Any code outside 1 to 10 gives
	 * UNKNOWN.
	 */
	private String VariableTypeLabel(int varType) {

	    String VarTypeLabel;

	    switch (varType) {

	      case 1:

	        VarTypeLabel = "NUMERIC";

	        break;

	      case 2:

	        VarTypeLabel = "TEXT";

	        break;

	      case 3:

	        VarTypeLabel = "DATE";

	        break;

	      case 4:

	        VarTypeLabel = "CATEGORICAL";

	        break;

	      case 5:

	        VarTypeLabel = "SET";

	        break;

	      case 6:

	        VarTypeLabel = "RANK";

	        break;

	      case 7:

	        VarTypeLabel = "IMAGE";

	        break;

	      case 8:

	        VarTypeLabel = "AUDIO";

	        break;

	      case 9:

	        VarTypeLabel = "VIDEO";

	        break;

	      case 10:

	        VarTypeLabel = "GPS";

	        break;

	      default:

	        VarTypeLabel = "UNKNOWN";

	      }

	      return VarTypeLabel;

		}

	/**
	 * 
	 * Class Constructor.
	 * 
	 */
	public ClientScriptEngine(ClientContext clientContext)
	{

		m_clientContext = clientContext;

		// Load the constants, variables, functions and variable functions
		// required by
		// the scripting engine.
		ScriptFunctionMaps scriptFunctionMaps = new ScriptFunctionMaps();
		// The switch statements in getVar, setVar and callFunction match on the ids stored in
		// these tables. A name added to ScriptFunctionMaps has no effect until a matching case is
		// added here.
		m_scriptConstantsHash = scriptFunctionMaps.getScriptConstantsHash();
		m_scriptVariables = scriptFunctionMaps.getScriptVariables();
		m_scriptFunctions = scriptFunctionMaps.getScriptFunctions();
		m_variableFunctions = scriptFunctionMaps.getVariableFunctions();

		// Initialize random number generator
		m_random = new Random(System.currentTimeMillis());
	}

	/**
	 * Gets CloseAction set by SAVE, SUSPEND or DISQUALIFY
	 */
	public int getCloseAction()
	{
		// runEventScript never clears this field, so it keeps the value set by the last SAVE,
		// DISCARD, SUSPEND or DISQUALIFY that any script ran. It is meaningful only when the
		// returned exit code is one of those.
		return m_closeAction;
	}

	/**
	 * Gets label for GOTO ( Set by GOTO() )
	 */
	public String getAlias()
	{
		// Like the close action, this keeps its last value across runs and should be read only
		// when the event script ended through GOTO or LOOP.
		return m_alias;
	}

	/**
	 * 
	 * Gets Synconfirmation ( Set by SAVE() )
	 */
	public boolean getSyncConfirmation()
	{
		// Meaningful together with getCloseAction after a close function has run.
		return m_syncConfirmation;
	}

	/**
	 * 
	 * Runs the supplied script and returns formatted result
	 */

	public String runTextScript(String script) throws FSException
	{
		// A null or empty script returns this empty string without resetting or running the
		// interpreter at all.
		String formattedResult = "";

		if (script != null && script.length() != 0)
		{
			// m_terminates must be false before runCode starts, because the navigation, close and
			// MESSAGE functions check it during the run and throw for text scripts. A text script
			// can therefore only compute a value for display.
			m_terminates = false;
			// Reset the scriptEngine
			reset();

			// Add the script to the engine
			addLines(script);

			// Run it
			try
			{
				// A null result becomes an empty string. Any other value is turned into display
				// text by GeneralUtils.FormatObject, so numbers, dates and strings all come back
				// as a String.
				Object text = runCode();

				if (text == null)
				{
					formattedResult = "";
				}
				else
				{
					formattedResult = GeneralUtils.FormatObject(text);
				}

			}
			catch (Throwable e)
			{
				throw e;
			}
		}

		return formattedResult;
	}

	/**
	 * 
	 * Runs the supplied script and returns the result.
	 * 
	 */

	public int runEventScript(String script) throws FSException
	{
		// Stays 0 when the script is empty or when the run yields anything other than an Integer,
		// including null.
		int result = 0;

		if (script != null && script.length() != 0)
		{
			// Enables GOTO, NEXT, BACK, SAVE and the other functions that end a form. It is set
			// before runCode so that their m_terminates checks pass during this run.
			m_terminates = true;
			// Reset the script engine
			reset();

			// Add the script to the engine
			addLines(script);

			// Run and return the result
			try
			{
				Object resultObject = runCode();

				// Only an Integer value reaches the caller as an int. Doubles, strings and null
				// are treated as 0.
				if (resultObject instanceof Integer)
				{
					result = ((Integer) resultObject).intValue();
				}

			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		return result;
	}

	/**
	 * A null index makes the project-variable lookup fall back to the current loop index.
	 */
	protected Object getVar(String variable) throws FSException
	{
		return getVar(variable, null);

	}

	/**
	 * Resolves a name in three steps: the constants table, then the built-in script variables,
	 * then project variables by alias. Lookups are case-insensitive because the name is
	 * upper-cased first. A name present in an earlier table hides any project variable with the
	 * same alias.
	 */
	protected Object getVar(String variable, Object index) throws FSException
	{
		Object variableObj = null;

		String varName = variable.toUpperCase();

		// Constants are checked first, so a constant shadows both script variables and project
		// variables of the same name, and the index argument is ignored for it.
		variableObj = m_scriptConstantsHash.get(varName);

		if (variableObj == null)
		{
			Integer scriptVariableId = (Integer) m_scriptVariables.get(varName);

			if (scriptVariableId != null)
			{

				try
				{

					Integer scriptVariable = (Integer) m_scriptVariables.get(varName);

					if (scriptVariable != null)
					{
						// Ids below 1000 read the device and application, the 1000s read the
						// project, the 2000s read the current response, and the 3000s read the
						// task and screen. Each case returns immediately. An id without a case
						// falls through with variableObj still null.
						switch (scriptVariable.intValue())
						{
						case 1:
							// Same index that project-variable reads and writes use when no
							// explicit index is given.
							return new Integer(m_clientContext.getClientEngine().getVarIndex());

						case 2:
							// Dates are handed to scripts as ISO strings in IsoDate.DATE_TIME
							// form. DATEDIFF, FORMATDATE, REGISTERALARM and setVar on date
							// variables parse that same form back.
							return IsoDate.dateToString(new Date(System.currentTimeMillis()),
									IsoDate.DATE_TIME);

						case 3:
							return m_clientContext.getClientDevice().getServiceURL();

						case 4:
							return m_clientContext.getClientDevice().getUsername();

						case 5:
							return m_clientContext.getClientDevice().getPassword();

						case 6:
							return new Integer(0);

						case 7:
							return "";

						case 8:
							return m_clientContext.getClientDevice().getApplicationLang();

						case 9:
						{
							// The application version string is parsed again on every read. Ids 9,
							// 10 and 11 return its major, minor and build parts as Integers.
							Version ver = Version.parseVersion(m_clientContext.getClientDevice()
									.getApplicationVersion());
							return new Integer(ver.getMajor());
						}

						case 10:
						{
							Version ver = Version.parseVersion(m_clientContext.getClientDevice()
									.getApplicationVersion());
							return new Integer(ver.getMinor());
						}

						case 11:
						{
							Version ver = Version.parseVersion(m_clientContext.getClientDevice()
									.getApplicationVersion());
							return new Integer(ver.getBuild());
						}

						case 12:
							// The handler is reused with an empty Vector so that it passes its own
							// no-parameter check. The value is Integer 1 or 0.
							return functionSupportsPhoto(new Vector());

						case 13:
							return functionSupportsGPS(new Vector());

						case 14:
							// booleanToInt turns each multimedia capability flag into an Integer,
							// so scripts can compare it with 1 or 0 like the GPS and photo flags
							// above.
							return new Integer(GeneralUtils.booleanToInt(m_clientContext
									.getMultiMediaManager().audioCaptureSupported()));

						case 15:
							return new Integer(GeneralUtils.booleanToInt(m_clientContext
									.getMultiMediaManager().videoCaptureSupported()));

						case 16:
							return new Integer(GeneralUtils.booleanToInt(m_clientContext
									.getMultiMediaManager().barcodeRecognitionSupported()));

						case 17:
							return new Integer(GeneralUtils.booleanToInt(m_clientContext
									.getMultiMediaManager().audioPlaybackSupported()));

						case 18:
							return new Integer(GeneralUtils.booleanToInt(m_clientContext
									.getMultiMediaManager().videoPlaybackSupported()));

						case 19:
							return m_clientContext.getClientDevice().getPlatformName();

						case 20:

							return new String(m_clientContext.getClientDevice().getPlatformVersion());
						
						case 21:
							
							return new Integer(m_clientContext.getClientDevice().getAutoSync());
							
						case 22:
							
							return new Integer(m_clientContext.getClientDevice().getBatteryLevel());
							
						case 23:
							
							return new Integer(m_clientContext.getClientDevice().getVolumeLevel());

						case 24:
							return m_clientContext.getClientDevice().getPlatformModel();

						case 1000:
							return new Integer(m_clientContext.getClientEngine().getTask().getProject()
									.getProjectID());

						case 1001:
							return m_clientContext.getClientEngine().getTask().getProject().getProjectName();

						case 1002:
							return new Integer(m_clientContext.getClientEngine().getTask()
									.getProjectRevision().getRevision());

						case 1003:
							return m_clientContext.getClientEngine().getTask().getProjectRevision()
									.getRevisionName();

						case 1004:
							return m_clientContext.getClientEngine().getResponse().getLang();

						case 1005:
							return IsoDate.dateToString(m_clientContext.getClientEngine().getTask()
									.getProject().getProjectCreated(), IsoDate.DATE_TIME);

						case 1006:
							return IsoDate.dateToString(m_clientContext.getClientEngine().getTask()
									.getProject().getProjectModified(), IsoDate.DATE_TIME);

						case 2000:
							return new Integer(m_clientContext.getClientEngine().getResponse().getResponseID());

						case 2001:
							return m_clientContext.getClientEngine().getResponse().getName();

						case 2002:
							// Include elapsed time for current
							// session
							return new Integer(m_clientContext.getClientEngine().getResponse().getElapsed()
									+ m_clientContext.getClientEngine().getElapsed());

						case 2003:
							return IsoDate.dateToString(m_clientContext.getClientEngine().getResponse()
									.getCreated(), IsoDate.DATE_TIME);

						case 2004:
							return IsoDate.dateToString(m_clientContext.getClientEngine().getResponse()
									.getModified(), IsoDate.DATE_TIME);

						case 2005:
							return m_clientContext.getClientEngine().getResponse().getExternalID();

						case 2006:
							return m_clientContext.getClientEngine().getResponse().getComment();

						case 2007:
							return new Integer(m_clientContext.getClientEngine().getResponse()
									.getClientSyncAction());

						case 2008:
							return m_clientContext.getClientEngine().getResponse().getColour();

						case 2009:
							return m_clientContext.getClientEngine().getResponse().getAlarmName();

						case 2010:
							return m_clientContext.getClientEngine().getResponse().getAlarmReminder();
							
						case 2011:
							return new Integer(m_clientContext.getClientEngine().getResponse().getBackcheckStatus());
							
						case 2012:
							return m_clientContext.getClientEngine().getResponse().getBackcheckNotes();

						case 3000:
							return new Integer(m_clientContext.getClientEngine().getTask().getTaskID());

						case 3001:
							return m_clientContext.getClientEngine().getTask().getName();

						case 3002:
							return new Integer(m_clientContext.getClientEngine().getTask().getType());

						case 3003:
							// A task without a start or end date yields an empty string instead of
							// passing null to IsoDate.
							if (m_clientContext.getClientEngine().getTask().getStart() != null)
							{
								return IsoDate.dateToString(
										m_clientContext.getClientEngine().getTask().getStart(), IsoDate.DATE_TIME);
							}
							else
							{
								return "";
							}

						case 3004:
							if (m_clientContext.getClientEngine().getTask().getEnd() != null)
							{
								return IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getEnd(),
										IsoDate.DATE_TIME);
							}
							else
							{
								return "";
							}

						case 3005:
							return new Integer(m_clientContext.getClientEngine().getTask().getPriority());

						case 3006:
							return m_clientContext.getClientEngine().getTask().getDescription();

						case 3007:
							return new Integer(m_clientContext.getClientGUI().getScreenWidth());

						case 3008:
							return new Integer(m_clientContext.getClientGUI().getScreenHeight());

						case 3009:
							return m_clientContext.getClientEngine().getTask().getSurveyCode();
						case 30010:
							return new Integer(m_clientContext.getClientEngine().getTask().getGroupNum());
						}

					}

				}
				catch (Exception e)
				{
					// Any exception from the context getters becomes an FSException naming the
					// variable, so the script run fails with a script error rather than an
					// unchecked exception.
					throw new FSException("Error retrieving variable " + varName + ". Cause: " + e.toString());
				}
			}

			// if we got this far then the variable was not a script
			// variable, so
			// attempt to retrieve it as a project variable
			if (variableObj == null)
			{
				Vector params = new Vector();

				// The index becomes the single parameter of functionGetVarValue, which accepts it
				// only if it passes the SCRIPT_FUNCTION_PARAM_INTEGER check. Otherwise the read
				// fails with an index error.
				if (index != null)
					params.addElement(index);

				variableObj = functionGetVarValue(varName, params);
			}
		}

		return variableObj;
	}


	protected void setVar(String variableName, Object value) throws FSException
	{
		setVar(variableName, null, value);
	}

	/**
	 * Assignment first tries the writable script variables and returns after handling one. Every
	 * other name, including read-only script variables that have no case below, is treated as a
	 * project variable alias.
	 */
	protected void setVar(String variableName, Object index, Object value) throws FSException
	{
		String varName = variableName.toUpperCase();

		// The current loop index is the default. An explicit index replaces it only when its class
		// is exactly Integer; an index of any other type leaves the current loop index in use.
		int varIndex = m_clientContext.getClientEngine().getVarIndex();

		if (index != null && index.getClass() == Integer.class)
		{
			varIndex = ((Integer) index).intValue();
		}

		// first check here for script variables which can be set
		Integer scriptVariable = (Integer) m_scriptVariables.get(varName);

		// Only ids 1, 8, 21, 1004, 2001, 2005 to 2008, 2011 and 2012 are writable here. Any other
		// script-variable name continues to the project-variable lookup below.
		if (scriptVariable != null)
		{
			switch (scriptVariable.intValue())
			{
			case 1:
				// The class must be exactly Integer, so a Double such as 2.0 is rejected even when
				// it is a whole number.
				if (value.getClass() != Integer.class)
					throw new FSException("Error setting " + varName + ". Value must be an Integer");

				try
				{
					// setVarIndex signals an out-of-range index with
					// ArrayIndexOutOfBoundsException, which is passed to the script as an
					// FSException carrying the same message.
					m_clientContext.getClientEngine().setVarIndex((Integer) value);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					throw new FSException(e.getMessage());
				}
				return;

			case 8:
				try
				{
					// Any value is accepted and converted with toString. Only a storage failure on
					// the device is reported as an error.
					m_clientContext.getClientDevice().setApplicationLang(value.toString());
				}
				catch (IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				return;
				
			case 21:
				if (value.getClass() != Integer.class)
					throw new FSException("Error setting " + varName + ". Value must be 0 or 1");

				try
				{
					m_clientContext.getClientDevice().setAutoSync((Integer) value);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					throw new FSException(e.getMessage());
				}
				catch (IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				return;

				// Response variables that can be set
			case 1004:
				if (value.getClass() != String.class)
					throw new FSException("Error setting " + varName + ". Value must be a String");

				try
				{
					// Each response field is saved to the device right after it changes. If saving
					// fails, the script gets an error, but the in-memory response already holds
					// the new value.
					m_clientContext.getClientEngine().getResponse().setLang((String) value);
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}

				return;

			case 2001:
				if (value.getClass() != String.class)
					throw new FSException("Error setting " + varName + ". Value must be a String");
				try
				{
					m_clientContext.getClientEngine().getResponse().setName((String) value);
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;

			case 2005:
				if (value.getClass() != String.class)
					throw new FSException("Error setting " + varName + ". Value must be a String");
				try
				{

					m_clientContext.getClientEngine().getResponse().setExternalID((String) value);
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;

			case 2006:
				if (value.getClass() != String.class)
					throw new FSException("Error setting " + varName + ". Value must be a String");
				try
				{
					m_clientContext.getClientEngine().getResponse().setComment((String) value);
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;

			case 2007:
				if (value.getClass() != Integer.class)
					throw new FSException("Error setting " + varName + ". Value must be a 1 or 0");
				try
				{
					m_clientContext.getClientEngine().getResponse().setClientSyncAction(((Integer) value).intValue());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;
			case 2008:
				if (value.getClass() != String.class)
					throw new FSException("Error setting " + varName + ". Value must be a String");
				try
				{
					m_clientContext.getClientEngine().getResponse().setColour((String) value);
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;
				
			case 2011:
				if (value.getClass() != Integer.class)
					throw new FSException("Error setting " + varName + ". Value must be a int constant");
				try
				{
					m_clientContext.getClientEngine().getResponse().setBackcheckStatus(((Integer) value).intValue());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;
				
			case 2012:
				if (value.getClass() != String.class)
					throw new FSException("Error setting " + varName + ". Value must be a String");
				try
				{
					m_clientContext.getClientEngine().getResponse().setBackcheckNotes((String) value);
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch (IOException e)
				{
					throw new FSException("Error saving response.");
				}
				return;	
				
			}
		}

		try
		{
			// Otherwise set the value of a project variable
			Variable var = lookupVariable(varName, varIndex);

			// The stored variable's type code selects how the script value is converted. Every
			// successful branch marks the variable answered and writes it back through
			// setVariable, which is what makes the change visible to later lookups.
			switch (var.getType())
			{
			case 1:
				// Numeric variables accept either Integer or Double. Any other value type is an
				// error.
				if (value instanceof Double)
				{
					var.setValue(((Double) value).doubleValue());
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}
				else if (value instanceof Integer)
				{
					var.setValue(((Integer) value).intValue());
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}
				else
				{
					throw new FSException("Failed to set variable. " + varName + " is of type Integer or Double");
				}
				break;
			case 2:
				if (value instanceof String)
				{
					var.setValue((String) value);
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}
				else
				{
					throw new FSException("Failed to set variable. " + varName + " is of type String");
				}
				break;
			case 3:

				// For date, set and rank variables, a non-String value is ignored without error
				// and nothing is stored. For numeric, text and categorical variables, the wrong
				// type throws.
				if (value instanceof String)
				{
					var.setValue(IsoDate.stringToDate((String) value, IsoDate.DATE_TIME));
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}

				break;
			case 4:
				if (value instanceof Integer)
				{
					var.setValue(((Integer) value).intValue());
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}
				else
				{
					throw new FSException("Failed to set variable. " + varName + " is of type Integer");
				}
				break;
			case 5:

				if (value instanceof String)
				{
					// Set and rank values are given as strings and parsed by SetVariable.parseSet
					// and RankVariable.parseRank before being stored.
					var.setValue(SetVariable.parseSet((String) value));
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}

				break;
			case 6:
				if (value instanceof String)
				{
					var.setValue(RankVariable.parseRank((String) value));
					var.setMissing(GeneralConstants.MISSING_ANSWERED);
					m_clientContext.getClientEngine().getVariables().setVariable(var);
				}

				break;

			default:
				// Types 7 to 10 (IMAGE, AUDIO, VIDEO and GPS in VariableTypeLabel) and unknown
				// codes cannot be assigned from scripts.
				throw new FSException("Variables of type " + var.getType() + " cannot be set in scripting.");

			}

		}
		catch (Exception e)
		{
			// The FSExceptions thrown inside the try, such as the type errors above, are caught
			// here as well. They reach the script again with "Failed to set the value of" and the
			// variable name in front of their text.
			throw new FSException("Failed to set the value of " + varName + ". " + e.toString());
		}

	}

	/**
	 * 
	 * Call script function method.
	 * 
	 */
	protected Object callFunction(String functionName, Vector params) throws FSException
	{
		// Dispatches a call either to a per-variable handler, when the name contains a dot, or to
		// a global handler. Each handler validates its own parameters and returns the script
		// value, or null for functions used only for their effect.
		Object object = null;
		int pos;

		String function = functionName.toUpperCase();

		// extract possible variable alias and properties
		pos = functionName.lastIndexOf('.');

		// first determine if this is a variable function
		if (pos >= 0)
		{
			function = functionName.substring(pos + 1).toUpperCase();

			String varAlias = functionName.substring(0, pos).toUpperCase();

			// A dotted name is looked up only in the variable-function table. An unknown name
			// after the dot is an error even if a global function with that name exists.
			Integer var_func_index = (Integer) m_variableFunctions.get(function);

			if (var_func_index != null)
			{
				// Id 213 appears in both tables. With an alias, LOOP targets that form alias;
				// without one, it targets the current form group's alias. An id in the
				// variable-function table that has no case here leaves object null, and the call
				// returns null without error.
				switch (var_func_index.intValue())
				{
				case 1002:
					object = functionGetVarMissing(varAlias, params);
					break;
				case 1001:
					object = functionGetVarLabel(varAlias, params);
					break;
				case 1000:
					object = functionGetVarValue(varAlias, params);
					break;

				case 1004:
				{
					object = functionGetVarCategoryID(varAlias, params);
					break;
				}
				case 1005:
				{
					object = functionGetVarCategoryName(varAlias, params);
					break;
				}
				case 1006:
				{
					object = functionGetVarCategoryCount(varAlias, params);
					break;
				}

				case 1003:
				{
					object = functionGetVarType(varAlias, params);
					break;
				}

				case 1007:
				{
					object = functionGetSelectedCount(varAlias, params);
					break;
				}

				case 1008:
				{
					// SELECTED, INCLUDE and EXCLUDE treat every parameter as an item value or item
					// alias. They therefore always work on the current loop index and cannot take
					// an index argument.
					object = functionSelected(varAlias, m_clientContext.getClientEngine().getVarIndex(), params);
					break;
				}

				case 1009:
				{
					object = functionInclude(varAlias, m_clientContext.getClientEngine().getVarIndex(), params);
					break;
				}
				case 1010:
				{
					object = functionExclude(varAlias, m_clientContext.getClientEngine().getVarIndex(), params);
					break;
				}
				case 1011:
				{
					object = functionExcludeAll(varAlias, params);
					break;
				}
				case 1012:
				{
					object = functionIncludeAll(varAlias, params);
					break;
				}
				case 1016:
				{
					object = functionGetValueAtRank(varAlias, params);
					break;
				}
				case 1017:
				{
					object = functionGetRankOfValue(varAlias, params);
					break;
				}
				case 1018:
				{
					object = functionSetRankOfValue(varAlias, params);
					break;
				}
				case 203:
				{
					object = functionGetDateField(varAlias, params);
					break;
				}
				case 204:
				{
					object = functionSetDateField(varAlias, params);
					break;
				}
				case 227:
				{
					object = functionRollDateField(varAlias, params);
					break;
				}
				case 1019:
				{
					object = functionClear(varAlias, params);
					break;
				}
				case 1020:
				{
					object = functionOffpath(varAlias, params);
					break;
				}
				case 104:
				{
					object = functionGoto(varAlias, params);
					break;
				}
				case 213:
				{
					object = functionLoop(varAlias, params);
					break;
				}
				case 1021:
				{
					object = functionSubSet(varAlias, params);
					break;
				}
				case 1022:
				{
					object = functionIncludeSet(varAlias, params);
					break;
				}
				case 1023:
				{
					object = functionExcludeSet(varAlias, params);
					break;
				}
				case 1024:
				{
					object = functionCaptureLocation(varAlias, params);
					break;
				}
				case 1025:
				{
					object = functionItemDisplayOrder(varAlias, params);
					break;
				}
				case 1026:
				{
					object = functionAsInt(varAlias, params);
					break;
				}
				case 1027:
				{
					object = functionAsNum(varAlias, params);
					break;
				}
				case 1028:
				{
					object = functionFileSize(varAlias, params);
					break;
				}
				case 1033:
				{
					object = functionGPSAccuracy(varAlias, params);
					break;
				}

				case 1029:
				{
					object = functionCategoryLoadProjectFile(varAlias, params);
					break;
				}

				case 1030:
				{
					object = functionCategoryAddItem(varAlias, params);
					break;
				}

				case 1031:
				{
					object = functionCategoryRemoveItem(varAlias, params);
					break;
				}

				case 1032:
				{
					object = functionCategoryRemoveAll(varAlias, params);
					break;
				}

				}
			}
			else
			{
				// Reports the name after the dot only, without the alias.
				throw new FSException("Variable function does not exist " + function);
			}

		}
		else
		{
			// Global functions without a dot. A name missing from the table gives "does not
			// exist", while an id in the table without a case gives "Unknown function" below.
			Integer func = (Integer) m_scriptFunctions.get(function);

			if (func != null)
			{

				switch (func.intValue())
				{
				case 200:
					object = functionMessage(params);
					break;
				case 310:
					object = functionWait(params);
					break;
				case 101:
					object = functionNext(params);
					break;
				case 102:
					object = functionBack(params);
					break;
				case 213:
					object = functionLoop(params);
					break;
				case 103:
					object = functionNextGroup(params);
					break;
				case 100:
					object = functionReload(params);
					break;
				case 105:
					object = functionQuitPassword(params);
					break;

				case 10:
					object = functionSave(params);
					break;

				case 11:
					object = functionDiscard(params);
					break;

				case 12:
					object = functionSuspend(params);
					break;

				case 13:
					object = functionDisqualify(params);
					break;

				case 501:
					object = functionRegisterAlarm(params);
					break;
				case 503:
					object = functionRegisterReminder(params);
					break;
				case 510:
					object = functionSetTimeout(params);
					break;
				case 502:
					object = functionUnregisterAlarm(params);
					break;
				case 504:
					object = functionUnregisterReminder(params);
					break;

				case 505:
					object = functionAcknowledgeAlarm(params);
					break;

				case 508:
					object = functionNextAlarmTime(params);
					break;
				case 509:
					object = functionNextAlarmName(params);
					break;
				case 205:
					object = functionDateDiff(params);
					break;
				case 202:
					object = functionRandom(params);
					break;
				case 201:
					// returns 1 if the sync succeeded, otherwise 0
					try
					{
						// Runs a sync inline. Any exception, checked or unchecked, is reported to
						// the script as 0 instead of failing the script.
						m_clientContext.getSyncManager().sync(false);
						object = new Integer(1);
					}
					catch (Exception e)
					{
						object = new Integer(0);
					}
					break;

				case 312:
					object = functionIsOnline(params);
					break;

				case 300:
					object = functionStrLength(params);
					break;
				case 303:
					object = functionStrTrim(params);
					break;
				case 304:
					object = functionStrLeft(params);
					break;
				case 305:
					object = functionStrRight(params);
					break;
				case 302:
					object = functionStrReplace(params);
					break;
				case 309:
					object = functionStrValidate(params);
					break;
				case 311:
					object = functionStrIn(params);
					break;
				case 306:
					object = functionStrMid(params);
					break;
				case 308:
					object = functionStrUpper(params);
					break;
				case 307:
					object = functionStrLower(params);
					break;

				case 301:
					object = functionStrIsInt(params);
					break;

				case 217:
					object = functionInitGPS(params);
					break;
				case 218:
					object = functionSupportsGPS(params);
					break;
				case 219:
					object = functionSupportsPhoto(params);
					break;

				case 220:
					object = functionNumToInt(params);
					break;
				case 221:
					object = functionIntToNum(params);
					break;

				case 214:
					object = functionRound(params);
					break;

				case 210:
					object = functionGetAppSetting(params);
					break;

				case 211:
					object = functionSetAppSetting(params);
					break;

				case 233:
					object = functionMinuteOfDay(params);
					break;

				case 232:
					object = functionFormatDate(params);
					break;
					
				case 234:
					object = functionGetMonthName(params);
					break;

				case 231:
					object = functionCreateDate(params);
					break;

				case 208:
					object = functionNumToStr(params);
					break;

				case 206:
					object = functionIntToStr(params);
					break;

				case 500:
					object = functionIsAlarmRegistered(params);
					break;

				case 212:
					object = functionGetSystemProperty(params);
					break;

				case 207:
					object = functionStrToInt(params);
					break;

				case 209:
					object = functionStrToNum(params);
					break;

				case 224:
					object = functionSendMessage(params);
					break;

				case 225:
					object = functionDisplayImage(params);
					break;

				case 226:
					object = functionHTTPGET(params);
					break;

				case 229:
					object = functionDownloadProjectResource(params);
					break;

				case 230:
					object = functionSearchProjectResource(params);
					break;

				case 400:
					object = functionBTAsmaConnect(params);
					break;

				case 402:
					object = functionBTAsmaClose(params);
					break;

				case 401:
					object = functionBTAsmaRead(params);
					break;

				default:
					throw new FSException("Unknown function " + function);
				}
			}
			else
			{
				throw new FSException("Script function does not exist " + function);
			}
		}

		// Null for all functions that only change state, and the computed value otherwise.
		return object;
	}

	// return full month name based on month integer
	private Object functionGetMonthName(Vector params) throws FSException
	{

		String month;

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
		{
			throw new FSException("INTTONUM accepts an 1 to 12 Integer");
		}

		Integer value = (Integer) params.elementAt(0);

		// MicroUtils.getMonth returns an empty string for values it does not map. That case is
		// reported as an out-of-range argument.
		month = MicroUtils.getMonth(value);

		if (month.equals(""))
		{
			throw new FSException("GETMONTHNAME accepts 1 to 12 Integer");
		}

		return month;
	}

	/**
	 * 
	 * Script function GOTO(alias) Sets the target form alias. Also sets the
	 * exiting flag.
	 */
	private Object functionGoto(String alias, Vector params) throws FSException
	{
		// Every function that ends a form begins with this check, so it fails inside text scripts
		// before any parameter is examined.
		if (!m_terminates)
		{
			throw new FSException("GOTO cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("GOTO does not accept any parameters.");
		}

		// m_alias must be set before exit so the caller finds the target alias when it handles the
		// GOTO_ALIAS code.
		m_alias = alias;

		exit(new Integer(GOTO_ALIAS));

		return null;
	}

	/**
	 * 
	 * Script function NEXT() Sets the exiting flag
	 */

	private Object functionNext(Vector params) throws FSException
	{
		if (!m_terminates)
		{
			throw new FSException("NEXT cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		// Same pattern as GOTO: any parameter is an error. Otherwise the script ends with the
		// NEXT_FORM code, and no other state is changed.
		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			exit(new Integer(NEXT_FORM));
			return null;
		}

		throw new FSException("NEXT does not accept any parameters.");
	}

	/**
	 * 
	 * Script function NEXTGROUP() Sets the exiting flag
	 */

	private Object functionNextGroup(Vector params) throws FSException
	{
		if (!m_terminates)
		{
			throw new FSException(
					"NEXTGROUP cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		// Ends the script with NEXT_FORM_GROUP. LOOP also reaches this path once its index passes
		// the maximum.
		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			exit(new Integer(NEXT_FORM_GROUP));
			return null;
		}

		throw new FSException("NEXTGROUP does not accept any parameters.");
	}

	/**
	 * 
	 * Script function BACK() Sets the exiting flag
	 */

	private Object functionBack(Vector params) throws FSException
	{
		if (!m_terminates)
		{
			throw new FSException("BACK cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		// Ends the script with PREVIOUS_FORM.
		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			exit(new Integer(PREVIOUS_FORM));
			return null;
		}

		throw new FSException("BACK does not accept any parameters.");
	}

	/**
	 * 
	 * Script function RELOAD() Sets the exiting flag
	 */

	private Object functionReload(Vector params) throws FSException
	{
		if (!m_terminates)
		{
			throw new FSException("RELOAD cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		// Ends the script with RELOAD_FORM.
		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			exit(new Integer(RELOAD_FORM));
			return null;
		}

		throw new FSException("RELOAD does not accept any parameters.");
	}

	/**
	 * Accepts three call shapes. With no argument, it uses close action MENU and turns
	 * confirmation on. With one Integer action, it uses that action and turns confirmation on.
	 * With an Integer action and an Integer flag, a flag of 0 turns confirmation off and any other
	 * value turns it on. For example, SAVE(action, 0) stores the action with no confirmation. It
	 * then ends the script with the SAVE code.
	 */
	private Object functionSave(Vector params) throws FSException
	{

		if (!m_terminates)
		{
			throw new FSException("SAVE cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			m_closeAction = MENU;
			m_syncConfirmation = true;
		}

		else if (checkParams(params, SCRIPT_FUNCTION_SAVE_PARAMS1))
		{
			m_closeAction = ((Integer) params.elementAt(0)).intValue();
			m_syncConfirmation = true;
		}
		else if (checkParams(params, SCRIPT_FUNCTION_SAVE_PARAMS2))
		{
			// Both elements are cast to Integer, so SCRIPT_FUNCTION_SAVE_PARAMS2 must declare
			// Integer for both positions.
			m_closeAction = ((Integer) params.elementAt(0)).intValue();

			int modal = ((Integer) params.elementAt(1)).intValue();

			if (modal == 0)
			{
				m_syncConfirmation = false;
			}
			else
			{
				m_syncConfirmation = true;
			}
		}
		else
		{
			throw new FSException("SAVE accepts 1 optional exit action or a exit action and modal display");
		}

		exit(new Integer(SAVE));

		return null;
	}

	/**
	 * Accepts no argument, which gives MENU, or one action as declared by
	 * SCRIPT_FUNCTION_DISCARD_PARAMS1. Confirmation is always on, and the script ends with the
	 * DISCARD code.
	 */
	private Object functionDiscard(Vector params) throws FSException
	{

		if (!m_terminates)
		{
			throw new FSException("DISCARD cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			m_closeAction = MENU;
			m_syncConfirmation = true;

		}
		else if (checkParams(params, SCRIPT_FUNCTION_DISCARD_PARAMS1))
		{
			m_closeAction = ((Integer) params.elementAt(0)).intValue();
			m_syncConfirmation = true;

		}
		else
		{
			throw new FSException("DISCARD accepts 1 optional exit action");
		}

		exit(new Integer(DISCARD));

		return null;
	}

	/**
	 * Takes the same three call shapes as SAVE, including the optional flag where 0 turns
	 * confirmation off. It ends the script with the DISQUALIFY code.
	 */
	private Object functionDisqualify(Vector params) throws FSException
	{

		if (!m_terminates)
		{
			throw new FSException(
					"DISQUALIFY cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			m_closeAction = MENU;
			m_syncConfirmation = true;
		}
		else if (checkParams(params, SCRIPT_FUNCTION_DISQUALIFY_PARAMS1))
		{
			m_closeAction = ((Integer) params.elementAt(0)).intValue();
			m_syncConfirmation = true;
		}
		else if(checkParams(params, SCRIPT_FUNCTION_DISQUALIFY_PARAMS2)){

			m_closeAction = ((Integer) params.elementAt(0)).intValue();
			int modal = ((Integer) params.elementAt(1)).intValue();

			if (modal == 0)
			{
				m_syncConfirmation = false;
			}
			else
			{
				m_syncConfirmation = true;
			}
		}
		else
		{
			throw new FSException("DISQUALIFY accepts 1 optional exit action");
		}

		exit(new Integer(DISQUALIFY));

		return null;
	}

	private Object functionSuspend(Vector params) throws FSException
	{

		if (!m_terminates)
		{
			throw new FSException("SUSPEND cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		// Accepts no argument, which gives MENU, or one Integer action. Confirmation is always on,
		// and the script ends with the SUSPEND code.
		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			m_closeAction = MENU;
			m_syncConfirmation = true;
		}
		else if (checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
		{
			m_closeAction = ((Integer) params.elementAt(0)).intValue();
			m_syncConfirmation = true;
		}
		else
		{
			throw new FSException("SUSPEND accepts 1 optional exit action");
		}

		exit(new Integer(SUSPEND));

		return null;
	}

	/**
	 * @param scriptString
	 *            The script string to reformat
	 * 
	 * @param scriptObjects
	 *            The objects that should replace the format elements
	 * 
	 * @return The reformatted script string
	 */
	private static String formatMessage(String scriptString, Object[] scriptObjects)
			throws IllegalArgumentException
	{
		// Replaces each "%s" in order with the FormatObject text of the next argument. Extra
		// arguments are ignored. For example, "%s of %s" with the single argument 3 gives "3 of
		// %s", because the second marker has no argument and is kept as typed.
		String formatElement = "%s";
		int scriptObjectIndex = 0;
		int i = 0;
		int j = 0;

		StringBuffer messageString = new StringBuffer();
		int messageLength = scriptString.length();
		boolean nonFormatString = true;

		// j holds the position of the last match, which is always below the length after a match.
		// The loop therefore ends only through the break once no marker remains. An empty string
		// skips the loop and returns "".
		while (j < messageLength)
		{
			j = scriptString.indexOf(formatElement, i);

			if (j >= 0)
			{
				nonFormatString = false;

				messageString.append(scriptString.substring(i, j));

				// we have a formatted element

				if (scriptObjectIndex < scriptObjects.length)
				{
					Object scriptObject = scriptObjects[scriptObjectIndex];
					messageString.append(GeneralUtils.FormatObject(scriptObject));
				}
				else
				{
					// Markers beyond the argument count are copied through literally, not dropped.
					messageString.append(formatElement);
				}

				i = j + formatElement.length();
				scriptObjectIndex++;
			}
			else
			{
				// A string with no marker at all is returned as the original object, without
				// copying.
				if (nonFormatString)
				{
					return scriptString;
				}
				else
				{
					messageString.append(scriptString.substring(i));
				}

				break;
			}
		}

		return messageString.toString();
	}

	/**
	 * 
	 * Script Function MESSAGE()
	 * 
	 * MESSAGE accepts a string message and optional format parameters.
	 * 
	 */
	private Object functionMessage(Vector params) throws FSException
	{
		// MESSAGE is limited to event scripts like the navigation functions, so a text script
		// cannot open a dialog.
		if (!m_terminates)
		{
			throw new FSException("MESSAGE cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		String message;

		// The first argument must be a String. All following arguments, of any type, fill its "%s"
		// markers in order.
		if (params.size() != 0 && params.elementAt(0) instanceof String)
		{
			message = ((String) params.elementAt(0));

			Object[] scriptObjects = new Object[params.size() - 1];
			for (int i = 1; i < params.size(); i++)
			{
				scriptObjects[i - 1] = params.elementAt(i);
			}

			// Formatting happens before display, so the dialog shows the substituted text.
			m_clientContext.getClientGUI().displayInfoMessageModally(formatMessage(message, scriptObjects));

			return null;
		}
		else
		{
			throw new FSException("MESSAGE accepts a String message and optional format paremeters");
		}
	}

	/**
	 * Every call throws. The m_terminates check only decides which of the two messages the script
	 * receives.
	 */
	private Object functionWait(Vector params) throws FSException
	{
		if (!m_terminates)
		{
			throw new FSException("MESSAGE cannot be used in text script. Please move to an OnEnter or OnExit script");
		}

		throw new FSException("wait() is no longer supported");
	}

	/**
	 * 
	 * Script function ISONLINE()
	 * 
	 * Attempts to connect to server. Returns 1 on succeess, 0 on failure
	 */

	private Object functionIsOnline(Vector params) throws FSException
	{
		// Tests reachability by opening the sync connection. Only an IOException from open counts
		// as offline; any other exception from open reaches the script unchanged.
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("ISONLINE accepts no parameters");
		}

		boolean connected = false;

		try
		{
			m_clientContext.getSyncManager().open();
			connected = true;
		}
		catch (IOException e)
		{
			
		}

		try
		{
			// close runs whether or not open succeeded, and its exceptions are swallowed, so the
			// result depends only on the outcome of open.
			m_clientContext.getSyncManager().close();
		}
		catch (Exception e)
		{
			// Ignore any exceptions closing
		}

		return new Integer(connected ? 1 : 0);
	}

	private Object functionGetVarValue(String alias, Vector params) throws FSException
	{

		// The current loop index is used unless exactly one Integer index is passed. Any other
		// parameter list is an error.
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("VALUE accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(alias, index);

			Object result = null;

			// A variable marked off-path yields a neutral value instead of its stored answer:
			// Double 0 for numeric, Integer 0 for categorical, and "" for every other type.
			// Numeric values are always returned as Double, even whole ones; categorical values as
			// Integer; the rest as their string form.
			switch(var.getType()) {			
			
			case 1: 
				
				if (var.getOffpath()) result = new Double(0);
				
				else result = new Double(var.asDouble());
				
				break;

			case 2:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
				
				break;
				
			case 3:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
						
				break;
				
			case 4:
				
				if (var.getOffpath()) result = new Integer(0);
			
				else result = new Integer(var.asInt());
	
				break;
				
			case 5:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
				
				break;
				
			case 6:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
				
				break;
				
			case 7:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
				
				break;
				
			case 8:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
			
				break;
				
			case 9:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();
								
				break;
				
			case 10:
				
				if (var.getOffpath()) result = "";
			
				else result = var.asString();	
	
				break;
				
			// Type codes beyond 10 cannot be read. The message uses VariableTypeLabel, so an
			// unknown code appears as UNKNOWN.
			default:
				
				throw new FSException("Variable of type " + VariableTypeLabel(var.getType()) + " cannot be referenced in scripting");
				
			}
					
			return result;
		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.toString());
		}

	}

	/**
	 * Returns the stored missing-status code as an Integer. Unlike VALUE, it is not affected by
	 * the off-path flag.
	 */
	private Object functionGetVarMissing(String alias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("MISSING accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(alias, index);
			return new Integer(var.getMissing());

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.toString());
		}

	}

	/**
	 * Gives a label only for categorical variables (type 4) that are answered. Every other type or
	 * state yields "".
	 */
	private Object functionGetVarLabel(String alias, Vector params) throws FSException
	{
		String result = "";

		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("LABEL accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(alias, index);

			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(alias);

			// The stored value is the item value. The label is found by looking up that value in
			// the variable's category, which is taken from the definition rather than from the
			// instance.
			if (var.getType() == 4)
			{
				if (var.getMissing() == GeneralConstants.MISSING_ANSWERED)
				{
					try
					{
						Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
								varDef.getCategoryID());
						CategoryItem item = category.getCategoryItem(var.asInt());
						// The item is wrapped in SODAItem, and its getLabel gives the text
						// returned to the script.
						SODAItem sodaItem = new SODAItem(m_clientContext, item);

						result = sodaItem.getLabel();

					}
					catch (IOException ioe)
					{
						throw new FSException("Error retrieving label. " + ioe.toString());
					}
				}
			}

			return result;

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.toString());
		}

	}

	/**
	 * Reads the type from the definition, so it works without a stored instance and takes no
	 * index.
	 */
	private Object functionGetVarType(String alias, Vector params) throws FSException
	{

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("TYPE does not accept any parameters.");
		}

		try
		{
			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(alias);

			return new Integer(varDef.getType());

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.getMessage());
		}
	}

	private Object functionClear(String alias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("CLEAR accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(alias);

			// Removes the stored instance at the index by variable id instead of writing an empty
			// value.
			m_clientContext.getClientEngine().getVariables().removeVariable(varDef.getVariableID(), index);

			return null;

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.toString());
		}

	}

	/**
	 * Returns 1 when the variable at the index is marked off-path, otherwise 0.
	 */
	private Object functionOffpath(String alias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("OFFPATH accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(alias, index);

			return new Integer(GeneralUtils.booleanToInt(var.getOffpath()));

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.toString());
		}

	}

	/**
	 * Reads the category id from the definition, so no index is involved.
	 */
	private Object functionGetVarCategoryID(String alias, Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("CATEGORYID does not accept any parameters.");
		}

		try
		{
			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(alias);

			return new Integer(varDef.getCategoryID());

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.getMessage());
		}
	}

	private Object functionGetVarCategoryName(String alias, Vector params) throws FSException
	{
		// CATEGORYNAME accepts no parameters
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("CATEGORYNAME does not accept any parameters.");
		}

		try
		{
			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(alias);

			String categoryName = "";

			// A category id of 0 is treated as having no category and gives an empty name.
			// CATEGORYCOUNT below treats it the same way and gives 0.
			if (varDef.getCategoryID() != 0)
			{
				Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
						varDef.getCategoryID());
				categoryName = category.getAlias();
			}

			return categoryName;

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.getMessage());
		}

	}

	private Object functionGetVarCategoryCount(String alias, Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("CATEGORYCOUNT does not accept any parameters.");
		}

		try
		{
			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(alias);

			Integer count;

			if (varDef.getCategoryID() != 0)
			{
				Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
						varDef.getCategoryID());
				count = new Integer(category.getNumCategoryItems());
			}
			else
			{
				count = new Integer(0);
			}

			return count;

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.getMessage());
		}

	}

	/**
	 * This function checks its optional index with SCRIPT_FUNCTION_PARAM_INDEX, whereas most
	 * others use SCRIPT_FUNCTION_PARAM_INTEGER.
	 */
	private Object functionGetSelectedCount(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INDEX))
			{
				throw new FSException("GETSELECTEDCOUNT accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			Integer count = null;

			// Sets count their selected values, and rank variables count their ranked values. Any
			// other type counts as 1 when answered and 0 otherwise, so a single-answer question
			// reports whether it has an answer.
			if (var.getType() == 5)
			{
				SetVariable setVar = var.asSetVariable();

				count = new Integer(setVar.size());
			}
			else if (var.getType() == 6)
			{
				RankVariable rankVar = var.asRankVariable();

				count = new Integer(rankVar.size());
			}
			else
			{
				count = new Integer(var.getMissing() == GeneralConstants.MISSING_ANSWERED ? 1 : 0);
			}

			return count;

		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.getMessage());
		}

	}

	/**
	 * Selects every item of the variable's category, then marks the variable answered and saves
	 * it.
	 */
	private Object functionIncludeAll(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("INCLUDEALL accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
					.getVariableDefinition(varAlias);

			// The type is checked on the definition before any instance is loaded, unlike
			// EXCLUDEALL, which checks the loaded instance.
			if (varDef.getType() == 5)
			{
				Variable var = lookupVariable(varAlias, index);

				SetVariable setVar = var.asSetVariable();

				Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
						varDef.getCategoryID());

				// Every item value in the category is included, whether or not the form shows that
				// item.
				Enumeration iter = category.getCategoryItems();

				while (iter.hasMoreElements())
				{
					CategoryItem item = (CategoryItem) iter.nextElement();

					setVar.include(item.getValue());
				}

				var.setValue(setVar);
				var.setMissing(GeneralConstants.MISSING_ANSWERED);

				m_clientContext.getClientEngine().getVariables().setVariable(var);

				return null;
			}
			else
			{
				throw new FSException("INCLUDEALL only works for variables of type "
						+ VariableTypeLabel(5));
			}
		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Works on both set and rank variables: it empties the selection or removes every rank.
	 */
	private Object functionExcludeAll(String varAlias, Vector params) throws FSException
	{

		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("EXCLUDEALL accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() == 5)
			{
				SetVariable setVar = var.asSetVariable();

				setVar.excludeAll();
				var.setValue(setVar);

			}
			else if (var.getType() == 6)
			{
				RankVariable rankVar = var.asRankVariable();

				rankVar.removeAllRanks();
				var.setValue(rankVar);
			}
			else
			{
				throw new FSException("EXCLUDEALL only works for variables of type "
						+ VariableTypeLabel(5) + " and "
						+ VariableTypeLabel(6));
			}

			// The variable is marked MISSING_NOT_ASKED rather than answered, so it returns to an
			// unanswered state instead of being an answered empty set.
			var.setMissing(GeneralConstants.MISSING_NOT_ASKED);

			m_clientContext.getClientEngine().getVariables().setVariable(var);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}

	}

	/**
	 * Returns 1 only when every argument is selected. Integer arguments are raw item values, and
	 * String arguments are item aliases. With no arguments the loop does not run and the result is
	 * 1. An off-path set is never selected and returns 0.
	 */
	private Object functionSelected(String varAlias, int index, Vector params) throws FSException
	{
		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() == 5)
			{
				if (var.getOffpath())
					return new Integer(0);

				SetVariable setVar = var.asSetVariable();

				Integer result = new Integer(1);
				Category category = null;
				for (int i = 0; i < params.size(); i++)
				{
					if (params.elementAt(i).getClass() == Integer.class)
					{
						if (!setVar.selected(((Integer) params.elementAt(i)).intValue()))
						{
							return new Integer(0);
						}
					}
					else if (params.elementAt(i).getClass() == String.class)
					{
						String valueAlias = (String) params.elementAt(i);

						try
						{
							// The category is loaded once, on the first alias argument, and reused
							// for later aliases. A call that uses only Integer values never loads
							// it.
							if (category == null)
							{
								VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
										.getVariableDefinition(varAlias);

								category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
										varDef.getCategoryID());
							}

							int value = category.getCategoryItem(valueAlias).getValue();

							if (!setVar.selected(value))
							{
								return new Integer(0);
							}
						} catch (IOException e)
						{
							throw new FSException("Invalid category alias " + valueAlias);
						}
					}
					else
						throw new FSException("Invalid parameter type.");
				}

				m_clientContext.getClientEngine().getVariables().setVariable(var);

				return result;
			}
			else
			{
				throw new FSException("SELECTED only works for variables of type "
						+ VariableTypeLabel(5));
			}
		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Adds each argument to the set. Integers are item values and Strings are item aliases
	 * resolved through the variable's category, as in SELECTED.
	 */
	private Object functionInclude(String varAlias, int index, Vector params) throws FSException
	{
		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() == 5)
			{

				SetVariable setVar = var.asSetVariable();

				Category category = null;
				// All arguments are applied to the in-memory set before anything is stored. A bad
				// argument partway through throws before setVariable runs, so none of the
				// inclusions is written back.
				for (int i = 0; i < params.size(); i++)
				{
					if (params.elementAt(i).getClass() == Integer.class)
					{
						setVar.include(((Integer) params.elementAt(i)).intValue());
					}
					else if (params.elementAt(i).getClass() == String.class)
					{
						String valueAlias = (String) params.elementAt(i);
						try
						{
							if (category == null)
							{
								VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
										.getVariableDefinition(varAlias);

								category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
										varDef.getCategoryID());
							}

							int value = category.getCategoryItem(valueAlias).getValue();

							setVar.include(value);
						} catch (IOException e)
						{
							throw new FSException("Invalid category alias " + valueAlias);
						}
					}
					else
						throw new FSException("Invalid parameter type.");
				}

				var.setValue(setVar);
				var.setMissing(GeneralConstants.MISSING_ANSWERED);

				m_clientContext.getClientEngine().getVariables().setVariable(var);

				return null;
			}
			else
			{
				throw new FSException("INCLUDE only works for variables of type "
						+ VariableTypeLabel(5));
			}
		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Mirror of INCLUDE that removes values. The set is still marked answered afterwards, even
	 * when it ends up empty.
	 */
	private Object functionExclude(String varAlias, int index, Vector params) throws FSException
	{
		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() == 5)
			{

				SetVariable setVar = var.asSetVariable();

				Category category = null;
				for (int i = 0; i < params.size(); i++)
				{
					if (params.elementAt(i).getClass() == Integer.class)
					{
						setVar.exclude(((Integer) params.elementAt(i)).intValue());
					}
					else if (params.elementAt(i).getClass() == String.class)
					{
						String valueAlias = (String) params.elementAt(i);
						try
						{
							if (category == null)
							{
								VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
										.getVariableDefinition(varAlias);

								category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
										varDef.getCategoryID());
							}

							int value = category.getCategoryItem(valueAlias).getValue();

							setVar.exclude(value);
						} catch (IOException e)
						{
							throw new FSException("Invalid cateogry alias " + valueAlias);
						}
					}
					else
						throw new FSException("Invalid parameter type.");
				}

				var.setValue(setVar);
				var.setMissing(GeneralConstants.MISSING_ANSWERED);

				m_clientContext.getClientEngine().getVariables().setVariable(var);

				return null;
			}
			else
			{
				throw new FSException("EXCLUDE only works for variables of type "
						+ VariableTypeLabel(5));
			}
		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Returns 1 when every value in the given set string is selected in the variable. An empty
	 * given set therefore gives 1, and an off-path variable gives 0. For example, if values 1, 3
	 * and 5 are stored, a given set of 1 and 3 yields 1, and adding 2 yields 0.
	 */
	private Object functionSubSet(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX))
			{
				throw new FSException("SUBSET accepts a set as string and an optional index.");
			}

			index = ((Integer) params.elementAt(1)).intValue();
		}

		// In both call shapes the set string is the first argument, and the optional index is the
		// second.
		String set = (String) params.elementAt(0);

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() != 5)
				throw new FSException("SUBSET only works for " + VariableTypeLabel(5));

			if (var.getOffpath())
				return new Integer(0);

			SetVariable varSet = var.asSetVariable();

			SetVariable givenSet = SetVariable.parseSet(set);

			for (int i = 0; i < givenSet.size(); i++)
			{
				if (!varSet.selected(givenSet.valueAt(i)))
				{
					return new Integer(0);
				}
			}

			return new Integer(1);

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Includes every value of the parsed set into the variable, then marks it answered and saves
	 * it.
	 */
	private Object functionIncludeSet(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX))
			{
				throw new FSException("INCLUDESET accepts a set as string and an optional index.");
			}

			index = ((Integer) params.elementAt(1)).intValue();
		}

		String set = (String) params.elementAt(0);

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() != 5)
				throw new FSException("INCLUDESET only works for " + VariableTypeLabel(5));

			SetVariable varSet = var.asSetVariable();

			SetVariable givenSet = SetVariable.parseSet(set);

			for (int i = 0; i < givenSet.size(); i++)
			{
				varSet.include(givenSet.valueAt(i));
			}

			var.setValue(varSet);
			var.setMissing(GeneralConstants.MISSING_ANSWERED);

			m_clientContext.getClientEngine().getVariables().setVariable(var);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Excludes every value of the parsed set from the variable. The variable is still marked
	 * answered afterwards.
	 */
	private Object functionExcludeSet(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX))
			{
				throw new FSException("EXCLUDESET accepts a set as string and an optional index.");
			}

			index = ((Integer) params.elementAt(1)).intValue();
		}

		String set = (String) params.elementAt(0);

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() != 5)
				throw new FSException("SUBSET only works for " + VariableTypeLabel(5));

			SetVariable varSet = var.asSetVariable();

			SetVariable givenSet = SetVariable.parseSet(set);

			for (int i = 0; i < givenSet.size(); i++)
			{
				varSet.exclude(givenSet.valueAt(i));
			}

			var.setValue(varSet);
			var.setMissing(GeneralConstants.MISSING_ANSWERED);

			m_clientContext.getClientEngine().getVariables().setVariable(var);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Takes a rank and an optional index, and works only on rank variables (type 6). An off-path
	 * variable gives 0; otherwise the value stored at that rank comes from RankVariable.getValue.
	 */
	private Object functionGetValueAtRank(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		int rank;

		if (checkParams(params, SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK))
		{

			rank = ((Integer) params.elementAt(0)).intValue();

		}
		else if (checkParams(params, SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK_AND_INDEX))
		{

			rank = ((Integer) params.elementAt(0)).intValue();
			index = ((Integer) params.elementAt(1)).intValue();
		}
		else
		{
			throw new FSException("GETVALUEATRANK accepts a rank" + " and an optional index.");
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() != 6)
				throw new FSException("GETVALUEATRANK only works with variables of type "
						+ VariableTypeLabel(5) + " and "
						+ VariableTypeLabel(6) + ".");

			return var.getOffpath() ? new Integer(0) : new Integer(var.asRankVariable().getValue(rank));

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * The item is given either as an Integer value or as a String item alias, each with an
	 * optional index, which makes four call shapes. An alias is resolved through the variable's
	 * category only when the variable is not off-path. An off-path variable gives 0.
	 */
	private Object functionGetRankOfValue(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		int value = 0;

		String valueAlias = null;

		if (checkParams(params, SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE))
		{
			value = ((Integer) params.elementAt(0)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE_AND_INDEX))
		{
			value = ((Integer) params.elementAt(0)).intValue();
			index = ((Integer) params.elementAt(1)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS))
		{
			valueAlias = (String) params.elementAt(0);
		}
		else if (checkParams(params, SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS_AND_INDEX))
		{
			valueAlias = (String) params.elementAt(0);
			index = ((Integer) params.elementAt(1)).intValue();

		}
		else
		{
			throw new FSException("GETRANKOFVALUE accepts a variable alias, an optional index, and a rank.");
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() != 6)
				throw new FSException("GETRANKOFVALUE only works with variables of type "
						+ VariableTypeLabel(5) + " and "
						+ VariableTypeLabel(6) + ".");

			Integer result;

			if (var.getOffpath())
				result = new Integer(0);
			else
			{
				if (valueAlias != null)
				{
					try
					{
						VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
								.getVariableDefinition(varAlias);

						Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
								varDef.getCategoryID());

						value = category.getCategoryItem(valueAlias).getValue();

					} catch (IOException e)
					{
						throw new FSException("Invalid value alias " + valueAlias);
					}
				}

				result = new Integer(var.asRankVariable().getRank(value));
			}

			return result;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * The argument order is the rank first, then the item value or item alias, then the optional
	 * index. The variable is marked answered and saved after the rank is set.
	 */
	private Object functionSetRankOfValue(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		int value = 0;

		String valueAlias = null;

		int rank;

		if (checkParams(params, SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE))
		{
			rank = ((Integer) params.elementAt(0)).intValue();

			value = ((Integer) params.elementAt(1)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE_AND_INDEX))
		{
			rank = ((Integer) params.elementAt(0)).intValue();

			value = ((Integer) params.elementAt(1)).intValue();

			index = ((Integer) params.elementAt(2)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS))
		{

			rank = ((Integer) params.elementAt(0)).intValue();

			valueAlias = (String) params.elementAt(1);

		}
		else if (checkParams(params, SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS_AND_INDEX))
		{
			rank = ((Integer) params.elementAt(0)).intValue();

			valueAlias = (String) params.elementAt(1);
			index = ((Integer) params.elementAt(2)).intValue();

		}
		else
		{
			throw new FSException(
					"SETRANKOFVALUE accepts a variable alias, an optional index, a rank, and a item value or item alias.");
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			if (var.getType() != 6)
				throw new FSException("SETRANKOFVALUE only works with variables of type "
						+ VariableTypeLabel(6) + ".");

			if (valueAlias != null)
			{
				try
				{
					VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
							.getVariableDefinition(varAlias);

					Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(
							varDef.getCategoryID());

					value = category.getCategoryItem(valueAlias).getValue();

				} catch (IOException e)
				{
					throw new FSException("Invalid value alias");
				}
			}

			RankVariable rankVar = var.asRankVariable();

			rankVar.setRank(value, rank);
			var.setValue(rankVar);

			var.setMissing(GeneralConstants.MISSING_ANSWERED);

			m_clientContext.getClientEngine().getVariables().setVariable(var);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * field is a java.util.Calendar field constant used as given, such as Calendar.YEAR. An
	 * off-path variable gives 0.
	 */
	private Object functionGetDateField(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		int field;

		if (checkParams(params, SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART))
		{
			field = ((Integer) params.elementAt(0)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX))
		{
			field = ((Integer) params.elementAt(0)).intValue();

			index = ((Integer) params.elementAt(1)).intValue();
		}
		else
		{
			throw new FSException("GETDATEFIELD accepts a date field and an optional index.");
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			Integer result;

			if (var.getOffpath())
				result = new Integer(0);
			else
			{
				Calendar cal = Calendar.getInstance();

				cal.setTime(var.asDate());

				// Calendar months count from 0. For example, a date in March returns 2 here and 3
				// after the adjustment below, so scripts see months numbered 1 to 12.
				int value = cal.get(field);

				// if the date field is month, we need to add 1 because the
				// Calendar
				// JAVA class uses 0 relative months

				if (field == Calendar.MONTH)
					value = value + 1;

				result = new Integer(value);
			}

			return result;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Takes the field constant, the new value and an optional index. The date is read, changed in
	 * a Calendar and stored back, and the variable is marked answered.
	 */
	private Object functionSetDateField(String varAlias, Vector params) throws FSException
	{

		int index = m_clientContext.getClientEngine().getVarIndex();

		int field;
		int value;

		if (checkParams(params, SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART))
		{
			field = ((Integer) params.elementAt(0)).intValue();

			value = ((Integer) params.elementAt(1)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX))
		{
			field = ((Integer) params.elementAt(0)).intValue();

			value = ((Integer) params.elementAt(1)).intValue();

			index = ((Integer) params.elementAt(2)).intValue();
		}
		else
		{
			throw new FSException("SETDATEFIELD accepts an int field, an int value, and an optional index.");
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			Calendar cal = Calendar.getInstance();

			cal.setTime(var.asDate());

			// if the date field is month, we need to subtract 1 because the
			// Calendar JAVA class uses 0 relative months

			if (field == Calendar.MONTH)
				value = value - 1;

			// A MONTH value arrives numbered 1 to 12 and was already shifted to Calendar's
			// zero-based month. For example, 12 becomes 11, which is December.
			cal.set(field, value);
			var.setValue(cal.getTime());
			var.setMissing(GeneralConstants.MISSING_ANSWERED);

			m_clientContext.getClientEngine().getVariables().setVariable(var);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Same call shapes as SETDATEFIELD. The change is done by GeneralUtils.rollCalendar instead of
	 * Calendar.set.
	 */
	private Object functionRollDateField(String varAlias, Vector params) throws FSException
	{

		int index = m_clientContext.getClientEngine().getVarIndex();

		int field;
		int value;

		if (checkParams(params, SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART))
		{
			field = ((Integer) params.elementAt(0)).intValue();

			value = ((Integer) params.elementAt(1)).intValue();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART_AND_INDEX))
		{
			field = ((Integer) params.elementAt(0)).intValue();

			value = ((Integer) params.elementAt(1)).intValue();

			index = ((Integer) params.elementAt(2)).intValue();
		}
		else
		{
			throw new FSException("ROLLDATE accepts an int field, an int value, and an optional index.");
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			Calendar cal = Calendar.getInstance();

			cal.setTime(var.asDate());

			// Unlike SETDATEFIELD, the missing status is left unchanged.
			GeneralUtils.rollCalendar(cal, field, value);

			var.setValue(cal.getTime());

			m_clientContext.getClientEngine().getVariables().setVariable(var);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Called by the location provider. It is synchronized with the polling loop in
	 * functionCaptureLocation so the loop sees a complete assignment.
	 */
	public void locationUpdate(GPSVariable location)
	{
		synchronized (this)
		{
			m_location = location;
		}
	}

	/**
	 * Sets the failure flag that the polling loop checks first. The loop then stores a failed
	 * capture immediately instead of waiting for the timeout.
	 */
	public void locationTimeout()
	{
		synchronized (this)
		{
			m_locationFailed = true;
		}
	}

	/**
	 * Only clears the location and leaves the failure flag unset, so a waiting capture keeps
	 * polling until a later update, a timeout callback or its own deadline.
	 */
	public void locationError(String msg)
	{
		m_location = null;
	}

	/**
	 * Starts a location capture and blocks the script while polling for the result. It stores
	 * either the location or a failure state in the variable, then saves it.
	 */
	private Object functionCaptureLocation(String varAlias, Vector params) throws FSException
	{
		// Used both in the provider configuration and, multiplied by 1000, as the deadline in
		// milliseconds, so it counts seconds. 300 gives a deadline five minutes after the capture
		// starts.
		final int LOCATION_CAPTURE_TIMEOUT = 300;

		int index = m_clientContext.getClientEngine().getVarIndex();

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INDEX))
			{
				throw new FSException("CAPTURE accepts an optional index.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			MultiMediaManager manager = m_clientContext.getMultiMediaManager();

			if (manager.gpsCaptureSupported())
			{
				SODALocationProvider locationProvider = manager.createLocationProvider();

				// Both fields are cleared before captureLocation starts, so a result left over
				// from INITGPS or an earlier capture cannot end this wait.
				m_location = null;
				m_locationFailed = false;

				locationProvider.setConfiguration(50, LOCATION_CAPTURE_TIMEOUT);
				locationProvider.captureLocation(this);

				long timeout = System.currentTimeMillis() + (LOCATION_CAPTURE_TIMEOUT * 1000);

				// wait until the location arrives, capture fails or the timeout passes
				while (true)
				{
					// fired is decided inside the monitor, while the break and the sleep happen
					// outside it, so the callbacks are never blocked during the 500 ms wait.
					boolean fired = false;

					synchronized (this)
					{
						if (m_locationFailed)
						{
							var.setMissing(-2);
							var.setValue("");

							fired = true;
						}
						else if (m_location != null)
						{

							var.setMissing(GeneralConstants.MISSING_ANSWERED);
							var.setValue(m_location);

							fired = true;
						}
					}

					// The loop ends in three ways: the callback flagged a failure, a location
					// arrived, or the deadline passed. Failure and timeout both store missing code
					// -2 with an empty value.
					if (fired)
					{
						break;
					}
					else if (System.currentTimeMillis() > timeout)
					{
						var.setMissing(-2);
						var.setValue("");

						break;
					}
					else
					{
						try
						{
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
							// An interrupt ends the wait with missing code -2 but leaves the
							// current value untouched.
							var.setMissing(-2);
							break;
						}
					}
				}

				// Reached after any of the loop's exits, so the chosen state is always written
				// back.
				m_clientContext.getClientEngine().getVariables().setVariable(var);
				return null;
			}
			else
			{
				// Devices without GPS capture record MISSING_NOT_SUPPORTED and an empty value
				// instead of throwing, so forms can continue.
				var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
				var.setValue("");

				m_clientContext.getClientEngine().getVariables().setVariable(var);
				return null;
			}

		} catch (IOException e)
		{
			throw new FSException("Error finding variable " + varAlias);
		}
	}

	/**
	 * Returns the current display order of a variable's category items on the current form as a
	 * rank string. For example, items shown with values 7, 2 and 5, in that order, give value 7
	 * rank 1, value 2 rank 2 and value 5 rank 3.
	 */
	private Object functionItemDisplayOrder(String varAlias, Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("ITEMDISPLAYORDER accepts an optional index.");
		}

		try
		{
			RankVariable orderVar = new RankVariable();

			// Only components of type 2 are considered. They are cast to VariableRef to get their
			// SODAVar.
			Enumeration iter = m_clientContext.getClientEngine().getCurrentForm().getComponents().elements();

			while (iter.hasMoreElements())
			{
				FormComponent component = (FormComponent) iter.nextElement();

				// The alias is compared without regard to case, and only the first matching
				// component is used.
				if (component.getComponentType() == 2)
				{
					SODAVar var = m_clientContext.getClientEngine().getCurrentForm().getSODAVar(
							(VariableRef) component);

					if (var.getVariableDef().getAlias().equalsIgnoreCase(varAlias))
					{
						int order = 1;
						Enumeration itemIter = var.getCategory().getItems();

						while (itemIter.hasMoreElements())
						{
							SODAItem item = (SODAItem) itemIter.nextElement();

							int value = item.getValue();

							orderVar.setRank(value, order++);
						}

						break;
					}
				}
			}

			// If no component matches, the string form of an empty RankVariable is returned.
			return orderVar.toString();

		} catch (IOException e)
		{
			throw new FSException("Invalid variable alias " + varAlias);
		}
	}

	/**
	 * Built on VALUE, so it accepts the same optional index and returns 0 for off-path variables.
	 * A numeric Double is truncated toward zero, so 3.9 gives 3. A categorical Integer passes
	 * through, and any string-typed variable is an error.
	 */
	public Object functionAsInt(String varAlias, Vector params) throws FSException
	{
		Object result = functionGetVarValue(varAlias, params);

		if (result instanceof Double)
		{
			result = new Integer(((Double) result).intValue());
		}
		else if (!(result instanceof Integer))
		{
			throw new FSException("ASINT variable must be a Double.");
		}

		return result;
	}

	/**
	 * Built on VALUE. A numeric Double is returned as is, and a categorical Integer becomes a
	 * Double, so 4 gives 4.0.
	 */
	public Object functionAsNum(String varAlias, Vector params) throws FSException
	{
		Object result = functionGetVarValue(varAlias, params);

		if (result instanceof Double)
		{
		}
		else if (result instanceof Integer)
		{
			result = new Double(((Integer) result).doubleValue());
		}
		else
		{
			throw new FSException("ASNUM variable must an Integer.");
		}

		return result;
	}

	/**
	 * Reports the size of an answered image, audio or video variable (types 7 to 9) from the data
	 * source, cast to int. Every other type or an unanswered media variable gives 0.
	 */
	public Object functionFileSize(String varAlias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		int fileSize = 0;

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
			{
				throw new FSException("FILESIZE accepts an optional Integer index parameter.");
			}

			index = ((Integer) params.elementAt(0)).intValue();
		}

		try
		{
			Variable var = lookupVariable(varAlias, index);

			switch (var.getType())
			{
			case 7:
			case 8:
			case 9:
			{
				if (var.getMissing() == GeneralConstants.MISSING_ANSWERED)
				{
					ClientDataSource dataSource = m_clientContext.getClientDataSource();

					fileSize = (int) dataSource.getResponseFileSize(m_clientContext.getClientEngine().getResponse(),
							var);
				}
			}
				break;
			}
		} catch (IOException ioe)
		{
			throw new FSException("Failed to get variable. " + ioe.toString());
		}

		return new Integer(fileSize);
	}

	private Object functionDistanceBetween(Vector params) throws FSException
	{
		Class[] decl = { String.class, String.class };

		if (!checkParams(params, decl))
		{
			throw new FSException("Distance between accepts to GPS variables");
		}

		GPSVariable var1 = GPSVariable.parseGPS((String) params.elementAt(0));
		GPSVariable var2 = GPSVariable.parseGPS((String) params.elementAt(1));

		MultiMediaManager manager = m_clientContext.getMultiMediaManager();

		SODALocationProvider locationProvider = manager.createLocationProvider();

		// Both arguments are parsed with GPSVariable.parseGPS. A new location provider computes
		// the distance, which is returned as a Double.
		return new Double(locationProvider.distanceBetween(var1, var2));
	}

	private Object functionIntToStr(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
		{
			throw new FSException("INTTOSTR accepts an Integer parameter.");
		}

		return ((Integer) params.elementAt(0)).toString();
	}

	/**
	 * Integer.valueOf accepts only an optional sign and digits. For example, "12.5" or " 12" fails
	 * and is reported to the script as an error.
	 */
	private Object functionStrToInt(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRTOINT accepts an String parameter.");
		}

		try
		{
			return Integer.valueOf((String) params.elementAt(0));
		} catch (NumberFormatException e)
		{
			throw new FSException("Not a valid String representation of an Integer");
		}

	}

	private Object functionNumToStr(Vector params) throws FSException
	{
		String result;

		if (checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
		{
			result = ((Integer) params.elementAt(0)).toString();
		}
		else if (checkParams(params, SCRIPT_FUNCTION_PARAM_DOUBLE))
		{
			result = ((Double) params.elementAt(0)).toString();
		}
		else
		{
			throw new FSException("NUMTOSTR accepts a Number (Integer or Float) parameter.");
		}

		return result;
	}

	private Object functionStrToNum(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRTONUM accepts an String parameter.");
		}

		try
		{
			// a decimal point makes the value a Double, otherwise an Integer
			String temp = (String) params.elementAt(0);
			// For example, "3.50" gives Double 3.5 and "-4" gives Integer -4, while "1e3" has no
			// point and fails Integer parsing.
			return temp.indexOf(".") >= 0 ? (Object) Double.valueOf(temp) : (Object)Integer.valueOf(temp);

		} catch (NumberFormatException e)
		{
			throw new FSException("Not a valid String representation of a Numeric");
		}

	}

	/**
	 * With no arguments it returns any int, including negative ones. With min and max it returns a
	 * value in the inclusive range.
	 */
	private Object functionRandom(Vector params) throws FSException
	{

		Integer result;

		if (checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			result = new Integer(m_random.nextInt());
		}
		else if (checkParams(params, SCRIPT_FUNCTION_RANDOM_PARAMS_MIN_MAX))
		{

			int min = ((Integer) params.elementAt(0)).intValue();

			int max = ((Integer) params.elementAt(1)).intValue();

			if (min > max)
			{
				throw new FSException("RANDOM min must be less that max.");
			}

			// Random.nextInt(n) returns 0 to n-1, so adding min gives min to max. For example, (1,
			// 6) gives nextInt(6) + 1, a value from 1 to 6. Equal min and max always return min.
			result = new Integer(m_random.nextInt(max - min + 1) + min);

		}
		else
		{
			throw new FSException("RANDOM accepts optional Integer min and max parameters.");
		}

		return result;
	}

	private String functionGetSystemProperty(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("GETSYSTEMPROPERTY accepts a String property name");
		}

		String property = (String) params.elementAt(0);

		String result = m_clientContext.getClientDevice().getSystemProperty(property);

		// An unknown property gives an empty string instead of null, so scripts can compare it
		// with "".
		if (result == null)
			result = "";

		return result;
	}

	/**
	 * Moves to the next variable index and goes to the given form alias, or
	 * resets the index and moves to the next group once the maximum index is
	 * reached.
	 */
	private Object functionLoop(String alias, Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INDEX))
		{
			throw new FSException("LOOP requires an Integer");
		}

		// The argument is the highest index the loop reaches before it moves on.
		int maxIndex = ((Integer) params.elementAt(0)).intValue();

		int varIndex = m_clientContext.getClientEngine().getVarIndex();

		Object result;

		// With maximum 3, the index goes 1 to 2 and 2 to 3, each with a jump to the alias, and at
		// 3 it resets to 1 and moves to the next group. The index is changed before functionGoto
		// or functionNextGroup checks m_terminates, so it changes even when the call then fails in
		// a text script.
		if (varIndex < maxIndex)
		{
			m_clientContext.getClientEngine().setVarIndex(varIndex + 1);

			result = functionGoto(alias, new Vector());
		}
		else
		{
			m_clientContext.getClientEngine().setVarIndex(1);

			result = functionNextGroup(new Vector());
		}

		return result;

	}

	/**
	 * Without an alias, LOOP targets the alias of the current form group, which restarts the group
	 * for the next index.
	 */
	private Object functionLoop(Vector params) throws FSException
	{
		String alias = m_clientContext.getClientEngine().getCurrentFormGroup().getFormGroup().getAlias();
		return functionLoop(alias, params);
	}

	/**
	 * Takes a setting name with an optional default. The type of the default decides what is
	 * returned: with no default or a String default the result is a String, and with an Integer
	 * default it is an Integer.
	 */
	private Object functionGetAppSetting(Vector params) throws FSException
	{
		Object result;

		if (checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			String setting = (String) params.elementAt(0);

			result = m_clientContext.getClientDevice().getSetting(setting, "");

		}
		else if (checkParams(params, SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS1))
		{
			String setting = (String) params.elementAt(0);

			String def = (String) params.elementAt(1);

			result = m_clientContext.getClientDevice().getSetting(setting, def);
		}
		else if (checkParams(params, SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS2))
		{
			String setting = (String) params.elementAt(0);

			Integer def = (Integer) params.elementAt(1);

			result = new Integer(m_clientContext.getClientDevice().getSetting(setting, def.intValue()));
		}
		else
		{
			throw new FSException("GETSETTING accepts a String setting name");
		}

		return result;
	}

	/**
	 * Stores a String or an Integer value under a setting name, choosing the device setter by the
	 * value's type. A storage failure becomes a script error.
	 */
	private Object functionSetAppSetting(Vector params) throws FSException
	{
		if (checkParams(params, SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS1))
		{
			try
			{
				String setting = (String) params.elementAt(0);
				String value = (String) params.elementAt(1);

				m_clientContext.getClientDevice().setSetting(setting, value);
			} catch (IOException ioe)
			{
				throw new FSException(ioe.getMessage());
			}
		}
		else if (checkParams(params, SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS2))
		{
			try
			{
				String setting = (String) params.elementAt(0);
				Integer value = (Integer) params.elementAt(1);

				m_clientContext.getClientDevice().setSetting(setting, value.intValue());

			} catch (IOException ioe)
			{
				throw new FSException(ioe.getMessage());
			}
		}
		else
		{
			throw new FSException("SETSETTING accepts a String setting name and a String value");
		}

		return null;

	}

	private Object functionDateDiff(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_DATE_DIFF_PARAMS))
		{
			throw new FSException("DATEDIFF accepts two string datetimes.");
		}

		String date1 = (String) params.elementAt(0);

		String date2 = (String) params.elementAt(1);

		Date a = IsoDate.stringToDate(date1, IsoDate.DATE_TIME);

		Date b = IsoDate.stringToDate(date2, IsoDate.DATE_TIME);

		long diff = (a.getTime() - b.getTime());

		// Gives the first date minus the second in whole seconds, truncated toward zero. For
		// example, a first date 90 seconds later than the second gives 90, and the reverse order
		// gives -90.
		return new Integer((int) (diff / 1000));
	}

	/**
	 * Takes exactly a Double and an Integer, so ROUND with an Integer first argument fails the
	 * check. Use INTTONUM first in that case.
	 */
	private Object functionRound(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_ROUND_PARAMS))
		{
			throw new FSException("ROUND accepts a double and and integer.");
		}

		Double val = (Double) params.elementAt(0);

		Integer decimals = (Integer) params.elementAt(1);

		return new Double(GeneralUtils.round(val.doubleValue(), decimals.intValue()));
	}

	private Object functionMinuteOfDay(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_MINUTE_OF_DAY_PARAMS))
			throw new FSException();

		Integer hour = (Integer) params.elementAt(0);

		Integer min = (Integer) params.elementAt(1);

		// No range check is made. For example, 13 and 45 give 825, and 25 and 0 give 1500.
		return new Integer((hour.intValue() * 60) + min.intValue());
	}

	private Object functionFormatDate(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_FORMAT_DATE_PARAMS))
			throw new FSException();

		String value = (String) params.elementAt(0);
		String result;

		if (GeneralUtils.isStringEmpty(value))
		{
			result = "";
		}
		else
		{
			// An empty input gives "". Otherwise the parsed Date is shown with Date.toString, not
			// in the ISO form the other date functions use.
			Date date = IsoDate.stringToDate(value, IsoDate.DATE_TIME);

			result = (date.toString());
		}

		return result;
	}

	/**
	 * Builds an ISO date-time string from six Integers: year, month numbered 1 to 12, day, hour,
	 * minute and second.
	 */
	private Object functionCreateDate(Vector params) throws FSException
	{
		Calendar date = Calendar.getInstance();

		if (!checkParams(params, SCRIPT_FUNCTION_CREATE_DATE_PARAMS2))
		{
			throw new FSException();
		}

		Integer year = (Integer) params.elementAt(0);

		Integer month = (Integer) params.elementAt(1);

		Integer day = (Integer) params.elementAt(2);

		Integer hour = (Integer) params.elementAt(3);

		Integer min = (Integer) params.elementAt(4);

		Integer sec = (Integer) params.elementAt(5);

		date.set(Calendar.YEAR, year.intValue());
		// The month is converted to Calendar's zero-based value. Fields that are not set, such as
		// milliseconds, keep the values of the current time taken by getInstance.
		date.set(Calendar.MONTH, month.intValue() - 1);
		date.set(Calendar.DATE, day.intValue());
		date.set(Calendar.HOUR_OF_DAY, hour.intValue());
		date.set(Calendar.MINUTE, min.intValue());
		date.set(Calendar.SECOND, sec.intValue());
		return IsoDate.dateToString(date.getTime(), IsoDate.DATE_TIME);
	}

	private Object functionIsAlarmRegistered(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_IS_ALARM_REGISTERED_PARAMS))
		{
			throw new FSException("isAlarmRegistered accepts a String alarm name");
		}

		String name = (String) params.elementAt(0);

		// Alarms are looked up by the current task id together with the name, so alarm names only
		// need to be unique within a task.
		Alarm alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), name);

		if (alarm == null)
		{
			return new Integer(0);
		}
		else
		{
			return new Integer(1);
		}
	}

	/**
	 * Takes either (name, minute of day, expiry) or (name, start date string, end date string,
	 * minute of day, expiry). The name is passed twice to the Alarm constructor, and the alarm is
	 * tied to the current task.
	 */
	private Object functionRegisterAlarm(Vector params) throws FSException
	{
		Alarm alarm;

		if (checkParams(params, SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS1))
		{
			String name = (String) params.elementAt(0);

			Integer minOfDay = (Integer) params.elementAt(1);

			Integer expiry = (Integer) params.elementAt(2);

			alarm = new Alarm(m_clientContext.getClientEngine().getTask().getTaskID(), name, minOfDay.intValue(), expiry.intValue(),
					name);
		}
		else if (checkParams(params, SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS2))
		{
			String name = (String) params.elementAt(0);

			// Both dates must be ISO date-time strings such as those CREATEDATE and NOW produce.
			Date start = IsoDate.stringToDate((String) params.elementAt(1), IsoDate.DATE_TIME);

			Date end = IsoDate.stringToDate((String) params.elementAt(2), IsoDate.DATE_TIME);

			Integer minOfDay = (Integer) params.elementAt(3);

			Integer expiry = (Integer) params.elementAt(4);

			alarm = new Alarm(m_clientContext.getClientEngine().getTask().getTaskID(), name, start, end, minOfDay.intValue(),
					expiry.intValue(), name);
		}
		else
		{
			throw new FSException("REGISTERALARM parameters incorrect");
		}

		try
		{
			m_clientContext.getAlarmManager().registerAlarm(alarm);

			return null;

		} catch (IOException e)
		{
			throw new FSException("Failed to add alarm " + alarm.getName());
		}
	}

	/**
	 * The alarm must already exist for the current task. Otherwise the call fails before anything
	 * is removed.
	 */
	public Object functionUnregisterAlarm(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_UNREGISTER_ALARM_PARAMS))
		{
			throw new FSException("UNREGISTERALARM requires an alarm name");
		}

		String alarmName = (String) params.elementAt(0);

		Alarm alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);

		if (alarm == null)
			throw new FSException("Alarm name " + alarmName + " not found");

		try
		{
			m_clientContext.getAlarmManager().unregisterAlarm(alarm);

		} catch (IOException e)
		{
			throw new FSException("Failed to remove alarm " + alarmName);
		}

		return null;
	}

	/**
	 * Returns whatever the alarm manager reports for the next alarm, with no task filtering
	 * applied here.
	 */
	public Object functionNextAlarmName(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("NEXTALARMNAME accepts no parameters");
		}

		return m_clientContext.getAlarmManager().getNextAlarmName();
	}

	public Object functionNextAlarmTime(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("NEXTALARMTIME accepts no parameters");
		}

		return m_clientContext.getAlarmManager().getNextAlarmTime();
	}

	/**
	 * Fails when the named alarm does not exist for the current task. Storage failures while
	 * acknowledging are reported as script errors.
	 */
	public Object functionAcknowledgeAlarm(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM_PARAMS))
		{
			throw new FSException("ACKNOWLEDGEALARM requires an alarm name");
		}

		String alarmName = (String) params.elementAt(0);

		Alarm alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);

		if (alarm != null)
		{
			try
			{
				m_clientContext.getAlarmManager().alarmAcknowledged(alarm);

			} catch (IOException e)
			{
				throw new FSException("Failed to remove alarm " + alarmName);
			}
		}
		else
		{
			throw new FSException("Alarm name " + alarmName + " not found");
		}

		return null;
	}

	private Object functionRegisterReminder(Vector params) throws FSException
	{
		if (!checkParams(params, new Class[] { String.class, String.class, Integer.class }))
		{
			throw new FSException();
		}

		String alarmName = (String) params.elementAt(0);

		String reminderName = (String) params.elementAt(1);

		// The delay must not exceed the alarm's expiry, in the units both values use. For example,
		// an expiry of 30 rejects a delay of 45.
		Integer delay = (Integer) params.elementAt(2);

		Alarm alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);

		if (alarm == null)
		{
			throw new FSException("Alarm named " + alarmName + " not found");
		}
		else if (delay.intValue() > alarm.getExpiry())
		{
			throw new FSException("Reminder delay cannot exceed the alarm expiry");
		}

		try
		{
			m_clientContext.getAlarmManager().registerAlarmReminder(alarm, new AlarmReminder(reminderName, delay.intValue()));
		} catch (IOException ex)
		{
			throw new FSException("Failed to register reminder." + ex.getMessage());
		}

		return null;

	}

	public Object functionUnregisterReminder(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_UNREGISTER_REMINDER_PARAMS))
		{
			throw new FSException("UNREGISTERREMINDER requires an alarm name and reminder name");
		}

		String alarmName = (String) params.elementAt(0);

		String reminderName = (String) params.elementAt(1);

		Alarm alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);

		if (alarm == null)
		{
			throw new FSException("Alarm name " + alarmName + " not found");
		}

		// Both the alarm and its reminder must exist before the removal is attempted, and each
		// missing one has its own message.
		AlarmReminder reminder = m_clientContext.getAlarmManager().getReminder(alarm, reminderName);

		if (reminder == null)
		{
			throw new FSException("Reminder name " + reminderName + " not found for alarm " + alarm);
		}

		try
		{
			m_clientContext.getAlarmManager().unregisterReminder(alarm, reminder);

		} catch (IOException e)
		{
			throw new FSException("Failed to remove reminder " + reminderName + " for alarm " + alarmName);
		}

		return null;
	}

	/**
	 * Takes either (timeout, action, state) or (timeout, form alias). The first shape also clears
	 * the timeout form. The second leaves the stored action and state as they were. Both shapes
	 * reset the triggered flag and save the response.
	 */
	public Object functionSetTimeout(Vector params) throws FSException
	{
		if (checkParams(params, SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS2))
		{

			Integer timeout = (Integer) params.elementAt(0);

			Integer action = (Integer) params.elementAt(1);

			Integer state = (Integer) params.elementAt(2);

			m_clientContext.getClientEngine().getResponse().setTimeout(timeout);

			m_clientContext.getClientEngine().getResponse().setTimeoutAction(action);

			m_clientContext.getClientEngine().getResponse().setTimeoutState(state);

			m_clientContext.getClientEngine().getResponse().setTimeoutForm("");

			m_clientContext.getClientEngine().getResponse().setTimeoutTriggered(false);

			try
			{
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException e)
			{
				// A failed save is only printed. The script continues with the in-memory response
				// already changed.
				System.out.println("Timeout Save response error!");
			}
		}
		else if (checkParams(params, SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS3))
		{
			Integer timeout = (Integer) params.elementAt(0);

			String formAlias = (String) params.elementAt(1);
			
			m_clientContext.getClientEngine().getResponse().setTimeout(timeout);
			m_clientContext.getClientEngine().getResponse().setTimeoutForm(formAlias);
			m_clientContext.getClientEngine().getResponse().setTimeoutTriggered(false);
			
			try
			{
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			}
			catch (IOException e)
			{
				System.out.println("Timeout Save response error!");
			}
		}
		else
		{
			throw new FSException("SETTIMEOUT requires an alarm name and reminder name");
		}

		return null;
	}

	/**
	 * The support check comes before the parameter check, so on a device without GPS any call
	 * reports lack of support.
	 */
	private Object functionInitGPS(Vector params) throws FSException
	{
		MultiMediaManager manager = m_clientContext.getMultiMediaManager();

		if (!manager.gpsCaptureSupported())
		{
			throw new FSException(
					"GPS not supported on this decice. Please check supportsGPS() before calling this function");
		}

		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("initGPS() accepts no parameters");
		}

		// Starts a capture with this engine as listener and returns at once without waiting. A
		// later CAPTURE clears the stored location before starting its own capture, so any result
		// from this call does not carry over.
		SODALocationProvider locationProvider = manager.createLocationProvider();
		locationProvider.setConfiguration(50, 300);
		locationProvider.captureLocation(this);

		return null;
	}

	private Object functionSupportsGPS(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("SUPPORTSGPS accepts no parameters");
		}

		int supported = 0;

		if (m_clientContext.getMultiMediaManager().gpsCaptureSupported())
		{
			supported = 1;
		}

		return new Integer(supported);
	}

	private Object functionSupportsPhoto(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
		{
			throw new FSException("SUPPORTSPHOTO accepts no parameters");
		}

		int supported = 0;

		if (m_clientContext.getMultiMediaManager().photoCaptureSupported())
		{
			supported = 1;
		}

		return new Integer(supported);
	}

	/**
	 * 
	 * Defines NUMTOINT(double) functionality.
	 * 
	 */
	private Object functionNumToInt(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_DOUBLE))
		{
			throw new FSException("NUMTOINT accepts a Numeric");
		}

		Double value = (Double) params.elementAt(0);

		// Truncates toward zero. For example, 2.7 gives 2 and -2.7 gives -2.
		return new Integer(value.intValue());

	}

	/**
	 * 
	 * Defines INTTONUM(int) functionality.
	 * 
	 */
	private Object functionIntToNum(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_INTEGER))
		{
			throw new FSException("INTTONUM accepts an Integer");
		}

		Integer value = (Integer) params.elementAt(0);

		return new Double(value.doubleValue());
	}

	/**
	 * Defines Script function QUITPASSWORD() SET QUITPASSWORD( string password)
	 */
	private Object functionQuitPassword(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("QUITPASSWORD accepts an String as password");
		}

		String password = (String) params.elementAt(0);

		try
		{
			// An empty password is stored as null for the response's project.
			if (password.length() == 0)
				password = null;

			m_clientContext.getClientDevice().setQuitPassword(m_clientContext.getClientEngine().getResponse().getProjectID(),
					password);

		} catch (IOException ioe)
		{
			throw new FSException("Failed to set quit password: " + ioe.getMessage());
		}

		return null;
	}

	/**
	 * Defines Script function SENDMESSAGE() SENDMESSAGE(recipients,subject,body)
	 */
	private Object functionSendMessage(Vector params) throws FSException
	{
		// The message is queued in the outbox first, and a failure there is a script error. A
		// direct send is then attempted, and its failures are ignored because the message is
		// already saved in the outbox.
		if (!checkParams(params, SCRIPT_FUNCTION_SEND_MESSAGE_PARAMS))
		{
			throw new FSException("SENDMESSAGE accepts an String as password");
		}

		String recipients = (String) params.elementAt(0);

		String subject = (String) params.elementAt(1);

		String body = (String) params.elementAt(2);

		try
		{
			Message message = new Message();
			message.setCreated(new Date());
			message.setRecipients(recipients);
			message.setSubject(subject);
			message.setBody(body);
			message.setSenderUserName(m_clientContext.getClientDevice().getUsername());

			MessageList outbox = m_clientContext.getClientDevice().getMessagesOutbox();

			outbox.addMessage(message);

			m_clientContext.getClientDevice().saveMessagesOutbox(outbox);

		} catch (Exception e)
		{
			throw new FSException("Failed to queue message " + e.getMessage());
		}

		try
		{
			m_clientContext.getSyncManager().open();
			m_clientContext.getSyncManager().syncMessages();
		} catch (Exception e)
		{
			// Ignore exceptions from syncMessages since message does not need
			// to be sent straight away.

		} finally
		{
			try
			{
				// The sync connection is closed in finally, so it is released whether syncMessages
				// succeeded or failed.
				m_clientContext.getSyncManager().close();
			} catch (Exception e)
			{
				// Ignore any exceptions closing
			}
		}

		return null;
	}

	/**
	 * Defines Script function DISPLAYIMAGE() DISPLAYIMAGE(url,label)
	 */
	private Object functionDisplayImage(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_DISPLAY_IMAGE_PARAMS))
		{
			throw new FSException("DISPLAYIMAGE accepts a String url and a String label");
		}

		String url = (String) params.elementAt(0);

		String message = (String) params.elementAt(1);

		try
		{
			ByteArrayOutputStream buff = new ByteArrayOutputStream();

			// The image is downloaded fully into memory before display.
			m_clientContext.getSyncManager().downloadResource(url, buff);

			m_clientContext.getClientGUI().displayImage(null, message, buff.toByteArray());

		} catch (Exception e)
		{
			// Any download or display failure shows an error dialog instead of failing the script,
			// and the function returns null either way.
			m_clientContext.getClientGUI().displayErrorMessageModally("Error downloading image from " + url);
		}

		return null;
	}

	/**
	 * Defines Script function HTTPGET() HTTPGET(url)
	 */
	private Object functionHTTPGET(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("HTTPGET accepts a String url");
		}

		String url = (String) params.elementAt(0);

		String responseTxt;

		// if the download fails, return empty string
		try
		{
			ByteArrayOutputStream buff = new ByteArrayOutputStream();

			m_clientContext.getSyncManager().downloadResource(url, buff);

			// The bytes are decoded with the platform's default character encoding.
			responseTxt = new String(buff.toByteArray());

		} catch (Exception e)
		{
			System.out.println(e.getMessage());
			// A failed request returns "" and only prints the exception message, so scripts cannot
			// tell an empty response from a failure.
			responseTxt = "";
		}
		return responseTxt;

	}

	private Object functionCategoryAddItem(String alias, Vector params) throws FSException
	{
		Integer value;
		String text;
		String lang;

		// The label language defaults to the response's language when only a value and text are
		// given.
		if (checkParams(params, new Class[] { Integer.class, String.class }))
		{
			value = (Integer) params.elementAt(0);
			text = (String) params.elementAt(1);
			lang = m_clientContext.getClientEngine().getResponse().getLang();
		}
		else if (checkParams(params, new Class[] { Integer.class, String.class, String.class }))
		{
			value = (Integer) params.elementAt(0);
			text = (String) params.elementAt(1);
			lang = (String) params.elementAt(2);

		}
		else
		{
			throw new FSException("ADDITEM ...");
		}

		try
		{

			Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);

			Enumeration iter = category.getCategoryItems();

			while (iter.hasMoreElements())
			{
				CategoryItem item = (CategoryItem) iter.nextElement();

				// If an item with the value already exists, only its label for that language is
				// set, and a Label is added if none exists yet. No duplicate item is created.
				if (item.getValue() == value.intValue())
				{
					Label label = item.getLabel(lang);

					if (label == null)
					{
						label = new Label();

						label.setLang(lang);
						item.appendLabel(label);
					}

					label.setText(text);

					return null;
				}
			}

			CategoryItem item = new CategoryItem();

			item.setCategoryID(category.getCategoryID());

			// A new item is placed after the existing ones. For example, with 4 items it gets
			// order 5.
			item.setOrder(category.getNumCategoryItems() + 1);

			item.setValue(value.intValue());

			item.appendLabel(new Label(lang, text));

			category.appendCategoryItem(item);

		} catch (IOException e)
		{
			throw new FSException("Error loading category " + alias);
		}

		return null;
	}

	private Object functionCategoryRemoveItem(String alias, Vector params) throws FSException
	{
		Integer value;

		if (checkParams(params, new Class[] { Integer.class }))
		{
			value = (Integer) params.elementAt(0);
		}
		else
		{
			throw new FSException("ADDITEM ...");
		}

		try
		{
			Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);

			Enumeration iter = category.getCategoryItems();

			while (iter.hasMoreElements())
			{
				CategoryItem item = (CategoryItem) iter.nextElement();

				if (item.getValue() == value.intValue())
				{
					category.removeCategoryItem(item);
					// The function returns right after the removal, so the enumeration is not
					// advanced over the changed category. Only the first item with that value is
					// removed, and a value with no match changes nothing.
					return null;
				}
			}

		} catch (IOException e)
		{
			throw new FSException("Error loading category " + alias);
		}

		return null;
	}

	/**
	 * Accepts only an empty parameter list and then removes every item from the category.
	 */
	private Object functionCategoryRemoveAll(String alias, Vector params) throws FSException
	{
		if (checkParams(params, new Class[] {}))
		{
		}
		else
		{
			throw new FSException("ADDITEM ...");
		}

		try
		{
			Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);

			category.removeCategoryItems();

		} catch (IOException e)
		{
			throw new FSException("Error loading category " + alias);
		}

		return null;

	}

	/**
	 * Replaces a category's items with rows from a tab-separated project file. Each row that
	 * passes the filter script becomes an item, whose value and label come either from column
	 * numbers or from scripts run on that row.
	 */
	private Object functionCategoryLoadProjectFile(String alias, Vector params) throws FSException
	{
		String fileName;

		String valueScript = null;
		Integer valueCol = null;

		String labelScript = null;
		Integer labelCol = null;

		String filterScript;

		// file|valuescript|labelscript|filterscript
		// file|valuecol|labelcol|filterscript

		if (checkParams(params, new Class[] { String.class, String.class, String.class, String.class }))
		{
			fileName = (String) params.elementAt(0);

			valueScript = (String) params.elementAt(1);
			labelScript = (String) params.elementAt(2);

			filterScript = (String) params.elementAt(3);
		}
		else if (checkParams(params, new Class[] { String.class, Integer.class, Integer.class, String.class }))
		{
			fileName = (String) params.elementAt(0);

			valueCol = (Integer) params.elementAt(1);
			labelCol = (Integer) params.elementAt(2);

			filterScript = (String) params.elementAt(3);
		}
		else
		{
			throw new FSException("LOADFROMRESOURCE ...");
		}

		// Counts every line read, including blank ones, and is used in the error message to point
		// at the failing line.
		int lineNum = 0;

		try
		{
			// Existing items are removed before the file is read, so a failure partway through
			// leaves only the items added before the failing line.
			Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);

			// Remove any existing category items;
			category.removeCategoryItems();

			ProjectFile projectFile = m_clientContext.getClientEngine().getProjectUI().findProjectFile(fileName);

			if (projectFile == null)
				throw new FSException("Project file " + fileName + " not found.");
			ClientDataSource dataSource = m_clientContext.getClientDataSource();

			ClientFileConnection file = dataSource.openProjectFile(projectFile, false);

			// This is the inner BufferedReader below, which accepts \r, \n and \r\n line ends. The
			// file is decoded as UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(file.openInputStream(), "UTF-8"));

			try
			{
				Filter filter = new Filter();

				Hashtable colNames = new Hashtable();

				String[] values;

				int itemOrder = 1;

				while (true)
				{
					String line = reader.readLine();

					if (line == null)
						break;

					lineNum++;

					if (line.length() != 0)
					{
						values = ClientUtils.split(line, '\t');

						// The header must be the file's very first line. Because lineNum also
						// counts blank lines, a leading blank line means no line is ever read as
						// the header.
						if (lineNum == 1)
						{
							for (int i = 0; i < values.length; i++)
							{
								String colName = values[i];

								// strip a byte order mark from the column name
								if (colName.charAt(0) == 65279)
									colName = colName.substring(1);

								// Column names are stored upper-cased with their position, and the
								// Filter looks up variable names upper-cased, so column names
								// match without regard to case.
								colNames.put(colName.toUpperCase(), new Integer(i));
							}
						}
						else
						{
							// Filter.runFilter also records this row's cells, which the value and
							// label scripts read next. That is why runFilter must come first for
							// each row.
							if (filter.runFilter(filterScript, colNames, values))
							{
								Integer value;

								if (valueScript == null)
								{
									// A column value that is not an integer throws
									// NumberFormatException. The outer catch reports it with the
									// line number.
									value = Integer.valueOf(values[valueCol.intValue()]);
								}
								else
								{
									Object result = filter.runScript(valueScript);

									if (!(result instanceof Integer))
									{
										throw new FSException("value script must return an Integer value");
									}

									value = (Integer) result;
								}

								String text;

								if (labelScript == null)
								{
									text = values[labelCol.intValue()];
								}
								else
								{
									text = GeneralUtils.FormatObject(filter.runScript(labelScript));
								}

								CategoryItem item = new CategoryItem();

								item.setCategoryID(category.getCategoryID());

								// Items are numbered in file order, counting only the rows that
								// pass the filter.
								item.setOrder(itemOrder++);

								item.setValue(value.intValue());

								// Labels are always created in the response's current language.
								Label label = new Label(m_clientContext.getClientEngine().getResponse().getLang(), text);

								item.setLabel(label);

								category.appendCategoryItem(item);
							}
						}
					}
				}

			}
			finally
			{
				// Closes the reader and the file on both normal end and failure.
				reader.close();
				file.close();
			}

			return null;

		} catch (Exception ex)
		{
			ex.printStackTrace();
			// Every failure, including the FSExceptions thrown inside, is reported with the file
			// name, the line number reached and the original message.
			throw new FSException("Failed to load project file " + fileName + " at line " + lineNum + " Reason: "
					+ ex.getMessage());
		}

	}

	private Object functionGPSAccuracy(String alias, Vector params) throws FSException
	{
		int index = m_clientContext.getClientEngine().getVarIndex();

		try
		{
			Variable v = lookupVariable(alias, index);

			// Always uses the current loop index. The accuracy is truncated to int, and null is
			// returned when asGPSVariable gives null.
			return v.asGPSVariable() != null ? new Integer((int) v.asGPSVariable().getAccuracy()) : null;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new FSException("Failed to get GPS Accuracy - " + alias + " Reason: " + ex.getMessage());
		}
	}

	private Object functionSearchProjectResource(Vector params) throws FSException
	{
		String fileName;
		Integer resultCol = null;
		String resultScript = null;
		String filterScript;

		// Takes a file name, either a result column number or a result script, and a filter
		// script. It returns the first matching row's result, or "" when no row matches.
		if (checkParams(params, new Class[] { String.class, Integer.class, String.class }))
		{
			fileName = (String) params.elementAt(0);

			resultCol = (Integer) params.elementAt(1);

			filterScript = (String) params.elementAt(2);
		}
		else if (checkParams(params, new Class[] { String.class, String.class, String.class }))
		{
			fileName = (String) params.elementAt(0);

			resultScript = (String) params.elementAt(1);

			filterScript = (String) params.elementAt(2);
		}
		else
		{
			throw new FSException("SEARCHRESOURCE accepts a String url");
		}

		try
		{
			ProjectFile projectFile = m_clientContext.getClientEngine().getProjectUI().findProjectFile(fileName);

			if (projectFile == null)
				throw new FSException("Project file " + fileName + " not found.");
		    ClientDataSource dataSource = m_clientContext.getClientDataSource();

			ClientFileConnection file = dataSource.openProjectFile(projectFile, false);

			BufferedReader reader = new BufferedReader(new InputStreamReader(file.openInputStream(), "UTF-8"));

			try
			{
				Filter filter = new Filter();

				Hashtable colNames = new Hashtable();

				String[] values;

				String line;

				// Counts only non-empty lines, so here the header is the first non-empty line even
				// after leading blank lines.
				int lineNum = 0;

				while (true)
				{
					line = reader.readLine();

					if (line == null)
						break;

					if (line.length() != 0)
					{
						values = ClientUtils.split(line, '\t');

						if (lineNum == 0)
						{
							for (int i = 0; i < values.length; i++)
							{
								String colname = values[i];

								// strip a byte order mark from the column name
								if (colname.charAt(0) == 65279)
									colname = colname.substring(1);
								colNames.put(colname.toUpperCase(), new Integer(i));
							}
						}
						else if (filter.runFilter(filterScript, colNames, values))
						{
							if (resultScript == null)
							{
								// Returning from inside the try still runs the finally, so the
								// reader and file are closed before the value reaches the script.
								return values[resultCol.intValue()];
							}
							else
							{
								return filter.runScript(resultScript);
							}
						}

						lineNum++;
					}
				}

			}
			finally
			{
				reader.close();
				file.close();
			}

		} catch (Exception e)
		{
			throw new FSException("Failed to load resource " + fileName);
		}

		// Reached only when the file was read to the end without a matching row. Every failure
		// instead becomes the generic "Failed to load resource" error.
		return "";

	}

	/**
	 * Defines Script function DOWNLOADRESOURCE() DOWNLOADRESOURCE(filename, url)
	 */
	private Object functionDownloadProjectResource(Vector params) throws FSException
	{
		// A wrong argument shape throws, but any failure during the download is caught below and
		// reported as 0.
		if (!checkParams(params, new Class[] { String.class, String.class }))
		{
			throw new FSException("DOWNLOADRESOURCE accepts a String url");
		}

		String fileName = (String) params.elementAt(0);

		String url = (String) params.elementAt(1);

		try
		{
			ProjectFile projectFile = m_clientContext.getClientEngine().getProjectUI().findProjectFile(fileName);

			if (projectFile == null)
				throw new FSException("Project file " + fileName + " not found");

			ClientDataSource dataSource = m_clientContext.getClientDataSource();

			// The download goes to a temporary file first, so an existing project file is deleted
			// and replaced only after the whole resource has arrived.
			ClientFileConnection tempFile = dataSource.createTempProjectFile(projectFile);

			try
			{
				OutputStream tempOut = tempFile.openOutputStream();

				try
				{
					m_clientContext.getSyncManager().downloadResource(url, tempOut);

				}
				finally
				{
					tempOut.close();
				}

				// The old copy is deleted before openProjectFile is called with true for the
				// replacement.
				if (dataSource.hasProjectFile(projectFile))
				{
					dataSource.deleteProjectFile(projectFile);
				}

				ClientFileConnection file = dataSource.openProjectFile(projectFile, true);

				OutputStream out = file.openOutputStream();

				InputStream tempIn = tempFile.openInputStream();

				try
				{
					GeneralUtils.copyStream(tempIn, out);
				}
				finally
				{
					tempIn.close();

					out.close();

					file.close();
				}

			}
			finally
			{

				// The temporary file is deleted and closed on every path, including a failed
				// download.
				tempFile.delete();
				tempFile.close();
			}

			return new Integer(1);

		} catch (Exception e)
		{
			System.out.println("Failed to download resource from " + url + " because " + e.getMessage());
		}

		// Returns 1 on success and 0 after any failure, which is only printed.
		return new Integer(0);

	}

	/**
	 * 
	 * Defines STRLENGTH(string) functionality.
	 * 
	 */
	private Object functionStrLength(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRLENGTH accepts a String as parameter");
		}

		String str = (String) params.elementAt(0);

		return (new Integer(str.length()));
	}

	private Object functionStrIsInt(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRISINT accepts a String as parameter");
		}

		String value = (String) params.elementAt(0);

		// Accepts only ASCII digits, with no sign. For example, "007" gives 1, while "-5", "1.0"
		// and "" all give 0.
		if (value.length() != 0)
		{
			for (int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);

				if (c < '0' || c > '9')
					return new Integer(0);
			}

			return new Integer(1);
		}

		return new Integer(0);
	}

	/**
	 * 
	 * Defines STRTRIM(string) functionality.
	 * 
	 */
	private Object functionStrTrim(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRTRIM accepts a String as parameter");
		}

		String str = (String) params.elementAt(0);

		return str.trim();
	}

	/**
	 * 
	 * Defines STRUPPER(string) functionality.
	 * 
	 */
	private Object functionStrUpper(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRUPPER accepts a String as parameter");
		}

		String str = (String) params.elementAt(0);

		return str.toUpperCase();
	}

	/**
	 * 
	 * Defines STRLOWER(string) functionality.
	 * 
	 */
	private Object functionStrLower(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_PARAM_STRING))
		{
			throw new FSException("STRLOWER accepts a String as parameter");
		}

		String str = (String) params.elementAt(0);

		return str.toLowerCase();
	}

	/**
	 * 
	 * Defines STRLEFT(sting,len) functionality.
	 * 
	 */
	private Object functionStrLeft(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_STR_LEFT_PARAMS))
		{
			throw new FSException("STRLEFT requires (String, Len)");
		}

		String str = (String) params.elementAt(0);

		int len = ((Integer) params.elementAt(1)).intValue();

		// A length longer than the string returns the whole string. For example, ("abcdef", 2)
		// gives "ab" and ("abc", 5) gives "abc".
		if (len <= str.length())
		{
			str = str.substring(0, len);
		}

		return str;
	}

	/**
	 * 
	 * Defines STRRIGHT(string,len) functionality.
	 * 
	 */
	private Object functionStrRight(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_STR_RIGHT_PARAMS))
		{
			throw new FSException("STRRIGHT requires (String, Len)");
		}

		String str = (String) params.elementAt(0);

		int len = ((Integer) params.elementAt(1)).intValue();

		// Returns the last len characters. For example, ("abcdef", 2) gives "ef", and a length
		// past the start returns the whole string.
		if (len <= str.length())
		{
			str = str.substring(str.length() - len);
		}

		return str;

	}

	/**
	 * 
	 * Defines STRMID(string, start, length) functionality.
	 * 
	 */
	private Object functionStrMid(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_STR_MID_PARAMS))
		{
			throw new FSException("STRMID requires (String, StartIndex, EndIndex)");
		}

		String str = (String) params.elementAt(0);

		int start = ((Integer) params.elementAt(1)).intValue();

		int length = ((Integer) params.elementAt(2)).intValue();

		// Start is 1-based and the third argument is a length, not an end index. ("abcdef", 2, 3)
		// takes substring(1, 4), which is "bcd". When the range runs past the end of the string,
		// the string is returned unchanged.
		if ((start <= str.length()) && start + length - 1 <= str.length())
		{
			str = str.substring(start - 1, start + length - 1);
		}

		return str;

	}

	/**
	 * 
	 * Defines STRREPLACE(string,strfind, strreplace) functionality.
	 * 
	 */
	private Object functionStrReplace(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_STR_REPLACE_PARAMS))
		{
			throw new FSException("STRREPLACE requires (String, StrToFind, StrReplace)");
		}

		String str = (String) params.elementAt(0);

		String strFind = (String) params.elementAt(1);

		String strReplace = (String) params.elementAt(2);

		// The search and replace rules are those of GeneralUtils.stringReplace.
		return GeneralUtils.stringReplace(str, strFind, strReplace);
	}

	/**
	 * 
	 * Defines STRVALIDATE(string,regex) functionality.
	 * 
	 */
	private Object functionStrValidate(Vector params) throws FSException
	{
		if (!checkParams(params, SCRIPT_FUNCTION_STR_VALIDATE_PARAMS))
		{
			throw new FSException("STRVALIDATE requires (String, RegularExpression)");
		}

		String str = (String) params.elementAt(0);

		String exp = (String) params.elementAt(1);

		// The pattern is compiled on every call and returns 1 when RE.match accepts the string,
		// otherwise 0.
		RE re = new RE(exp);

		return re.match(str) ? new Integer(1) : new Integer(0);
	}

	/**
	 * 
	 * Defines STRIN(string,strfind) functionality.
	 * 
	 */

	private Object functionStrIn(Vector params) throws FSException
	{

		if (!checkParams(params, SCRIPT_FUNCTION_STR_IN_PARAMS))
		{
			throw new FSException("INSTR requires (String, StrToFind)");
		}

		String str = (String) params.elementAt(0);

		String strFind = (String) params.elementAt(1);

		int index = 0;

		if (!GeneralUtils.isStringEmpty(str) && !GeneralUtils.isStringEmpty(strFind))
		{
			// The search ignores case and gives a 1-based position, or 0 when not found or when
			// either string is empty. For example, ("Hello", "LL") finds index 2 in "hello" and
			// returns 3.
			index = str.toLowerCase().indexOf(strFind.toLowerCase()) + 1;
		}

		return new Integer(index);
	}

	/**
	 * 
	 * Checks whether a supplied parameter array matches the required
	 * definition.
	 * 
	 * @param params
	 *            The array of parameters
	 * @param param_def
	 *            An array of classes containing the parameteer defintition
	 * @return true if there is a match otherwise false
	 */
	private static boolean checkParams(Vector params, Class[] param_def)
	{
		boolean is_valid = false;

		// The count must match exactly, and each element's class must equal the declared class.
		// For example, Integer 3 does not match Double.class, so overloads are chosen by trying
		// each declaration in turn.
		if (params.size() == param_def.length)
		{
			int i;

			for (i = 0; i < params.size(); i++)
			{
				if (params.elementAt(i).getClass() != param_def[i])
					break;
			}

			if (i == params.size())
				is_valid = true;
		}

		return is_valid;
	}

	private Object functionBTAsmaConnect(Vector params) throws FSException
	{

		// Without a reader, every call returns 0 before the parameters are checked.
		AsmaReader btSerialReader = m_clientContext.getMultiMediaManager().getAsmaReader();

		if (btSerialReader == null)
		{
			return new Integer(0);
		}
		else
		{
			if (!checkParams(params, SCRIPT_FUNCTION_BT_ASMA_CONNECT_PARAMS_TIMEOUT))
			{
				throw new FSException("BTASMACONNECT requires (Int timeout) eg. 60");
			}

			Integer timeout = (Integer) params.elementAt(0);

			try
			{
				btSerialReader.connect(timeout);
				return new Integer(1);
			}
			catch (IOException e)
			{
				return new Integer(0);
			}

		}
	}

	private Object functionBTAsmaRead(Vector params) throws FSException
	{
		AsmaReader btSerialReader = m_clientContext.getMultiMediaManager().getAsmaReader();
		Object result;

		if (btSerialReader == null)
		{
			result = new Integer(0);
		}
		else
		{
			if (!checkParams(params, SCRIPT_FUNCTION_BT_ASMA_READ_PARAMS_TIMEOUT))
			{
				throw new FSException("BTASMAREAD requires (Int timeout) eg. 60");
			}

			Integer timeout = (Integer) params.elementAt(0);
			// The result is an empty string if readTest fails with an IOException, and Integer 0
			// when no reader exists. A script can therefore receive either type.
			result = "";

			try
			{
				result = btSerialReader.readTest(timeout);
			}
			catch (IOException e)
			{
			}
		}
		return result;
	}

	private Object functionBTAsmaClose(Vector params) throws FSException
	{
		AsmaReader btSerialReader = m_clientContext.getMultiMediaManager().getAsmaReader();
		Integer result;

		if (btSerialReader == null)
		{
			return new Integer(0);
		}
		else
		{
			if (!checkParams(params, SCRIPT_FUNCTION_PARAM_NONE))
			{
				throw new FSException("BTASMACLOSE does not take any parameters.");
			}

			try
			{
				btSerialReader.close();
			}
			catch (IOException e)
			{
			}

			// Returns null after a close attempt, even if close failed, and 0 when no reader
			// exists.
			result = null;

		}

		return result;
	}

	/**
	 * Resolves an alias to its definition through the project variables, then fetches the stored
	 * instance at the index from the engine's variables. Callers translate its IOException into
	 * script errors.
	 */
	private Variable lookupVariable(String alias, int index) throws IOException
	{
		VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables()
				.getVariableDefinition(alias);

		return m_clientContext.getClientEngine().getVariables().getVariable(varDef, index);
	}

	/**
	 * A minimal line reader with one character of lookahead. The lookahead is how readLine
	 * recognises \r\n as a single line end.
	 */
	private class BufferedReader extends Reader
	{
		private Reader _reader;
		/**
		 * Holds the character after the one last returned. -2 means the lookahead has not been
		 * filled yet, and -1 means the underlying reader is exhausted.
		 */
		int _next = -2;

		public BufferedReader(Reader reader)
		{
			super(reader);
			_reader = reader;
		}

		public String readLine() throws IOException
		{

			StringBuffer line = new StringBuffer();
			int c = read();

			while (c != -1)
			{
				// A \r ends the line. If the lookahead shows \n, that \n is consumed as well, so
				// \r\n does not produce an extra empty line.
				if (c == '\r')
				{
					if (_next == '\n')
					{
						read();
					}

					break;
				}
				else if (c == '\n')
				{
					break;
				}
				else
				{
					line.append((char) c);
				}

				c = read();
			}

			// Returns null only when the end was reached with nothing read. A last line without a
			// line end is still returned, so "a\nb" gives "a", then "b", then null.
			return (c == -1 && line.length() == 0) ? null : line.toString();
		}

		public int read() throws IOException
		{
			int curr;
			// The first call reads two characters, one to return and one for lookahead. Later
			// calls shift the lookahead into place, and once the lookahead is -1, no further read
			// is made.
			if (_next == -2)
			{
				curr = _reader.read();
				if (curr == -1)
				{
					curr = -1;
				}
				else
				{
					_next = _reader.read();
				}
			}
			else
			{
				if (_next == -1)
				{
					curr = -1;
				}
				else
				{
					curr = _next;
					_next = _reader.read();
				}
			}
			return curr;
		}

		public int read(char[] cbuf, int off, int len) throws IOException
		{
			int i;
			for (i = 0; i < len; i++)
			{
				int next = read();

				if (next == -1)
				{
					break;
				}

				cbuf[off + i] = (char) next;
			}
			// Returns the number of characters copied, or -1 when the first read already hit the
			// end.
			return i == 0 ? -1 : i;
		}

		public void close() throws IOException
		{
			_reader.close();
		}
	}

	// Key of a variable alias and index
	private class VarCacheKey
	{
		private String m_alias;
		private int m_index;

		public VarCacheKey(String alias, int index)
		{
			// The alias is lower-cased, so keys that differ only in case are equal and hash alike.
			m_alias = alias.toLowerCase();

			m_index = index;
		}

		public int hashCode()
		{
			// Built from the same two fields that equals compares, so equal keys always have equal
			// hash codes.
			return m_alias.hashCode() ^ m_index;
		}

		public boolean equals(Object obj)
		{
			boolean result = false;

			if (obj == null || !(obj instanceof VarCacheKey))
			{
				result = false;
			}
			else
			{
				VarCacheKey other = (VarCacheKey) obj;

				if (other.m_alias.equals(m_alias) && other.m_index == m_index)
					result = true;
			}

			return result;
		}

		public String getAlias()
		{
			return m_alias;
		}

		public int getIndex()
		{
			return m_index;
		}

	}

	/**
	 * A separate FScript interpreter used by the resource functions to evaluate filter, value,
	 * label and result scripts against one row of a tab-separated file at a time.
	 */
	private class Filter extends FScript
	{
		/**
		 * Set by runFilter for the current row and read by getVar. runScript relies on the values
		 * left by the latest runFilter call.
		 */
		private Hashtable _columns;
		private String[] _values;

		public boolean runFilter(String filter, Hashtable columns, String[] values) throws FSException
		{
			boolean accepted = true;

			_columns = columns;

			_values = values;

			// A null or empty filter accepts every row without running anything.
			if (filter != null && filter.length() != 0)
			{
				reset();

				addLines(filter);

				Object result = runCode();

				if (result instanceof Boolean)
				{
					accepted = ((Boolean) result).booleanValue();
				}
				else if (result instanceof Integer && ((Integer) result).intValue() <= 0)
				{
					// A Boolean result is used directly, and an Integer of 0 or less rejects the
					// row. Any other result, including positive Integers, strings and null,
					// accepts it.
					accepted = false;
				}
			}

			return accepted;
		}

		public Object runScript(String script) throws FSException
		{
			reset();

			addLines(script);

			return runCode();
		}

		protected Object getVar(String variable) throws FSException
		{
			return getVar(variable, null);
		}

		/**
		 * An unindexed name that matches a header column returns that row's cell as a String, and
		 * a column shadows any variable with the same name. Every other name goes to the outer
		 * engine, so row scripts can also read project and script variables.
		 */
		protected Object getVar(String variable, Object index) throws FSException
		{
			// first check for getting a local file column

			if (index == null)
			{
				Integer varCol = (Integer) _columns.get(variable.toUpperCase());

				if (varCol != null)
				{
					return _values[varCol.intValue()];
				}
			}

			// if we got this far then the variable was not a file column
			// variable,
			// so attempt to retrieve it as a project variable

			return ClientScriptEngine.this.getVar(variable, index);

		}

		/**
		 * Function calls in row scripts are handed to the outer engine's callScriptFunction.
		 */
		protected Object callFunction(String functionName, Vector params) throws FSException
		{
			return ClientScriptEngine.this.callScriptFunction(functionName, params);
		}

		/**
		 * Assignments are not applied to the columns. They go to the outer engine's setVar and
		 * change project or response state exactly as in a form script.
		 */
		protected void setVar(String variableName, Object value) throws FSException
		{
			ClientScriptEngine.this.setVar(variableName, null, value);
		}

		protected void setVar(String variableName, Object index, Object value) throws FSException
		{
			ClientScriptEngine.this.setVar(variableName, index, value);
		}

	}
}
