/*
 * Serializable record of one layover, holding the airport name given to the constructor and a
 * millisecond duration kept as a Long but returned as readable text.
 */
package si.taltanex.flightchecker.data;

import java.io.Serializable;

public class LayoverData implements Serializable {
	private static final long serialVersionUID = -7380115095502127392L;
	
	private String m_airportName;
	private Long m_layoverDuration;
	
	public LayoverData(String airportName){
		m_airportName = airportName;
	}
	
	public String getAirportName() {
		return m_airportName;
	}
	public void setAirportName(String airportName) {
		m_airportName = airportName;
	}
	public void setLayoverDuration(Long layoverDuration) {
		m_layoverDuration = layoverDuration;
	}
	/**
	 * setLayoverDuration must be called first because the Long is unboxed; e.g. 93,780,000 ms
	 * gives 1563 % 60 = 3 min, 26 % 24 = 2 h and 1 day, so "1day 2h 3min", with the day part left
	 * out when it is zero.
	 */
	public String getLayoverDuration() {
		long diffMinutes = m_layoverDuration / (60 * 1000) % 60;
		long diffHours = m_layoverDuration / (60 * 60 * 1000) % 24;
		int diffInDays = (int) (m_layoverDuration / (1000 * 60 * 60 * 24));

		return (diffInDays > 0 ? diffInDays + "day " : "") + diffHours + "h " + diffMinutes + "min";
	}

}
