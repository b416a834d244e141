// Stand-in for the EQIS data server, which is not available here. It serves a local folder laid
// out as REGION/COLLECTION/TYPE/NAME with the server's files.php listings and files/ downloads.
package org.lorvotec.geowerks.stubs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DataServerStandIn {

	private final File root;
	private int port;
	private HttpServer server;
	private ExecutorService executor;

	/** @param port the port to listen on, 0 for any free port */
	public DataServerStandIn(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/files.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				list(ex);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				download(ex);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		port = server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public String getBaseURL() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** files.php: the sub-folders of the root, region or collection, or the files of a type. */
	private void list(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String path = "";
		for (String key : new String[] {"region", "collection", "type"}) {
			if (!q.containsKey(key))
				break;
			path += "/" + q.get(key);
		}
		final boolean files = path.split("/").length == 4;
		File dir = resolve(path);
		File[] entries = dir == null ? null : dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return !f.getName().startsWith(".") && f.isFile() == files;
			}
		});
		if (!"GET".equals(ex.getRequestMethod()) || entries == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++)
			names[i] = entries[i].getName();
		Arrays.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(name).append('\n');
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(ex, 200, sb.toString().getBytes("UTF-8"));
	}

	/** files/R/C/T/NAME: the file's bytes. */
	private void download(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getRawPath().substring("/files/".length()).split("/");
		String path = "";
		for (String part : parts)
			path += "/" + decodePart(part);
		File file = parts.length == 4 ? resolve(path) : null;
		if (!"GET".equals(ex.getRequestMethod()) || file == null || !file.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
		InputStream in = new FileInputStream(file);
		OutputStream out = ex.getResponseBody();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	/** Returns the file at path under the root, or null if it is missing or outside the root. */
	private File resolve(String path) throws IOException {
		File base = root.getCanonicalFile();
		File f = new File(base, path).getCanonicalFile();
		if (!f.exists() || !(f.equals(base) || f.getPath().startsWith(base.getPath() + File.separator)))
			return null;
		return f;
	}

	/** Percent-decodes a path part; a '+' stays a '+'. */
	private static String decodePart(String s) throws IOException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/** Arguments: root folder, port (0 or none for any free port). Runs until killed. */
	public static void main(String[] args) throws IOException {
		DataServerStandIn s = new DataServerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		s.start();
		System.out.println(s.getBaseURL());
	}
}
