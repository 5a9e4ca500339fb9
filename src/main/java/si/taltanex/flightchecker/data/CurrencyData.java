/*
 * Serializable holder pairing an id and a price type with a float exchange rate; the values are
 * set once in the constructor, and there are no setters.
 */
package si.taltanex.flightchecker.data;

import java.io.Serializable;

public class CurrencyData implements Serializable {
	private static final long serialVersionUID = 1966965651856829150L;
	
	private Integer m_id;
	private Float m_exchangeRate;
	private PriceType m_priceType;
	
	public CurrencyData(Integer id, PriceType priceType, Float exchangeRate) {
		m_id = id;
		m_priceType = priceType;
		m_exchangeRate = exchangeRate;
	}
	
	public Integer getId() {
		return m_id;
	}
	
	public PriceType getPriceType() {
		return m_priceType;
	}

	public Float getExchangeRate() {
		return m_exchangeRate;
	}

}
