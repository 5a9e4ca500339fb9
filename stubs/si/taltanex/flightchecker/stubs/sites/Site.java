/*
 * Part of the booking sites stand-in (see SitesServer): one booking site's answers.
 */
package si.taltanex.flightchecker.stubs.sites;

import java.util.Map;

import com.sun.net.httpserver.Headers;

public interface Site {

	/**
	 * Answers one request to the site, in the format its obtainer reads, computed from the query.
	 * Response headers such as Set-Cookie may be added; the body is sent as JSON.
	 */
	String answer(String host, String path, Map<String, String> query, Headers responseHeaders) throws Exception;
}
