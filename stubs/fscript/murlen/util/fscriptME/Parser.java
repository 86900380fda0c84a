/*
 * Part of the stand-in for murlen.util.fscriptME (FScriptME is served by no registry): reads the
 * text of a script into a tree of Nodes. Written from the callers of FScript and the FScript
 * language's documentation: one statement a line, '#' comments, '...' continues a line, names of
 * letters, digits, '.' and '_', double-quoted strings with \n \r \t \\ \" escapes.
 */
package murlen.util.fscriptME;

import java.util.Hashtable;
import java.util.Vector;

final class Parser {
	private static final int NAME = 1, NUMBER = 2, TEXT = 3, OP = 4, EOL = 5, END = 6;

	private static final String[] KEYWORDS = { "if", "then", "elseif", "else", "endif", "while", "endwhile",
			"func", "endfunc", "return", "exit", "int", "string", "double", "object" };

	private static final String[] OPERATORS = { "==", "!=", "<=", ">=", "&&", "||", "<", ">", "=", "+", "-",
			"*", "/", "%", "!", "(", ")", "[", "]", "," };

	private static final class Token {
		final int m_type;
		final Object m_value;
		final int m_line;

		Token(int type, Object value, int line) {
			m_type = type;
			m_value = value;
			m_line = line;
		}

		public String toString() {
			switch (m_type) {
			case EOL:
				return "end of line";
			case END:
				return "end of script";
			case TEXT:
				return "\"" + m_value + "\"";
			default:
				return "'" + m_value + "'";
			}
		}
	}

	// The script's top-level statements, and its functions by name
	final Node m_main;
	final Hashtable m_funcs = new Hashtable();

	private final Vector m_tokens = new Vector();
	private int m_pos;

	Parser(String text) throws FSException {
		lex(text);
		m_main = block(true);
		m_tokens.removeAllElements();
	}

	static boolean isType(String word) {
		return word.equals("int") || word.equals("string") || word.equals("double") || word.equals("object");
	}

	private static boolean isKeyword(String word) {
		for (int i = 0; i < KEYWORDS.length; i++) {
			if (KEYWORDS[i].equals(word)) {
				return true;
			}
		}
		return false;
	}

	private static FSException error(int line, String message) {
		return new FSException("Syntax error at line " + line + ": " + message);
	}

	// ---- Lexer

	private void lex(String s) throws FSException {
		int line = 1;
		int i = 0;
		int n = s.length();

		while (i < n) {
			char c = s.charAt(i);

			if (c == '\n') {
				addEol(line);
				line++;
				i++;
			}
			else if (c == '#') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
			}
			else if (Character.isWhitespace(c)) {
				i++;
			}
			else if (s.startsWith("...", i)) {
				// The statement goes on in the next line; the rest of this one is ignored.
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
				i++;
				line++;
			}
			else if (c == '"') {
				StringBuffer sb = new StringBuffer();
				i++;
				while (true) {
					if (i >= n || s.charAt(i) == '\n') {
						throw error(line, "string not closed");
					}
					c = s.charAt(i++);
					if (c == '"') {
						break;
					}
					if (c == '\\' && i < n) {
						char e = s.charAt(i++);
						if (e == 'n') {
							sb.append('\n');
						}
						else if (e == 'r') {
							sb.append('\r');
						}
						else if (e == 't') {
							sb.append('\t');
						}
						else if (e == '\\' || e == '"') {
							sb.append(e);
						}
						else {
							// Any other escape stays as written (e.g. \d in a regular expression).
							sb.append('\\').append(e);
						}
					}
					else {
						sb.append(c);
					}
				}
				m_tokens.addElement(new Token(TEXT, sb.toString(), line));
			}
			else if (c >= '0' && c <= '9') {
				int start = i;
				while (i < n && Character.isDigit(s.charAt(i))) {
					i++;
				}
				boolean real = i + 1 < n && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1));
				if (real) {
					i++;
					while (i < n && Character.isDigit(s.charAt(i))) {
						i++;
					}
				}
				String digits = s.substring(start, i);
				try {
					Object value = real ? (Object) Double.valueOf(digits) : (Object) Integer.valueOf(digits);
					m_tokens.addElement(new Token(NUMBER, value, line));
				}
				catch (NumberFormatException e) {
					throw error(line, "number too large: " + digits);
				}
			}
			else if (Character.isLetter(c)) {
				int start = i;
				while (i < n) {
					char d = s.charAt(i);
					if (Character.isLetterOrDigit(d) || d == '_' || (d == '.' && !s.startsWith("...", i))) {
						i++;
					}
					else {
						break;
					}
				}
				m_tokens.addElement(new Token(NAME, s.substring(start, i), line));
			}
			else {
				String op = null;
				for (int k = 0; k < OPERATORS.length && op == null; k++) {
					if (s.startsWith(OPERATORS[k], i)) {
						op = OPERATORS[k];
					}
				}
				if (op == null) {
					throw error(line, "unexpected character '" + c + "'");
				}
				m_tokens.addElement(new Token(OP, op, line));
				i += op.length();
			}
		}
		addEol(line);
		m_tokens.addElement(new Token(END, null, line));
	}

	private void addEol(int line) {
		if (m_tokens.size() > 0 && ((Token) m_tokens.lastElement()).m_type != EOL) {
			m_tokens.addElement(new Token(EOL, null, line));
		}
	}

	// ---- Token access

	private Token peek() {
		return (Token) m_tokens.elementAt(m_pos);
	}

	private Token next() {
		return (Token) m_tokens.elementAt(m_pos++);
	}

	private boolean isWord(String word) {
		Token t = peek();
		return t.m_type == NAME && t.m_value.equals(word);
	}

	private boolean isOp(String op) {
		Token t = peek();
		return t.m_type == OP && t.m_value.equals(op);
	}

	private boolean accept(String op) {
		if (isOp(op)) {
			m_pos++;
			return true;
		}
		return false;
	}

	private boolean atEnd() {
		int type = peek().m_type;
		return type == EOL || type == END;
	}

	private void expectOp(String op) throws FSException {
		if (!isOp(op)) {
			Token t = peek();
			throw error(t.m_line, "expected '" + op + "' but found " + t);
		}
		m_pos++;
	}

	private String expectName(String what) throws FSException {
		Token t = peek();
		if (t.m_type != NAME || isKeyword((String) t.m_value)) {
			throw error(t.m_line, "expected " + what + " but found " + t);
		}
		m_pos++;
		return (String) t.m_value;
	}

	/** Closes the block opened by opener at line. */
	private void expectWord(String word, String opener, int line) throws FSException {
		Token t = peek();
		if (t.m_type == END) {
			throw error(line, "'" + opener + "' without '" + word + "'");
		}
		if (!isWord(word)) {
			throw error(t.m_line, "expected '" + word + "' but found " + t);
		}
		m_pos++;
	}

	private void endOfStatement() throws FSException {
		Token t = peek();
		if (t.m_type == EOL) {
			m_pos++;
		}
		else if (t.m_type != END) {
			throw error(t.m_line, "unexpected " + t);
		}
	}

	// ---- Statements

	/** Statements up to a block's closing word, or the whole script when top is true. */
	private Node block(boolean top) throws FSException {
		Vector statements = new Vector();
		int line = peek().m_line;

		while (true) {
			Token t = peek();
			if (t.m_type == END) {
				break;
			}
			if (t.m_type == EOL) {
				m_pos++;
				continue;
			}
			if (isWord("endif") || isWord("elseif") || isWord("else") || isWord("endwhile") || isWord("endfunc")) {
				if (top) {
					throw error(t.m_line, t + " without a matching opening statement");
				}
				break;
			}
			if (isWord("func")) {
				if (!top) {
					throw error(t.m_line, "'func' only at the top level of a script");
				}
				function();
			}
			else {
				statements.addElement(statement());
			}
			endOfStatement();
		}

		Node[] kids = new Node[statements.size()];
		statements.copyInto(kids);
		return new Node(Node.BLOCK, line, null, kids);
	}

	/** The end of the line that opens a block, then the block. */
	private Node body() throws FSException {
		endOfStatement();
		return block(false);
	}

	private Node statement() throws FSException {
		Token t = peek();
		int line = t.m_line;

		if (t.m_type == NAME) {
			String word = (String) t.m_value;

			if (word.equals("if")) {
				return ifStatement();
			}
			if (word.equals("while")) {
				m_pos++;
				Node condition = expression();
				Node loop = body();
				expectWord("endwhile", "while", line);
				return new Node(Node.WHILE, line, null, new Node[] { condition, loop });
			}
			if (word.equals("return") || word.equals("exit")) {
				m_pos++;
				Node value = atEnd() ? null : expression();
				return new Node(word.equals("return") ? Node.RETURN : Node.EXIT, line, null, new Node[] { value });
			}
			if (isType(word)) {
				return declaration();
			}
		}

		Node e = expression();

		if (isOp("=")) {
			if (e.m_kind != Node.VAR && e.m_kind != Node.INDEX) {
				throw error(line, "only a variable can be assigned to");
			}
			m_pos++;
			return new Node(Node.ASSIGN, line, null, new Node[] { e, expression() });
		}

		return new Node(Node.EXPR, line, null, new Node[] { e });
	}

	/** if c [then] ... {elseif c [then] ...} [else ...] endif, or the single-line if c then statement. */
	private Node ifStatement() throws FSException {
		int line = next().m_line;
		Vector parts = new Vector();
		Node condition = expression();

		if (isWord("then")) {
			m_pos++;
			if (!atEnd()) {
				Node only = statement();
				return new Node(Node.IF, line, null, new Node[] { condition,
						new Node(Node.BLOCK, line, null, new Node[] { only }) });
			}
		}

		parts.addElement(condition);
		parts.addElement(body());

		while (true) {
			if (isWord("elseif")) {
				m_pos++;
				parts.addElement(expression());
				if (isWord("then")) {
					m_pos++;
				}
				parts.addElement(body());
			}
			else {
				if (isWord("else")) {
					m_pos++;
					parts.addElement(body());
				}
				expectWord("endif", "if", line);
				break;
			}
		}

		Node[] kids = new Node[parts.size()];
		parts.copyInto(kids);
		return new Node(Node.IF, line, null, kids);
	}

	/** type name [= expression] {, name [= expression]} */
	private Node declaration() throws FSException {
		Token t = next();
		Vector names = new Vector();
		Vector values = new Vector();

		do {
			names.addElement(expectName("a variable name"));
			if (isOp("=")) {
				m_pos++;
				values.addElement(expression());
			}
			else {
				values.addElement(null);
			}
		}
		while (accept(","));

		Node n = new Node(Node.DECL, t.m_line, (String) t.m_value, new Node[values.size()]);
		values.copyInto(n.m_kids);
		n.m_names = new String[names.size()];
		names.copyInto(n.m_names);
		return n;
	}

	/** func name([type] param, ...) ... endfunc */
	private void function() throws FSException {
		int line = next().m_line;
		String name = expectName("a function name");
		Vector names = new Vector();
		Vector types = new Vector();

		expectOp("(");
		if (!isOp(")")) {
			do {
				String type = null;
				if (peek().m_type == NAME && isType((String) peek().m_value)) {
					type = (String) next().m_value;
				}
				types.addElement(type);
				names.addElement(expectName("a parameter name"));
			}
			while (accept(","));
		}
		expectOp(")");

		Node code = body();
		expectWord("endfunc", "func", line);

		if (m_funcs.containsKey(name)) {
			throw error(line, "function " + name + " is already defined");
		}

		Node f = new Node(Node.FUNC, line, name, new Node[] { code });
		f.m_names = new String[names.size()];
		names.copyInto(f.m_names);
		f.m_types = new String[types.size()];
		types.copyInto(f.m_types);
		m_funcs.put(name, f);
	}

	// ---- Expressions, lowest precedence first: || && (== !=) (< > <= >=) (+ -) (* / %) (! -)

	private Node expression() throws FSException {
		Node left = and();
		while (isOp("||")) {
			int line = next().m_line;
			left = new Node(Node.OR, line, "||", new Node[] { left, and() });
		}
		return left;
	}

	private Node and() throws FSException {
		Node left = equality();
		while (isOp("&&")) {
			int line = next().m_line;
			left = new Node(Node.AND, line, "&&", new Node[] { left, equality() });
		}
		return left;
	}

	private Node equality() throws FSException {
		Node left = relation();
		while (isOp("==") || isOp("!=")) {
			Token t = next();
			left = new Node(Node.BINARY, t.m_line, (String) t.m_value, new Node[] { left, relation() });
		}
		return left;
	}

	private Node relation() throws FSException {
		Node left = sum();
		while (isOp("<") || isOp(">") || isOp("<=") || isOp(">=")) {
			Token t = next();
			left = new Node(Node.BINARY, t.m_line, (String) t.m_value, new Node[] { left, sum() });
		}
		return left;
	}

	private Node sum() throws FSException {
		Node left = product();
		while (isOp("+") || isOp("-")) {
			Token t = next();
			left = new Node(Node.BINARY, t.m_line, (String) t.m_value, new Node[] { left, product() });
		}
		return left;
	}

	private Node product() throws FSException {
		Node left = unary();
		while (isOp("*") || isOp("/") || isOp("%")) {
			Token t = next();
			left = new Node(Node.BINARY, t.m_line, (String) t.m_value, new Node[] { left, unary() });
		}
		return left;
	}

	private Node unary() throws FSException {
		if (isOp("!") || isOp("-")) {
			Token t = next();
			return new Node(t.m_value.equals("!") ? Node.NOT : Node.NEG, t.m_line, null, new Node[] { unary() });
		}
		return primary();
	}

	private Node primary() throws FSException {
		Token t = next();

		if (t.m_type == NUMBER || t.m_type == TEXT) {
			Node n = new Node(Node.CONST, t.m_line);
			n.m_value = t.m_value;
			return n;
		}

		if (t.m_type == OP && t.m_value.equals("(")) {
			Node e = expression();
			expectOp(")");
			return e;
		}

		if (t.m_type == NAME && !isKeyword((String) t.m_value)) {
			String name = (String) t.m_value;

			if (isOp("(")) {
				m_pos++;
				Vector args = new Vector();
				if (!isOp(")")) {
					do {
						args.addElement(expression());
					}
					while (accept(","));
				}
				expectOp(")");
				Node[] kids = new Node[args.size()];
				args.copyInto(kids);
				return new Node(Node.CALL, t.m_line, name, kids);
			}

			if (isOp("[")) {
				m_pos++;
				Node index = expression();
				expectOp("]");
				return new Node(Node.INDEX, t.m_line, name, new Node[] { index });
			}

			return new Node(Node.VAR, t.m_line, name, null);
		}

		throw error(t.m_line, "unexpected " + t);
	}
}
