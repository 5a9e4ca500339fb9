/*
 * Searches one site's itinerary API for a one-way, round or three-leg trip and turns the answer
 * into MultiCityFlightData. search builds one query string that serves both the link shown to the
 * user and the API request, then reads the JSON answer. In that answer each itinerary holds a
 * flat, ordered list of segments tagged with a leg number. The segments are grouped into legs, and
 * each leg's end points, layovers, carriers and durations come from its segments. A failed
 * connection or a parse error is logged, and search returns the results gathered up to that point.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.io.IOException;
import java.io.InputStream;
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
 * eDreams: the itinerary search gives itineraries as one list of segments, each marked with the leg
 * it belongs to; times are epoch millis, cities and carriers are named in the answer's own maps.
 */
public class EdreamsFlightObtainer extends MultiCityFlightObtainer {

	private static final Logger LOG = Logger.getLogger(EdreamsFlightObtainer.class);

	@Override
	public List<MultiCityFlightData> search(String addressRoot, String from1, String to1, Date date1, String from2,
			String to2, Date date2, String from3, String to3, Date date3, Integer numOfAdults, boolean changeProxy,
			boolean oneway) throws Exception {
		List<MultiCityFlightData> returnList = new ArrayList<MultiCityFlightData>();
		// Kept on the instance for the inherited members and the log lines below; the host address
		// is built from the host name and the root.
		m_locale = getLocale(addressRoot);
		m_hostName = getHostName(addressRoot);
		String hostAddress = "http://www." + m_hostName + "." + addressRoot;
		m_logName = "[" + hostAddress + "] ";

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		// Starts as one-way; a second leg makes it ROUND_TRIP and a third MULTI_DESTINATION, each
		// leg appending to the three comma-separated lists at the same position. E.g. a round trip
		// LJU to NYC and back gives departures=LJU,NYC, arrivals=NYC,LJU and two dd-MM-yyyy dates.
		String type = "ONE_WAY";
		String departures = from1;
		String arrivals = to1;
		String dates = formatter.format(date1);
		// With oneway set, the second and third legs are ignored even when they are given.
		if (!oneway) {
			type = "ROUND_TRIP";
			departures += "," + from2;
			arrivals += "," + to2;
			dates += "," + formatter.format(date2);
			// The third leg counts only when all three of its values are set; otherwise the trip
			// stays a round trip.
			if (from3 != null && to3 != null && date3 != null) {
				type = "MULTI_DESTINATION";
				departures += "," + from3;
				arrivals += "," + to3;
				dates += "," + formatter.format(date3);
			}
		}
		String parameters = "type=" + type + "&departures=" + departures + "&arrivals=" + arrivals + "&dates=" + dates
				+ "&adults=" + numOfAdults;
		// The page address handed to the user with each result; the API call below reuses the same
		// parameters on another path.
		String linkAddress = hostAddress + "/travel/?" + parameters;
		// For roots in returnAffilliateRoots the user link is wrapped in a redirect, URL-encoded
		// so its own query survives inside the outer one.
		if (returnAffilliateRoots().contains(addressRoot)) {
			linkAddress = "http://affiliate.example/visit?url=" + URLEncoder.encode(linkAddress, "UTF-8") + "&s=" + m_hostName;
		}

		// Checked just before the network request, so an interrupted thread throws instead of
		// opening a connection.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		URL url = new URL(hostAddress + "/engine/itinerary/search?" + parameters);
		HttpURLConnection connection = Helper.createHttpConnection(url, "application/json",
				"www." + m_hostName + "." + addressRoot, hostAddress + "/travel/", hostAddress);
		InputStream ins;
		try {
			// A failed connection is logged and yields an empty list rather than an exception.
			ins = connection.getInputStream();
		} catch (IOException e) {
			LOG.error(m_logName + "Error: " + e.getLocalizedMessage());
			return returnList;
		}

		// A parse or cast error anywhere below is logged, and the itineraries already added are
		// still returned.
		try {
			JSONObject obj = (JSONObject) JSONValue.parse(Helper.readResponse(ins, connection));
			JSONObject locations = (JSONObject) obj.get("locations");
			JSONObject carriers = (JSONObject) obj.get("carriers");
			CurrencyData currencyData;
			synchronized (FlightsGui.c_exchangeRateMap) {
				// One currency for the whole answer; the shared rate map is read under its own
				// lock, the monitor that any other code synchronizing on c_exchangeRateMap takes.
				currencyData = FlightsGui.c_exchangeRateMap.get(PriceType.getInstance((String) obj.get("currency")));
			}
			SimpleDateFormat localFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			int i = 0;
			for (Object itineraryObj : (JSONArray) obj.get("itineraries")) {
				JSONObject itinerary = (JSONObject) itineraryObj;

				// the segments come in order; a new leg number starts a new leg
				List<List<JSONObject>> legSegments = new ArrayList<List<JSONObject>>();
				for (Object segmentObj : (JSONArray) itinerary.get("segments")) {
					JSONObject segment = (JSONObject) segmentObj;
					// A segment whose leg number equals the count of legs so far opens a new leg;
					// any other number joins the last one. So the first segment must carry leg 0
					// and the numbers rise by one, e.g. legs 0,0,1 give [[s0,s1],[s2]].
					if (((Long) segment.get("leg")).intValue() == legSegments.size()) {
						legSegments.add(new ArrayList<JSONObject>());
					}
					legSegments.get(legSegments.size() - 1).add(segment);
				}

				LinkedList<FlightLeg> legList = new LinkedList<FlightLeg>();
				for (List<JSONObject> segments : legSegments) {
					// The leg starts at its first segment's departure and ends at its last
					// segment's arrival; n segments leave n-1 layovers, so a direct flight gets an
					// empty array.
					JSONObject first = segments.get(0);
					JSONObject last = segments.get(segments.size() - 1);
					long departure = (Long) first.get("departure");
					long arrival = (Long) last.get("arrival");
					LayoverData[] layovers = new LayoverData[segments.size() - 1];
					List<String> airlines = new LinkedList<String>();
					long layoverMillis = 0;
					for (int s = 0; s < segments.size(); s++) {
						// Segments name carriers by code, mapped to names through the answer's
						// carriers map; each name is kept once, in order of first use.
						String airline = (String) carriers.get(segments.get(s).get("carrier"));
						if (!airlines.contains(airline)) {
							airlines.add(airline);
						}
						if (s > 0) {
							JSONObject previous = segments.get(s - 1);
							// The layover runs from the previous segment's arrival to this one's
							// departure, both epoch millis. E.g. arrival at t and departure at
							// t+9,000,000 give 9,000,000 ms (2 h 30 min), which is added to the
							// leg's total.
							long millis = (Long) segments.get(s).get("departure") - (Long) previous.get("arrival");
							// Placed at the previous segment's arrival airport and shown as the
							// city name from the locations map followed by the code in brackets.
							layovers[s - 1] = new LayoverData(locations.get(previous.get("to")) + " (" + previous.get("to") + ")");
							layovers[s - 1].setLayoverDuration(millis);
							layoverMillis += millis;
						}
					}
					// The whole duration is last arrival minus first departure, so it includes the
					// layover time that is counted separately beside it.
					LayoversAndDurationData layoversAndDuration = new LayoversAndDurationData(layovers.length,
							Helper.parseReadableTime(arrival - departure, false), Helper.parseReadableTime(layoverMillis, false),
							layovers, airlines);

					legList.add(new FlightLeg((String) locations.get(first.get("from")), (String) first.get("from"),
							localFormatter.format(new Date(departure)), (String) locations.get(last.get("to")),
							(String) last.get("to"), localFormatter.format(new Date(arrival)),
							layoversAndDuration.getWholeDuration(), layoversAndDuration.getOldLayoverString(),
							layoversAndDuration));
				}
				// The price may arrive as any JSON number type, so it is read through Number.
				returnList.add(new MultiCityFlightData(m_hostName + "." + addressRoot, i++, (String) itinerary.get("key"),
						((Number) itinerary.get("price")).floatValue(), currencyData, legList, "", numOfAdults, linkAddress));
			}
		} catch (Exception e) {
			LOG.error(m_logName + "Error: ", e);
		}
		return returnList;
	}

	@Override
	public List<String> returnAffilliateRoots() {
		return Arrays.asList(new String[] { "de", "it", "es", "fr" });
	}

	@Override
	public String getHostName(String addressRoot) {
		return "edreams";
	}

	public static void main(String[] args) {
		MultiCityFlightObtainer obtainer = new EdreamsFlightObtainer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		try {
			for (MultiCityFlightData data : obtainer.search("it", "LJU", "NYC", formatter.parse("02.04.2030"), null, null,
					null, null, null, null, 1, false, true)) {
				System.out.println(data.getPrice() + " " + data.getLegs().getFirst().getDeparture() + " "
						+ data.getLegs().getFirst().getLayover() + " " + data.getLinkAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
