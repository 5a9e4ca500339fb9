/*
 * Runs a two-step search on one site. A start request with the legs and adults returns a search
 * id, and that id is polled until its status reads complete or the poll limit is reached. search
 * stores the host address in a field that read uses for every request, so the field is set before
 * the first read. The complete answer lists results whose legs hold segments, from which end
 * points, layovers, carriers and durations are worked out. Connection and parse failures are
 * logged and end the search with what was gathered, while an interrupt is passed on to the caller.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import si.taltanex.flightchecker.FlightsGui;
import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.LayoverData;
import si.taltanex.flightchecker.data.LayoversAndDurationData;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.helper.Helper;
import si.taltanex.flightchecker.pages.MultiCityFlightObtainer;

/**
 * Kayak: the search is started with the legs and adults, which gives a search id; its results are
 * then polled until the page says the search is complete.
 */
public class KayakFlightObtainer extends MultiCityFlightObtainer {

	private static final Logger LOG = Logger.getLogger(KayakFlightObtainer.class);

	/**
	 * Pause between two polls of a running search and the most polls made.
	 */
	private static final int POLL_MILLIS = 500;
	/**
	 * With 20 polls and a 500 ms pause before every poll but the first, a search is waited on for
	 * at most 19 pauses, 9.5 s, plus request time.
	 */
	private static final int MAX_POLLS = 20;

	/**
	 * Set at the start of search and used by read to build the headers of each request.
	 */
	private String m_hostAddress;

	@Override
	public List<MultiCityFlightData> search(String addressRoot, String from1, String to1, Date date1, String from2,
			String to2, Date date2, String from3, String to3, Date date3, Integer numOfAdults, boolean changeProxy,
			boolean oneway) throws Exception {
		List<MultiCityFlightData> returnList = new ArrayList<MultiCityFlightData>();
		m_locale = getLocale(addressRoot);
		m_hostName = getHostName(addressRoot);
		m_hostAddress = "http://www." + m_hostName + "." + addressRoot;
		m_logName = "[" + m_hostAddress + "] ";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Legs are joined as from-to-date with commas between them, e.g.
		// LJU-NYC-<yyyy-MM-dd>,NYC-LJU-<yyyy-MM-dd>; oneway drops the rest, and a third leg counts
		// only when all its values are set.
		String legs = from1 + "-" + to1 + "-" + formatter.format(date1);
		if (!oneway) {
			legs += "," + from2 + "-" + to2 + "-" + formatter.format(date2);
			if (from3 != null && to3 != null && date3 != null) {
				legs += "," + from3 + "-" + to3 + "-" + formatter.format(date3);
			}
		}
		String parameters = "legs=" + legs + "&adults=" + numOfAdults;
		String linkAddress = m_hostAddress + "/flights?" + parameters;
		if (returnAffilliateRoots().contains(addressRoot)) {
			linkAddress = "http://affiliate.example/visit?url=" + URLEncoder.encode(linkAddress, "UTF-8") + "&s=" + m_hostName;
		}

		try {
			// read has already logged a failed connection; null ends the search with the empty
			// list.
			String response = read(m_hostAddress + "/s/search/start?" + parameters);
			if (response == null) {
				return returnList;
			}
			String searchId = (String) ((JSONObject) JSONValue.parse(response)).get("searchid");

			// poll the search until it is complete
			JSONObject results = null;
			// Stops as soon as a poll reports complete, or after MAX_POLLS polls.
			for (int n = 0; n < MAX_POLLS && results == null; n++) {
				// Checked before each poll and pause, so a stopped search throws before its next
				// request.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				// No pause before the first poll; each later one waits POLL_MILLIS.
				if (n > 0) {
					Thread.sleep(POLL_MILLIS);
				}
				response = read(m_hostAddress + "/s/search/poll?searchid=" + searchId);
				if (response == null) {
					return returnList;
				}
				JSONObject obj = (JSONObject) JSONValue.parse(response);
				// Any other status, or none at all, just leads to the next poll.
				if ("complete".equals(obj.get("status"))) {
					results = obj;
				}
			}
			// The search did not finish within the poll limit; this is logged and nothing is
			// returned.
			if (results == null) {
				LOG.error(m_logName + "Search " + searchId + " not complete after " + MAX_POLLS + " polls.");
				return returnList;
			}

			CurrencyData currencyData;
			synchronized (FlightsGui.c_exchangeRateMap) {
				// One currency for all results, read under the shared map's lock.
				currencyData = FlightsGui.c_exchangeRateMap.get(PriceType.getInstance((String) results.get("currency")));
			}
			// Segment times carry only minutes, so the local strings always end in :00 seconds.
			SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat localFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			int i = 0;
			for (Object resultObj : (JSONArray) results.get("results")) {
				JSONObject result = (JSONObject) resultObj;
				LinkedList<FlightLeg> legList = new LinkedList<FlightLeg>();
				for (Object legObj : (JSONArray) result.get("legs")) {
					JSONArray segments = (JSONArray) ((JSONObject) legObj).get("segments");
					JSONObject first = (JSONObject) segments.get(0);
					JSONObject last = (JSONObject) segments.get(segments.size() - 1);
					Date departure = timeFormatter.parse((String) first.get("departure"));
					Date arrival = timeFormatter.parse((String) last.get("arrival"));

					// a layover lies between two segments, at the first one's arrival airport
					LayoverData[] layovers = new LayoverData[segments.size() - 1];
					List<String> airlines = new LinkedList<String>();
					long layoverMillis = 0;
					for (int s = 0; s < segments.size(); s++) {
						JSONObject segment = (JSONObject) segments.get(s);
						// Each airline is kept once, in order of first use.
						if (!airlines.contains(segment.get("airline"))) {
							airlines.add((String) segment.get("airline"));
						}
						if (s > 0) {
							JSONObject previous = (JSONObject) segments.get(s - 1);
							// Time between the previous arrival and this departure, e.g. 10:15 to
							// 12:45 gives 9,000,000 ms.
							long millis = timeFormatter.parse((String) segment.get("departure")).getTime()
									- timeFormatter.parse((String) previous.get("arrival")).getTime();
							layovers[s - 1] = new LayoverData(previous.get("toCity") + " (" + previous.get("to") + ")");
							layovers[s - 1].setLayoverDuration(millis);
							layoverMillis += millis;
						}
					}
					// Stops are counted from the segments; the whole duration runs from the first
					// departure to the last arrival, layovers included.
					LayoversAndDurationData layoversAndDuration = new LayoversAndDurationData(layovers.length,
							Helper.parseReadableTime(arrival.getTime() - departure.getTime(), false),
							Helper.parseReadableTime(layoverMillis, false), layovers, airlines);

					legList.add(new FlightLeg((String) first.get("fromCity"), (String) first.get("from"),
							localFormatter.format(departure), (String) last.get("toCity"), (String) last.get("to"),
							localFormatter.format(arrival), layoversAndDuration.getWholeDuration(),
							layoversAndDuration.getOldLayoverString(), layoversAndDuration));
				}
				returnList.add(new MultiCityFlightData(m_hostName + "." + addressRoot, i++, (String) result.get("resultid"),
						((Number) result.get("price")).floatValue(), currencyData, legList, "", numOfAdults, linkAddress));
			}
		} catch (InterruptedException e) {
			// Passed on rather than logged, so a caller that stops the search sees it; the
			// Thread.sleep above can throw it too.
			throw e;
		} catch (Exception e) {
			LOG.error(m_logName + "Error: ", e);
		}
		return returnList;
	}

	/**
	 * Reads the page's answer, or logs the error and returns null.
	 */
	private String read(String address) throws IOException {
		// The host value is the host address without its scheme prefix. Errors in building the URL
		// or the connection are thrown on to search, where they are logged.
		HttpURLConnection connection = Helper.createHttpConnection(new URL(address), "application/json",
				m_hostAddress.substring("http://".length()), m_hostAddress + "/flights", m_hostAddress);
		try {
			// Only reading the response is caught here; its failure becomes null.
			return Helper.readResponse(connection.getInputStream(), connection);
		} catch (IOException e) {
			LOG.error(m_logName + "Error: " + e.getLocalizedMessage());
			return null;
		}
	}

	@Override
	public List<String> returnAffilliateRoots() {
		return Arrays.asList(new String[] { "de", "co.uk", "com" });
	}

	@Override
	public String getHostName(String addressRoot) {
		return "kayak";
	}

	/**
	 * A round trip with two adults on the de root, which is among the roots whose links are
	 * rewritten.
	 */
	public static void main(String[] args) {
		MultiCityFlightObtainer obtainer = new KayakFlightObtainer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		try {
			for (MultiCityFlightData data : obtainer.search("de", "LJU", "NYC", formatter.parse("02.04.2030"), "NYC", "LJU",
					formatter.parse("02.05.2030"), null, null, null, 2, false, false)) {
				System.out.println(data.getPrice() + " " + data.getLegs().getFirst().getDeparture() + " "
						+ data.getLegs().getFirst().getLayover() + " " + data.getLinkAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
