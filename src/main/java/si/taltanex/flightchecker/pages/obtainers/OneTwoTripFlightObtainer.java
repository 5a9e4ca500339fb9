/*
 * Searches a flight-booking web API for a one-way, return or three-leg trip and turns each fare in
 * its JSON reply into a MultiCityFlightData priced in euros. search builds a compact route string
 * from dates and airport codes, opens the connection through Helper and reads the reply. When
 * called with changeProxy false, it retries once after a pause on an I/O failure. Each fare's
 * directions point by index into the reply's trips array, which supplies airports and times. The
 * euro CurrencyData is read from the FlightsGui exchange-rate map under a lock on that map.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import si.taltanex.flightchecker.FlightsGui;
import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.helper.Helper;
import si.taltanex.flightchecker.pages.MultiCityFlightObtainer;

public class OneTwoTripFlightObtainer extends MultiCityFlightObtainer {

	/**
	 * Day-and-month formatter for the route string; search creates a new one on each call.
	 */
	private SimpleDateFormat m_formatter;

	private static final Logger LOG = Logger.getLogger(OneTwoTripFlightObtainer.class);


	@Override
	public List<MultiCityFlightData> search(String addressRoot, String from1, String to1, Date date1, String from2, String to2,
			Date date2, String from3, String to3, Date date3, Integer numOfAdults, boolean changeProxy, boolean oneway)
					throws Exception {

		String logName;
		String address;
		URL url;
		HttpURLConnection connection;
		String linkAddress;
		InputStream ins;
		String response;

		m_locale = getLocale(addressRoot);

		m_formatter = new SimpleDateFormat("ddMM");

		List<MultiCityFlightData> returnList = new ArrayList<>();


		String hostAddress  = "http://www.onetwotrip." + addressRoot;

		logName = "[" + hostAddress + "] ";

		// route: date + from + to for each leg, the first leg alone for a one way; the return leg's airports are only added when it is not the plain reverse of the first leg
		String parameters = m_formatter.format(date1) + from1 + to1 + (oneway ? "" : m_formatter.format(date2));

		if (!oneway && ((!to1.equals(from2)) || (!from1.equals(to2)))) {

			parameters += from2 + to2;
		}

		if (!oneway && from3 != null && to3 != null && date3 != null) {

			parameters += m_formatter.format(date3) + from3 + to3;
		}

		// Example with main's values: LJU→NYC on 2 April, then NYC→VIE on 2 May. NYC equals NYC
		// but LJU differs from VIE, so the second leg's airports are added. The third leg adds
		// more, giving route 0204LJUNYC0205NYCVIE1005NYCVIE.
		address = hostAddress + "/_api/searching/startSync/?ad=" + numOfAdults + "&cs=E&route=" + parameters;

		// The link shown to the user always points at the .com German site, with the route as the
		// fragment, whatever addressRoot is.
		linkAddress = "http://www.onetwotrip.com/de/#" + parameters;


		// Taken before connecting because the retry path below needs it.
		int sleepMillis = Helper.getSleepMillis(this);


		url = new URL(address);

		connection = Helper.createHttpConnection(url);

		try {

			ins = connection.getInputStream();

		} catch (IOException e) {

			// the call again is marked changeProxy; when it fails too, the search fails
			if (changeProxy)
				throw e;

			LOG.error(logName + "Error: " + e.getLocalizedMessage() + " Sleeping " + sleepMillis + " millis and calling again.");

			Thread.sleep(sleepMillis);

			// Passing true makes a second failure throw rather than recurse again, so there is at
			// most one retry.
			return search(addressRoot, from1, to1, date1, from2, to2, date2, from3, to3, date3, numOfAdults, true, oneway);
		}

		response = Helper.readResponse(ins, connection);

		SimpleDateFormat localFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");


		try {

			JSONObject obj = (JSONObject)JSONValue.parse(response);


			JSONArray fares = (JSONArray)obj.get("frs");

			JSONArray trips = (JSONArray)obj.get("trps");

			JSONObject rates = (JSONObject)obj.get("rates");


			// Reads the trip's date and time strings joined together, in year, day, month, hour,
			// minute order, in the default time zone.
			SimpleDateFormat departureFormatter = new SimpleDateFormat("yyyyddMMHHmm");
			SimpleDateFormat fromTimeFormatter = new SimpleDateFormat("HHmm");
			SimpleDateFormat toTimeFormatter = new SimpleDateFormat("HH'h' mm'min'");
			// Durations arrive as HHmm. Parsing them in UTC makes the resulting Date's millis
			// equal the length of the duration, so they can be added to a departure time.
			fromTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			toTimeFormatter.setTimeZone(fromTimeFormatter.getTimeZone());


			int i= 0;

			if (fares != null) if(fares.size() > 0) {

				for(Object fare : fares)
				{
					JSONObject flight = (JSONObject)fare;

					JSONObject priceInfo = (JSONObject)flight.get("prcInf");

					JSONArray legs = (JSONArray)flight.get("dirs");

					LinkedList<FlightLeg> legList = new LinkedList<FlightLeg>();

					for (Object legObject : legs)
					{
						JSONObject leg = (JSONObject)legObject;

						// The direction's id is an index into the top-level trips array.
						JSONObject tripInfo = (JSONObject)trips.get(((Long)leg.get("id")).intValue());

						String airportFromCode = (String)tripInfo.get("from");
						String airportFromName = "";
						Date departureTime = departureFormatter.parse((String)tripInfo.get("stDt") + tripInfo.get("stTm"));

						String airportToCode = (String)tripInfo.get("to");
						String airportToName = "";
						// Example: fltTm "0230" parses to 9,000,000 ms, so arrival is departure
						// plus 2 h 30 min.
						Date arrivalTime = new Date(departureTime.getTime() + fromTimeFormatter.parse(((String)tripInfo.get("fltTm"))).getTime());

						// Example: jrnTm "0230" becomes "02h 30min".
						String duration = toTimeFormatter.format(fromTimeFormatter.parse(((String)leg.get("jrnTm"))));
						// The count of trip segments in this direction, as text.
						String layover = (String.valueOf(((JSONArray)leg.get("trps")).size()));

						legList.add(new FlightLeg(airportFromName, airportFromCode, localFormatter.format(departureTime), airportToName, airportToCode, localFormatter.format(arrivalTime), duration, layover, null));
					}

					Object amt = priceInfo.get("amt");

					// json-simple yields a Long for whole numbers and a Double otherwise, so both
					// cases are handled.
					Double originalPriceAmount = amt instanceof Double ? (Double)amt : (double)(Long)amt;

					String currency = (String)priceInfo.get("cur");

					// Rates are string values keyed by currency plus "EUR". Example: 100 USD with
					// "USDEUR" = "0.75" gives 75.0; a currency without a rate makes the parse
					// throw.
					Double rateToEuro = "EUR".equals(currency) ? 1 : Double.parseDouble((String)rates.get(currency + "EUR"));

					Double priceAmountInEur = originalPriceAmount * rateToEuro;

					CurrencyData currencyData;

					synchronized (FlightsGui.c_exchangeRateMap) {
						currencyData = FlightsGui.c_exchangeRateMap.get(PriceType.EURO);
					}

					// i numbers the fares in reply order, starting at 0.
					MultiCityFlightData fData = new MultiCityFlightData("onetwotrip." + addressRoot,
							i++,
							(String)flight.get("frKey"),
	
							priceAmountInEur.floatValue(),
							currencyData,
							legList,
							"Seats left: " + flight.get("stAvl"),
							numOfAdults,
							linkAddress);

					returnList.add(fData);
				}
			}

		}
		catch(Exception e)
		{
			// Any failure while decoding is logged, and the fares built so far are still returned.
			LOG.error("ExpediaFlightObtainer: JSON decoding failed!", e);
		}

		return returnList;


	}

	@Override
	public List<String> returnAffilliateRoots() {

		// This site has no affiliate roots.
		return new ArrayList<>();

	}

	@Override
	public String getHostName(String addressRoot) {

		// The same name is returned for every addressRoot.
		return "onetwotrip";
	}


	/**
	 * Runs a sample three-leg search and discards the result.
	 */
	public static void main (String[] args)
	{
		MultiCityFlightObtainer obtainer = new OneTwoTripFlightObtainer();

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

		try {
			obtainer.search("de", "LJU", "NYC", formatter.parse("02.04.2014"), "NYC", "VIE", formatter.parse("02.05.2014"), "NYC", "VIE", formatter.parse("10.05.2014"), 1, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
