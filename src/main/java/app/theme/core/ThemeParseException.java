/*
 * Checked exception for a theme server answer that cannot be turned into its target type.
 */
package app.theme.core;

public class ThemeParseException extends Exception {

	public ThemeParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
