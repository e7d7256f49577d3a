package com.fenlador.fyrebans;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtil {

    private static final Pattern DURATION = Pattern.compile("(\\d+)([mhdy])");
    private static final Map<String, Long> UNIT_MILLIS = Map.of("m", 60_000L, "h", 3_600_000L, "d", 86_400_000L, "y", 365 * 86_400_000L);

    // Parses 30m, 2h, 7d or 1y (365 days) into milliseconds; anything else, or a value too large
    // for a long, gives -1.
    public static long parseDuration(String input) {
        Matcher matcher = DURATION.matcher(input);
        try {
            return matcher.matches() ? Math.multiplyExact(Long.parseLong(matcher.group(1)), UNIT_MILLIS.get(matcher.group(2))) : -1;
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }
}
