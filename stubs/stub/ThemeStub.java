/*
 * Stands in for the theme server: the launcher recommendation, the theme and icon-pack lists and
 * their preview / cover images, all from files in stubs/data.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.Map;

final class ThemeStub {
	static boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		switch (path) {
		case "/theme/launcher_rec.php":
			return json(exchange, "launcher_rec.json");
		case "/theme/theme_recommend.php":
			return json(exchange, "theme_recommend.json");
		case "/theme/icon_recommend.php":
			return json(exchange, "icon_recommend.json");
		default:
			break;
		}
		// preview folders /hitheme/preview/3x3_wNNN/ and cover folders /iconpack/cover/wNNN/
		if (path.startsWith("/hitheme/preview/") || path.startsWith("/iconpack/cover/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.matches("[a-z0-9_]+\\.png")) {
				try {
					StubServer.send(exchange, 200, "image/png", StubServer.data(name));
					return true;
				} catch (NoSuchFileException e) {
					return false;
				}
			}
		}
		return false;
	}

	private static boolean json(HttpExchange exchange, String file) throws IOException {
		StubServer.sendJson(exchange, new String(StubServer.data(file), StandardCharsets.UTF_8));
		return true;
	}
}
