package app.theme.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson parsing of the theme server's answers; an empty or unreadable body is a parse error.
 */
public class ThemeJsonParser {
	private final Gson gson = new Gson();

	public <T> T fromJson(String json, Class<T> cls) throws ThemeParseException {
		T result;
		try {
			// Gson returns null rather than throwing for an empty or whitespace-only body.
			result = gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			throw new ThemeParseException("bad json for " + cls.getSimpleName(), e);
		}
		if (result == null) {
			throw new ThemeParseException("empty json for " + cls.getSimpleName(), null);
		}
		return result;
	}
}
