/*
 * Fetches the exchange-rate map from the server over an SSL socket and copies its entries into a
 * map supplied by the caller. run sends the GET_EXCHANGE_RATES command, then reads a single
 * gzip-compressed serialized object. Deserialization accepts only classes under java.lang,
 * java.util and the application's data package, plus primitive arrays. On any failure, three fixed
 * rates are filled in if the map is still empty.
 */
package si.taltanex.flightchecker.process;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.resource.Resource;

public class ClientReadExchangeRatesWorker extends ClientWorker {

	/**
	 * Filled in place: entries are added or overwritten, never removed.
	 */
	private final Map<PriceType, CurrencyData> m_exchangeRateMap;



	public ClientReadExchangeRatesWorker(Map<PriceType, CurrencyData> exchangeRateMap) {

		m_exchangeRateMap = exchangeRateMap;
	}


	@Override
	@SuppressWarnings("unchecked")
	public void run() {

		try {

			m_socket = createSslSocket(Resource.SERVER_PORT);

			sendCommand(Resource.GET_EXCHANGE_RATES);

			GZIPInputStream gis = new GZIPInputStream(m_socket.getInputStream());

			// Each class named in the stream is checked before it is loaded, and any class outside
			// the allowed packages aborts reading.
			ObjectInputStream input = new ObjectInputStream(gis) {

				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {

					if (!isExchangeRateClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in exchange rate data");
					}

					return super.resolveClass(desc);
				}
			};


			try {

				Map<PriceType, CurrencyData> exchangeRateMap = (Map<PriceType, CurrencyData>) input.readObject();


				// Entries are copied rather than replacing the map, so every holder of the
				// caller's map sees the update.
				for (Map.Entry<PriceType, CurrencyData> entry : exchangeRateMap.entrySet())
				{
					m_exchangeRateMap.put(entry.getKey(), entry.getValue());
				}

			} finally {

				input.close();

				gis.close();

				m_socket.close();
			}


		} catch (Exception e) {

			// fall back to fixed rates when the server could not provide any
			if(m_exchangeRateMap.isEmpty())
			{
				m_exchangeRateMap.put(PriceType.POUND, new CurrencyData(2, PriceType.POUND, 1.3838f));
				m_exchangeRateMap.put(PriceType.DOLLAR, new CurrencyData(1, PriceType.DOLLAR, 0.9253f));
				m_exchangeRateMap.put(PriceType.EURO, new CurrencyData(3, PriceType.EURO, 1.0f));
			}

			e.printStackTrace();
		}

	}

	/**
	 * Strips array prefixes first. For example, "[I" leaves "I", which is a one-letter primitive
	 * type and is accepted, while "[Ljava.lang.String;" leaves java.lang.String. Non-array names
	 * are checked as they are.
	 */
	private static boolean isExchangeRateClass(String name) {

		String elementName = name;

		while (elementName.startsWith("[")) {
			elementName = elementName.substring(1);
		}

		if (!elementName.equals(name)) {

			if (elementName.length() == 1) {
				return true;
			}

			if (elementName.startsWith("L") && elementName.endsWith(";")) {
				elementName = elementName.substring(1, elementName.length() - 1);
			}
		}

		return elementName.startsWith("java.lang.")
				|| elementName.startsWith("java.util.")
				|| elementName.startsWith("si.taltanex.flightchecker.data.");
	}

}
