// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path and calls the mods' entrypoints.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Mods {
	public record Mod(String id, List<String> mixins, JsonObject entrypoints) {
		List<String> entrypoints(String key) {
			List<String> names = new ArrayList<>();
			JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
			if (list != null) {
				// Fabric Loader also accepts an object with an adapter and a value here, or a
				// value naming a static member; this stub takes only class names given as strings.
				list.forEach(e -> names.add(e.getAsString()));
			}
			return names;
		}
	}

	private static List<Mod> mods;

	private Mods() {
	}

	public static synchronized List<Mod> all() {
		if (mods == null) {
			mods = new ArrayList<>();
			try {
				Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
				while (files.hasMoreElements()) {
					try (InputStream in = files.nextElement().openStream()) {
						JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
						List<String> mixins = new ArrayList<>();
						JsonArray list = json.getAsJsonArray("mixins");
						if (list != null) {
							// fabric.mod.json may also give an object with a config and an
							// environment, and getAsString throws on that here.
							for (JsonElement e : list) {
								mixins.add(e.getAsString());
							}
						}
						mods.add(new Mod(json.get("id").getAsString(), mixins, json.getAsJsonObject("entrypoints")));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read fabric.mod.json", e);
			}
		}
		return mods;
	}

	static boolean isModClass(String internalName) {
		return internalName.startsWith("net/fenlano/");
	}

	/** Creates one instance of each class listed under the entrypoint key, in mod order. */
	public static <T> List<T> entrypoints(String key, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Mod mod : all()) {
			for (String name : mod.entrypoints(key)) {
				try {
					out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot create entrypoint " + name, e);
				}
			}
		}
		return out;
	}
}
