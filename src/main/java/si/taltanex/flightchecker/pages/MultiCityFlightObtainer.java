package si.taltanex.flightchecker.pages;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.taltanex.flightchecker.data.MultiCityFlightData;

/**
 * Base class for classes that get the flights from multiple pages.
 *
 */
public abstract class MultiCityFlightObtainer {

    public static final String COOKIE_KEY = "Set-Cookie";

    /**
     * String values representing the different country codes used on our addresses.
     */
    public static final String GERMAN = "de";
    public static final String AUSTRIAN = "at";
    public static final String US = "com";
    public static final String DUTCH = "nl";
    public static final String ENGLISH = "co.uk";
    public static final String ITALIAN = "it";
    public static final String SPANISH = "es";
    public static final String FRENCH = "fr";
    public static final String POLISH = "pl";
    public static final String CANADIAN = "ca";
    public static final String IE = "ie";

    /**
     * Name of the airline it is handling. Used for logging.
     */
    protected String m_logName;

    /**
     * Hostname of the airline we are checking.
     */
    protected String m_hostName;

    /**
     * Default locale of this airline.
     */
    protected Locale m_locale;

    /**
     * Runs the flight parser for the specified country, from/to addresses and departure/return dates.
     */
    public abstract List<MultiCityFlightData> search(String addressRoot, String firstDeparture, String firstArrival, Date firstDate,
                                                     String secondDeparture, String secondArrival, Date secondDate,
                                                     String thirdDeparture, String thirdArrival, Date thirdDate,
                                                     Integer numOfAdults, boolean changeProxy, boolean oneway) throws Exception;

    /**
     * Returns a list of which address roots have available affiliate addresses from the page.
     */
    public abstract List<String> returnAffilliateRoots();

    /**
     * Returns a complete http adress w hostname based on the given addressRoot.
     */
    public abstract String getHostName(String addressRoot);

    /**
     * Return a locale for the given root address.
     */
    protected Locale getLocale(String addressRoot){
        if(GERMAN.equals(addressRoot) || AUSTRIAN.equals(addressRoot) || DUTCH.equals(addressRoot)){
            return Locale.GERMAN;
        }
        else if(US.equals(addressRoot)){
            return Locale.US;
        }
        else if(ENGLISH.equals(addressRoot) || IE.equals(addressRoot)){
            return Locale.UK;
        }
        else if(ITALIAN.equals(addressRoot) || SPANISH.equals(addressRoot)){
            return Locale.ITALIAN;
        }
        else if(FRENCH.equals(addressRoot)){
            return Locale.FRENCH;
        }
        else if(CANADIAN.equals(addressRoot)){
            return Locale.CANADA;
        }
        return Locale.getDefault();
    }

}
