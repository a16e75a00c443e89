/*
 * A stand-in for the maker's update and licence server of So Many Euros, to try and test the
 * program on this machine. It is written from what the program's own code sends and reads
 * (package de.zalbenor.update), not from the maker's server, and speaks HTTPS on localhost:
 *
 *   POST /update/master.php   action=update     COD 2 with the versions of <folder> newer than the
 *                                               program's version id "current" and their files, or COD 1
 *                             action=register   always COD 6 (no permission): it registers nobody
 *   POST /update/servant.php  action=download   the file with the id "fileid", its name in the header "filename"
 *
 * <folder> holds a folder per version, named by its version id, with version.properties (number,
 * date as yyyymmdd, notes with '#' for a new line) and files/, which holds the version's files at the
 * paths where the program installs them, relative to its working directory. A file under files/jre/
 * is one the program keeps in download/ and asks for a restart.
 *
 * Start (port 0 takes a free one; the address is printed):
 *   java -Djavax.net.ssl.keyStore=<keystore> -Djavax.net.ssl.keyStorePassword=<password> stubs/UpdateServer.java <port> <folder>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;

public class UpdateServer {

	/** the folder with the versions */
	private static Path folder;

	/** a version in the folder, with its files, relative to its folder files/ */
	record Version(int id, Properties about, Path root, List<Path> files) {

		/** @return the id of the version's file with the given index, as the program asks for it */
		int fileId(int index) {
			return id * 1000 + index + 1;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 || System.getProperty("javax.net.ssl.keyStore") == null) {
			System.err.println("usage: java -Djavax.net.ssl.keyStore=<keystore> -Djavax.net.ssl.keyStorePassword=<password> stubs/UpdateServer.java <port> <folder>");
			System.exit(2);
		}
		folder = Paths.get(args[1]);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), Integer.parseInt(args[0])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/update/master.php", exchange -> answer(exchange, true));
		server.createContext("/update/servant.php", exchange -> answer(exchange, false));
		server.start();
		System.out.println("listening on https://localhost:" + server.getAddress().getPort() + "/update/ for the versions in " + folder.toAbsolutePath());
	}

	/**
	 * Answers a form POST to master.php or servant.php; a request it cannot answer gets an HTTP error.
	 */
	private static void answer(HttpExchange exchange, boolean master) throws IOException {
		int status = 400;
		try {
			Map<String, String> form = readForm(exchange);
			String action = form.getOrDefault("action", "");
			System.out.println(exchange.getRequestURI().getPath() + " action=" + action + " account=" + form.get("account")
					+ (master ? " current=" + form.get("current") : " fileid=" + form.get("fileid")));
			if (!exchange.getRequestMethod().equals("POST")) {
				status = 405;
			} else if (master && action.equals("register")) {
				status = send(exchange, "COD 6\n");
			} else if (master && action.equals("update")) {
				status = send(exchange, listNewer(Integer.parseInt(form.get("current"))));
			} else if (!master && action.equals("download")) {
				status = sendFile(exchange, Integer.parseInt(form.get("fileid")));
			}
		} catch (RuntimeException e) {
			System.out.println("  cannot answer: " + e);
		}
		if (status != 200) {
			exchange.sendResponseHeaders(status, -1);
		}
		exchange.close();
		System.out.println("  -> " + status);
	}

	/**
	 * @return the reply to an update check: COD 1, or COD 2 with every newer version (VER, VEL, DAT, TEX)
	 * and the files that lead to the newest one (FIL, PAT, SIZ), each path once, from the newest version that has it
	 */
	private static String listNewer(int current) throws IOException {
		List<Version> newer = readVersions().stream().filter(version -> version.id() > current).collect(Collectors.toList());
		if (newer.isEmpty()) {
			return "COD 1\n";
		}
		StringBuilder reply = new StringBuilder("COD 2\n");
		Map<String, String> files = new LinkedHashMap<>();
		for (Version version : newer) {
			reply.append("VER ").append(version.id()).append('\n');
			reply.append("VEL ").append(version.about().getProperty("number")).append('\n');
			reply.append("DAT ").append(version.about().getProperty("date")).append('\n');
			reply.append("TEX ").append(version.about().getProperty("notes", "").replace("\n", "#")).append('\n');
			for (int i = 0; i < version.files().size(); i++) {
				Path file = version.files().get(i);
				Path dir = file.getParent();
				files.put(file.toString(), "FIL " + version.fileId(i) + "\n"
						+ (dir == null ? "" : "PAT " + dir.toString().replace('\\', '/') + "/\n")
						+ "SIZ " + Files.size(version.root().resolve(file)) + "\n");
			}
		}
		files.values().forEach(reply::append);
		return reply.toString();
	}

	/**
	 * Sends the file with the given id, its name in the header "filename".
	 * @return the HTTP status sent, or 404 if no version has the file
	 */
	private static int sendFile(HttpExchange exchange, int fileId) throws IOException {
		for (Version version : readVersions()) {
			for (int i = 0; i < version.files().size(); i++) {
				if (version.fileId(i) == fileId) {
					Path file = version.root().resolve(version.files().get(i));
					exchange.getResponseHeaders().set("filename", file.getFileName().toString());
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
					exchange.sendResponseHeaders(200, Files.size(file));
					try (OutputStream body = exchange.getResponseBody()) {
						Files.copy(file, body);
					}
					System.out.println("  sent " + file + " (" + Files.size(file) + " bytes)");
					return 200;
				}
			}
		}
		return 404;
	}

	/** Sends a text reply. @return 200 */
	private static int send(HttpExchange exchange, String reply) throws IOException {
		byte[] bytes = ("# stand-in for the maker's update and licence server\n" + reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(bytes);
		}
		System.out.print(reply.replaceAll("(?m)^", "  "));
		return 200;
	}

	/** @return the fields of the url-encoded form in the request body */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** @return the versions in the folder, by ascending id, each with its files sorted by path */
	private static List<Version> readVersions() throws IOException {
		List<Version> versions = new ArrayList<>();
		try (Stream<Path> dirs = Files.list(folder)) {
			for (Path dir : dirs.filter(Files::isDirectory).collect(Collectors.toList())) {
				String name = dir.getFileName().toString();
				if (!name.matches("\\d+") || !Files.exists(dir.resolve("version.properties"))) {
					continue;
				}
				Properties about = new Properties();
				try (Reader reader = Files.newBufferedReader(dir.resolve("version.properties"), StandardCharsets.UTF_8)) {
					about.load(reader);
				}
				List<Path> files = new ArrayList<>();
				Path root = dir.resolve("files");
				if (Files.isDirectory(root)) {
					try (Stream<Path> walk = Files.walk(root)) {
						walk.filter(Files::isRegularFile).map(root::relativize).sorted().forEach(files::add);
					}
				}
				versions.add(new Version(Integer.parseInt(name), about, root, files));
			}
		}
		versions.sort((a, b) -> Integer.compare(a.id(), b.id()));
		return versions;
	}
}
