package si.taltanex.flightchecker.pages.obtainers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.LayoverData;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.pages.SitesStandIn;
import si.taltanex.flightchecker.process.ObtainerGetter;

public class BudgetAirFlightObtainerTest {

	/**
	 * Forty days ahead of now, with the next days nine days apart, so every searched day lies in
	 * the future and in leg order.
	 */
	public static final Date DAY1 = new Date(System.currentTimeMillis() + 40 * 86400000L);
	public static final Date DAY2 = new Date(DAY1.getTime() + 9 * 86400000L);
	public static final Date DAY3 = new Date(DAY2.getTime() + 9 * 86400000L);

	@BeforeClass
	public static void startSites() throws IOException {
		SitesStandIn.start();
	}

	/**
	 * Every offer has the legs asked for (from and to codes, departing on the day) and a price in EUR.
	 */
	public static void assertLegs(List<MultiCityFlightData> offers, Object... legs) {
		assertTrue(offers.size() > 0);
		for (MultiCityFlightData offer : offers) {
			// Legs come as triples of from code, to code and day, so six arguments mean two legs,
			// e.g. LJU, BKK, DAY1, BKK, LJU, DAY2.
			assertEquals(legs.length / 3, offer.getLegs().size());
			for (int i = 0; i < legs.length; i += 3) {
				FlightLeg leg = offer.getLegs().get(i / 3);
				// Compares from-to and the first ten characters of the departure, so the obtainer
				// must give departures that start with dd.MM.yyyy; the offer's source page is the
				// failure message, naming the site that went wrong.
				assertEquals(offer.getSourcePage(), legs[i] + "-" + legs[i + 1] + " "
						+ new SimpleDateFormat("dd.MM.yyyy").format(legs[i + 2]),
						leg.getFromCode() + "-" + leg.getToCode() + " " + leg.getDeparture().substring(0, 10));
			}
			assertTrue(offer.getPriceInEur() > 0);
		}
	}

	@Test
	public void roundTripReadsAllPagesAndNamesLayoversInOrder() throws Exception {
		List<MultiCityFlightData> offers = ObtainerGetter.get("budgetair").search("nl", "LJU", "BKK", DAY1, "BKK", "LJU",
				DAY2, null, null, null, 2, false, false);
		assertLegs(offers, "LJU", "BKK", DAY1, "BKK", "LJU", DAY2);
		// the obtainer asks for pages of 10
		assertTrue(offers.size() > 10);
		for (MultiCityFlightData offer : offers) {
			FlightLeg leg = offer.getLegs().get(0);
			// The first outbound leg with two stops must name its layover airports as "Name
			// (CODE)" in the order flown; the test passes on the first such offer and fails if
			// there is none.
			if (leg.getLayoversAndDuration().getNumOfLayovers() == 2) {
				LayoverData[] layovers = leg.getLayoversAndDuration().getLayoverAirports();
				assertEquals("Frankfurt (FRA), Dubai (DXB)", layovers[0].getAirportName() + ", " + layovers[1].getAirportName());
				return;
			}
		}
		throw new AssertionError("no two-stop flight");
	}

	@Test
	public void oneWayOnUkSiteIsInPounds() throws Exception {
		List<MultiCityFlightData> offers = ObtainerGetter.get("budgetair").search("co.uk", "LJU", "BKK", DAY1, "BKK",
				"LJU", null, null, null, null, 1, false, true);
		assertLegs(offers, "LJU", "BKK", DAY1);
		MultiCityFlightData offer = offers.get(0);
		// The co.uk site sells in pounds, and the euro price must use the 1.3838 pound rate that
		// SitesStandIn put in the exchange rate map, to within 0.01.
		assertEquals(PriceType.POUND, offer.getCurrency().getPriceType());
		assertEquals(offer.getPrice() * 1.3838f, offer.getPriceInEur(), 0.01f);
	}

	/**
	 * The German site's totals are whole euros, numbers without decimals.
	 */
	@Test
	public void threeLegs() throws Exception {
		// A third leg given with the one-way flag off asks for a three-leg trip.
		assertLegs(ObtainerGetter.get("budgetair").search("de", "LJU", "FRA", DAY1, "FRA", "DXB", DAY2, "DXB", "BKK", DAY3,
				1, false, false), "LJU", "FRA", DAY1, "FRA", "DXB", DAY2, "DXB", "BKK", DAY3);
	}
}
