package si.taltanex.flightchecker.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.pages.SitesStandIn;

/**
 * The page searches (job 7): each key of ObtainerGetter searched against the booking sites stand-in.
 */
public class ObtainerGetterTest {

	@BeforeClass
	public static void startSites() throws IOException {
		SitesStandIn.start();
	}

	private static Date day(String day) throws ParseException {
		return new SimpleDateFormat("dd.MM.yyyy").parse(day);
	}

	/**
	 * The day so many days from today: onetwotrip's route names days without their year.
	 */
	private static String inDays(int days) {
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/**
	 * Every offer flies the legs given as from, to and day, and has a price in EUR.
	 */
	private static void assertOffers(String page, List<MultiCityFlightData> offers, String... legs) {
		assertFalse(page, offers.isEmpty());
		for (MultiCityFlightData offer : offers) {
			assertEquals(page, legs.length / 3, offer.getLegs().size());
			for (int j = 0; j < legs.length / 3; j++) {
				FlightLeg leg = offer.getLegs().get(j);
				assertEquals(page, legs[3 * j], leg.getFromCode());
				assertEquals(page, legs[3 * j + 1], leg.getToCode());
				assertTrue(page + " " + leg.getDeparture(), leg.getDeparture().startsWith(legs[3 * j + 2]));
			}
			assertTrue(page, offer.getPriceInEur() > 0);
		}
	}

	/**
	 * Every page finds the round trip, priced in the currency its site sells in.
	 */
	@Test
	public void everyPageFindsTheRoundTrip() throws Exception {
		String[][] pages = { { "kayak", "de", "EUR" }, { "expedia", "at", "EUR" }, { "ebookers", "co.uk", "GBP" },
				{ "edreams", "es", "EUR" }, { "orbitz", "com", "USD" }, { "onetwotrip", "de", "EUR" },
				{ "budgetair", "nl", "EUR" } };
		String out = inDays(30);
		String back = inDays(60);
		for (String[] page : pages) {
			List<MultiCityFlightData> offers = ObtainerGetter.get(page[0]).search(page[1], "LJU", "NYC", day(out), "NYC",
					"LJU", day(back), null, null, null, 2, false, false);
			assertOffers(page[0], offers, "LJU", "NYC", out, "NYC", "LJU", back);
			assertEquals(page[0], page[2], offers.get(0).getCurrency().getPriceType().getCurrencyCode());
		}
	}

	/**
	 * The new pages search one way with the first leg only, and three legs when a third is given.
	 */
	@Test
	public void newPagesFollowTheTripType() throws Exception {
		for (String page : new String[] { "kayak", "expedia", "edreams" }) {
			assertOffers(page, ObtainerGetter.get(page).search("de", "VCE", "BKK", day("05.05.2030"), "BKK", "VCE",
					day("05.06.2030"), null, null, null, 1, false, true), "VCE", "BKK", "05.05.2030");
			assertOffers(page, ObtainerGetter.get(page).search("de", "VCE", "BKK", day("05.05.2030"), "BKK", "MIA",
					day("05.06.2030"), "MIA", "VCE", day("10.06.2030"), 1, false, false),
					"VCE", "BKK", "05.05.2030", "BKK", "MIA", "05.06.2030", "MIA", "VCE", "10.06.2030");
		}
	}
}
