package si.taltanex.flightchecker.pages;

import java.io.IOException;

import si.taltanex.flightchecker.FlightsGui;
import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.stubs.SitesServer;

/**
 * Starts the booking sites stand-in once for the test JVM, points the JVM's http proxy at it and
 * gives the obtainers the exchange rates the program's fallback has.
 */
public final class SitesStandIn {

	private static SitesServer c_server;

	public static synchronized void start() throws IOException {
		if (c_server == null) {
			c_server = new SitesServer(0);
			c_server.start();
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(c_server.getPort()));
		}
		synchronized (FlightsGui.c_exchangeRateMap) {
			FlightsGui.c_exchangeRateMap.put(PriceType.POUND, new CurrencyData(2, PriceType.POUND, 1.3838f));
			FlightsGui.c_exchangeRateMap.put(PriceType.DOLLAR, new CurrencyData(1, PriceType.DOLLAR, 0.9253f));
			FlightsGui.c_exchangeRateMap.put(PriceType.EURO, new CurrencyData(3, PriceType.EURO, 1.0f));
		}
	}
}
