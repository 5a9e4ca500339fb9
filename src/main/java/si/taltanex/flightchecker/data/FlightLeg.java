package si.taltanex.flightchecker.data;

import java.io.Serializable;

/**
 * One leg of a flight offer: from where and when, to where and when, and what lies between.
 */
public class FlightLeg implements Serializable {
	private static final long serialVersionUID = 4273520977284127661L;

	private String m_fromName;
	private String m_fromCode;
	private String m_departure;
	private String m_toName;
	private String m_toCode;
	private String m_arrival;
	private String m_duration;
	private String m_layover;
	private LayoversAndDurationData m_layoversAndDuration;

	public FlightLeg(String fromName, String fromCode, String departure, String toName, String toCode, String arrival,
			String duration, String layover, LayoversAndDurationData layoversAndDuration) {
		m_fromName = fromName;
		m_fromCode = fromCode;
		m_departure = departure;
		m_toName = toName;
		m_toCode = toCode;
		m_arrival = arrival;
		m_duration = duration;
		m_layover = layover;
		m_layoversAndDuration = layoversAndDuration;
	}

	public String getFromCode() {
		return m_fromCode;
	}

	public String getDeparture() {
		return m_departure;
	}

	public String getToCode() {
		return m_toCode;
	}

	public String getArrival() {
		return m_arrival;
	}

	public String getDuration() {
		return m_duration;
	}

	public String getLayover() {
		return m_layover;
	}

	public LayoversAndDurationData getLayoversAndDuration() {
		return m_layoversAndDuration;
	}
}
