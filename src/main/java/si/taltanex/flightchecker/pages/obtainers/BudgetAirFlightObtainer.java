/*
 * Queries a flight-booking site's JSON API for one-way, return or three-leg trips and turns each
 * offered option into a MultiCityFlightData. search takes the host, date format and language id
 * from addressRoot and getHostName, then follows a chain of requests: the first response links to
 * a second endpoint, the second links to the results endpoint, and that response lists result
 * pages that are fetched one by one. Cookies from Set-Cookie headers are sent on the later
 * requests. Each leg goes through getLayoverAndDuration, which works out layover gaps, total
 * layover time and carriers. search stores host and format in instance fields, and
 * getAffiliateAddress reads m_hostName from there, so an instance carries the state of its latest
 * search.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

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

public class BudgetAirFlightObtainer extends MultiCityFlightObtainer {

	private final static Logger LOG = Logger
			.getLogger(BudgetAirFlightObtainer.class);

	/**
	 * Reset by every supported search to yyyyMMdd, which gives eight digits with no separators,
	 * and reused for every date placed into request URLs.
	 */
	private SimpleDateFormat m_formatter;

	private String m_addressRoot;
	private String m_hostAddress;

	/**
	 * Returns whatever options were parsed before a failure: HTTP errors and other exceptions are
	 * logged and end the search early, while thread interruption is rethrown as
	 * InterruptedException so a cancelled search stops instead of returning a list.
	 */
	@Override
	public List<MultiCityFlightData> search(String addressRoot, String from1,
			String to1, Date date1, String from2, String to2, Date date2,
			String from3, String to3, Date date3, Integer numOfAdults,
			boolean changeProxy, boolean oneway) throws Exception {
		m_addressRoot = addressRoot;
		m_locale = getLocale(m_addressRoot);
		List<MultiCityFlightData> returnList = new ArrayList<MultiCityFlightData>();

		String langId = null;
		m_hostName = getHostName(addressRoot);

		// Only the five roots listed by returnAffilliateRoots get a host and language id; any
		// other root, "it" included even though getLocale knows it, returns an empty list before
		// any request is made.
		if ("ie".equals(addressRoot)) {
			m_formatter = new SimpleDateFormat("yyyyMMdd");
			m_hostAddress = "http://www." + m_hostName + "." + addressRoot;
			langId = "1033";
		} else if ("de".equals(addressRoot) || "at".equals(addressRoot)) {
			m_formatter = new SimpleDateFormat("yyyyMMdd");
			m_hostAddress = "http://www." + m_hostName + "." + addressRoot;
			langId = "1031";
		} else if ("nl".equals(addressRoot)) {
			m_formatter = new SimpleDateFormat("yyyyMMdd");
			m_hostAddress = "http://www." + m_hostName + "." + addressRoot;
			langId = "1043";
		} else if ("co.uk".equals(addressRoot)) {
			m_formatter = new SimpleDateFormat("yyyyMMdd");
			m_hostAddress = "http://www." + m_hostName + "." + addressRoot;
			langId = "2057";
		} else {
			return returnList;
		}
		// m_hostName and m_logName are not declared here, so they are inherited; the log prefix
		// holds the chosen host address.
		m_logName = "[" + m_hostAddress + "] ";

		String address;
		// A missing third-leg value or the oneway flag selects the outbound/inbound URL form. The
		// three-leg form is used only when all of from3, to3 and date3 are set and oneway is
		// false, and later branches test the same condition again.
		if ((from3 == null || to3 == null || date3 == null) || oneway) {
			address = m_hostAddress
					+ "/checkout/flightresults?p_type=F&LangID=" + langId
					+ "&out_dep_c=" + from1 + "&out_arr_c=" + to1
					+ "&out_date=" + m_formatter.format(date1) + "&in_dep_c="
					+ from2 + "&in_arr_c=" + to2;
			if (!oneway)
				address += "&in_date=" + m_formatter.format(date2);
			address += "&cls=Y&adt=" + numOfAdults + "&chd=0&inf=0&oneway="
					+ (oneway ? 1 : 0);
		} else {
			address = m_hostAddress
					+ "/checkout/flightresults?p_type=F&LangID=" + langId
					+ "&cls=Y&adt=" + numOfAdults + "&chd=0&inf=0"
					+ "&dep1_c=" + from1 + "&arr1_c=" + to1 + "&date1="
					+ m_formatter.format(date1) + "&dep2_c=" + from2
					+ "&arr2_c=" + to2 + "&date2=" + m_formatter.format(date2)
					+ "&dep3_c=" + from3 + "&arr3_c=" + to3 + "&date3="
					+ m_formatter.format(date3);
		}

		// The site address goes URL-encoded into the xreferer parameter, and the "_" parameter
		// adds the current millisecond time, so no two request URLs are the same.
		String urlString = "http://api." + m_hostName + "." + addressRoot
				+ "/l-EN?xreferer=" + URLEncoder.encode(address, "UTF-8")
				+ "&_=" + System.currentTimeMillis();

		// Interruption is checked before each network step and after each response is read, so
		// cancellation takes effect between requests rather than during one.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		URL url = new URL(urlString);
		HttpURLConnection con = Helper.createHttpConnection(url,
				"application/hal+json", "api." + m_hostName + "." + addressRoot, m_hostAddress + "/checkout/flightresults?",
				m_hostAddress);
		try {
			InputStream ins;
			// When the server answers with an error status, getInputStream throws; the error body,
			// if there is one, is logged and the search ends with the list as it stands.
			try {
				ins = con.getInputStream();
			} catch (IOException e) {
				InputStream errorStream = con.getErrorStream();
				if (errorStream != null) {
					String error = Helper.readResponse(errorStream, con);
					LOG.error(error, e);
					return returnList;
				} else {
					LOG.error(e);
					return returnList;
				}
			}
			String response = Helper.readResponse(ins, con);

			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			// This builder is never cleared, so each later collection appends new Set-Cookie
			// values to those already gathered, and every request sends all cookies seen so far
			// joined by ";".
			StringBuilder sbuf = new StringBuilder();
			String cookies = null;
			List<String> cookieList = con.getHeaderFields().get("Set-Cookie");
			if (cookieList != null) {
				for (String cookie : cookieList) {
					if (sbuf.length() > 0)
						sbuf.append(";");
					sbuf.append(cookie);
				}
				cookies = sbuf.toString();
			}

			Object obj = JSONValue.parse(response);

			// The first response is expected to carry _links."flight:search-and-book".href; a
			// missing key causes a NullPointerException that the outer catch logs before returning
			// the empty list.
			String href = (String) ((JSONObject) ((JSONObject) ((JSONObject) obj)
					.get("_links")).get("flight:search-and-book")).get("href");

			urlString = "http://api." + m_hostName + "." + addressRoot + href
					+ "?xreferer=" + URLEncoder.encode(address, "UTF-8") + "&_="
					+ System.currentTimeMillis();

			url = new URL(urlString);
			con = Helper.createHttpConnection(url, "application/hal+json",
					"api." + m_hostName + "." + addressRoot,
					m_hostAddress + "/checkout/flightresults?", m_hostAddress);
			if (cookies != null) {
				con.addRequestProperty("Cookie", cookies);
			}
			try {
				ins = con.getInputStream();
			} catch (IOException e) {
				InputStream errorStream = con.getErrorStream();
				if (errorStream != null) {
					String error = Helper.readResponse(errorStream, con);
					LOG.error(error, e);
					return returnList;
				} else {
					LOG.error(e);
					return returnList;
				}
			}
			response = Helper.readResponse(ins, con);

			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			obj = JSONValue.parse(response);
			// The second response gives the grouped-results path, which is the base for the query
			// that lists result pages.
			String hostToGo = (String) ((JSONObject) ((JSONObject) ((JSONObject) obj)
					.get("_links")).get("flight:grouped-results")).get("href");
			// For three legs the path is changed from groupedresults to multidestinationresults,
			// and numbered dep/arr/date parameters replace the out0/in0 ones; both forms ask for
			// pages of 10 options.
			if (from3 != null && to3 != null && date3 != null && !oneway) {
				hostToGo = hostToGo.replace("groupedresults",
						"multidestinationresults");
				urlString = "http://api." + m_hostName + "." + addressRoot
						+ hostToGo + "?dep1=" + from1 + "&arr1=" + to1 + "&date1="
						+ m_formatter.format(date1) + "&dep2=" + from2 + "&arr2="
						+ to2 + "&date2=" + m_formatter.format(date2) + "&dep3="
						+ from3 + "&arr3=" + to3 + "&date3="
						+ m_formatter.format(date3) + "&adt=" + numOfAdults
						+ "&chd=0&inf=0&cls=Y&pagesize=" + 10 + "&xreferer="
						+ URLEncoder.encode(address, "UTF-8") + "&_="
						+ System.currentTimeMillis();
			} else {
				urlString = "http://api." + m_hostName + "." + addressRoot
						+ hostToGo + "?out0_dep=" + from1 + "&out0_arr=" + to1
						+ "&out0_date=" + m_formatter.format(date1) + "&out0_time=";
				if (!oneway)
					urlString += "&in0_dep=" + from2 + "&in0_arr=" + to2
							+ "&in0_date=" + m_formatter.format(date2) + "&in0_time=";
				urlString += "&adt=" + numOfAdults
						+ "&chd=0&inf=0&cls=Y&pagesize=" + 10 + "&xreferer="
						+ URLEncoder.encode(address, "UTF-8") + "&_="
						+ System.currentTimeMillis();
			}

			// The cookies are taken from the second response here, before the third connection is
			// opened, and are added on top of those kept in sbuf.
			cookies = null;
			cookieList = con.getHeaderFields().get("Set-Cookie");
			if (cookieList != null) {
				for (String cookie : cookieList) {
					if (sbuf.length() > 0)
						sbuf.append(";");
					sbuf.append(cookie);
				}
				cookies = sbuf.toString();
			}

			url = new URL(urlString);
			con = Helper.createHttpConnection(url, "application/hal+json",
					"api." + m_hostName + "." + addressRoot,
					m_hostAddress + "/checkout/flightresults?", m_hostAddress);
			if (cookies != null) {
				con.addRequestProperty("Cookie", cookies);
			}
			try {
				ins = con.getInputStream();
			} catch (IOException e) {
				InputStream errorStream = con.getErrorStream();
				if (errorStream != null) {
					String error = Helper.readResponse(errorStream, con);
					LOG.error(error, e);
					return returnList;
				} else {
					LOG.error(e);
					return returnList;
				}
			}
			response = Helper.readResponse(ins, con);

			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			// Cookies from the results-list response are added before the page loop, and every
			// page request reuses the same cookie string.
			cookies = null;
			cookieList = con.getHeaderFields().get("Set-Cookie");
			if (cookieList != null) {
				for (String cookie : cookieList) {
					if (sbuf.length() > 0)
						sbuf.append(";");
					sbuf.append(cookie);
				}
				cookies = sbuf.toString();
			}

			obj = JSONValue.parse(response);

			// follow the result page links until no further page is listed
			JSONObject links = (JSONObject) ((JSONObject) obj).get("_links");
			// Page keys are built by appending a counter to "page-0", so the lookups are page-01,
			// page-02 and so on, with page-010 as the tenth; the loop stops at the first key that
			// is missing.
			int i = 1;
			JSONObject jsonObj;
			while ((jsonObj = (JSONObject) links.get("page-0" + i++)) != null) {
				hostToGo = (String) jsonObj.get("href");

				urlString = "http://api." + m_hostName + "." + addressRoot
						+ hostToGo;

				url = new URL(urlString);
				con = Helper.createHttpConnection(url, "application/hal+json",
						"api." + m_hostName + "." + addressRoot,
						m_hostAddress + "/checkout/flightresults?", m_hostAddress);
				if (cookies != null) {
					con.addRequestProperty("Cookie", cookies);
				}
				try {
					ins = con.getInputStream();
				} catch (IOException e) {
					InputStream errorStream = con.getErrorStream();
					if (errorStream != null) {
						String error = Helper.readResponse(errorStream, con);
						LOG.error(error, e);
						return returnList;
					} else {
						LOG.error(e);
						return returnList;
					}
				}
				response = Helper.readResponse(ins, con);

				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}

				obj = JSONValue.parse(response);

				// Each page's options are read from _embedded.Options; any parse or cast failure
				// lands in the outer catch, which keeps the options added from earlier pages.
				JSONArray jsonArray = (JSONArray) ((JSONObject) ((JSONObject) obj)
						.get("_embedded")).get("Options");

				// Timestamps are parsed without a zone and formatted again with the same default
				// zone, so the wall-clock time is kept and only the layout changes, e.g.
				// 2T14:05:00 style input becomes dd.MM.yyyy 14:05:00.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				SimpleDateFormat localFormatter = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm:ss");
				for (Object option : jsonArray) {
					JSONObject flight = (JSONObject) option;
					LinkedList<FlightLeg> legList = new LinkedList<FlightLeg>();

					// In three-leg mode every LegOptions entry becomes one leg. Otherwise only the
					// first outbound option is used, plus the first inbound option when the trip
					// is not one-way.
					if (from3 != null && to3 != null && date3 != null && !oneway) {
						JSONArray legArray = (JSONArray) flight.get("LegOptions");
						for (Object legObj : legArray) {
							JSONObject leg = (JSONObject) legObj;
							String airportFromCode = (String) ((JSONObject) leg
									.get("DepartureAirport")).get("Code");
							String airportFromName = (String) ((JSONObject) leg
									.get("DepartureAirport")).get("City");
							String airportToCode = (String) ((JSONObject) leg
									.get("ArrivalAirport")).get("Code");
							String airportToName = (String) ((JSONObject) leg
									.get("ArrivalAirport")).get("City");
							Date departureDate = formatter.parse((String) leg
									.get("DepartureDateTime"));
							Date arrivalDate = formatter.parse((String) leg
									.get("ArrivalDateTime"));
							Long numOfStops = (Long) leg.get("NrOfStops");

							LayoversAndDurationData layoverAndDuration = getLayoverAndDuration(
									formatter, leg, numOfStops);

							legList.add(new FlightLeg(airportFromName,
									airportFromCode,
									localFormatter.format(departureDate),
									airportToName, airportToCode,
									localFormatter.format(arrivalDate),
									layoverAndDuration.getWholeDuration(),
									layoverAndDuration.getOldLayoverString(),
									layoverAndDuration));
						}
					} else {
						JSONObject legOption = (JSONObject) ((JSONArray) flight
								.get("OutboundOptions")).get(0);
						String airportFromCode = (String) ((JSONObject) legOption
								.get("DepartureAirport")).get("Code");
						String airportFromName = (String) ((JSONObject) legOption
								.get("DepartureAirport")).get("City");
						String airportToCode = (String) ((JSONObject) legOption
								.get("ArrivalAirport")).get("Code");
						String airportToName = (String) ((JSONObject) legOption
								.get("ArrivalAirport")).get("City");
						Date departureDate = formatter.parse((String) legOption
								.get("DepartureDateTime"));
						Date arrivalDate = formatter.parse((String) legOption
								.get("ArrivalDateTime"));
						Long numOfStops = (Long) legOption.get("NrOfStops");

						LayoversAndDurationData layoverAndDuration = getLayoverAndDuration(formatter, legOption,
								numOfStops);

						legList.add(new FlightLeg(airportFromName,
								airportFromCode,
								localFormatter.format(departureDate),
								airportToName, airportToCode, localFormatter
										.format(arrivalDate), layoverAndDuration
										.getWholeDuration(), layoverAndDuration
										.getOldLayoverString(), layoverAndDuration));

						if (!oneway) {

							legOption = (JSONObject) ((JSONArray) flight.get("InboundOptions"))
									.get(0);
							airportFromCode = (String) ((JSONObject) legOption
									.get("DepartureAirport")).get("Code");
							airportFromName = (String) ((JSONObject) legOption
									.get("DepartureAirport")).get("City");
							airportToCode = (String) ((JSONObject) legOption
									.get("ArrivalAirport")).get("Code");
							airportToName = (String) ((JSONObject) legOption
									.get("ArrivalAirport")).get("City");
							departureDate = formatter.parse((String) legOption
									.get("DepartureDateTime"));
							arrivalDate = formatter.parse((String) legOption
									.get("ArrivalDateTime"));
							numOfStops = (Long) legOption.get("NrOfStops");

							layoverAndDuration = getLayoverAndDuration(formatter,
									legOption, numOfStops);

							legList.add(new FlightLeg(airportFromName,
									airportFromCode, localFormatter
											.format(departureDate), airportToName,
									airportToCode, localFormatter
											.format(arrivalDate), layoverAndDuration
											.getWholeDuration(), layoverAndDuration
											.getOldLayoverString(),
									layoverAndDuration));
						}
					}

					// An option with no legs, possible only when LegOptions is empty, is skipped,
					// so it never reaches the result list.
					if (legList.size() > 0) {
						JSONObject fares = (JSONObject) ((JSONArray) flight.get("Fares"))
								.get(0);
						// Only the first fare counts; Total may be a Long or Double in the JSON,
						// so it goes through Number before being narrowed to float.
						Double priceNumber = ((Number) fares.get("Total")).doubleValue();
						CurrencyData currencyData = null;
						// The exchange-rate map is shared through FlightsGui, so the lookup holds
						// the map's lock; an unknown currency code gives null currency data.
						synchronized (FlightsGui.c_exchangeRateMap) {
							currencyData = FlightsGui.c_exchangeRateMap
									.get(PriceType.getInstance((String) fares
											.get("CurrencyCode")));
						}
						// The affiliate link is built from the site address, not from the API URL,
						// so the user lands on the site's own results page.
						MultiCityFlightData flightData = new MultiCityFlightData(
								m_hostName + "." + addressRoot, 0, "",
								priceNumber.floatValue(), currencyData, legList, "",
								numOfAdults, getAffiliateAddress(address, addressRoot));
						returnList.add(flightData);
					}
				}
			}

			return returnList;
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			LOG.error(m_logName + "Error: ", e);
			return returnList;
		}
	}

	/**
	 * Builds the leg summary from its SegmentOptions: each gap between one segment's arrival and
	 * the next one's departure is a layover at the earlier segment's arrival airport, and the gaps
	 * are summed into the total layover time.
	 */
	private LayoversAndDurationData getLayoverAndDuration(
			SimpleDateFormat formatter, JSONObject legOption, Long numOfStops)
			throws ParseException {
		String allLayovers = "";
		String finalDuration = "";
		JSONArray segOp = (JSONArray) legOption.get("SegmentOptions");
		// With no NrOfStops value the leg is reported as zero stops with empty strings and no
		// layover or airline lists, and segments are not read.
		if (numOfStops != null) {
			// A leg of n segments has n-1 layovers; with none the array is empty and the guards
			// below skip all layover writes.
			LayoverData[] resultLayovers = new LayoverData[segOp.size() > 0 ? segOp
					.size() - 1 : 0];

			Long previousArrivalTime = null;
			Long duration = 0L;
			int i = 0;
			// Example with three segments: the first pass creates layover 0 named after segment
			// 0's arrival; the second fills in layover 0 with departure 1 minus arrival 0 (10:00
			// to 12:30 gives 9,000,000 ms), moves i to 1 and creates layover 1; the third fills in
			// layover 1 and creates nothing more.
			for (Object segmentObj : segOp) {
				JSONObject segment = (JSONObject) segmentObj;

				if (previousArrivalTime != null) {
					Long departTime = formatter.parse(
							(String) segment.get("DepartureDateTime")).getTime();
					long layoverDuration = (departTime - previousArrivalTime);
					if (resultLayovers.length > 0
							&& i < resultLayovers.length
							&& resultLayovers[i] != null) {
						resultLayovers[i++].setLayoverDuration(layoverDuration);
					}
					duration += layoverDuration;
				}
				if (resultLayovers.length > 0 && i < resultLayovers.length)
					if (resultLayovers[i] == null) {
						String layoverAirport = (String) ((JSONObject) segment
								.get("Arrival")).get("DisplayName");
						resultLayovers[i] = new LayoverData(layoverAirport);
					}
				previousArrivalTime = formatter.parse(
						(String) segment.get("ArrivalDateTime")).getTime();
			}

			// The summed gap in milliseconds becomes readable text through
			// Helper.parseReadableTime; all the gaps are counted, even where no layover slot takes
			// them.
			allLayovers = Helper.parseReadableTime(duration, false);

			// The first two characters of Duration are read as hours and the next two as minutes,
			// so "0235" gives "2h 35min"; a non-numeric value is logged and leaves the duration
			// empty.
			String st = (String) legOption.get("Duration");
			try {
				finalDuration = Integer.parseInt(st.substring(0, 2)) + "h "
						+ Integer.parseInt(st.substring(2, 4)) + "min";
			} catch (NumberFormatException e) {
				LOG.error(m_logName, e);
			}
			// Carriers are collected in segment order with empty names and duplicates dropped, so
			// a leg flown twice by one airline lists it once.
			List<String> airlineNames = new LinkedList<String>();
			for (Object segmentObj : segOp) {
				JSONObject segment = (JSONObject) segmentObj;
				String airlineName = (String) ((JSONObject) segment.get("Carrier"))
						.get("DisplayName");
				if (airlineName != null && airlineName.length() > 0
						&& !airlineNames.contains(airlineName))
					airlineNames.add(airlineName);
			}

			return new LayoversAndDurationData(numOfStops.intValue(),
					finalDuration, allLayovers, resultLayovers, airlineNames);
		} else {
			return new LayoversAndDurationData(0,
					finalDuration, allLayovers, null, null);
		}
	}

	/**
	 * Locale chosen from the domain root; roots not named here fall back to the JVM default.
	 */
	@Override
	protected Locale getLocale(String addressRoot) {
		if ("de".equals(addressRoot) || "at".equals(addressRoot)) {
			return Locale.GERMAN;
		} else if ("co.uk".equals(addressRoot) || "nl".equals(addressRoot) || "ie".equals(addressRoot)) {
			return Locale.UK;
		} else if ("it".equals(addressRoot)) {
			return Locale.ITALIAN;
		} else {
			return Locale.getDefault();
		}
	}

	/**
	 * Maps a domain root to the site's host name; unsupported roots give null, and search returns
	 * before that null is used.
	 */
	@Override
	public String getHostName(String addressRoot) {
		if ("ie".equals(addressRoot)) {
			return "vayama";
		} else if ("de".equals(addressRoot) || "at".equals(addressRoot)) {
			return "flugladen";
		} else if ("nl".equals(addressRoot) || "co.uk".equals(addressRoot)) {
			return "budgetair";
		} else {
			return null;
		}
	}
	
	/**
	 * Wraps the site address in a tracking link: for "ie" the raw address goes inside url(...)
	 * after the "#&_fromhome=true&" fragment is removed, while the other four roots encode the
	 * address plus a ppref parameter that ends with m_hostName, which search must have set first.
	 */
	public String getAffiliateAddress(String address, String addressRoot) {
		try {
			if(addressRoot.equals("ie")) {
				return "http://clkuk.tradedoubler.com/click?p(PROGRAM_ID)a(AFFILIATE_ID)g(GROUP_ID)epi(2)url(" + 
					address.replace("#&_fromhome=true&", "") + ")";
			} else {
				if(addressRoot.equals("de") || addressRoot.equals("at") || addressRoot.equals("nl") || addressRoot.equals("co.uk")) {
					return "http://affiliate.example/visit?url=" + 
							URLEncoder.encode(address + "&ppref=http://flightsite.example/?s=" + m_hostName, "UTF-8");
				} else {
					return address;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch only guards the checked exception, and the
			// unwrapped address is returned.
			LOG.error(m_logName, e);
			return address;
		}
	}
	
	/**
	 * The five roots search accepts; search returns an empty list for any other root.
	 */
	@Override
	public List<String> returnAffilliateRoots() {
		return Arrays.asList(new String[]{"ie", "de", "at", "nl", "co.uk"});
	}
	
	// test
		public static void main(String[] args) {
			// Manual run of a three-leg co.uk search for two adults; the results are not printed,
			// and exceptions are written to standard error.
			MultiCityFlightObtainer multiCityFlightObtainer = new BudgetAirFlightObtainer();
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			try {
				multiCityFlightObtainer.search("co.uk", "VCE", "BKK", formatter.parse("5.5.2015"),
						"BKK", "VCE", formatter.parse("5.6.2015"), "MIA", "NYC", formatter.parse("10.6.2015"), 2, false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
