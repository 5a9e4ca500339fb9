package si.taltanex.flightchecker.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An airport, or a city's group of airports, that the airport boxes offer. A higher priority comes
 * first among the airports of one city.
 */
public class AirportData {

	public static final String AIRPORTS_FILE = "airports.txt";

	private String m_iataCode;
	private String m_city;
	private String m_name;
	private int m_priority;

	public AirportData(String iataCode, String city, String name, int priority) {
		m_iataCode = iataCode;
		m_city = city;
		m_name = name;
		m_priority = priority;
	}

	/**
	 * Reads the shipped airports file (IATA code;city;name;priority a line) into a map keyed by IATA
	 * code, as SearchBoxModel needs it.
	 */
	public static Map<String, AirportData> loadAirports() throws IOException {
		Map<String, AirportData> airports = new HashMap<String, AirportData>();
		InputStream ins = AirportData.class.getClassLoader().getResourceAsStream(AIRPORTS_FILE);
		if (ins == null) {
			throw new IOException(AIRPORTS_FILE + " not found");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(ins, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(";");
				if (parts.length == 4) {
					airports.put(parts[0], new AirportData(parts[0], parts[1], parts[2], Integer.parseInt(parts[3].trim())));
				}
			}
		}
		return airports;
	}

	public String getIataCode() {
		return m_iataCode;
	}

	public String getCity() {
		return m_city;
	}

	public int getPriority() {
		return m_priority;
	}

	/**
	 * The text the combo box editor shows once the airport is chosen.
	 */
	public String getShortName() {
		return m_city + " (" + m_iataCode + ")";
	}

	/**
	 * The text the drop-down list shows.
	 */
	@Override
	public String toString() {
		return m_iataCode + " - " + m_city + ", " + m_name;
	}
}
