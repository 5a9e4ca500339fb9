package si.taltanex.flightchecker.process;

import static org.junit.Assert.assertEquals;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY1;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY2;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.DAY3;
import static si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainerTest.assertLegs;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.pages.SitesStandIn;

/**
 * The page searches: each key of ObtainerGetter searched against the booking sites stand-in.
 */
public class ObtainerGetterTest {

	@BeforeClass
	public static void startSites() throws IOException {
		SitesStandIn.start();
	}

	/**
	 * Every page finds the round trip, priced in the currency its site sells in.
	 */
	@Test
	public void everyPageFindsTheRoundTrip() throws Exception {
		String[][] pages = { { "kayak", "de", "EUR" }, { "expedia", "at", "EUR" }, { "ebookers", "co.uk", "GBP" },
				{ "edreams", "es", "EUR" }, { "orbitz", "com", "USD" }, { "onetwotrip", "de", "EUR" },
				{ "budgetair", "nl", "EUR" } };
		for (String[] page : pages) {
			List<MultiCityFlightData> offers = ObtainerGetter.get(page[0]).search(page[1], "LJU", "NYC", DAY1, "NYC",
					"LJU", DAY2, null, null, null, 2, false, false);
			assertLegs(offers, "LJU", "NYC", DAY1, "NYC", "LJU", DAY2);
			assertEquals(page[0], PriceType.getInstance(page[2]), offers.get(0).getCurrency().getPriceType());
		}
	}

	/**
	 * The new pages search one way with the first leg only, and three legs when a third is given.
	 */
	@Test
	public void newPagesFollowTheTripType() throws Exception {
		for (String page : new String[] { "kayak", "expedia", "edreams" }) {
			assertLegs(ObtainerGetter.get(page).search("de", "VCE", "BKK", DAY1, "BKK", "VCE", DAY2, null, null, null, 1,
					false, true), "VCE", "BKK", DAY1);
			assertLegs(ObtainerGetter.get(page).search("de", "VCE", "BKK", DAY1, "BKK", "MIA", DAY2, "MIA", "VCE", DAY3, 1,
					false, false), "VCE", "BKK", DAY1, "BKK", "MIA", DAY2, "MIA", "VCE", DAY3);
		}
	}
}
