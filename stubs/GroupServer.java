// A stand-in for the app's group server, JDK only. From the project's root: java stubs/GroupServer.java
// It listens where the app's server_url setting points, reads stubs/groups.tsv and answers
//   GET /group?gid=G&type=T  {"gid","name","logo","banner","description","posts":[{"title","nick","replies"}]}
// with the group's posts newest first (type 1) or most replied first (type 2), 404 for an unknown
// gid; any other GET /NAME.png is that image from stubs/.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GroupServer {
	public static void main(String[] args) throws IOException {
		Matcher setting = Pattern.compile("server_url\">http://([^:<]+):(\\d+)")
				.matcher(Files.readString(Path.of("src/main/res/values/values.xml")));
		setting.find();
		// group gid name logo banner description | post gid time replies nick title
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of("stubs/groups.tsv")))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		HttpServer server = HttpServer.create(new InetSocketAddress(setting.group(1), Integer.parseInt(setting.group(2))), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/group")) {
				group(exchange, rows);
			} else {
				File file = new File("stubs", new File(path).getName());
				if (file.getName().endsWith(".png") && file.isFile())
					send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				else
					send(exchange, 404, "text/plain", new byte[0]);
			}
		});
		server.start();
		System.out.println("group server on " + setting.group(1) + ":" + setting.group(2));
	}

	static void group(HttpExchange exchange, List<String[]> rows) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				query.put(kv[0], kv[1]);
		}
		String[] group = rows.stream().filter(r -> r[0].equals("group") && r[1].equals(query.get("gid"))).findFirst().orElse(null);
		if (group == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Comparator<String[]> order = "2".equals(query.get("type"))
				? Comparator.comparing((String[] r) -> Integer.parseInt(r[3])).reversed()
				: Comparator.comparing((String[] r) -> r[2]).reversed();
		String posts = rows.stream().filter(r -> r[0].equals("post") && r[1].equals(group[1])).sorted(order)
				.map(r -> "{\"title\":" + quote(r[5]) + ",\"nick\":" + quote(r[4]) + ",\"replies\":" + r[3] + "}")
				.collect(Collectors.joining(","));
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		String json = "{\"gid\":" + quote(group[1]) + ",\"name\":" + quote(group[2]) + ",\"logo\":" + quote(base + group[3])
				+ ",\"banner\":" + quote(base + group[4]) + ",\"description\":" + quote(group[5]) + ",\"posts\":[" + posts + "]}";
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
