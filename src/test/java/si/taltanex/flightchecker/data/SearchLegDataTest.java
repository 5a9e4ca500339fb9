/*
 * Checks that two search legs differing only in their first constructor argument are equal and
 * hash alike, so a HashSet keeps just one of them.
 */
package si.taltanex.flightchecker.data;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SearchLegDataTest {

	@Test
	public void equalLegsWithOtherIdsHashAlike() {
		Timestamp day = new Timestamp(0);
		SearchLegData leg = new SearchLegData(1, "LJU", "BKK", day, 2);
		SearchLegData same = new SearchLegData(2, "LJU", "BKK", day, 2);
		assertEquals(leg, same);
		assertEquals(1, new HashSet<SearchLegData>(Arrays.asList(leg, same)).size());
	}
}
