/*
 * Serializable queued search request holding an adult count, an optional periodical value, a
 * priority, a creation timestamp and an ordered list of SearchLegData legs. It is built either
 * fully through the constructor or empty and then filled with setters. equals compares every
 * scalar field and then the legs pairwise in order. hashCode uses a subset of those fields, so
 * equal objects still hash alike. getShortDescription renders the leg routes for display.
 */
package si.taltanex.flightchecker.data;

import com.sun.istack.Nullable;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedList;

public class SearchQueueData implements Serializable {

    private static final long serialVersionUID = 2109126915179723328L;

    private Integer m_id;
    private Integer m_numOfAdult;
    private String m_periodical;
    private Integer m_priority;
    private Timestamp m_createTimestamp;
    /**
     * Order matters: equals compares legs by index and getShortDescription prints them in list
     * order.
     */
    private LinkedList<SearchLegData> m_flightLegs;

    public SearchQueueData(Integer id, Integer numOfAdult, String periodical, Integer priority,
                           Timestamp createTimestamp, LinkedList<SearchLegData> flightLegs) {
        m_id = id;
        m_numOfAdult = numOfAdult;
        m_periodical = periodical;
        m_priority = priority;
        m_createTimestamp = createTimestamp;
        m_flightLegs = flightLegs;
    }

    /**
     * Leaves every field null; setFlightLegs must be called before hashCode, equals or
     * getShortDescription, each of which walks the leg list.
     */
    public SearchQueueData() {

    }

    public Integer getId() {
        return m_id;
    }

    public Integer getNumOfAdult() {
        return m_numOfAdult;
    }

    @Nullable
    public String getPeriodical() {
        return m_periodical;
    }

    /**
     * True whenever a periodical string has been set, whatever its content.
     */
    public boolean isPeriodical() {
        return m_periodical != null;
    }

    public Integer getPriority() {
        return m_priority;
    }

    public Timestamp getCreateTimestamp() {
        return m_createTimestamp;
    }

    public LinkedList<SearchLegData> getFlightLegs() {
        return m_flightLegs;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    public void setNumOfAdult(Integer numOfAdult) {
        m_numOfAdult = numOfAdult;
    }

    public void setPeriodical(String periodical) {
        m_periodical = periodical;
    }

    public void setPriority(Integer priority) {
        m_priority = priority;
    }

    public void setCreateTimestamp(Timestamp createTimestamp) {
        m_createTimestamp = createTimestamp;
    }

    public void setFlightLegs(LinkedList<SearchLegData> flightLegs) {
        m_flightLegs = flightLegs;
    }

    @Override
    public int hashCode() {

        // If the adult count or timestamp is null, the exception is printed and the hash stays 0
        // before the legs are added; a null leg list is not caught.
        int hashCode = 0;
        try {
            hashCode = getNumOfAdult().hashCode() +
                    (getPeriodical() == null ? 0 : getPeriodical().hashCode()) + getCreateTimestamp().hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Leg hashes are added as a plain sum, so this part does not depend on leg order, even
        // though equals does.
        for (SearchLegData data : getFlightLegs())
            hashCode += data.hashCode();

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchQueueData))
            return false;

        SearchQueueData other = (SearchQueueData) obj;

        // Id, priority, adult count and timestamp must be non-null on this object, while
        // periodical may be null as long as it is null on both sides.
        boolean areEqual = getId().equals(other.getId()) &&
                getPriority().equals(other.getPriority()) &&
                getNumOfAdult().equals(other.getNumOfAdult()) &&
                getCreateTimestamp().equals(other.getCreateTimestamp()) &&
                (getPeriodical() == null && other.getPeriodical() == null ||
                        getPeriodical() != null && getPeriodical().equals(other.getPeriodical()));

        return areEqual && areFlightLegsEqual(other);

    }

    /**
     * Sizes are compared first so the index loop cannot run past the other list; each pair is then
     * checked with SearchLegData.equals.
     */
    private boolean areFlightLegsEqual(SearchQueueData other) {
        boolean equal = getFlightLegs().size() == other.getFlightLegs().size();
        if (!equal)
            return false;

        // Once equal turns false, && skips the remaining equals calls, but the loop still runs to
        // the end.
        for (int i = 0; i < m_flightLegs.size(); i++)
            equal = equal && getFlightLegs().get(i).equals(other.getFlightLegs().get(i));
        return equal;
    }

    /**
     * Writes each leg as from-to with " | " between legs, e.g. legs A to B and B to C give "A-B |
     * B-C"; an empty leg list gives an empty string.
     */
    public String getShortDescription() {
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < getFlightLegs().size(); i++) {
            SearchLegData leg = getFlightLegs().get(i);
            b.append(leg.getFromAP()).append("-").append(leg.getToAP());

            if (i < getFlightLegs().size()-1)
                b.append(" | ");
        }

        return b.toString();

    }

}
