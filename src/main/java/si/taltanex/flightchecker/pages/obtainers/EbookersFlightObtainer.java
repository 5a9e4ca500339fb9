/*
 * Reuses the inherited search unchanged and only swaps the host. getHostName returns the same name
 * for every root, so each request, link, log prefix and result page name is built on it. Links are
 * rewritten only for the two roots listed below. main runs one round-trip search and prints each
 * result's price, first-leg layover and link.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.pages.MultiCityFlightObtainer;

/**
 * Ebookers: Expedia's sister site, in its format under its own host name.
 */
public class EbookersFlightObtainer extends ExpediaFlightObtainer {

	@Override
	public List<String> returnAffilliateRoots() {
		return Arrays.asList(new String[] { "co.uk", "de" });
	}

	@Override
	public String getHostName(String addressRoot) {
		return "ebookers";
	}

	public static void main(String[] args) {
		MultiCityFlightObtainer obtainer = new EbookersFlightObtainer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		try {
			for (MultiCityFlightData data : obtainer.search("co.uk", "LJU", "NYC", formatter.parse("02.04.2030"), "NYC",
					"LJU", formatter.parse("02.05.2030"), null, null, null, 1, false, false)) {
				System.out.println(data.getPrice() + " " + data.getLegs().getFirst().getLayover() + " " + data.getLinkAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
