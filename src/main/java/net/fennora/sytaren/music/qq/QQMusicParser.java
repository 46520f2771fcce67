package net.fennora.sytaren.music.qq;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads QQ Music's LRC lyrics into lines keyed by their start second.
 */
public class QQMusicParser {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    /**
     * "[01:02.50]text" lines become 62 -> "text"; a line with several times is kept under each.
     * Lines without a time (title, artist tags) are left out.
     */
    @NonNull
    public static Map<Integer, String> parseLyric(@Nullable String lrc) {
        Map<Integer, String> lines = new HashMap<>();
        if (lrc == null) {
            return lines;
        }
        for (String line : lrc.split("\\r?\\n")) {
            Matcher m = TIME.matcher(line);
            int end = 0;
            java.util.List<Integer> seconds = new java.util.ArrayList<>();
            while (m.find() && m.start() == end) {
                seconds.add(Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)));
                end = m.end();
            }
            String text = line.substring(end).trim();
            for (int s : seconds) {
                lines.put(s, text);
            }
        }
        return lines;
    }
}
