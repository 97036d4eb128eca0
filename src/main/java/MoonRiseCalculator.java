import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;
import org.shredzone.commons.suncalc.param.LocationParameter;
import org.shredzone.commons.suncalc.param.TimeParameter;
import org.shredzone.commons.suncalc.param.WindowParameter;

/**
 * Rise and set times of the sun and moon for a local date, as {rise, set}. Each is "HH:MM" in 24
 * hours, rounded to the minute, or "always up" or "none" when the body has no rise or set that day.
 * timeZone is in hours east of UTC with DST added, longitude in degrees east unless longitudeDir
 * is "W", and latitude in degrees north unless latitudeDir is "S".
 */
class MoonRiseCalculator {

    public static String[] getSunRise(int year, int month, int day, float timeZone, float longitude,
            float latitude, String longitudeDir, String latitudeDir) {
        SunTimes times = dateAndPlace(SunTimes.compute(), year, month, day, timeZone, longitude, latitude,
            longitudeDir, latitudeDir).execute();
        return new String[] {timeString(times.getRise(), times.isAlwaysUp()), timeString(times.getSet(), times.isAlwaysUp())};
    }

    public static String[] getMoonRise(int year, int month, int day, float timeZone, float longitude,
            float latitude, String longitudeDir, String latitudeDir) {
        MoonTimes times = dateAndPlace(MoonTimes.compute(), year, month, day, timeZone, longitude, latitude,
            longitudeDir, latitudeDir).execute();
        return new String[] {timeString(times.getRise(), times.isAlwaysUp()), timeString(times.getSet(), times.isAlwaysUp())};
    }

    private static <T extends TimeParameter<T> & LocationParameter<T> & WindowParameter<T>> T dateAndPlace(T parameters,
            int year, int month, int day, float timeZone, float longitude, float latitude, String longitudeDir, String latitudeDir) {
        return parameters.on(year, month, day).timezone(ZoneOffset.ofTotalSeconds(Math.round(timeZone*3600)))
            .at(latitudeDir.equals("S") ? -latitude : latitude, longitudeDir.equals("W") ? -longitude : longitude)
            .oneDay();
    }

    private static String timeString(ZonedDateTime time, boolean alwaysUp) {
        if (time != null) return time.plusSeconds(30).format(DateTimeFormatter.ofPattern("HH:mm"));
        return alwaysUp ? "always up" : "none";
    }
}
