/*
 * Stand-in for murlen.util.fscriptME.FSException (FScriptME is served by no registry): the error a
 * script raises. Written from its callers and the FScript language's documentation.
 */
package murlen.util.fscriptME;

public class FSException extends Exception {
	public FSException() {
		super();
	}

	public FSException(String message) {
		super(message);
	}
}
