package android.media;

import android.content.Context;
import android.os.SystemProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone's vendor audio feature channel {@code android.media.AudioFeatures} (not in
 * android-all). A request "get_NAME" is answered with "NAME=value", the value read from the system property
 * {@code vendor.audio.NAME} (none when it is unset), so a host or test can change it with
 * {@code SystemProperties.set}.
 */
public class AudioFeatures {
    public AudioFeatures(Context context, String tag, Object callback) {
    }

    public String getAudioFeature(String keys, Object extra) {
        TagParameters request = new TagParameters(keys);
        if (request.tag == null || !request.tag.startsWith("get_")) {
            return "";
        }
        String name = request.tag.substring("get_".length());
        String value = SystemProperties.get("vendor.audio." + name, "");
        TagParameters reply = new TagParameters(null);
        if (!value.isEmpty()) {
            reply.put(name, value);
        }
        return reply.toString();
    }

    /** A feature request or reply: an optional tag, then key=value pairs, separated by ';'. */
    public static class TagParameters {
        private String tag;
        private final Map<String, String> values = new LinkedHashMap<>();

        public TagParameters(String text) {
            if (text == null) {
                return;
            }
            for (String part : text.split(";")) {
                int eq = part.indexOf('=');
                if (eq >= 0) {
                    values.put(part.substring(0, eq), part.substring(eq + 1));
                } else if (!part.isEmpty() && tag == null) {
                    tag = part;
                }
            }
        }

        public void put(String key, Object value) {
            values.put(key, String.valueOf(value));
        }

        public String get(String key) {
            return values.get(key);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(tag == null ? "" : tag);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (text.length() > 0) {
                    text.append(';');
                }
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
            return text.toString();
        }
    }
}
