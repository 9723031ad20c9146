// Stand-in for the media server behind Constant.RHYMES_URL: serves the files of a folder over HTTP
// on 127.0.0.1 at a free port, to GET alone as a static file server does (405 otherwise), always
// with Content-Length, and honours "Range: bytes=N-" with 206. Media.xml is the catalogue of the
// folder's .mp4 files, each listed with this server's own URL.
package com.brabelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class MediaServer {
	public final File folder;
	private final HttpServer server;

	public MediaServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	public String catalogueUrl() {
		return url("Media.xml");
	}

	public void stop() {
		server.stop(0);
	}

	String catalogue() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Contents>\n");
		String[] names = folder.list((dir, name) -> name.endsWith(".mp4"));
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			String title = names[i].substring(0, names[i].length() - 4).replace('_', ' ');
			xml.append("\t<Content Name=\"").append(title).append("\" Id=\"").append(i + 1).append("\" Thumb=\"").append(url("thumb.png"))
					.append("\" Duration=\"\" Type=\"video\" Url=\"").append(url(names[i])).append("\"/>\n");
		}
		return xml.append("</Contents>\n").toString();
	}

	void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(folder, name);
		byte[] body;
		if (!exchange.getRequestMethod().equals("GET")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		} else if (name.equals("Media.xml")) {
			body = catalogue().getBytes(StandardCharsets.UTF_8);
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Only the first number of the Range header is read, so "bytes=0-99" gets everything from
		// byte 0 to the end here, where a server following the HTTP range rules would send just
		// those hundred bytes.
		int start = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
		if (start >= body.length && start > 0) {
			exchange.sendResponseHeaders(416, -1);
		} else {
			if (range != null)
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - start == 0 ? -1 : body.length - start);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body, start, body.length - start);
			}
		}
		exchange.close();
	}
}
