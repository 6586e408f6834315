/*
 * Stand-in for android.net.http.AndroidHttpClient, which the android-all 35 jar no longer has.
 * Compile and run-time stand-in only: it hands every request on to Apache HttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		// Only the user agent is set here; Android's newInstance also sets timeouts and disables
		// redirects.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
