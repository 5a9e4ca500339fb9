package si.taltanex.flightchecker.pages.obtainers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY1;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY2;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY3;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.assertLegs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.pages.SitesStandIn;
import si.taltanex.flightchecker.process.ClientWorkersTest;
import si.taltanex.flightchecker.process.ObtainerGetter;

public class OneTwoTripFlightObtainerTest {

	@BeforeClass
	public static void startSites() throws IOException {
		SitesStandIn.start();
	}

	@Test
	public void oneWayAndThreeLegs() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The leg times are parsed below in the default zone, so it is fixed while durations are
		// compared and restored afterwards.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Ljubljana"));
		try {
			// The one-way flag is set, so the return day given is not part of the trip asked for;
			// the two searches differ only in one and three adults.
			List<MultiCityFlightData> one = ObtainerGetter.get("onetwotrip").search("de", "LJU", "BKK", DAY1, "BKK", "LJU",
					DAY1, null, null, null, 1, false, true);
			List<MultiCityFlightData> three = ObtainerGetter.get("onetwotrip").search("de", "LJU", "BKK", DAY1, "BKK", "LJU",
					DAY1, null, null, null, 3, false, true);
			assertLegs(one, "LJU", "BKK", DAY1);
			SimpleDateFormat time = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			// Offers are compared by index, so both searches must list them in the same order.
			for (int i = 0; i < one.size(); i++) {
				// the site prices all adults together; it rounds whole euros
				assertEquals(3 * one.get(i).getPriceInEur(), three.get(i).getPriceInEur(), 2);
				for (FlightLeg leg : one.get(i).getLegs()) {
					// The minutes between departure and arrival must match the obtainer's
					// duration, both parts two digits wide: 750 minutes gives 12h 30min, 65 gives
					// 01h 05min.
					long minutes = (time.parse(leg.getArrival()).getTime() - time.parse(leg.getDeparture()).getTime()) / 60000;
					assertEquals(leg.getDuration(), String.format("%02dh %02dmin", minutes / 60, minutes % 60));
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		assertLegs(ObtainerGetter.get("onetwotrip").search("de", "LJU", "FRA", DAY1, "FRA", "DXB", DAY2, "DXB", "BKK", DAY3, 1,
				false, false), "LJU", "FRA", DAY1, "FRA", "DXB", DAY2, "DXB", "BKK", DAY3);
	}

	@Test(timeout = 20000)
	public void unreachableSiteFailsAfterOneRetry() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// freePort opened and closed a server socket to find this port, so the proxy now points
		// where nothing listens, and the search must end in an IOException within the 20 second
		// timeout.
		System.setProperty("http.proxyPort", String.valueOf(ClientWorkersTest.freePort()));
		try {
			assertThrows(IOException.class, () -> ObtainerGetter.get("onetwotrip").search("de", "LJU", "BKK", DAY1, "BKK", "LJU",
					DAY2, null, null, null, 1, false, false));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
