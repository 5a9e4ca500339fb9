/*
 * Part of the booking sites stand-in (see SitesServer): Kayak, in place of www.kayak.<root>.
 * /s/search/start?legs=FROM-TO-yyyy-MM-dd,...&adults=N gives a search id; /s/search/poll?searchid=ID
 * says "pending" on the search's first poll, then "complete" with three offers computed from the legs,
 * days and adults: each leg with 0, 1 or 2 stops. Prices in USD on .com, GBP on .co.uk, else EUR.
 */
package si.taltanex.flightchecker.stubs.sites;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.Headers;

import si.taltanex.flightchecker.data.AirportData;

public class KayakSite implements Site {

	private static final String[] HUBS = { "FRA", "MUC", "VIE", "ZRH", "IST" };
	private static final String[] AIRLINES = { "Lufthansa", "Austrian", "Swiss", "Turkish Airlines" };

	/**
	 * The started searches: legs and adults by search id, and how often each was polled.
	 */
	private final Map<String, String[]> m_searches = new ConcurrentHashMap<String, String[]>();
	private final Map<String, Integer> m_polls = new ConcurrentHashMap<String, Integer>();

	@Override
	public String answer(String host, String path, Map<String, String> query, Headers responseHeaders) throws Exception {
		JSONObject answer = new JSONObject();
		if (path.equals("/s/search/start")) {
			String id = Integer.toHexString((query.get("legs") + "/" + query.get("adults")).hashCode());
			m_searches.put(id, new String[] { query.get("legs"), query.get("adults") });
			m_polls.put(id, 0);
			answer.put("searchid", id);
			return answer.toJSONString();
		}
		String[] search = m_searches.get(query.get("searchid"));
		if (!path.equals("/s/search/poll") || search == null) {
			return null;
		}
		boolean first = m_polls.merge(query.get("searchid"), 1, Integer::sum) == 1;
		answer.put("status", first ? "pending" : "complete");
		if (first) {
			return answer.toJSONString();
		}
		Map<String, AirportData> airports = AirportData.loadAirports();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// prices are reckoned in euros and sold in the host's currency
		String currency = host.endsWith(".com") ? "USD" : host.endsWith(".co.uk") ? "GBP" : "EUR";
		double euros = currency.equals("USD") ? 0.92 : currency.equals("GBP") ? 1.16 : 1;
		JSONArray results = new JSONArray();
		for (int k = 0; k < 3; k++) {
			JSONArray legs = new JSONArray();
			double price = 0;
			String[] legTexts = search[0].split(",");
			for (int j = 0; j < legTexts.length; j++) {
				String[] leg = legTexts[j].split("-", 3);
				int seed = Math.floorMod((leg[0] + leg[1]).hashCode(), 1000);
				int stops = (k + j) % 3;
				List<String> hubs = new ArrayList<String>(Arrays.asList(HUBS));
				hubs.remove(leg[0]);
				hubs.remove(leg[1]);
				long time = dayFormat.parse(leg[2]).getTime() + (360 + 190 * k + seed % 60) * 60000L;
				JSONArray segments = new JSONArray();
				for (int s = 0; s <= stops; s++) {
					String from = s == 0 ? leg[0] : hubs.get((seed + s - 1) % hubs.size());
					String to = s == stops ? leg[1] : hubs.get((seed + s) % hubs.size());
					JSONObject segment = new JSONObject();
					segment.put("from", from);
					segment.put("fromCity", airports.containsKey(from) ? airports.get(from).getCity() : from);
					segment.put("to", to);
					segment.put("toCity", airports.containsKey(to) ? airports.get(to).getCity() : to);
					segment.put("departure", timeFormat.format(new Date(time)));
					time += (60 + seed % 480 / (stops + 1)) * 60000L;
					segment.put("arrival", timeFormat.format(new Date(time)));
					segment.put("airline", AIRLINES[(seed + s) % AIRLINES.length]);
					segments.add(segment);
					time += (55 + 40 * s) * 60000L;
				}
				JSONObject legObj = new JSONObject();
				legObj.put("segments", segments);
				legs.add(legObj);
				price += (80 + seed % 350) * (1.3 - 0.15 * stops);
			}
			JSONObject result = new JSONObject();
			result.put("resultid", Integer.toHexString((search[0] + k).hashCode()));
			result.put("price", Math.round(price * Integer.parseInt(search[1]) / euros * 100) / 100.0);
			result.put("legs", legs);
			results.add(result);
		}
		answer.put("currency", currency);
		answer.put("results", results);
		return answer.toJSONString();
	}
}
