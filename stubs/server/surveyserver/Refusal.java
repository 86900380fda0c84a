/*
 * Stand-in survey server: a call the server turns down, with the HTTP status it answers.
 */
package surveyserver;

class Refusal extends Exception {

	private final int m_status;

	Refusal(int status, String why) {
		super(why);
		m_status = status;
	}

	int getStatus() {
		return m_status;
	}
}
