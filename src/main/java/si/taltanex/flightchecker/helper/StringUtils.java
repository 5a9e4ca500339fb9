package si.taltanex.flightchecker.helper;

public class StringUtils {

	/**
	 * Check the string for empty or null.
	 */
	public static boolean isEmpty(String string){
		return string == null || string.length() == 0;
	}

}
