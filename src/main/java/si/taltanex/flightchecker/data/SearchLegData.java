/*
 * Serializable description of one search leg: origin and destination strings, a search timestamp
 * and an optional date range. equals and hashCode are value-based, so legs with the same route and
 * dates match in hash-based collections and in SearchQueueData's pairwise leg comparison.
 */
package si.taltanex.flightchecker.data;

import java.io.Serializable;
import java.sql.Timestamp;

public class SearchLegData implements Serializable{
	
	private static final long serialVersionUID = -7352553777095633825L;
	
	private Integer m_searchLegId;
	private String m_fromAP;
	private String m_toAP;
	private Timestamp m_searchDate;
	private Integer m_dateRange;
	
	public SearchLegData(Integer searchLegId, String fromAP, String toAP, Timestamp searchDate, Integer dateRange){
		m_searchLegId = searchLegId;
		m_fromAP = fromAP;
		m_toAP = toAP;
		m_searchDate = searchDate;
		m_dateRange = dateRange;
	}

	public Integer getSearchLegId() {
		return m_searchLegId;
	}

	public String getFromAP() {
		return m_fromAP;
	}

	public String getToAP() {
		return m_toAP;
	}

	public Timestamp getSearchDate() {
		return m_searchDate;
	}

	public Integer getDateRange() {
		return m_dateRange;
	}
	
	/**
	 * Sums the field hashes; the search leg id is left out here and in equals, so legs that differ
	 * only by id are equal and hash alike, and only the date range may be null.
	 */
	@Override
	public int hashCode(){
		return m_fromAP.hashCode() + 
				m_toAP.hashCode() + 
				m_searchDate.hashCode() + 
				(m_dateRange == null ? 0 : m_dateRange.hashCode());
	}
	
	/**
	 * Two null date ranges count as equal; from, to and search date must be non-null on this
	 * object, because they are dereferenced directly.
	 */
	@Override
 	public boolean equals(Object obj){
		if (!(obj instanceof SearchLegData))
			return false;
		
		SearchLegData other = (SearchLegData) obj;
		
		return (getFromAP().equals(other.getFromAP()) && 
					getToAP().equals(other.getToAP()) &&
					((getDateRange() == null && other.getDateRange() == null) || 
							(getDateRange() != null && getDateRange().equals(other.getDateRange()))) &&
					getSearchDate().equals(other.getSearchDate()));
		
	}

}
