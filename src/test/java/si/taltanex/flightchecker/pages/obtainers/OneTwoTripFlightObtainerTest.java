package si.taltanex.flightchecker.pages.obtainers;

import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY1;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY2;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY3;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.assertLegs;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import si.taltanex.flightchecker.pages.SitesStandIn;
import si.taltanex.flightchecker.process.ObtainerGetter;

public class OneTwoTripFlightObtainerTest {

	@BeforeClass
	public static void startSites() throws IOException {
		SitesStandIn.start();
	}

	@Test
	public void oneWayAndThreeLegs() throws Exception {
		assertLegs(ObtainerGetter.get("onetwotrip").search("de", "LJU", "BKK", DAY1, "BKK", "LJU", DAY1, null, null, null, 1,
				false, true), "LJU", "BKK", DAY1);
		assertLegs(ObtainerGetter.get("onetwotrip").search("de", "LJU", "FRA", DAY1, "FRA", "DXB", DAY2, "DXB", "BKK", DAY3, 1,
				false, false), "LJU", "FRA", DAY1, "FRA", "DXB", DAY2, "DXB", "BKK", DAY3);
	}
}
