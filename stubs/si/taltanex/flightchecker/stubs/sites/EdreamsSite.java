/*
 * Part of the booking sites stand-in (see SitesServer): eDreams, in place of www.edreams.<root>.
 * /engine/itinerary/search?type=T&departures=A,..&arrivals=B,..&dates=dd-MM-yyyy,..&adults=N answers three
 * itineraries computed from the legs, days and adults, each leg with 0, 1 or 2 stops, as one list of segments
 * marked with their leg; times in epoch millis, cities and carriers in maps. GBP on .co.uk, else EUR.
 */
package si.taltanex.flightchecker.stubs.sites;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.Headers;

import si.taltanex.flightchecker.data.AirportData;

public class EdreamsSite implements Site {

	private static final String[] HUBS = { "MAD", "BCN", "FCO", "MXP", "LIS" };
	private static final String[][] CARRIERS = { { "IB", "Iberia" }, { "VY", "Vueling" }, { "AZ", "ITA Airways" } };

	@Override
	public String answer(String host, String path, Map<String, String> query, Headers responseHeaders) throws Exception {
		if (!path.equals("/engine/itinerary/search")) {
			return null;
		}
		Map<String, AirportData> airports = AirportData.loadAirports();
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
		String[] departures = query.get("departures").split(",");
		String[] arrivals = query.get("arrivals").split(",");
		String[] dates = query.get("dates").split(",");
		JSONObject locations = new JSONObject();
		JSONObject carriers = new JSONObject();
		JSONArray itineraries = new JSONArray();
		for (int k = 0; k < 3; k++) {
			JSONArray segments = new JSONArray();
			double price = 0;
			for (int j = 0; j < departures.length; j++) {
				int seed = Math.floorMod((departures[j] + arrivals[j]).hashCode(), 1000);
				int stops = (k + 2 * j) % 3;
				long time = dayFormat.parse(dates[j]).getTime() + (300 + 240 * k + seed % 90) * 60000L;
				String from = departures[j];
				for (int s = 0; s <= stops; s++) {
					// a stop is the next hub that is none of the leg's airports nor the one before
					String to = arrivals[j];
					for (int h = seed + s; s < stops && (to.equals(arrivals[j]) || to.equals(from) || to.equals(departures[j])); h++) {
						to = HUBS[h % HUBS.length];
					}
					String[] carrier = CARRIERS[(seed + k + s) % CARRIERS.length];
					JSONObject segment = new JSONObject();
					segment.put("leg", j);
					segment.put("from", from);
					segment.put("to", to);
					segment.put("departure", time);
					time += (65 + seed % 400 / (stops + 1)) * 60000L;
					segment.put("arrival", time);
					segment.put("carrier", carrier[0]);
					segments.add(segment);
					time += (45 + 60 * s) * 60000L;
					carriers.put(carrier[0], carrier[1]);
					locations.put(from, airports.containsKey(from) ? airports.get(from).getCity() : from);
					locations.put(to, airports.containsKey(to) ? airports.get(to).getCity() : to);
					from = to;
				}
				price += (55 + seed % 320) * (1.2 - 0.1 * stops);
			}
			JSONObject itinerary = new JSONObject();
			itinerary.put("key", query.get("type") + "-" + k + "-" + Integer.toHexString(segments.hashCode()));
			itinerary.put("price", Math.round(price * Integer.parseInt(query.get("adults")) / (host.endsWith(".co.uk") ? 1.16 : 1) * 100) / 100.0);
			itinerary.put("segments", segments);
			itineraries.add(itinerary);
		}
		JSONObject answer = new JSONObject();
		answer.put("currency", host.endsWith(".co.uk") ? "GBP" : "EUR");
		answer.put("locations", locations);
		answer.put("carriers", carriers);
		answer.put("itineraries", itineraries);
		return answer.toJSONString();
	}
}
