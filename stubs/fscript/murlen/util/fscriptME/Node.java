/*
 * Part of the stand-in for murlen.util.fscriptME (FScriptME is served by no registry): one node of a
 * parsed script. Written from the callers of FScript and the FScript language's documentation.
 */
package murlen.util.fscriptME;

final class Node {
	// Statements
	static final int BLOCK = 1, EXPR = 2, ASSIGN = 3, DECL = 4, IF = 5, WHILE = 6, RETURN = 7, EXIT = 8,
			FUNC = 9;
	// Expressions
	static final int CONST = 10, VAR = 11, INDEX = 12, CALL = 13, BINARY = 14, AND = 15, OR = 16, NOT = 17,
			NEG = 18;

	final int m_kind;
	final int m_line;
	// Variable, function or operator name; the type of a declaration
	String m_name;
	// Value of a constant
	Object m_value;
	Node[] m_kids;
	// Declared names and their types (FUNC parameters, DECL variables; a type may be null)
	String[] m_names;
	String[] m_types;

	Node(int kind, int line) {
		m_kind = kind;
		m_line = line;
	}

	Node(int kind, int line, String name, Node[] kids) {
		m_kind = kind;
		m_line = line;
		m_name = name;
		m_kids = kids;
	}
}
