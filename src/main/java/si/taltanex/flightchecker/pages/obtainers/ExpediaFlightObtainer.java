/*
 * Searches one site's flight API and turns its offers into MultiCityFlightData; subclasses reuse
 * this search under other host names by overriding getHostName and returnAffilliateRoots. The
 * query string is built once and serves the user link, the API request and the page address passed
 * to the connection. The answer holds a map of legs by id and a list of offers that name their
 * legs by those ids. Each offer's legs are looked up there and converted with their layovers,
 * carriers and durations. A failed connection or a parse error is logged, and search returns the
 * offers gathered so far.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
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
 * Expedia: one search call gives the offers, each naming its legs by id in the answer's map of
 * legs. Its sister sites share the format under their own host names (getHostName).
 */
public class ExpediaFlightObtainer extends MultiCityFlightObtainer {

	private static final Logger LOG = Logger.getLogger(ExpediaFlightObtainer.class);

	@Override
	public List<MultiCityFlightData> search(String addressRoot, String from1, String to1, Date date1, String from2,
			String to2, Date date2, String from3, String to3, Date date3, Integer numOfAdults, boolean changeProxy,
			boolean oneway) throws Exception {
		List<MultiCityFlightData> returnList = new ArrayList<MultiCityFlightData>();
		m_locale = getLocale(addressRoot);
		m_hostName = getHostName(addressRoot);
		// Built from getHostName, so a subclass that overrides it sends every request, link and
		// log line to its own host.
		String hostAddress = "http://www." + m_hostName + "." + addressRoot;
		m_logName = "[" + hostAddress + "] ";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String trip = "oneway";
		// Each leg is added with a leading &, and the trip type is only prefixed once all legs are
		// known. E.g. a round trip gives
		// trip=roundtrip&leg1=from:LJU,to:NYC,departure:<date>&leg2=from:NYC,to:LJU,departure:<date>&passengers=adults:1.
		String parameters = "&leg1=from:" + from1 + ",to:" + to1 + ",departure:" + formatter.format(date1);
		// oneway drops the second and third legs even when given; the third counts only when all
		// three of its values are set, and then the trip becomes multi.
		if (!oneway) {
			trip = "roundtrip";
			parameters += "&leg2=from:" + from2 + ",to:" + to2 + ",departure:" + formatter.format(date2);
			if (from3 != null && to3 != null && date3 != null) {
				trip = "multi";
				parameters += "&leg3=from:" + from3 + ",to:" + to3 + ",departure:" + formatter.format(date3);
			}
		}
		parameters = "trip=" + trip + parameters + "&passengers=adults:" + numOfAdults;
		String linkAddress = hostAddress + "/Flights-Search?" + parameters;
		// Wrapped in a redirect only for the roots of returnAffilliateRoots, which subclasses
		// override; the encoding keeps the inner query intact.
		if (returnAffilliateRoots().contains(addressRoot)) {
			linkAddress = "http://affiliate.example/visit?url=" + URLEncoder.encode(linkAddress, "UTF-8") + "&s=" + m_hostName;
		}

		// Checked just before the request, so an interrupted thread throws rather than connecting.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		URL url = new URL(hostAddress + "/api/flights/search?" + parameters);
		HttpURLConnection connection = Helper.createHttpConnection(url, "application/json",
				"www." + m_hostName + "." + addressRoot, hostAddress + "/Flights-Search?" + parameters, hostAddress);
		InputStream ins;
		try {
			// A failed connection is logged and gives an empty list rather than an exception.
			ins = connection.getInputStream();
		} catch (IOException e) {
			LOG.error(m_logName + "Error: " + e.getLocalizedMessage());
			return returnList;
		}

		try {
			JSONObject obj = (JSONObject) JSONValue.parse(Helper.readResponse(ins, connection));
			// Legs keyed by id; every offer's legIds are looked up here, so a leg listed by
			// several offers is converted once per offer.
			JSONObject legs = (JSONObject) obj.get("legs");
			SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat localFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			int i = 0;
			for (Object offerObj : (JSONArray) obj.get("offers")) {
				JSONObject offer = (JSONObject) offerObj;
				LinkedList<FlightLeg> legList = new LinkedList<FlightLeg>();
				for (Object legId : (JSONArray) offer.get("legIds")) {
					JSONObject leg = (JSONObject) legs.get(legId);
					JSONObject departure = (JSONObject) leg.get("departure");
					JSONObject arrival = (JSONObject) leg.get("arrival");

					JSONArray layoverArray = (JSONArray) leg.get("layovers");
					LayoverData[] layovers = new LayoverData[layoverArray.size()];
					long layoverMillis = 0;
					for (int l = 0; l < layovers.length; l++) {
						JSONObject layover = (JSONObject) layoverArray.get(l);
						// Durations are ISO-8601 strings, e.g. PT2H30M gives 9,000,000 ms, summed
						// into the leg's total layover time.
						long millis = Duration.parse((String) layover.get("duration")).toMillis();
						layovers[l] = new LayoverData(layover.get("city") + " (" + layover.get("airport") + ")");
						layovers[l].setLayoverDuration(millis);
						layoverMillis += millis;
					}
					List<String> airlines = new LinkedList<String>();
					for (Object carrier : (JSONArray) leg.get("carriers")) {
						airlines.add((String) carrier);
					}
					// The stop count is the leg's own stops field, not the number of listed
					// layovers, and the whole duration is its own duration field rather than a
					// difference of times.
					LayoversAndDurationData layoversAndDuration = new LayoversAndDurationData(
							((Long) leg.get("stops")).intValue(),
							Helper.parseReadableTime(Duration.parse((String) leg.get("duration")).toMillis(), false),
							Helper.parseReadableTime(layoverMillis, false), layovers, airlines);

					// Times arrive as yyyy-MM-dd'T'HH:mm:ss and are rewritten day-first as
					// dd.MM.yyyy HH:mm:ss.
					legList.add(new FlightLeg((String) departure.get("city"), (String) departure.get("airport"),
							localFormatter.format(timeFormatter.parse((String) departure.get("time"))),
							(String) arrival.get("city"), (String) arrival.get("airport"),
							localFormatter.format(timeFormatter.parse((String) arrival.get("time"))),
							layoversAndDuration.getWholeDuration(), layoversAndDuration.getOldLayoverString(),
							layoversAndDuration));
				}

				JSONObject price = (JSONObject) offer.get("price");
				CurrencyData currencyData;
				synchronized (FlightsGui.c_exchangeRateMap) {
					// Each offer names its own currency, so the rate is looked up per offer, under
					// the shared map's lock.
					currencyData = FlightsGui.c_exchangeRateMap.get(PriceType.getInstance((String) price.get("currency")));
				}
				returnList.add(new MultiCityFlightData(m_hostName + "." + addressRoot, i++, (String) offer.get("offerId"),
						Float.parseFloat((String) price.get("total")), currencyData, legList,
						"Seats left: " + offer.get("seatsLeft"), numOfAdults, linkAddress));
			}
		} catch (Exception e) {
			LOG.error(m_logName + "Error: ", e);
		}
		return returnList;
	}

	@Override
	public List<String> returnAffilliateRoots() {
		return Arrays.asList(new String[] { "de", "at", "co.uk" });
	}

	@Override
	public String getHostName(String addressRoot) {
		return "expedia";
	}

	/**
	 * All three legs are given and oneway is false, so this exercises the multi trip type with two
	 * adults.
	 */
	public static void main(String[] args) {
		MultiCityFlightObtainer obtainer = new ExpediaFlightObtainer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		try {
			for (MultiCityFlightData data : obtainer.search("de", "VCE", "BKK", formatter.parse("05.05.2030"), "BKK", "VCE",
					formatter.parse("05.06.2030"), "MIA", "NYC", formatter.parse("10.06.2030"), 2, false, false)) {
				System.out.println(data.getPrice() + " " + data.getLegs().size() + " legs, "
						+ data.getLegs().getFirst().getDeparture() + " " + data.getLegs().getFirst().getLayover() + " "
						+ data.getInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
