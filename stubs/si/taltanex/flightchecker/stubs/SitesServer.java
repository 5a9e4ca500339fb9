/*
 * Stand-in for the booking sites, which can't be reached from here: one HTTP server on this
 * machine, used as the JVM's http proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=N), so the
 * request line carries the whole address. It answers each site by the request's host
 * (api.budgetair.nl, www.onetwotrip.de, ...), in the format that site's obtainer reads, with offers
 * computed from the query. Start: SitesServer <port>.
 */
package si.taltanex.flightchecker.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import si.taltanex.flightchecker.stubs.sites.BudgetAirSite;
import si.taltanex.flightchecker.stubs.sites.EdreamsSite;
import si.taltanex.flightchecker.stubs.sites.ExpediaSite;
import si.taltanex.flightchecker.stubs.sites.KayakSite;
import si.taltanex.flightchecker.stubs.sites.OneTwoTripSite;
import si.taltanex.flightchecker.stubs.sites.Site;

public class SitesServer {

	/**
	 * The sites by the host's second label: api.budgetair.nl is "budgetair".
	 */
	private static final Map<String, Site> SITES = new HashMap<String, Site>();
	static {
		SITES.put("budgetair", new BudgetAirSite());
		SITES.put("flugladen", new BudgetAirSite());
		SITES.put("vayama", new BudgetAirSite());
		SITES.put("onetwotrip", new OneTwoTripSite());
		SITES.put("kayak", new KayakSite());
		SITES.put("expedia", new ExpediaSite());
		SITES.put("ebookers", new ExpediaSite());
		SITES.put("orbitz", new ExpediaSite());
		SITES.put("edreams", new EdreamsSite());
	}

	private final HttpServer m_server;

	public SitesServer(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
	}

	public void start() {
		m_server.start();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			String[] labels = host.split("\\.");
			Site site = labels.length > 1 ? SITES.get(labels[1]) : null;
			String body = site == null ? null
					: site.answer(host, uri.getPath(), parseQuery(uri.getRawQuery()), exchange.getResponseHeaders());
			if (body == null) {
				send(exchange, 404, "{\"error\":\"not found\"}");
			} else {
				send(exchange, 200, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = acceptEncoding != null && acceptEncoding.contains("gzip");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		if (gzip) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(status, 0);
		try (OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The query's parameters, decoded; a repeated name keeps its last value.
	 */
	public static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	public static void main(String[] args) throws IOException {
		SitesServer server = new SitesServer(Integer.parseInt(args[0]));
		server.start();
		System.out.println("Booking sites stand-in listening on port " + server.getPort());
	}
}
