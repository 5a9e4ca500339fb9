package si.taltanex.flightchecker.data;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * One offer of a page: its price in the page's currency and the legs it flies.
 */
public class MultiCityFlightData implements Serializable {
	private static final long serialVersionUID = -2581950316322850935L;

	private String m_sourcePage;
	private int m_index;
	private String m_key;
	private float m_price;
	private CurrencyData m_currency;
	private LinkedList<FlightLeg> m_legs;
	private String m_info;
	private Integer m_numOfAdults;
	private String m_linkAddress;

	public MultiCityFlightData(String sourcePage, int index, String key, float price, CurrencyData currency,
			LinkedList<FlightLeg> legs, String info, Integer numOfAdults, String linkAddress) {
		m_sourcePage = sourcePage;
		m_index = index;
		m_key = key;
		m_price = price;
		m_currency = currency;
		m_legs = legs;
		m_info = info;
		m_numOfAdults = numOfAdults;
		m_linkAddress = linkAddress;
	}

	public String getSourcePage() {
		return m_sourcePage;
	}

	public float getPrice() {
		return m_price;
	}

	public CurrencyData getCurrency() {
		return m_currency;
	}

	/**
	 * The price in EUR: the currency data holds how many EUR one unit is worth.
	 */
	public float getPriceInEur() {
		return m_price * m_currency.getExchangeRate();
	}

	public LinkedList<FlightLeg> getLegs() {
		return m_legs;
	}

	public String getInfo() {
		return m_info;
	}

	public String getLinkAddress() {
		return m_linkAddress;
	}
}
