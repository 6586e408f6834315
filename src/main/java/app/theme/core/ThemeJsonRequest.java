/*
 * Volley GET request that decodes the body as UTF-8 JSON and turns it into an instance of the
 * given class with ThemeJsonParser. On delivery it hands that object to the success listener.
 */
package app.theme.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ThemeJsonRequest extends Request<Object> {

	private final Response.Listener listener;
	private final Map headers;
	private final Class responseClass;
	private final ThemeJsonParser parser = new ThemeJsonParser();

	public ThemeJsonRequest(String url, Class responseClass, Map headers, Response.Listener listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.responseClass = responseClass;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map getHeaders() throws AuthFailureError {
		// Null headers fall back to Volley's default headers.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(Object response) {
		listener.onResponse(response);
	}

	/**
	 * Runs on a Volley worker thread. A decoding or parse failure becomes a ParseError for the
	 * error listener, and success keeps cache metadata from the response headers.
	 */
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(
					response.data, "UTF-8");
			return Response.success(parser.fromJson(json, responseClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (ThemeParseException e) {
			return Response.error(new ParseError(e));
		}
	}

}
