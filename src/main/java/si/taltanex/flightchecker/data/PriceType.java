package si.taltanex.flightchecker.data;

/**
 * Currencies the pages charge in, with the code the pages use for them.
 */
public enum PriceType {
	DOLLAR("USD"), POUND("GBP"), EURO("EUR");

	private final String m_currencyCode;

	PriceType(String currencyCode) {
		m_currencyCode = currencyCode;
	}

	/**
	 * Returns the type for a page's currency code such as "USD", or null for an unknown code.
	 */
	public static PriceType getInstance(String currencyCode) {
		for (PriceType type : values()) {
			if (type.m_currencyCode.equalsIgnoreCase(currencyCode)) {
				return type;
			}
		}
		return null;
	}
}
