package si.taltanex.flightchecker.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.resource.Resource;
import si.taltanex.flightchecker.stubs.BackendServer;

public class ClientWorkersTest {

	/**
	 * Binds a server socket to any free port and closes it at once, leaving a port number where
	 * nothing listens.
	 */
	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The worker fills the given map; join gives up after 20 seconds even if the worker hasn't
	 * finished, so a stuck worker shows up as missing rates.
	 */
	private static Map<PriceType, CurrencyData> readRates() throws InterruptedException {
		Map<PriceType, CurrencyData> rates = new HashMap<PriceType, CurrencyData>();
		ClientReadExchangeRatesWorker worker = new ClientReadExchangeRatesWorker(rates);
		worker.start();
		worker.join(20000);
		return rates;
	}

	@Test
	public void ratesFallBackWhenNoBackendAnswers() throws Exception {
		Resource.SERVER_PORT = freePort();
		Map<PriceType, CurrencyData> rates = readRates();
		// With nothing listening the map still gets the fallback rates, 0.9253 for the dollar and
		// 1.0 for the euro, the same numbers SitesStandIn uses.
		assertEquals(0.9253f, rates.get(PriceType.DOLLAR).getExchangeRate(), 0.00001f);
		assertEquals(1.0f, rates.get(PriceType.EURO).getExchangeRate(), 0.00001f);
	}

	@Test
	public void rateReaderRefusesClassesOutsideItsList() throws Exception {
		// The fake backend uses the client's own SSL context, so the handshake succeeds and the
		// worker reaches the reply.
		ServerSocket server = ClientWorker.createSslContext().getServerSocketFactory().createServerSocket(0);
		Resource.SERVER_PORT = server.getLocalPort();
		Thread backend = new Thread(() -> {
			try (Socket socket = server.accept()) {
				// Reads the command string before answering, as BackendServer does: a UTF command
				// in, then a gzipped object stream out.
				new DataInputStream(socket.getInputStream()).readUTF();
				HashMap<PriceType, Object> map = new HashMap<PriceType, Object>();
				// A File in place of a CurrencyData; the dollar rate must still be the fallback,
				// so the worker may not take this map.
				map.put(PriceType.DOLLAR, new File("rates"));
				ObjectOutputStream output = new ObjectOutputStream(new GZIPOutputStream(socket.getOutputStream()));
				output.writeObject(map);
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		backend.start();
		Map<PriceType, CurrencyData> rates = readRates();
		server.close();
		assertEquals(0.9253f, rates.get(PriceType.DOLLAR).getExchangeRate(), 0.00001f);
	}

	@Test
	public void savedResultsArriveNewestFirstAndCapped() throws Exception {
		CurrencyData euro = new CurrencyData(3, PriceType.EURO, 1.0f);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Resource.SERVER_PORT = freePort();
		BackendServer backend = new BackendServer(Resource.SERVER_PORT, "stubs/exchange-rates.txt", new PrintStream(printed, true));
		backend.start();

		List<MultiCityFlightData> results = new ArrayList<MultiCityFlightData>();
		// Builds QUEUE_SIZE + 1 results, page0 up to pageQUEUE_SIZE, priced 100 + i in euros.
		for (int i = 0; i <= Resource.QUEUE_SIZE; i++) {
			LinkedList<FlightLeg> legs = new LinkedList<FlightLeg>();
			legs.add(new FlightLeg("Ljubljana", "LJU", "01.06.2027 10:00:00", "London", "LHR", "01.06.2027 12:00:00", "2h 0min", "0", null));
			results.add(new MultiCityFlightData("page" + i, i, "", 100 + i, euro, legs, "", 1, ""));
		}
		ClientSaveWorker worker = new ClientSaveWorker(results);
		worker.start();
		worker.join(20000);
		// The backend prints on its own thread, so this waits up to 100 times 50 ms, five seconds,
		// for QUEUE_SIZE lines.
		for (int wait = 0; wait < 100 && printed.toString().split("\n").length < Resource.QUEUE_SIZE; wait++) {
			Thread.sleep(50);
		}

		String[] lines = printed.toString().split("\n");
		// Exactly QUEUE_SIZE lines, newest first and ending at page1: with QUEUE_SIZE 3, pages 0
		// to 3 go out and page3, page2, page1 are printed, without page0.
		assertEquals(Resource.QUEUE_SIZE, lines.length);
		assertTrue(lines[0], lines[0].startsWith("page" + Resource.QUEUE_SIZE + " "));
		assertTrue(lines[lines.length - 1], lines[lines.length - 1].startsWith("page1 "));
		assertTrue(lines[0], lines[0].contains("LJU-LHR 01.06.2027 10:00:00"));
		backend.close();
	}
}
