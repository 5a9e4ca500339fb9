/*
 * Reads configuration once and hands it out through a lazily created shared instance. The
 * constructor loads server.properties and an optional lite.properties from the classpath,
 * alongside a label bundle for the default locale, and each getter looks a key up in one of these
 * three sources.
 */
package si.taltanex.flightchecker.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class Resource {
    /**
     * Resolved when the instance is built, so a missing "Resources" bundle fails construction with
     * MissingResourceException.
     */
    public ResourceBundle m_labels = ResourceBundle.getBundle("Resources", Locale.getDefault());

    public Properties m_db;
    public Properties m_lite;

    private static Resource c_instance;

    public static int SERVER_PORT = 9988;
    public static String SAVE_FLIGHT_RESULTS = "saveFlightResults";
    public static String GET_EXCHANGE_RATES = "getExchangeRates";
    public static final int QUEUE_SIZE=500;

    public Resource() {
        try {
            m_db = new Properties();
            m_lite = new Properties();
            InputStream inputStream;
            inputStream = this.getClass().getClassLoader().getResourceAsStream("server.properties");
            m_db.load(inputStream);
            inputStream.close();
            inputStream = this.getClass().getClassLoader().getResourceAsStream("lite.properties");
            // lite.properties is optional: when absent, m_lite stays empty and every getLite
            // lookup returns null.
            if (inputStream!=null) {
                m_lite.load(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Resource getInstance() {
        if ( c_instance == null) {
            c_instance = new Resource();
        }
        return c_instance;
    }

    public String getLabel(String nameId) {
        // Unlike getDb and getLite, an unknown key here throws MissingResourceException rather
        // than returning null.
        return m_labels.getString(nameId);
    }

    public String getDb(String nameId) {
        return m_db.getProperty(nameId);
    }

    public String getLite(String nameId) { return ( m_lite==null ? null : m_lite.getProperty(nameId)); }

}
