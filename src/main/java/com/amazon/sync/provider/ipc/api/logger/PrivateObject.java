package com.amazon.sync.provider.ipc.api.logger;

import android.os.SystemClock;

import com.amazon.sync.provider.ipc.api.utils.BuildProperties;
import com.amazon.sync.provider.ipc.api.utils.SystemProperties;

import java.util.Formattable;
import java.util.FormattableFlags;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hide a Logging parameter if we're not on a debuggable build or if private logging is not enabled.
 */
public final class PrivateObject implements Formattable {

    static final String PRIVATE_OBJECT_REPLACE = "*****";

    /**
     * The property is re-read at most once every 20 s, so a changed setting can take that long to
     * take effect.
     */
    private static final long SETTING_CHECK_TIMEOUT = 20000;

    private final Object m_value;

    /**
     * This flag is written by whichever thread runs checkSettings and read by every formatting
     * thread.
     */
    static volatile boolean s_privatize;
    /**
     * Starting at -40000 makes the first check always read the property, because uptime is never
     * negative.
     */
    static AtomicLong s_lastCheckedProperty = new AtomicLong(-SETTING_CHECK_TIMEOUT * 2);

    /**
     * Convert an object into one we can pass to the Logger APIs.
     * 
     * @param object
     *            The object to be wrapped. May be null.
     * @return A Formattable wrapper to pass to the logger.
     */
    public static Formattable wrap(Object object) {
        return new PrivateObject(object);
    }

    /**
     * A wrap method for primitive types.
     */
    public static Formattable wrap(long object) {
        return wrap(Long.valueOf(object));
    }

    /**
     * A wrap method for primitive types.
     */
    public static Formattable wrap(int object) {
        return wrap(Integer.valueOf(object));
    }

    /**
     * A wrap method for primitive types.
     */
    public static Formattable wrap(double object) {
        return wrap(Double.valueOf(object));
    }

    /**
     * A wrap method for primitive types.
     */
    public static Formattable wrap(float object) {
        return wrap(Float.valueOf(object));
    }

    @Override
    public void formatTo(Formatter formatter, int flags, int width, int precision) throws IllegalFormatException {
        // Formatting usually runs on the logger thread, so the setting in force when the message
        // is written decides whether a value is masked.
        checkSettings();
        if (s_privatize) {
            formatString(PRIVATE_OBJECT_REPLACE, formatter, flags, width, precision);
        } else if (m_value == null) {
            formatString("null", formatter, flags, width, precision);
        } else if (m_value instanceof Formattable) {
            ((Formattable) m_value).formatTo(formatter, flags, width, precision);
        } else if (m_value instanceof CharSequence) {
            formatString((CharSequence) m_value, formatter, flags, width, precision);
        } else {
            formatString(m_value.toString(), formatter, flags, width, precision);
        }
    }

    @Override
    public String toString() {
        checkSettings();
        // toString also follows the setting, so string concatenation masks the value too.
        return s_privatize ? PRIVATE_OBJECT_REPLACE : m_value == null ? "null" : m_value.toString();
    }

    private PrivateObject(Object object) {
        m_value = object;
    }

    private static void checkSettings() {
        long now = SystemClock.uptimeMillis();
        if (now - s_lastCheckedProperty.get() > SETTING_CHECK_TIMEOUT) {
            String logPiiSetting = SystemProperties.get("com.amazon.kindle.logpii", "not set");
            // "1" always shows values and "0" always hides them. Any other value hides them unless
            // the build is debuggable.
            s_privatize = !logPiiSetting.equals("1") && (logPiiSetting.equals("0") || !BuildProperties.isDebuggable());
            s_lastCheckedProperty.set(now);
        }
    }

    private static void formatString(CharSequence val, Formatter formatter, int flags, int width, int precision)
            throws IllegalFormatException {
        // This rebuilds a %s specifier from the arguments; for example, LEFT_JUSTIFY with width 8
        // and precision 3 gives "%-8.3s". ALTERNATE is left out, as %#s fails for a plain string.
        StringBuilder buf = new StringBuilder(16);
        buf.append('%');
        if ((flags & FormattableFlags.LEFT_JUSTIFY) == FormattableFlags.LEFT_JUSTIFY) {
            buf.append('-');
        }
        // A value of -1 means unspecified, and it is left out of the specifier.
        if (width >= 0) {
            buf.append(width);
        }
        if (precision >= 0) {
            buf.append('.').append(precision);
        }
        if ((flags & FormattableFlags.UPPERCASE) == FormattableFlags.UPPERCASE) {
            buf.append('S');
        } else {
            buf.append('s');
        }

        formatter.format(buf.toString(), val);
    }
}
