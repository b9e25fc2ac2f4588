/*
 * Stand-in for the podcasts' own web server, which can't be had here. Runs on this machine only.
 * Given a folder, it serves an RSS 2.0 feed built from that folder's audio files (one item each) at any path
 * ending in .xml, and the folder's files themselves with Content-Length; any other path is 404.
 * The app reaches it through the JVM's http.proxyHost / http.proxyPort, so item URLs use the requested host.
 */
package podcastserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class PodcastServer implements HttpHandler {

	private final File folder;
	private final HttpServer server;

	public PodcastServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sends the JVM's plain http requests to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Stops serving and takes the proxy settings back. */
	public void stop() {
		String port = String.valueOf(getPort());
		server.stop(0);
		if (port.equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(folder, name);
		byte[] body;
		String type;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			type = mimeType(name);
		} else if (path.endsWith(".xml")) {
			body = feed("http://" + host + path.substring(0, path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
			type = "application/rss+xml";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		exchange.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** The RSS feed of the folder's audio files, with item URLs under the given base. */
	String feed(String base) {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder rss = new StringBuilder();
		rss.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n")
			.append("<title>").append(escape(folder.getName())).append("</title>\n");
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String type = mimeType(file.getName());
			if (!type.startsWith("audio/")) {
				continue;
			}
			String title = file.getName().replaceFirst("\\.[^.]*$", "");
			rss.append("<item>\n<title>").append(escape(title)).append("</title>\n")
				.append("<description>").append(escape("Episode " + title)).append("</description>\n")
				.append("<pubDate>").append(rfc822.format(new Date(file.lastModified()))).append("</pubDate>\n")
				.append("<enclosure url=\"").append(escape(base + file.getName())).append("\" length=\"")
				.append(file.length()).append("\" type=\"").append(type).append("\"/>\n")
				.append("<itunes:duration>").append(duration(file)).append("</itunes:duration>\n</item>\n");
		}
		return rss.append("</channel>\n</rss>\n").toString();
	}

	private static String duration(File file) {
		long seconds = 0;
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			seconds = (long) (format.getFrameLength() / format.getFormat().getFrameRate());
		} catch (Exception e) {
			// not a format the JVM reads: unknown length
		}
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static String mimeType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".mp3")) return "audio/mpeg";
		if (lower.endsWith(".wav")) return "audio/wav";
		if (lower.endsWith(".ogg")) return "audio/ogg";
		if (lower.endsWith(".html")) return "text/html";
		return "application/octet-stream";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Runs the server on its own: java PodcastServer FOLDER */
	public static void main(String[] args) throws IOException {
		PodcastServer server = new PodcastServer(new File(args[0]));
		System.out.println("Podcast server on 127.0.0.1:" + server.getPort());
	}
}
