/*
 * Stand-in for murlen.util.fscriptME.FScript (FScriptME is served by no registry): an interpreter of
 * the FScript scripting language, with the members the app calls and overrides. Written from its
 * callers and the FScript language's documentation.
 *
 * Values are Integer, Double and String (and whatever the host hands in). Variables declared in
 * the script (int, string, double, object) are its own; any other name is read and written through
 * getVar/setVar, NAME[index] through the indexed forms, and a call of a name that is no script func
 * through callFunction. Comparisons and logic give Integer 1 or 0. runCode() returns the value of a
 * top-level return, or the value given to exit(), or else, when the whole script is one bare
 * expression (a piped text or a filter), its value, or null.
 */
package murlen.util.fscriptME;

import java.util.Hashtable;
import java.util.Vector;

public class FScript {
	private static final Integer TRUE = Integer.valueOf(1);
	private static final Integer FALSE = Integer.valueOf(0);

	/** Thrown by exit() to unwind the running script. */
	private static final class Exit extends FSException {
		Exit() {
			super("exit() outside a running script");
		}
	}

	/** A variable declared in the script. */
	private static final class Slot {
		final String m_type;
		Object m_value;

		Slot(String type) {
			m_type = type;
			if (type.equals("int")) {
				m_value = FALSE;
			}
			else if (type.equals("double")) {
				m_value = Double.valueOf(0);
			}
			else if (type.equals("string")) {
				m_value = "";
			}
		}
	}

	/** The variables of one run of the script (m_locals is m_globals) or of one func call. */
	private static final class Frame {
		final Hashtable m_funcs;
		final Hashtable m_globals;
		final Hashtable m_locals;
		Object m_return;

		Frame(Hashtable funcs, Hashtable globals, Hashtable locals) {
			m_funcs = funcs;
			m_globals = globals;
			m_locals = locals;
		}
	}

	private StringBuffer m_code = new StringBuffer();
	private Parser m_program;
	// The variables and funcs of the running (or else the last) run
	private Frame m_run;
	// How many runCode() calls of this interpreter are under way
	private int m_running;
	private boolean m_exiting;
	private Object m_exitValue;

	public FScript() {
	}

	/** Drops the loaded script and its variables. */
	public void reset() {
		m_code = new StringBuffer();
		m_program = null;
		if (m_running == 0) {
			m_run = null;
		}
	}

	/** Appends one or more lines to the script. */
	public void addLines(String lines) {
		String text = lines.replace("\r\n", "\n").replace('\r', '\n');
		m_code.append(text).append('\n');
		m_program = null;
	}

	/** Runs the loaded script from the start, with new variables. */
	public Object runCode() throws FSException {
		Parser program = program();
		Hashtable globals = new Hashtable();
		Frame run = new Frame(program.m_funcs, globals, globals);
		Frame previous = m_run;

		m_run = run;
		m_running++;
		m_exiting = false;
		try {
			Object last = null;
			Node[] statements = program.m_main.m_kids;

			for (int i = 0; i < statements.length; i++) {
				Node s = statements[i];
				if (s.m_kind == Node.EXPR) {
					Object value = eval(s.m_kids[0], run);
					last = statements.length == 1 ? value : null;
				}
				else {
					last = null;
					if (exec(s, run)) {
						return run.m_return;
					}
				}
			}
			return last;
		}
		catch (FSException e) {
			return exitValue(e);
		}
		finally {
			m_running--;
			if (m_running > 0) {
				m_run = previous;
			}
		}
	}

	/**
	 * Ends the running script: runCode() returns value. Also works from inside a host function, and
	 * from a func called by callScriptFunction.
	 */
	public void exit(Object value) throws FSException {
		m_exitValue = value;
		m_exiting = true;
		throw new Exit();
	}

	/** Calls the script's func name, or else the host's callFunction. Works while a script runs. */
	public final Object callScriptFunction(String name, Vector params) throws FSException {
		if (m_run == null) {
			Hashtable globals = new Hashtable();
			m_run = new Frame(program().m_funcs, globals, globals);
		}

		boolean alone = m_running == 0;
		if (alone) {
			m_exiting = false;
		}
		try {
			Node func = (Node) m_run.m_funcs.get(name);
			return func != null ? invoke(func, params, m_run, func.m_line) : callFunction(name, params);
		}
		catch (FSException e) {
			if (alone) {
				return exitValue(e);
			}
			throw e;
		}
	}

	// ---- Host hooks

	protected Object getVar(String name) throws FSException {
		throw new FSException("Unknown variable " + name);
	}

	protected Object getVar(String name, Object index) throws FSException {
		throw new FSException("Unknown variable " + name + "[" + index + "]");
	}

	protected void setVar(String name, Object value) throws FSException {
		throw new FSException("Unknown variable " + name);
	}

	protected void setVar(String name, Object index, Object value) throws FSException {
		throw new FSException("Unknown variable " + name + "[" + index + "]");
	}

	protected Object callFunction(String name, Vector params) throws FSException {
		throw new FSException("Unknown function " + name);
	}

	// ---- Interpreter

	private Parser program() throws FSException {
		if (m_program == null) {
			m_program = new Parser(m_code.toString());
		}
		return m_program;
	}

	/** The value given to exit() when e is the unwinding it started (even if a host wrapped it). */
	private Object exitValue(FSException e) throws FSException {
		if (!m_exiting) {
			throw e;
		}
		Object value = m_exitValue;
		m_exiting = false;
		m_exitValue = null;
		return value;
	}

	private static FSException error(Node n, String message) {
		return new FSException("Error at line " + n.m_line + ": " + message);
	}

	private Object invoke(Node func, Vector args, Frame caller, int line) throws FSException {
		String[] names = func.m_names;

		if (args.size() != names.length) {
			throw new FSException("Error at line " + line + ": " + func.m_name + "() takes " + names.length
					+ " parameter(s), not " + args.size());
		}

		Frame frame = new Frame(caller.m_funcs, caller.m_globals, new Hashtable());
		for (int i = 0; i < names.length; i++) {
			String type = func.m_types[i];
			Slot slot = new Slot(type == null ? "object" : type);
			store(slot, args.elementAt(i), names[i], func);
			frame.m_locals.put(names[i], slot);
		}

		execBlock(func.m_kids[0], frame);
		return frame.m_return;
	}

	/** Runs the statements of a block; true when a return ended it. */
	private boolean execBlock(Node block, Frame f) throws FSException {
		Node[] statements = block.m_kids;
		for (int i = 0; i < statements.length; i++) {
			if (exec(statements[i], f)) {
				return true;
			}
		}
		return false;
	}

	private boolean exec(Node s, Frame f) throws FSException {
		Node[] kids = s.m_kids;

		switch (s.m_kind) {
		case Node.EXPR:
			eval(kids[0], f);
			return false;

		case Node.ASSIGN: {
			Node target = kids[0];
			if (target.m_kind == Node.INDEX) {
				Object index = eval(target.m_kids[0], f);
				setVar(target.m_name, index, eval(kids[1], f));
			}
			else {
				Object value = eval(kids[1], f);
				Slot slot = lookup(f, target.m_name);
				if (slot != null) {
					store(slot, value, target.m_name, s);
				}
				else {
					setVar(target.m_name, value);
				}
			}
			return false;
		}

		case Node.DECL:
			for (int i = 0; i < s.m_names.length; i++) {
				Slot slot = new Slot(s.m_name);
				if (kids[i] != null) {
					store(slot, eval(kids[i], f), s.m_names[i], s);
				}
				f.m_locals.put(s.m_names[i], slot);
			}
			return false;

		case Node.IF:
			for (int i = 0; i + 1 < kids.length; i += 2) {
				if (truth(kids[i], eval(kids[i], f))) {
					return execBlock(kids[i + 1], f);
				}
			}
			return kids.length % 2 == 1 && execBlock(kids[kids.length - 1], f);

		case Node.WHILE:
			while (truth(kids[0], eval(kids[0], f))) {
				if (execBlock(kids[1], f)) {
					return true;
				}
			}
			return false;

		case Node.RETURN:
			f.m_return = kids[0] == null ? null : eval(kids[0], f);
			return true;

		case Node.EXIT:
			exit(kids[0] == null ? null : eval(kids[0], f));
			return true;

		default:
			throw error(s, "not a statement");
		}
	}

	private Object eval(Node n, Frame f) throws FSException {
		Node[] kids = n.m_kids;

		switch (n.m_kind) {
		case Node.CONST:
			return n.m_value;

		case Node.VAR: {
			Slot slot = lookup(f, n.m_name);
			return slot != null ? slot.m_value : getVar(n.m_name);
		}

		case Node.INDEX:
			return getVar(n.m_name, eval(kids[0], f));

		case Node.CALL: {
			Vector args = new Vector();
			for (int i = 0; i < kids.length; i++) {
				args.addElement(eval(kids[i], f));
			}
			Node func = (Node) f.m_funcs.get(n.m_name);
			return func != null ? invoke(func, args, f, n.m_line) : callFunction(n.m_name, args);
		}

		case Node.AND:
			return truth(kids[0], eval(kids[0], f)) && truth(kids[1], eval(kids[1], f)) ? TRUE : FALSE;

		case Node.OR:
			return truth(kids[0], eval(kids[0], f)) || truth(kids[1], eval(kids[1], f)) ? TRUE : FALSE;

		case Node.NOT:
			return truth(kids[0], eval(kids[0], f)) ? FALSE : TRUE;

		case Node.NEG: {
			Object v = eval(kids[0], f);
			if (v instanceof Integer) {
				return Integer.valueOf(-((Integer) v).intValue());
			}
			if (v instanceof Double) {
				return Double.valueOf(-((Double) v).doubleValue());
			}
			throw error(n, "'-' cannot be applied to " + typeName(v));
		}

		case Node.BINARY:
			return binary(n, eval(kids[0], f), eval(kids[1], f));

		default:
			throw error(n, "not an expression");
		}
	}

	private static Slot lookup(Frame f, String name) {
		Slot slot = (Slot) f.m_locals.get(name);
		return slot != null ? slot : (Slot) f.m_globals.get(name);
	}

	/** Sets a script variable, keeping to its declared type (an int widens to a double). */
	private static void store(Slot slot, Object value, String name, Node at) throws FSException {
		String type = slot.m_type;

		if (value != null && !type.equals("object")) {
			if (type.equals("double") && value instanceof Integer) {
				value = Double.valueOf(((Integer) value).intValue());
			}
			boolean fits = type.equals("int") ? value instanceof Integer
					: type.equals("double") ? value instanceof Double : value instanceof String;
			if (!fits) {
				throw error(at, "cannot assign " + typeName(value) + " to " + type + " " + name);
			}
		}
		slot.m_value = value;
	}

	private static boolean truth(Node at, Object v) throws FSException {
		if (v instanceof Integer) {
			return ((Integer) v).intValue() != 0;
		}
		if (v instanceof Double) {
			return ((Double) v).doubleValue() != 0;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		if (v == null) {
			return false;
		}
		throw error(at, "a condition must be a number, not " + typeName(v));
	}

	private static String typeName(Object v) {
		if (v == null) {
			return "null";
		}
		if (v instanceof Integer) {
			return "int";
		}
		if (v instanceof Double) {
			return "double";
		}
		if (v instanceof String) {
			return "string";
		}
		String name = v.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static boolean isNumber(Object v) {
		return v instanceof Integer || v instanceof Double;
	}

	private static double number(Object v) {
		return ((Number) v).doubleValue();
	}

	private static Object binary(Node n, Object a, Object b) throws FSException {
		String op = n.m_name;
		char c = op.charAt(0);
		boolean numbers = isNumber(a) && isNumber(b);

		if (op.equals("==") || op.equals("!=")) {
			boolean equal;
			if (numbers) {
				equal = number(a) == number(b);
			}
			else {
				equal = a == null ? b == null : a.equals(b);
			}
			return equal == (c == '=') ? TRUE : FALSE;
		}

		if (c == '<' || c == '>') {
			int order;
			if (numbers) {
				order = number(a) < number(b) ? -1 : number(a) > number(b) ? 1 : 0;
			}
			else if (a instanceof String && b instanceof String) {
				order = ((String) a).compareTo((String) b);
			}
			else {
				throw error(n, "cannot compare " + typeName(a) + " and " + typeName(b));
			}
			boolean result = op.equals("<") ? order < 0 : op.equals(">") ? order > 0 : op.equals("<=") ? order <= 0
					: order >= 0;
			return result ? TRUE : FALSE;
		}

		if (c == '+' && (a instanceof String || b instanceof String)) {
			return (a == null ? "" : a.toString()) + (b == null ? "" : b.toString());
		}

		if (!numbers) {
			throw error(n, "'" + op + "' cannot be applied to " + typeName(a) + " and " + typeName(b));
		}

		if (a instanceof Integer && b instanceof Integer) {
			int x = ((Integer) a).intValue();
			int y = ((Integer) b).intValue();
			if (y == 0 && (c == '/' || c == '%')) {
				throw error(n, "division by zero");
			}
			switch (c) {
			case '+':
				return Integer.valueOf(x + y);
			case '-':
				return Integer.valueOf(x - y);
			case '*':
				return Integer.valueOf(x * y);
			case '/':
				return Integer.valueOf(x / y);
			default:
				return Integer.valueOf(x % y);
			}
		}

		double x = number(a);
		double y = number(b);
		switch (c) {
		case '+':
			return Double.valueOf(x + y);
		case '-':
			return Double.valueOf(x - y);
		case '*':
			return Double.valueOf(x * y);
		case '/':
			return Double.valueOf(x / y);
		default:
			return Double.valueOf(x % y);
		}
	}
}
