/*
 * Searches the flight site for the country root given as addressRoot by chaining HTTP requests. It
 * loads the flights page, then posts the search form and reads the redirect's Location header. It
 * follows that redirect to collect cookies and the booking form action, then posts the booking
 * form there and parses the reply with Jsoup. The date formatter, root and locale are per-instance
 * fields that each search overwrites, so one instance should not run searches concurrently.
 */
package si.taltanex.flightchecker.pages.obtainers;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.helper.Helper;
import si.taltanex.flightchecker.pages.MultiCityFlightObtainer;

public class AdriaFlightObtainer extends MultiCityFlightObtainer {

    private SimpleDateFormat m_dateFormatter;
    private static final Logger LOG = Logger.getLogger(AdriaFlightObtainer.class);
    private Pattern m_pattern;
    /**
     * Set at the start of each search and used to build every host name within it.
     */
    private String m_addressRoot;

    public AdriaFlightObtainer(){
        m_dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        m_pattern = Pattern.compile("\\d+");
    }

    @Override
    public List<MultiCityFlightData> search(String addressRoot, String from1, String to1, Date date1,
                                            String from2, String to2, Date date2,
                                            String from3, String to3, Date date3,
                                            Integer numOfAdults, boolean changeProxy, boolean oneway) throws Exception {

        // Must be set first because the locale and all later host names derive from it.
        m_addressRoot = addressRoot;
        m_locale = getLocale(m_addressRoot);
        List<MultiCityFlightData> returnList = new ArrayList<MultiCityFlightData>();

        // The root is appended after the dot, so it must be a domain suffix such as those in the
        // base class constants.
        String hostAddress = "https://www.adria." + m_addressRoot;
        m_logName = "[" + hostAddress + "] ";
        StringBuilder builder = new StringBuilder(hostAddress);
        builder.append("/en/flights-and-destinations/");
        String address = builder.toString();
        URL url = new URL(address);
        // The page the form lives on is loaded first; its address is reused below as the Referer
        // for the redirected GET.
        HttpURLConnection connection = Helper.createHttpConnection(url);
        try{
            InputStream ins = connection.getInputStream();
            String response = Helper.readResponse(ins, connection);

            url = new URL(address + "submit_reservations/");
            connection = Helper.createHttpConnection(url, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8", "www.adria." + m_addressRoot, address, hostAddress);
            builder = new StringBuilder();
            // The form body describes a round trip: the first leg from1/to1 leaves on date1 and
            // returns on date2. The second and third leg airports, date3 and oneway are not sent.
            builder.append("trip-type=R");
            builder.append("&from-airport=").append(from1);
            builder.append("&to-airport=").append(to1);
            builder.append("&out-date-sys=").append(m_dateFormatter.format(date1));
            builder.append("&in-date-sys=").append(m_dateFormatter.format(date2));
            builder.append("&passengers=").append(numOfAdults).append("&children=0&infants=0&flight-submit=Find+flight");
            String postString = builder.toString();
            connection.addRequestProperty("Cache-Control", "max-age=0");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.addRequestProperty("Origin", hostAddress);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Redirects are not followed so that the Location header of this reply can be read
            // below; if they were followed, the header would come from the final page instead.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            // The character count equals the byte count here because writeBytes emits one byte per
            // char.
            connection.addRequestProperty("Content-Length", String.valueOf(postString.length()));
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(postString);
            out.flush();
            out.close();

            // If the reply carries no Location, location is null, new URL throws, and the outer
            // catch logs it.
            String location = connection.getHeaderField("Location");

            url = new URL(location);
            connection = Helper.createHttpConnection(url);
            connection.addRequestProperty("Cache-Control", "max-age=0");
            connection.addRequestProperty("Referer", address);
            ins = connection.getInputStream();
            response = Helper.readResponse(ins, connection);

            builder = new StringBuilder();
            // Joins every Set-Cookie value from the redirected page with semicolons for the
            // booking POST; if the header is absent, get returns null and the loop throws into the
            // outer catch.
            for(String cookie : connection.getHeaderFields().get(COOKIE_KEY)){
                if(builder.length() > 0){
                    builder.append(";");
                }
                builder.append(cookie);
            }
            String cookies = builder.toString();

            // Finds the form action by plain text search: first the FDFF_FORM marker, then the
            // next action=" after it, then everything up to the closing quote. For example,
            // FDFF_FORM ... action="/a/b" yields /a/b. If the marker is missing, indexOf returns
            // -1, the search starts from 0, and the first action in the whole page is taken.
            String formId = "FDFF_FORM";
            int startIndex = response.indexOf(formId);
            String startString = "action=\"";
            startIndex = response.indexOf(startString, startIndex) + startString.length();
            String formAction = response.substring(startIndex, response.indexOf("\"", startIndex));
            Document doc = null;

            try{
                builder = new StringBuilder();
                builder.append("LANGUAGE=GB&SITE=BAUQBAUQ&TRIP_TYPE=R&PAGE_TICKET=0&BANNER=&SKIN=&RECOMMENDATION_ID_1=0");
                builder.append("&FLIGHT_ID_1=").append("0");
                builder.append("&FLIGHT_ID_2=").append("0");
                builder.append("&FLIGHTOUTBOUND=").append("0");
                builder.append("&FLIGHTINBOUND=").append("0");
                builder.append("&IS_DIRTY_OUTBOUND=Y&IS_DIRTY_INBOUND=Y&PRICING_TYPE=I&DISPLAY_TYPE=1&FamilyButton=0%7C1&selectSortFlights_out=N&0fdffRadioOut=radOut&1fdffRadioOut=radOut");
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // The action is appended as a path to the booking host, which is built from the same
            // root as the search host.
            url = new URL("https://book.adria." + m_addressRoot + formAction);
            connection = Helper.createHttpConnection(url, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8", "https://book.adria." + m_addressRoot, location, hostAddress);
            postString = builder.toString();
            // Sending the cookies from the redirected page lets the booking POST continue the same
            // session.
            connection.addRequestProperty("Cookie", cookies);
            connection.addRequestProperty("Cache-Control", "max-age=0");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.addRequestProperty("Origin", hostAddress);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Length", String.valueOf(postString.length()));
            out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(postString);
            out.flush();
            out.close();

            // The booking reply is read in full before Jsoup parses it.
            ins = connection.getInputStream();
            response = Helper.readResponse(ins, connection);

            doc = Jsoup.parse(response);
            // Selects tables whose id starts with tabFgtReview.
            Elements links = doc.select("table[id^=tabFgtReview]");
            for(Element element : links){

            }
        }
        catch(Exception e){
            // Failures inside this block are logged with the host prefix and the list is still
            // returned; only errors raised before the block propagate to the caller.
            LOG.error(m_logName + "Jsoup parsing failed!", e);
        }

        return returnList;
    }

    /**
     * Returns a string value for the search button based on the language.
     */
    private String getSearchParameter(String addressRoot){
        // Only com and de get their own label, and any other root falls back to the com label; a
        // null root throws NullPointerException.
        if(addressRoot.equals("com")){
            return "Search Flights";
        }
        else if(addressRoot.equals("de")){
            return "Suchen";
        }
        return "Search Flights";
    }

    /**
     * Return affiliate address for the provided country address or the address itself if none.
     */
    public String getAffiliateAddress(String address, String addressRoot){
        // The target address is inserted unencoded, as the last query parameter for com and inside
        // parentheses for de. Any other root returns the address unchanged, and a null root throws
        // NullPointerException.
        if(addressRoot.equals("com")){
            return "http://clkuk.tradedoubler.com/click?p=288&a=AFFILIATE_ID&g=75973&epi=2&url=" + address;
        }
        else if(addressRoot.equals("de")){
            return "http://clkde.tradedoubler.com/click?p(461)a(AFFILIATE_ID)g(21225626)epi(2)url(" + address + ")";
        }
        return address;
    }

    @Override
    public List<String> returnAffilliateRoots() {
        // Lists exactly the roots that getAffiliateAddress wraps, so the two must be changed
        // together.
        return Arrays.asList("com", "de");
    }

	@Override
	public String getHostName(String addressRoot) {
		return null;
	}

    public static void main(String[] args){
        AdriaFlightObtainer obtainer = new AdriaFlightObtainer();
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        try{
            // The third-leg arguments can be null because search never reads them.
            obtainer.search("si", "LJU", "LON", formatter.parse("20.4.2015"), "LON", "LJU", formatter.parse("27.4.2015"), null, null, null, 1, false, false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
