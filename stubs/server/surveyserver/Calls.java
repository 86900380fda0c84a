/*
 * Stand-in survey server: the calls it answers. /SODAComms/<NAME> speaks the client's protocol
 * (MicroSyncManager): parameters as X-Soda-* headers matched without regard to case (or in the
 * query), login in X-Soda-Username/X-Soda-Password, the X-Soda-Cookie echoed on every reply, a
 * CRC-32 checked on every request body and sent as X-Soda-Crc32 (Integer.toHexString) on every
 * reply, bodies in the model's binary form. Besides: the licence page, the backcheck file f.go and
 * the files under /SODA/files/ that scripts fetch.
 */
package surveyserver;

import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;

import surveyserver.SurveyServer.Reply;
import surveyserver.SurveyServer.Request;

class Calls {

	/** The API level announced: 3 and up moves parameters into headers and checks cookies. */
	static final String API_LEVEL = "4";

	/**
	 * The task type assumed when a task's properties give none.
	 */
	private static final String TYPE_RESPOND = "700";
	/**
	 * Matched as a string against a task's trimmed type property in mayUse.
	 */
	private static final String TYPE_BACKCHECK = "800";

	private final Store m_store;

	Calls(Store store) {
		m_store = store;
	}

	Reply handle(Request r) throws IOException {
		String path = r.getPath();
		// The call name is upper-cased, so "/SODAComms/tasks" and "/SODAComms/TASKS" reach the
		// same branch of call.
		if (path.startsWith("/SODAComms/"))
			return soda(path.substring("/SODAComms/".length()).toUpperCase(), r);
		if (path.equals("/SODAClientUpdate/license.html"))
			return licence(r.getQueryParam("lang"));
		if (path.equals("/SODA/f.go"))
			return backcheckFile(r);
		if (path.startsWith("/SODA/files/"))
			return webFile(path.substring("/SODA/files/".length()));
		return new Reply(404);
	}

	// ---------------------------------------------------------------- SODA calls

	private Reply soda(String name, Request r) throws IOException {
		Reply reply;
		String user = null;
		try {
			byte[] body = r.getBody();
			// An empty body is not checked, so a call without a body needs no X-Soda-Crc32. A
			// non-empty body's header must equal crc(body) exactly, in lower-case hex without
			// leading zeros: a CRC of 0x0000abcd must arrive as "abcd".
			if (body.length > 0 && !crc(body).equals(r.getHeader("X-Soda-Crc32")))
				throw new Refusal(400, "Request body CRC " + crc(body) + " but header " + r.getHeader("X-Soda-Crc32"));
			Hashtable params = params(r);
			// These three calls are the ones made before the device has an account or certificate,
			// so they run with user left null.
			if (!name.equals("API") && !name.equals("CREATEANONUSER") && !name.equals("CREATEDEVICECERTIFICATE")) {
				// credential tries the X-Soda header first and then the u/p query parameter.
				user = m_store.login(credential(r, "Username", "u"), credential(r, "Password", "p"));
				if (user == null)
					throw new Refusal(401, "Login failed for " + credential(r, "Username", "u"));
			}
			// The reply exists before call runs so that call can add headers such as X-Soda-Api.
			// If call throws a Refusal, that reply is dropped for a fresh one carrying the
			// refusal's status, and those headers go with it.
			reply = new Reply(200);
			reply.setBody(call(name, user, params, new DataInputStream(new ByteArrayInputStream(body)), reply));
		} catch (Refusal e) {
			System.out.println("survey server: " + name + " refused " + e.getStatus() + ": " + e.getMessage());
			reply = new Reply(e.getStatus());
		} catch (EOFException e) {
			System.out.println("survey server: " + name + " body too short");
			reply = new Reply(400);
		} catch (UTFDataFormatException e) {
			System.out.println("survey server: " + name + " body holds bad text");
			reply = new Reply(400);
		}
		// Set after the try, so refused calls echo the cookie and carry a CRC as well.
		if (r.getHeader("X-Soda-Cookie") != null)
			reply.setHeader("X-Soda-Cookie", r.getHeader("X-Soda-Cookie"));
		reply.setHeader("X-Soda-Crc32", crc(reply.getBody()));
		if (reply.getStatus() == 200)
			System.out.println("survey server: " + name + (user != null ? " (" + user + ")" : "") + " ok");
		return reply;
	}

	/**
	 * Each branch writes its answer into out. API, CHECKDEVICECERTIFICATE, USERCANCELTASK,
	 * APPENDRESPONSEFILE and SENDMESSAGE write nothing, so their replies have empty bodies.
	 */
	private byte[] call(String name, String user, Hashtable params, DataInputStream in, Reply reply)
			throws IOException, Refusal {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (name.equals("API")) {
			reply.setHeader("X-Soda-Api", API_LEVEL);
		} else if (name.equals("CREATEANONUSER")) {
			// The new account goes out as two UTF strings, element 0 first.
			String[] account = m_store.createAnonUser();
			out.writeUTF(account[0]);
			out.writeUTF(account[1]);
		} else if (name.equals("CREATEDEVICECERTIFICATE")) {
			// The request body holds one UTF string, which is handed to the store; the certificate
			// it returns is the whole reply.
			out.writeUTF(m_store.issueCertificate(in.readUTF()));
		} else if (name.equals("CHECKDEVICECERTIFICATE")) {
			// a certificate this server never issued: the device is not permitted (403)
			if (!m_store.hasCertificate(param(params, "c")))
				throw new Refusal(403, "Unknown device certificate");
		} else if (name.equals("TASKS")) {
			// The query is read from the body; the list goes back in the same record form, with 2
			// passed to serialize as in every call here.
			TaskQuery query = new TaskQuery();
			query.deserialize(in);
			tasks(user, query).serialize(out, 2);
		} else if (name.equals("TASK")) {
			// assignedTask checks existence and ownership before task reads the properties, since
			// task assumes they exist.
			task(user, assignedTask(user, intParam(params, "tid"))).serialize(out, 2);
		} else if (name.equals("USERCANCELTASK")) {
			m_store.cancelTask(user, assignedTask(user, intParam(params, "tid")), intParam(params, "state"));
		} else if (name.equals("REDEEMTASKINVITE")) {
			out.writeInt(m_store.redeemInvite(user, param(params, "code")));
		} else if (name.equals("CREATERESPONSEID")) {
			out.writeInt(m_store.createResponseID(user));
		} else if (name.equals("APPENDRESPONSEFILE")) {
			appendResponseFile(user, params, in);
		} else if (name.equals("SAVERESPONSE")) {
			out.writeInt(saveResponse(user, in));
		} else if (name.equals("RESPONSES")) {
			responses(user, assignedTask(user, intParam(params, "tid"))).serialize(out, 2);
		} else if (name.equals("VARS")) {
			// saved=true refuses with 404 an ID that was handed out but never saved; the reply is
			// the second part, the variable blob.
			int rid = intParam(params, "rid");
			Properties info = usableResponse(user, rid, true);
			out.write(responseParts(rid, info)[1]);
		} else if (name.equals("VARDEFS")) {
			// VARDEFS, CATS and UI send components 1, 2 and 3 of the project and need rev to
			// match; PROJECTFILE below passes false and skips that check.
			out.write(project(user, params, true).getComponentBytes(1));
		} else if (name.equals("CATS")) {
			out.write(project(user, params, true).getComponentBytes(2));
		} else if (name.equals("UI")) {
			out.write(project(user, params, true).getComponentBytes(3));
		} else if (name.equals("PROJECTFILE")) {
			ProjectData project = project(user, params, false);
			ProjectFile file = project.getFile(intParam(params, "fid"));
			// 404 both for an ID the project does not list and for a listed file whose data is not
			// a regular file.
			if (file == null || !project.getFileData(file).isFile())
				throw new Refusal(404, "No project file " + param(params, "fid"));
			out.write(Store.read(project.getFileData(file)));
		} else if (name.equals("MESSAGES")) {
			MessageQuery query = new MessageQuery();
			query.deserialize(in);
			messages(user, query).serialize(out, 2);
		} else if (name.equals("SENDMESSAGE")) {
			Message message = new Message();
			message.deserialize(in);
			Properties m = new Properties();
			// The sender is the logged-in user, not the sender field the device put in the
			// message.
			m.setProperty("from", user);
			m.setProperty("to", message.getRecipients());
			m.setProperty("subject", message.getSubject());
			m.setProperty("body", message.getBody());
			m.setProperty("created", Store.stamp(message.getCreated()));
			m_store.addMessage(m);
		} else {
			// Names not listed here, including any typed in lower case before the upper-casing in
			// handle, end as 404.
			throw new Refusal(404, "No call " + name);
		}
		// The DataOutputStream is flushed before its bytes are taken.
		out.flush();
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- tasks

	private TaskList tasks(String user, TaskQuery query) throws IOException {
		TaskList list = new TaskList();
		Vector ids = m_store.getUserTasks(user);
		for (int i = 0; i < ids.size(); i++) {
			// Walks the IDs assigned to the user. A task whose properties are gone is skipped too,
			// because task below would fail on it.
			int tid = ((Integer) ids.elementAt(i)).intValue();
			// a task the user removed or closed on the device is not sent again
			if (m_store.getCancelState(user, tid) != 0 || m_store.getTask(tid) == null)
				continue;
			Task task = task(user, tid);
			boolean wanted;
			// Test and backcheck tasks each follow their own query flag; every other type, the
			// default 700 included, is wanted when the query asks for respond or interview tasks.
			if (task.getType() == Task.TYPE_TEST)
				wanted = query.isTest();
			else if (task.getType() == Task.TYPE_BACKCHECK)
				wanted = query.isBackcheck();
			else
				wanted = query.isRespond() || query.isInterview();
			// With isTaskLive, a task whose end lies in the past is dropped, e.g. an end of
			// yesterday. A task without an end stays.
			if (query.isTaskLive() && task.getEnd() != null && task.getEnd().before(new Date()))
				wanted = false;
			if (wanted)
				list.addTask(task);
		}
		return list;
	}

	/** @return the task ID when the task exists (else 404) and is the user's (else 403) */
	private int assignedTask(String user, int tid) throws IOException, Refusal {
		// Existence is checked before ownership, so an unknown ID gives 404 to any user.
		if (m_store.getTask(tid) == null)
			throw new Refusal(404, "No task " + tid);
		if (!m_store.getUserTasks(user).contains(Integer.valueOf(tid)))
			throw new Refusal(403, "Task " + tid + " is not " + user + "'s");
		return tid;
	}

	/** tasks/<id>.properties: type, name, description, project, quota, start, end, priority, group. */
	private Task task(String user, int tid) throws IOException {
		Properties p = m_store.getTask(tid);
		Task task = new Task();
		task.setTaskID(tid);
		// Numbers are trimmed before parsing, so "type= 800 " reads as 800. Missing type,
		// priority, group and quota fall back to 700, 0, 0 and 0; project has no default.
		task.setType(Integer.parseInt(p.getProperty("type", TYPE_RESPOND).trim()));
		task.setName(p.getProperty("name", ""));
		task.setDescription(p.getProperty("description", ""));
		task.setCompleted(m_store.getCancelState(user, tid));
		// An empty or missing start or end leaves the date unset, which tasks then reads as
		// open-ended.
		if (p.getProperty("start", "").length() > 0)
			task.setStart(Store.parseDate(p.getProperty("start")));
		if (p.getProperty("end", "").length() > 0)
			task.setEnd(Store.parseDate(p.getProperty("end")));
		task.setPriority(Integer.parseInt(p.getProperty("priority", "0").trim()));
		task.setGroupNum(Integer.parseInt(p.getProperty("group", "0").trim()));
		task.setResponseQuota(Integer.parseInt(p.getProperty("quota", "0").trim()));
		task.setSurveyCode(m_store.getSurveyCode(user, tid));
		ProjectData project = ProjectData.load(m_store, Integer.parseInt(p.getProperty("project").trim()));
		task.setProject(project.getProject());
		task.setProjectRevision(project.getRevision());
		// Counts over every saved response of this task. Open (state "1") counts any response the
		// user may use, backchecked ones included; complete (state "2") counts only the user's
		// own. A state-2 response by another user on the same task counts in neither.
		int open = 0;
		int complete = 0;
		Vector saved = m_store.getSavedResponses();
		for (int i = 0; i < saved.size(); i++) {
			int rid = ((Integer) saved.elementAt(i)).intValue();
			Properties info = m_store.getResponseInfo(rid);
			if (!Integer.toString(tid).equals(info.getProperty("task")))
				continue;
			if ("1".equals(info.getProperty("state")) && mayUse(user, info))
				open++;
			else if ("2".equals(info.getProperty("state")) && user.equals(info.getProperty("user")))
				complete++;
		}
		task.setOpenResponses(open);
		task.setResponseCount(complete);
		return task;
	}

	// ---------------------------------------------------------------- responses

	/**
	 * A response is the user's own, or one of a backcheck task (type 800) the user has: the
	 * backchecker reads and saves the interviewer's response.
	 */
	private boolean mayUse(String user, Properties info) throws IOException {
		// A response with no task property, an ID given out but never saved, is usable by its
		// creator alone.
		if (user.equals(info.getProperty("user")))
			return true;
		if (info.getProperty("task") == null)
			return false;
		int tid = Integer.parseInt(info.getProperty("task"));
		Properties task = m_store.getTask(tid);
		// Using someone else's response needs its task to be of backcheck type and assigned to
		// this user.
		return task != null && TYPE_BACKCHECK.equals(task.getProperty("type", "").trim())
				&& m_store.getUserTasks(user).contains(Integer.valueOf(tid));
	}

	/**
	 * The response's info when its ID was given out (else 404) and, if saved, it was saved at
	 * least once (else 404), and the user may use it (else 403).
	 */
	private Properties usableResponse(String user, int rid, boolean saved) throws IOException, Refusal {
		// With saved=false, APPENDRESPONSEFILE and SAVERESPONSE accept an ID from CREATERESPONSEID
		// before any save. The task key checked here is one the summary in saveResponse writes.
		Properties info = m_store.getResponseInfo(rid);
		if (info == null || (saved && info.getProperty("task") == null))
			throw new Refusal(404, "No response " + rid);
		// Existence is checked first, so an unknown ID gives 404 before any ownership question.
		if (!mayUse(user, info))
			throw new Refusal(403, "Response " + rid + " is not " + user + "'s");
		return info;
	}

	private void appendResponseFile(String user, Hashtable params, DataInputStream in) throws IOException, Refusal {
		int rid = intParam(params, "rid");
		usableResponse(user, rid, false);
		// Everything left in the body after the parameters is the chunk; available() of this
		// in-memory stream gives the unread byte count.
		byte[] chunk = new byte[in.available()];
		in.readFully(chunk);
		int pos = intParam(params, "pos");
		// The chunk must end within the declared file size. pos 800 with 200 bytes in a 1000-byte
		// file passes; pos 900 with 200 bytes ends at 1100 and is refused.
		if (pos + chunk.length > intParam(params, "size"))
			throw new Refusal(400, "File chunk beyond its size");
		m_store.appendResponseFile(rid, intParam(params, "vid"), intParam(params, "i"), param(params, "ext"), pos, chunk);
	}

	/**
	 * The body is a Response record followed by the device's variable blob; the record is kept
	 * with the time it arrived, the blob as it came. Returns the number of completes the user has for the response's task.
	 */
	private int saveResponse(String user, DataInputStream in) throws IOException, Refusal {
		Response response = new Response();
		// The record is read first so the stream stands at the start of the blob, which is the
		// rest of the body.
		response.deserialize(in);
		byte[] variables = new byte[in.available()];
		in.readFully(variables);
		int rid = response.getResponseID();
		// The ID may be unsaved, but the task named in the record must be assigned to this user,
		// or the save is refused with 403.
		usableResponse(user, rid, false);
		assignedTask(user, response.getTaskID());
		// The device's received time is replaced with the server's clock at arrival.
		response.setRecieved(new Date());
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		response.serialize(new DataOutputStream(record), 2);
		// These keys are what tasks, task, responses and responseParts read back through
		// getResponseInfo; state "1" and "2" drive the open and complete counts.
		Properties summary = new Properties();
		summary.setProperty("task", Integer.toString(response.getTaskID()));
		summary.setProperty("project", Integer.toString(response.getProjectID()));
		summary.setProperty("revision", Integer.toString(response.getProjectRevision()));
		summary.setProperty("state", Integer.toString(response.getState()));
		summary.setProperty("name", response.getName());
		m_store.saveResponse(rid, summary, record.toByteArray(), variables);
		// task recounts the user's state-2 responses for this task, so the count includes the
		// response just saved if its state is 2.
		return task(user, response.getTaskID()).getResponseCount();
	}

	private ResponseList responses(String user, int tid) throws IOException {
		ResponseList list = new ResponseList();
		Vector saved = m_store.getSavedResponses();
		for (int i = 0; i < saved.size(); i++) {
			int rid = ((Integer) saved.elementAt(i)).intValue();
			Properties info = m_store.getResponseInfo(rid);
			// Only open (state 1) responses of this task are listed, and only those mayUse allows.
			if (Integer.toString(tid).equals(info.getProperty("task")) && "1".equals(info.getProperty("state"))
					&& mayUse(user, info)) {
				Response response = new Response();
				response.deserialize(new DataInputStream(new ByteArrayInputStream(responseParts(rid, info)[0])));
				list.addResponse(response);
			}
		}
		return list;
	}

	/**
	 * The response record and the variable blob. A sample response that was never uploaded has
	 * neither; they are made from its response.properties (var.<vid>.<index>=<value>).
	 */
	private byte[][] responseParts(int rid, Properties info) throws IOException {
		// An uploaded response has response.bin with variables.bin beside it, as saveResponse left
		// them.
		File record = m_store.responseFile(rid, "response.bin");
		if (record.isFile())
			return new byte[][] { Store.read(record), Store.read(m_store.responseFile(rid, "variables.bin")) };
		Response response = new Response();
		response.setResponseID(rid);
		response.setTaskID(Integer.parseInt(info.getProperty("task")));
		response.setTaskType(Integer.parseInt(m_store.getTask(response.getTaskID()).getProperty("type", TYPE_RESPOND).trim()));
		response.setProjectID(Integer.parseInt(info.getProperty("project")));
		// Missing keys default to project revision 1, edit 1, language "eng" and backcheck 0. The
		// created date, with its own default, is used for both created and modified.
		response.setProjectRevision(Integer.parseInt(info.getProperty("revision", "1")));
		response.setRevision(Integer.parseInt(info.getProperty("edit", "1")));
		response.setName(info.getProperty("name", ""));
		response.setLang(info.getProperty("lang", "eng"));
		response.setState(Integer.parseInt(info.getProperty("state")));
		response.setBackcheckStatus(Integer.parseInt(info.getProperty("backcheck", "0")));
		response.setClientSyncAction(1);
		response.setCreated(Store.parseDate(info.getProperty("created", "2024-01-01")));
		response.setModified(Store.parseDate(info.getProperty("created", "2024-01-01")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		response.serialize(new DataOutputStream(bytes), 2);

		ProjectData project = ProjectData.load(m_store, response.getProjectID());
		Vector variables = new Vector();
		// A key "var.12.0=yes" gives variable 12, index 0, value "yes", not missing, typed by the
		// project's definition 12. Keys come in Properties' hash order, not their order in the
		// file.
		for (Enumeration keys = info.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (!key.startsWith("var."))
				continue;
			String[] id = key.split("\\.");
			Variable var = new Variable();
			var.setVariableID(Integer.parseInt(id[1]));
			var.setIndex(Integer.parseInt(id[2]));
			var.setType(project.getVariableDefinition(var.getVariableID()).getType());
			var.setMissing(0);
			var.setValue(info.getProperty(key));
			variables.addElement(var);
		}
		return new byte[][] { bytes.toByteArray(), variableBlob(variables) };
	}

	/**
	 * The device's variable store as it travels in SAVERESPONSE and VARS, the layout of
	 * Variables.serialize: an int length, then an int count and each Variable record.
	 */
	static byte[] variableBlob(Vector variables) throws IOException {
		// The records are built in their own buffer first because their byte length must come
		// before them. Two variables of 10 and 14 bytes give a length of 4+10+14=28, so the blob
		// is 32 bytes; no variables give length 4, count 0, 8 bytes in all.
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(records);
		out.writeInt(variables.size());
		for (int i = 0; i < variables.size(); i++)
			((Variable) variables.elementAt(i)).serialize(out, 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(records.size());
		records.writeTo(bytes);
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- projects

	/**
	 * The project of parameter pid (404 when unknown) that one of the user's tasks uses (else
	 * 403); with checkRevision, parameter rev must be its present revision (else 404).
	 */
	private ProjectData project(String user, Hashtable params, boolean checkRevision) throws IOException, Refusal {
		int pid = intParam(params, "pid");
		ProjectData project = ProjectData.load(m_store, pid);
		if (project == null)
			throw new Refusal(404, "No project " + pid);
		// The revision check comes before the access check, so a user without access to the
		// project still gets 404 for a wrong rev.
		if (checkRevision && project.getRevision().getRevision() != intParam(params, "rev"))
			throw new Refusal(404, "No revision " + param(params, "rev") + " of project " + pid);
		Vector tasks = m_store.getUserTasks(user);
		// Access is granted when any assigned task names pid in its trimmed project property.
		for (int i = 0; i < tasks.size(); i++) {
			Properties task = m_store.getTask(((Integer) tasks.elementAt(i)).intValue());
			if (task != null && Integer.toString(pid).equals(task.getProperty("project", "").trim()))
				return project;
		}
		throw new Refusal(403, "No task of " + user + " uses project " + pid);
	}

	// ---------------------------------------------------------------- messages

	/** Messages to the user newer than the last one the device has, within the query's age. */
	private MessageList messages(String user, MessageQuery query) throws IOException {
		MessageList list = new MessageList();
		if (!query.isUnread())
			return list; // the server keeps no read marks: all it holds counts as unread
		// 60L makes the product long, so large ages cannot overflow int. With 24 hours, messages
		// created more than 86,400,000 ms ago are skipped; an age of 0 or below turns the age
		// filter off.
		long oldest = new Date().getTime() - query.getAgeInHours() * 60L * 60 * 1000;
		Vector all = m_store.getMessages();
		for (int i = 0; i < all.size(); i++) {
			Properties m = (Properties) all.elementAt(i);
			int id = Integer.parseInt(m.getProperty("id"));
			Date created = Store.parseDate(m.getProperty("created"));
			boolean toUser = false;
			// Recipients are matched without regard to case against each name Store.names splits
			// from the to field.
			Vector to = Store.names(m.getProperty("to", ""));
			for (int j = 0; j < to.size(); j++)
				toUser |= user.equalsIgnoreCase((String) to.elementAt(j));
			// IDs up to the device's last message ID are skipped, so the device asks with the
			// highest ID it holds.
			if (!toUser || id <= query.getLastMessageID() || (query.getAgeInHours() > 0 && created.getTime() < oldest))
				continue;
			Message message = new Message();
			message.setMessageID(id);
			message.setSenderUserName(m.getProperty("from", ""));
			message.setRecipients(m.getProperty("to", ""));
			message.setSubject(m.getProperty("subject", ""));
			message.setBody(m.getProperty("body", ""));
			message.setCreated(created);
			message.setStatus(0);
			list.addMessage(message);
		}
		return list;
	}

	// ---------------------------------------------------------------- plain GETs

	/** license_<lang>.txt when there is one, else license.txt, from the data folder. */
	private Reply licence(String lang) throws IOException {
		File f = new File(m_store.getDir(), "license_" + lang + ".txt");
		// With lang null the file name holds "null", but the null test sends it to license.txt
		// anyway.
		if (lang == null || !f.isFile())
			f = new File(m_store.getDir(), "license.txt");
		return fileReply(f, "text/plain; charset=UTF-8");
	}

	/** f.go?r=<response>&v=<variable>&i=<index>: the file uploaded for that answer. */
	private Reply backcheckFile(Request r) throws IOException {
		try {
			// Integer.parseInt throws NumberFormatException on null as on bad digits, so a missing
			// r, v or i also gives 400.
			File f = m_store.findResponseFile(Integer.parseInt(r.getQueryParam("r")),
					Integer.parseInt(r.getQueryParam("v")), Integer.parseInt(r.getQueryParam("i")));
			return f == null ? new Reply(404) : fileReply(f, "application/octet-stream");
		} catch (NumberFormatException e) {
			return new Reply(400);
		}
	}

	/** web/<name> of the data folder, for the scripts' HTTPGET, DISPLAYIMAGE and DOWNLOADRESOURCE. */
	private Reply webFile(String name) throws IOException {
		// A name holding '/' or starting with '.' gets 404, so only files directly in web/ are
		// served, e.g. neither "a/b.png" nor "../x" is.
		if (name.indexOf('/') >= 0 || name.startsWith("."))
			return new Reply(404);
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".txt") || name.endsWith(".tsv") ? "text/plain; charset=UTF-8" : "application/octet-stream";
		return fileReply(new File(m_store.getDir(), "web/" + name), type);
	}

	private static Reply fileReply(File f, String type) throws IOException {
		// A directory or missing path gives 404 rather than an empty body.
		if (!f.isFile())
			return new Reply(404);
		Reply reply = new Reply(200);
		reply.setHeader("Content-Type", type);
		reply.setBody(Store.read(f));
		return reply;
	}

	// ---------------------------------------------------------------- headers and parameters

	/** CRC-32 as the client writes it: Integer.toHexString, lower case, no padding. */
	static String crc(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// The cast keeps the low 32 bits, and toHexString prints them unsigned: the CRC-32 of
		// "123456789", 0xcbf43926, becomes "cbf43926".
		return Integer.toHexString((int) crc.getValue());
	}

	/**
	 * Protocol headers, compared with the part of the header name after "x-soda-".
	 */
	private static final String[] NOT_PARAMS = { "cookie", "crc32", "username", "password", "api" };

	/** Query parameters and X-Soda-<name> headers, by lower-case name. */
	private static Hashtable params(Request r) {
		Hashtable params = new Hashtable();
		// Query parameters go in first and headers second, so a header overrides a query parameter
		// of the same name.
		for (Enumeration e = r.getQueryNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			params.put(name, r.getQueryParam(name));
		}
		for (Enumeration e = r.getHeaderNames(); e.hasMoreElements();) {
			String header = (String) e.nextElement();
			// Only header names enumerated in lower case match this prefix.
			if (header.startsWith("x-soda-")) {
				String name = header.substring("x-soda-".length());
				boolean isParam = true;
				for (int i = 0; i < NOT_PARAMS.length; i++)
					isParam &= !NOT_PARAMS[i].equals(name);
				if (isParam)
					params.put(name, r.getHeader(header));
			}
		}
		return params;
	}

	/** Login from the X-Soda-Username/-Password headers, or the u/p query of API 1 and 2. */
	private static String credential(Request r, String header, String query) {
		String value = r.getHeader("X-Soda-" + header);
		return value != null ? value : r.getQueryParam(query);
	}

	private static String param(Hashtable params, String name) throws Refusal {
		String value = (String) params.get(name);
		// An empty value counts as missing and gives 400.
		if (value == null || value.length() == 0)
			throw new Refusal(400, "Missing parameter " + name);
		return value;
	}

	private static int intParam(Hashtable params, String name) throws Refusal {
		try {
			// The value is trimmed, so " 42 " gives 42, while "4x" gives 400.
			return Integer.parseInt(param(params, name).trim());
		} catch (NumberFormatException e) {
			throw new Refusal(400, "Parameter " + name + " is no number");
		}
	}
}
