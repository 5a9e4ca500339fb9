/*
 * Part of the booking sites stand-in (see SitesServer): OneTwoTrip's startSync search, in place of
 * www.onetwotrip.<root>. Its fares (frs) are computed from the route (ddMM, from and to per leg; a leg without
 * airports is the reverse of the first) and the adults (ad); their directions (dirs) point at trps, and fares not in
 * euros are converted with the rates.
 */
package si.taltanex.flightchecker.stubs.sites;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;

public class OneTwoTripSite implements Site {

	private static final Pattern LEG = Pattern.compile("(\\d\\d)(\\d\\d)([A-Z]{3})?([A-Z]{3})?");
	private static final String[] HUBS = { "IST", "FRA", "DXB", "AMS" };
	private static final int OFFERS = 6;
	private static final double USD_EUR = 0.92;

	@Override
	public String answer(String host, String path, Map<String, String> query, Headers responseHeaders) throws Exception {
		if (!path.equals("/_api/searching/startSync/")) {
			return null;
		}
		// legs as from, to and day; a day without a year is the next such day on or after the leg before
		List<String[]> legs = new ArrayList<String[]>();
		List<LocalDate> days = new ArrayList<LocalDate>();
		LocalDate day = LocalDate.now();
		Matcher matcher = LEG.matcher(query.get("route"));
		while (matcher.find()) {
			MonthDay monthDay = MonthDay.of(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(1)));
			day = monthDay.atYear(day.getYear()).isBefore(day) ? monthDay.atYear(day.getYear() + 1) : monthDay.atYear(day.getYear());
			days.add(day);
			legs.add(matcher.group(4) != null ? new String[] { matcher.group(3), matcher.group(4) }
					: new String[] { legs.get(0)[1], legs.get(0)[0] });
		}
		StringBuilder fares = new StringBuilder();
		StringBuilder trips = new StringBuilder();
		for (int k = 0; k < OFFERS; k++) {
			double price = 0;
			StringBuilder dirs = new StringBuilder();
			for (int j = 0; j < legs.size(); j++) {
				String from = legs.get(j)[0];
				String to = legs.get(j)[1];
				int stops = (k + 2 * j) % 3;
				int flight = 45 + Math.floorMod(from.hashCode() ^ to.hashCode(), 620);
				int minutes = flight + stops * 140;
				price += (30 + flight * 0.15) * (1 + 0.07 * k) * (1 - 0.13 * stops);
				List<String> changes = new ArrayList<String>();
				for (int h = 0; changes.size() < stops; h++) {
					if (!HUBS[h].equals(from) && !HUBS[h].equals(to)) {
						changes.add("\"" + HUBS[h] + "\"");
					}
				}
				LocalDateTime departure = days.get(j).atTime(7, 15).plusMinutes(100 * k);
				String time = String.format("%02d%02d", minutes / 60, minutes % 60);
				dirs.append(j == 0 ? "" : ",").append("{\"id\":" + (k * legs.size() + j) + ",\"jrnTm\":\"" + time
						+ "\",\"trps\":[" + String.join(",", changes) + "]}");
				trips.append(trips.length() == 0 ? "" : ",").append("{\"from\":\"" + from + "\",\"to\":\"" + to
						+ "\",\"stDt\":\"" + DateTimeFormatter.ofPattern("yyyyddMM").format(departure) + "\",\"stTm\":\""
						+ DateTimeFormatter.ofPattern("HHmm").format(departure) + "\",\"fltTm\":\"" + time + "\"}");
			}
			price *= Integer.parseInt(query.get("ad"));
			// every second fare is sold in dollars: a whole number of euros, else a dollar amount with cents
			fares.append(k == 0 ? "" : ",").append("{\"prcInf\":{\"amt\":"
					+ (k % 2 == 0 ? Math.round(price) + ",\"cur\":\"EUR\"" : String.format(Locale.ROOT, "%.2f,\"cur\":\"USD\"", price / USD_EUR))
					+ "},\"dirs\":[" + dirs + "],\"frKey\":\"" + query.get("route") + "-" + k + "\",\"stAvl\":" + (1 + 5 * k % 9) + "}");
		}
		return "{\"frs\":[" + fares + "],\"trps\":[" + trips + "],\"rates\":{\"USDEUR\":\"" + USD_EUR + "\",\"GBPEUR\":\"1.16\"}}";
	}
}
