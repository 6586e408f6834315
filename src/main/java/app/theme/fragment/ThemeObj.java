package app.theme.fragment;

import java.util.List;

/**
 * A theme server list (themes or icon packs), as Gson reads it.
 */
public class ThemeObj {
	/**
	 * Field names must match the JSON keys; Gson leaves a field null when its key is absent.
	 */
	public List<ThemeData> list;

	public static class ThemeData {
		public String name;
		/** file name under the mode's preview folder */
		public String image;
		/** package name of the item on the market */
		public String link;
	}
}
