/*
 * Stand-in for the program's backend, which is its own server and not in this repository: an SSL
 * socket server on Resource.SERVER_PORT with the program's keystore. For GET_EXCHANGE_RATES it sends
 * the rates of a rates file as a gzipped Map<PriceType, CurrencyData>; for SAVE_FLIGHT_RESULTS it
 * reads the gzipped List<MultiCityFlightData> and prints one line per flight. It keeps serving.
 * Start: BackendServer [rates file, default stubs/exchange-rates.txt].
 */
package si.taltanex.flightchecker.stubs;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.process.ClientWorker;
import si.taltanex.flightchecker.resource.Resource;

public class BackendServer extends Thread {

	private final ServerSocket m_serverSocket;
	private final String m_ratesFile;
	private final PrintStream m_out;

	public BackendServer(int port, String ratesFile, PrintStream out) throws Exception {
		m_serverSocket = ClientWorker.createSslContext().getServerSocketFactory().createServerSocket(port);
		m_ratesFile = ratesFile;
		m_out = out;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!m_serverSocket.isClosed()) {
			try (Socket socket = m_serverSocket.accept()) {
				serve(socket);
			} catch (Exception e) {
				if (!m_serverSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	public void close() throws IOException {
		m_serverSocket.close();
	}

	private void serve(Socket socket) throws Exception {
		String command = new DataInputStream(socket.getInputStream()).readUTF();

		if (Resource.GET_EXCHANGE_RATES.equals(command)) {
			ObjectOutputStream output = new ObjectOutputStream(new GZIPOutputStream(socket.getOutputStream()));
			output.writeObject(readRates());
			output.close();
		} else if (Resource.SAVE_FLIGHT_RESULTS.equals(command)) {
			ObjectInputStream input = new ObjectInputStream(new GZIPInputStream(socket.getInputStream()));
			@SuppressWarnings("unchecked")
			List<MultiCityFlightData> flights = (List<MultiCityFlightData>) input.readObject();
			for (MultiCityFlightData flight : flights) {
				StringBuilder b = new StringBuilder();
				b.append(flight.getSourcePage()).append(' ').append(flight.getPrice()).append(' ')
						.append(flight.getCurrency() == null ? "?" : flight.getCurrency().getPriceType());
				for (FlightLeg leg : flight.getLegs()) {
					b.append(" | ").append(leg.getFromCode()).append('-').append(leg.getToCode()).append(' ')
							.append(leg.getDeparture()).append(" - ").append(leg.getArrival());
				}
				m_out.println(b);
			}
		} else {
			m_out.println("Unknown command: " + command);
		}
	}

	/**
	 * Every currency of the rates file, a line "TYPE=id,rate".
	 */
	private HashMap<PriceType, CurrencyData> readRates() throws IOException {
		Properties rates = new Properties();
		try (InputStream ins = new FileInputStream(m_ratesFile)) {
			rates.load(ins);
		}
		HashMap<PriceType, CurrencyData> map = new HashMap<PriceType, CurrencyData>();
		for (Map.Entry<Object, Object> entry : rates.entrySet()) {
			PriceType type = PriceType.valueOf((String) entry.getKey());
			String[] parts = ((String) entry.getValue()).split(",");
			map.put(type, new CurrencyData(Integer.valueOf(parts[0].trim()), type, Float.valueOf(parts[1].trim())));
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(Resource.SERVER_PORT, args.length > 0 ? args[0] : "stubs/exchange-rates.txt",
				System.out);
		server.setDaemon(false);
		server.start();
		System.out.println("Backend stand-in listening on port " + Resource.SERVER_PORT);
	}
}
