/*
 * Serializable summary of an itinerary's layovers: the count, the whole and layover durations as
 * preformatted strings, the layover records and the airline names, with two helpers that build
 * display strings from them.
 */
package si.taltanex.flightchecker.data;

import java.io.Serializable;
import java.util.List;

public class LayoversAndDurationData implements Serializable{
	private static final long serialVersionUID = -3424352172653585478L;
	
	private int m_numOfLayovers;
	private String m_wholeDuration;
	private String m_layoversDuration;
	private LayoverData[] m_layoverAirports;
	private List<String> m_airlines;
	
	public LayoversAndDurationData(int numOfLayovers, String duration,
			String layoversDuration, LayoverData[] layoverAirports, List<String> airlines){
		m_numOfLayovers = numOfLayovers;
		m_wholeDuration = duration;
		m_layoversDuration = layoversDuration;
		m_layoverAirports = layoverAirports;
		m_airlines = airlines;
	}
	
	public int getNumOfLayovers() {
		return m_numOfLayovers;
	}

	public String getWholeDuration() {
		return m_wholeDuration;
	}

	public String getLayoversDuration() {
		return m_layoversDuration;
	}
	
	public LayoverData[] getLayoverAirports(){
		return m_layoverAirports;
	}
	
	/**
	 * Puts the count before the layover duration text, e.g. 2 and "3h 5min" give "2 (3h 5min)".
	 */
	public String getOldLayoverString(){
		return String.valueOf(m_numOfLayovers) + " (" + m_layoversDuration + ")";
	}
	
	/**
	 * Joins airline names with commas and no spaces, keeping duplicates, e.g. [A, B, C] gives
	 * "A,B,C"; the list must not be empty, since element 0 is read before the size check.
	 */
	public String getAirline(){
		String first = m_airlines.get(0);
		if (m_airlines.size() > 1){
			StringBuilder b = new StringBuilder(first);
			for (String al : m_airlines.subList(1, m_airlines.size())){
				b.append(",");
				b.append(al);
			}
			return b.toString();
		}
		return first;
	}

}
