/*
 * Stand-in for the T.O.V.A. update server, which can't be had here: serves on
 * this machine, at the address updates.properties names, the version file of
 * one version and that version's setup file, signature, licence and readme
 * (placeholder contents).
 *
 *   java updateserver.UpdateServer [version] [port]     (default 8.1 on 8642)
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int port, String version) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/tova/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String os = path.startsWith("/tova/mac/") ? "mac" : "windows";
			String setup = "TOVA_" + version + (os.equals("mac") ? ".dmg" : ".exe");
			String body;
			if (path.endsWith("/current.txt"))
				body = "http://localhost:" + port + "/tova/" + os + "/" + setup + "\n";
			else if (path.endsWith("/" + setup))
				body = "Stand-in setup file of T.O.V.A. " + version + "\n";
			else if (path.endsWith("/" + setup + ".sig"))
				body = "Stand-in signature of " + setup + "\n";
			else if (path.endsWith("/" + setup + "-license.txt"))
				body = "T.O.V.A. " + version + " licence agreement (stand-in text).\n";
			else if (path.endsWith("/" + setup + "-readme.txt"))
				body = "What is new in T.O.V.A. " + version + " (stand-in text).\n";
			else
				body = null;
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String version = args.length > 0 ? args[0] : "8.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		new UpdateServer(port, version);
		System.out.println("Serving T.O.V.A. " + version + " on http://localhost:" + port + "/tova/");
	}
}
