/*
 * Stand-in survey server: its state, kept as plain files in the data folder (see README, "Server").
 * users.properties, invites.properties, certificates.properties and server.properties hold small
 * tables; tasks/, projects/, responses/ and messages/ hold one entry each.
 */
package surveyserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class Store {

	private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final File m_dir;
	private final SecureRandom m_random = new SecureRandom();

	Store(File dir, File sample) throws IOException {
		m_dir = dir;
		String[] present = dir.list();
		if (present == null || present.length == 0) {
			if (!sample.isDirectory())
				throw new IOException("No sample data in " + sample.getAbsolutePath()
						+ " (start the server from the project root)");
			copy(sample, dir);
		}
	}

	File getDir() {
		return m_dir;
	}

	// ---------------------------------------------------------------- users

	/** @return the user name when the password is right, else null */
	synchronized String login(String username, String password) throws IOException {
		if (username == null || password == null)
			return null;
		String stored = load("users.properties").getProperty(username + ".password");
		return password.equals(stored) ? username : null;
	}

	/** Creates an anonymous user; returns its name and password. */
	synchronized String[] createAnonUser() throws IOException {
		int n = nextID("next.anon");
		Properties users = load("users.properties");
		String name = "anon" + n;
		String password = randomString(12);
		users.setProperty(name + ".password", password);
		users.setProperty(name + ".anon", "true");
		save("users.properties", users);
		return new String[] { name, password };
	}

	/** The IDs of the tasks given to the user, cancelled ones included. */
	synchronized Vector getUserTasks(String user) throws IOException {
		return ids(load("users.properties").getProperty(user + ".tasks", ""));
	}

	/** The state the user cancelled the task with (5 or 6), or 0. */
	synchronized int getCancelState(String user, int taskID) throws IOException {
		return Integer.parseInt(load("users.properties").getProperty(user + ".cancelled." + taskID, "0"));
	}

	synchronized void cancelTask(String user, int taskID, int state) throws IOException {
		Properties users = load("users.properties");
		users.setProperty(user + ".cancelled." + taskID, Integer.toString(state));
		save("users.properties", users);
	}

	/** The survey code the user got the task with, or "". */
	synchronized String getSurveyCode(String user, int taskID) throws IOException {
		return load("users.properties").getProperty(user + ".code." + taskID, "");
	}

	// ---------------------------------------------------------------- certificates

	synchronized String issueCertificate(String deviceProperties) throws IOException {
		Properties certs = load("certificates.properties");
		String cert = randomString(24);
		certs.setProperty(cert, stamp(new Date()));
		certs.setProperty(cert + ".device", deviceProperties);
		save("certificates.properties", certs);
		return cert;
	}

	synchronized boolean hasCertificate(String cert) throws IOException {
		return load("certificates.properties").getProperty(cert) != null;
	}

	// ---------------------------------------------------------------- invites

	/**
	 * Gives the user the invite's task. Unknown code 404, expired 403, quota used up 409; a user
	 * who redeemed the code before gets the task again without using up the quota.
	 */
	synchronized int redeemInvite(String user, String code) throws IOException, Refusal {
		Properties invites = load("invites.properties");
		String key = code.toLowerCase();
		String task = invites.getProperty(key + ".task");
		if (task == null)
			throw new Refusal(404, "No invite " + code);
		String expires = invites.getProperty(key + ".expires", "");
		if (expires.length() > 0 && !new Date().before(parseDate(expires)))
			throw new Refusal(403, "Invite " + code + " expired " + expires);
		Vector redeemedBy = names(invites.getProperty(key + ".users", ""));
		if (!redeemedBy.contains(user)) {
			int quota = Integer.parseInt(invites.getProperty(key + ".quota", "0"));
			int used = Integer.parseInt(invites.getProperty(key + ".used", "0"));
			if (quota > 0 && used >= quota)
				throw new Refusal(409, "Invite " + code + " used " + used + " of " + quota);
			invites.setProperty(key + ".used", Integer.toString(used + 1));
			redeemedBy.addElement(user);
			invites.setProperty(key + ".users", join(redeemedBy));
			save("invites.properties", invites);
		}
		int taskID = Integer.parseInt(task.trim());
		Properties users = load("users.properties");
		Vector tasks = ids(users.getProperty(user + ".tasks", ""));
		if (!tasks.contains(Integer.valueOf(taskID)))
			tasks.addElement(Integer.valueOf(taskID));
		users.setProperty(user + ".tasks", join(tasks));
		users.remove(user + ".cancelled." + taskID);
		users.setProperty(user + ".code." + taskID, code);
		save("users.properties", users);
		return taskID;
	}

	// ---------------------------------------------------------------- tasks and projects

	/** tasks/<id>.properties, or null for an unknown task. */
	synchronized Properties getTask(int taskID) throws IOException {
		File f = new File(m_dir, "tasks/" + taskID + ".properties");
		return f.isFile() ? load(f) : null;
	}

	File getProjectDir(int projectID) {
		return new File(m_dir, "projects/" + projectID);
	}

	// ---------------------------------------------------------------- responses

	synchronized int createResponseID(String user) throws IOException {
		int id = nextID("next.response");
		Properties info = new Properties();
		info.setProperty("user", user);
		info.setProperty("issued", stamp(new Date()));
		save(responseFile(id, "response.properties"), info);
		return id;
	}

	/** responses/<id>/response.properties (owner, task, state, ...), or null for an unknown ID. */
	synchronized Properties getResponseInfo(int responseID) throws IOException {
		File f = responseFile(responseID, "response.properties");
		return f.isFile() ? load(f) : null;
	}

	/** The IDs of every response that was saved at least once. */
	synchronized Vector getSavedResponses() throws IOException {
		Vector ids = new Vector();
		String[] names = new File(m_dir, "responses").list();
		for (int i = 0; names != null && i < names.length; i++) {
			Properties info = getResponseInfo(Integer.parseInt(names[i]));
			if (info != null && info.getProperty("task") != null)
				ids.addElement(Integer.valueOf(names[i]));
		}
		return ids;
	}

	/** Keeps the uploaded response record and variable blob as they came, with a summary. */
	synchronized void saveResponse(int responseID, Properties summary, byte[] response, byte[] variables)
			throws IOException {
		Properties info = getResponseInfo(responseID);
		info.putAll(summary);
		info.setProperty("saved", stamp(new Date()));
		save(responseFile(responseID, "response.properties"), info);
		write(responseFile(responseID, "response.bin"), response);
		write(responseFile(responseID, "variables.bin"), variables);
	}

	File responseFile(int responseID, String name) {
		return new File(m_dir, "responses/" + responseID + "/" + name);
	}

	/** The uploaded file of variable vid, index idx of the response, or null. */
	synchronized File findResponseFile(int responseID, int vid, int idx) {
		String prefix = vid + "_" + idx + ".";
		File[] files = responseFile(responseID, "files").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith(prefix))
				return files[i];
		}
		return null;
	}

	/**
	 * Writes one chunk of an uploaded file at offset pos. Offset 0 starts the file anew; any
	 * other offset must be where the file ends now.
	 */
	synchronized void appendResponseFile(int responseID, int vid, int idx, String ext, int pos, byte[] chunk)
			throws IOException, Refusal {
		String safeExt = ext.replaceAll("[^A-Za-z0-9_.-]", "_");
		File f = responseFile(responseID, "files/" + vid + "_" + idx + "." + safeExt);
		if (pos == 0) {
			File old = findResponseFile(responseID, vid, idx);
			if (old != null)
				old.delete();
			f.getParentFile().mkdirs();
		} else if (!f.isFile() || f.length() != pos) {
			throw new Refusal(400, "File chunk at " + pos + " does not follow " + (f.isFile() ? f.length() : 0));
		}
		RandomAccessFile out = new RandomAccessFile(f, "rw");
		try {
			out.seek(pos);
			out.write(chunk);
		} finally {
			out.close();
		}
	}

	// ---------------------------------------------------------------- messages

	/** Every message, as messages/<id>.properties (id, from, to, subject, body, created). */
	synchronized Vector getMessages() throws IOException {
		Vector messages = new Vector();
		File[] files = new File(m_dir, "messages").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			Properties m = load(files[i]);
			m.setProperty("id", files[i].getName().replace(".properties", ""));
			// a sample message without a date counts as written when the data folder was made
			if (m.getProperty("created") == null)
				m.setProperty("created", stamp(new Date(files[i].lastModified())));
			messages.addElement(m);
		}
		return messages;
	}

	synchronized int addMessage(Properties message) throws IOException {
		int id = nextID("next.message");
		save(new File(m_dir, "messages/" + id + ".properties"), message);
		return id;
	}

	/** Hands out the ID kept under key in server.properties (1 at first) and counts it up. */
	private int nextID(String key) throws IOException {
		Properties server = load("server.properties");
		int id = Integer.parseInt(server.getProperty(key, "1"));
		server.setProperty(key, Integer.toString(id + 1));
		save("server.properties", server);
		return id;
	}

	// ---------------------------------------------------------------- files

	Properties load(String name) throws IOException {
		return load(new File(m_dir, name));
	}

	/** The properties of f; none when f is missing. */
	public static Properties load(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private void save(String name, Properties p) throws IOException {
		save(new File(m_dir, name), p);
	}

	private static void save(File f, Properties p) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			p.store(out, "stand-in survey server");
		} finally {
			out.close();
		}
	}

	static byte[] read(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static void write(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++)
				copy(new File(from, names[i]), new File(to, names[i]));
		} else {
			write(to, read(from));
		}
	}

	// ---------------------------------------------------------------- values

	/** Dates in the data folder: "yyyy-MM-dd" or "yyyy-MM-dd HH:mm", local time. */
	static Date parseDate(String s) throws IOException {
		try {
			String t = s.trim();
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(t);
		} catch (ParseException e) {
			throw new IOException("Bad date " + s);
		}
	}

	static String stamp(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	private String randomString(int len) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < len; i++)
			s.append(LETTERS.charAt(m_random.nextInt(LETTERS.length())));
		return s.toString();
	}

	/** "101, 103" → Integers 101 and 103. */
	static Vector ids(String list) {
		Vector v = new Vector();
		Vector parts = names(list);
		for (int i = 0; i < parts.size(); i++)
			v.addElement(Integer.valueOf((String) parts.elementAt(i)));
		return v;
	}

	/** Comma, semicolon or space separated names. */
	static Vector names(String list) {
		Vector v = new Vector();
		String[] parts = list.split("[,; ]+");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0)
				v.addElement(parts[i]);
		}
		return v;
	}

	private static String join(Vector v) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			if (i > 0)
				s.append(',');
			s.append(v.elementAt(i));
		}
		return s.toString();
	}
}
