/*
 * Stand-in survey server: a small replacement of the server the client syncs with. This class is
 * its HTTP/1.1 front: it listens on localhost, reads requests (keep-alive, Content-Length or
 * chunked bodies) and writes each reply with the exact header names the client reads.
 */
package surveyserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Start with {@link #main} (port and data folder) or, in process, {@link #start(int, File)}.
 * Port 0 picks a free port; {@link #getPort()} tells which.
 */
public class SurveyServer {

	/** The sample the data folder is filled from on first start, relative to the project root. */
	public static final String SAMPLE_FOLDER = "stubs/server/data";

	private final ServerSocket m_socket;
	private final File m_dataDir;
	private final Calls m_calls;
	private final Vector m_connections = new Vector();
	private final Thread m_acceptThread;

	private SurveyServer(int port, File dataDir) throws IOException {
		m_dataDir = dataDir;
		Store store = new Store(dataDir, new File(SAMPLE_FOLDER));
		m_calls = new Calls(store);
		m_socket = new ServerSocket();
		m_socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		m_acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "survey-server");
		m_acceptThread.setDaemon(true);
		m_acceptThread.start();
	}

	/**
	 * Starts a server on localhost. A data folder that is missing or empty is first filled with
	 * a copy of the sample in {@link #SAMPLE_FOLDER}.
	 */
	public static SurveyServer start(int port, File dataDir) throws IOException {
		return new SurveyServer(port, dataDir);
	}

	public int getPort() {
		return m_socket.getLocalPort();
	}

	/** The data folder the server keeps its state in. */
	public File getDataDir() {
		return m_dataDir;
	}

	/** Closes the listening socket and every open connection. */
	public void stop() {
		try {
			m_socket.close();
		} catch (IOException e) {
		}
		synchronized (m_connections) {
			for (int i = 0; i < m_connections.size(); i++) {
				try {
					((Socket) m_connections.elementAt(i)).close();
				} catch (IOException e) {
				}
			}
			m_connections.removeAllElements();
		}
		try {
			m_acceptThread.join(2000);
		} catch (InterruptedException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: SurveyServer <port> <data folder>");
			System.exit(2);
		}
		SurveyServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Survey server on http://localhost:" + server.getPort() + "/ with data in "
				+ new File(args[1]).getAbsolutePath());
		server.m_acceptThread.join();
	}

	private void acceptLoop() {
		while (!m_socket.isClosed()) {
			try {
				final Socket socket = m_socket.accept();
				synchronized (m_connections) {
					m_connections.addElement(socket);
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "survey-server-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers requests on one connection until the client closes it or asks to. */
	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			while (true) {
				Request request = Request.read(in, out);
				if (request == null)
					break;
				Reply reply;
				try {
					reply = m_calls.handle(request);
				} catch (Exception e) {
					e.printStackTrace();
					reply = new Reply(500);
				}
				boolean close = "close".equalsIgnoreCase(request.getHeader("Connection"));
				reply.write(out, close);
				out.flush();
				if (close)
					break;
			}
		} catch (IOException e) {
			// connection dropped
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (m_connections) {
				m_connections.removeElement(socket);
			}
		}
	}

	/** One HTTP request: header names are kept lower case, so lookups ignore case. */
	static class Request {
		private String m_path;
		private final Hashtable m_headers = new Hashtable();
		private final Hashtable m_query = new Hashtable();
		private byte[] m_body = new byte[0];

		String getPath() {
			return m_path;
		}

		String getHeader(String name) {
			return (String) m_headers.get(name.toLowerCase());
		}

		Enumeration getHeaderNames() {
			return m_headers.keys();
		}

		String getQueryParam(String name) {
			return (String) m_query.get(name.toLowerCase());
		}

		Enumeration getQueryNames() {
			return m_query.keys();
		}

		byte[] getBody() {
			return m_body;
		}

		/** Reads the next request, or returns null at the end of the stream. */
		static Request read(InputStream in, OutputStream out) throws IOException {
			String line = readLine(in);
			while (line != null && line.length() == 0)
				line = readLine(in);
			if (line == null)
				return null;
			Request r = new Request();
			String[] parts = line.split(" ");
			if (parts.length < 2)
				throw new IOException("Bad request line: " + line);
			String target = parts[1];
			// an absolute URL (proxy form) is cut down to its path
			int scheme = target.indexOf("://");
			if (scheme >= 0) {
				int slash = target.indexOf('/', scheme + 3);
				target = slash >= 0 ? target.substring(slash) : "/";
			}
			int q = target.indexOf('?');
			r.m_path = q >= 0 ? target.substring(0, q) : target;
			if (q >= 0) {
				String[] pairs = target.substring(q + 1).split("&");
				for (int i = 0; i < pairs.length; i++) {
					int eq = pairs[i].indexOf('=');
					if (eq > 0)
						r.m_query.put(pairs[i].substring(0, eq).toLowerCase(),
								URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0)
					r.m_headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(r.getHeader("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
			}
			if ("chunked".equalsIgnoreCase(r.getHeader("Transfer-Encoding"))) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int size;
				while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
					body.write(readFully(in, size));
					readLine(in);
				}
				while ((line = readLine(in)) != null && line.length() > 0) {
					// trailers are ignored
				}
				r.m_body = body.toByteArray();
			} else if (r.getHeader("Content-Length") != null) {
				r.m_body = readFully(in, Integer.parseInt(r.getHeader("Content-Length")));
			}
			return r;
		}

		private static byte[] readFully(InputStream in, int len) throws IOException {
			byte[] bytes = new byte[len];
			int done = 0;
			while (done < len) {
				int n = in.read(bytes, done, len - done);
				if (n < 0)
					throw new IOException("Body ended early");
				done += n;
			}
			return bytes;
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0 && c != '\n') {
				if (c != '\r')
					line.write(c);
			}
			if (c < 0 && line.size() == 0)
				return null;
			return line.toString("ISO-8859-1");
		}
	}

	/** One HTTP reply; Content-Length is always sent, so the connection can be kept open. */
	static class Reply {
		private final int m_status;
		private final Vector m_headerNames = new Vector();
		private final Vector m_headerValues = new Vector();
		private byte[] m_body = new byte[0];

		Reply(int status) {
			m_status = status;
		}

		int getStatus() {
			return m_status;
		}

		void setHeader(String name, String value) {
			m_headerNames.addElement(name);
			m_headerValues.addElement(value);
		}

		byte[] getBody() {
			return m_body;
		}

		void setBody(byte[] body) {
			m_body = body;
		}

		void write(OutputStream out, boolean close) throws IOException {
			StringBuffer head = new StringBuffer();
			head.append("HTTP/1.1 ").append(m_status).append(' ').append(reason(m_status)).append("\r\n");
			for (int i = 0; i < m_headerNames.size(); i++) {
				head.append(m_headerNames.elementAt(i)).append(": ").append(m_headerValues.elementAt(i)).append("\r\n");
			}
			head.append("Content-Length: ").append(m_body.length).append("\r\n");
			head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
			out.write(head.toString().getBytes("ISO-8859-1"));
			out.write(m_body);
		}

		private static String reason(int status) {
			switch (status) {
			case 200:
				return "OK";
			case 400:
				return "Bad Request";
			case 401:
				return "Unauthorized";
			case 403:
				return "Forbidden";
			case 404:
				return "Not Found";
			case 409:
				return "Conflict";
			default:
				return "Server Error";
			}
		}
	}
}
