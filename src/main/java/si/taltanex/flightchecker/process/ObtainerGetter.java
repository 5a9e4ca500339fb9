/*
 * Maps a site key to a new obtainer for that site.
 */
package si.taltanex.flightchecker.process;

import si.taltanex.flightchecker.pages.MultiCityFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.BudgetAirFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.EbookersFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.EdreamsFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.ExpediaFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.KayakFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.OneTwoTripFlightObtainer;
import si.taltanex.flightchecker.pages.obtainers.OrbitzFlightObtainer;

public class ObtainerGetter {
	
	/**
	 * Returns a fresh instance on each call. Keys are compared case-sensitively, an unknown key
	 * returns null, and a null key throws NullPointerException.
	 */
	public static MultiCityFlightObtainer get(String key) {
		
		if(key.equals("kayak"))
		{
			return new KayakFlightObtainer();
		}
		
		if(key.equals("expedia"))
		{
			return new ExpediaFlightObtainer();
		}
		
		if(key.equals("ebookers"))
		{
			return new EbookersFlightObtainer();
		}
		
		if(key.equals("edreams"))
		{
			return new EdreamsFlightObtainer();
		}
		
		if(key.equals("orbitz"))
		{
			return new OrbitzFlightObtainer();
		}
		
		if(key.equals("onetwotrip"))
		{
			return new OneTwoTripFlightObtainer();
		}
		
		if(key.equals("budgetair"))
		{
			return new BudgetAirFlightObtainer();
		}
		
		return null;
	}
}
