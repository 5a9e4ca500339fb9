/*
 * Part of the booking sites stand-in (see SitesServer): Expedia and its sister sites, in place of
 * www.expedia|ebookers|orbitz.<root>. /api/flights/search?trip=T&leg1=from:A,to:B,departure:yyyy-MM-dd&...
 * &passengers=adults:N answers three options a leg (0, 1, 2 stops) in a map by leg id and three offers
 * naming their legs, computed from the query. Prices in USD on .com, GBP on .co.uk, else EUR.
 */
package si.taltanex.flightchecker.stubs.sites;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.Headers;

import si.taltanex.flightchecker.data.AirportData;

public class ExpediaSite implements Site {

	private static final String[] HUBS = { "AMS", "CDG", "LHR", "FRA" };
	private static final String[] CARRIERS = { "KLM", "Air France", "British Airways", "Delta" };

	@Override
	public String answer(String host, String path, Map<String, String> query, Headers responseHeaders) throws Exception {
		if (!path.equals("/api/flights/search")) {
			return null;
		}
		Map<String, AirportData> airports = AirportData.loadAirports();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		int adults = Integer.parseInt(query.get("passengers").split(":")[1]);
		JSONObject legs = new JSONObject();
		double[] prices = new double[3];
		int legCount = 0;
		for (String legText; (legText = query.get("leg" + (legCount + 1))) != null; legCount++) {
			String[] leg = legText.replaceAll("[a-z]+:", "").split(",");
			int seed = Math.floorMod((leg[0] + leg[1]).hashCode(), 1000);
			List<String> hubs = new ArrayList<String>(Arrays.asList(HUBS));
			hubs.remove(leg[0]);
			hubs.remove(leg[1]);
			for (int k = 0; k < 3; k++) {
				long start = dayFormat.parse(leg[2]).getTime() + (420 + 180 * k + seed % 45) * 60000L;
				long time = start;
				JSONArray layovers = new JSONArray();
				JSONArray carriers = new JSONArray();
				for (int s = 0; s <= k; s++) {
					time += (75 + seed % 420 / (k + 1)) * 60000L;
					if (!carriers.contains(CARRIERS[(seed + s) % CARRIERS.length])) {
						carriers.add(CARRIERS[(seed + s) % CARRIERS.length]);
					}
					if (s < k) {
						JSONObject layover = place(airports, hubs.get((seed + s) % hubs.size()), null);
						layover.put("duration", "PT" + (50 + 45 * s) + "M");
						layovers.add(layover);
						time += (50 + 45 * s) * 60000L;
					}
				}
				JSONObject option = new JSONObject();
				option.put("departure", place(airports, leg[0], timeFormat.format(new Date(start))));
				option.put("arrival", place(airports, leg[1], timeFormat.format(new Date(time))));
				option.put("duration", "PT" + (time - start) / 3600000 + "H" + (time - start) / 60000 % 60 + "M");
				option.put("stops", k);
				option.put("layovers", layovers);
				option.put("carriers", carriers);
				legs.put("L" + legCount + k, option);
				prices[(k + 3 - legCount % 3) % 3] += (60 + seed % 300) * (1.25 - 0.2 * k) * adults;
			}
		}
		// prices are reckoned in euros and sold in the host's currency
		String currency = host.endsWith(".com") ? "USD" : host.endsWith(".co.uk") ? "GBP" : "EUR";
		double euros = currency.equals("USD") ? 0.92 : currency.equals("GBP") ? 1.16 : 1;
		JSONArray offers = new JSONArray();
		for (int o = 0; o < 3; o++) {
			JSONArray legIds = new JSONArray();
			for (int j = 0; j < legCount; j++) {
				legIds.add("L" + j + (o + j) % 3);
			}
			JSONObject price = new JSONObject();
			price.put("total", String.format(Locale.ROOT, "%.2f", prices[o] / euros));
			price.put("currency", currency);
			JSONObject offer = new JSONObject();
			offer.put("offerId", query.get("trip") + "-" + Integer.toHexString(legIds.hashCode()));
			offer.put("price", price);
			offer.put("legIds", legIds);
			offer.put("seatsLeft", 1 + Math.floorMod((query.get("leg1") + o).hashCode(), 9));
			offers.add(offer);
		}
		JSONObject answer = new JSONObject();
		answer.put("legs", legs);
		answer.put("offers", offers);
		return answer.toJSONString();
	}

	/**
	 * An airport with its city and, when given, the time there.
	 */
	private static JSONObject place(Map<String, AirportData> airports, String code, String time) {
		JSONObject place = new JSONObject();
		place.put("airport", code);
		place.put("city", airports.containsKey(code) ? airports.get(code).getCity() : code);
		if (time != null) {
			place.put("time", time);
		}
		return place;
	}
}
