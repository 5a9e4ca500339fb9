/*
 * Part of the booking sites stand-in (see SitesServer): BudgetAir's api and that of its sister sites, in place of
 * api.budgetair|flugladen|vayama.<root>. The l-EN step links to search-and-book, which links to the grouped results;
 * the results link to their pages, whose offers are computed from the query's legs, days and adults.
 */
package si.taltanex.flightchecker.stubs.sites;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.Headers;

import si.taltanex.flightchecker.data.AirportData;

public class BudgetAirSite implements Site {

	/**
	 * Airports where flights with stops change planes, in this order.
	 */
	private static final String[] HUBS = { "FRA", "DXB", "IST", "AMS" };
	private static final String[] CARRIERS = { "Lufthansa", "Emirates", "Turkish Airlines", "KLM" };
	private static final int OFFERS = 12;
	private static final int LAYOVER_MINUTES = 95;

	private static Map<String, AirportData> c_airports;

	@Override
	public String answer(String host, String path, Map<String, String> query, Headers responseHeaders) throws Exception {
		if (path.equals("/l-EN")) {
			responseHeaders.add("Set-Cookie", "session=" + Integer.toHexString(query.get("xreferer").hashCode()) + "; Path=/");
			return "{\"_links\":{\"flight:search-and-book\":{\"href\":\"/l-EN/searchandbook\"}}}";
		}
		if (path.equals("/l-EN/searchandbook")) {
			return "{\"_links\":{\"flight:grouped-results\":{\"href\":\"/l-EN/searchandbook/flights/groupedresults\"}}}";
		}
		int pageSize = Integer.parseInt(query.getOrDefault("pagesize", "10"));
		if (path.endsWith("results")) {
			StringBuilder params = new StringBuilder();
			for (Map.Entry<String, String> param : query.entrySet()) {
				params.append(params.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
			}
			StringBuilder links = new StringBuilder("{\"_links\":{\"self\":{\"href\":\"" + path + "\"}");
			for (int page = 1; (page - 1) * pageSize < OFFERS; page++) {
				links.append(",\"page-0" + page + "\":{\"href\":\"" + path + "/page-0" + page + params + "\"}");
			}
			return links.append("}}").toString();
		}
		if (!path.contains("results/page-")) {
			return null;
		}
		if (c_airports == null) {
			c_airports = AirportData.loadAirports();
		}
		// legs: out0_ and in0_ for a round trip or one way, 1 to 3 for several legs
		List<String[]> legs = new ArrayList<String[]>();
		for (String leg : new String[] { "out0_", "in0_", "1", "2", "3" }) {
			if (query.getOrDefault(leg + "dep", query.get("dep" + leg)) != null) {
				legs.add(new String[] { query.getOrDefault(leg + "dep", query.get("dep" + leg)),
						query.getOrDefault(leg + "arr", query.get("arr" + leg)), query.getOrDefault(leg + "date", query.get("date" + leg)) });
			}
		}
		int page = Integer.parseInt(path.substring(path.lastIndexOf('-') + 1));
		StringBuilder options = new StringBuilder();
		for (int k = (page - 1) * pageSize; k < Math.min(page * pageSize, OFFERS); k++) {
			double price = 0;
			List<String> legOptions = new ArrayList<String>();
			for (int j = 0; j < legs.size(); j++) {
				String from = legs.get(j)[0];
				String to = legs.get(j)[1];
				int stops = (k + j) % 3;
				int flight = 50 + Math.floorMod(from.hashCode() ^ to.hashCode(), 600);
				int segment = flight / (stops + 1) + 25;
				price += (35 + flight * 0.14) * (1 + 0.06 * k) * (1 - 0.15 * stops);
				LocalDateTime departure = LocalDate.parse(legs.get(j)[2], DateTimeFormatter.BASIC_ISO_DATE).atTime(6, 0)
						.plusMinutes(70 * k);
				List<String> airports = new ArrayList<String>(List.of(from));
				for (int h = 0; airports.size() <= stops; h++) {
					if (!HUBS[h].equals(from) && !HUBS[h].equals(to)) {
						airports.add(HUBS[h]);
					}
				}
				airports.add(to);
				List<String> segments = new ArrayList<String>();
				for (int s = 0; s <= stops; s++) {
					LocalDateTime start = departure.plusMinutes(s * (segment + LAYOVER_MINUTES));
					segments.add("{\"Departure\":{\"DisplayName\":\"" + shortName(airports.get(s)) + "\"},\"Arrival\":{\"DisplayName\":\""
							+ shortName(airports.get(s + 1)) + "\"}," + times(start, start.plusMinutes(segment))
							+ ",\"Carrier\":{\"DisplayName\":\"" + CARRIERS[(k + s) % CARRIERS.length] + "\"}}");
				}
				int minutes = (stops + 1) * segment + stops * LAYOVER_MINUTES;
				legOptions.add("{\"DepartureAirport\":" + airport(from) + ",\"ArrivalAirport\":" + airport(to) + ","
						+ times(departure, departure.plusMinutes(minutes)) + ",\"NrOfStops\":" + stops + ",\"Duration\":\""
						+ String.format("%02d%02d", minutes / 60, minutes % 60) + "\",\"SegmentOptions\":[" + String.join(",", segments) + "]}");
			}
			// budgetair.co.uk charges in pounds; flugladen in whole euros, a number without decimals
			boolean pounds = host.endsWith(".co.uk");
			options.append(options.length() == 0 ? "" : ",").append('{')
					.append(query.containsKey("dep1") ? "\"LegOptions\":[" + String.join(",", legOptions) + "]"
							: "\"OutboundOptions\":[" + legOptions.get(0) + "]"
									+ (legs.size() > 1 ? ",\"InboundOptions\":[" + legOptions.get(1) + "]" : ""))
					.append(String.format(Locale.ROOT, ",\"Fares\":[{\"Total\":%." + (host.contains("flugladen") ? 0 : 2)
							+ "f,\"CurrencyCode\":\"%s\"}]}", price * Integer.parseInt(query.get("adt")) / (pounds ? 1.16 : 1),
							pounds ? "GBP" : "EUR"));
		}
		return "{\"_embedded\":{\"Options\":[" + options + "]}}";
	}

	private static String times(LocalDateTime departure, LocalDateTime arrival) {
		return "\"DepartureDateTime\":\"" + DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(departure) + "\",\"ArrivalDateTime\":\""
				+ DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(arrival) + "\"";
	}

	private static String airport(String code) {
		return "{\"Code\":\"" + code + "\",\"City\":\"" + (c_airports.containsKey(code) ? c_airports.get(code).getCity() : code) + "\"}";
	}

	private static String shortName(String code) {
		return c_airports.containsKey(code) ? c_airports.get(code).getShortName() : code;
	}
}
