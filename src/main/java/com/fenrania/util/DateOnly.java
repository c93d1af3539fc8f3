package com.fenrania.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar date without a time of day. The unset date has year, month and day 0, and is written
 * and read as yyyy-MM-dd.
 */
public class DateOnly {
    private int year, month, day;

    /**
     * The unset date; isZero() reports it.
     */
    public DateOnly() {
    }

    /**
     * The date of the given calendar, its time of day dropped.
     */
    public DateOnly(Calendar c) {
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March (2) is stored as 3; the stored month is 1 to 12.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public boolean isZero() {
        return year == 0 && month == 0 && day == 0;
    }

    /**
     * Reads a yyyy-MM-dd text into this date; text that is not a number throws
     * NumberFormatException.
     */
    public void fromString(String text) {
        // Text with fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException.
        // Only the ends are trimmed.
        String[] parts = text.trim().split("-");
        year = Integer.parseInt(parts[0]);
        month = Integer.parseInt(parts[1]);
        day = Integer.parseInt(parts[2]);
    }

    /**
     * Local midnight at the start of this date.
     */
    public long getTimeInMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() first zeroes hours, minutes, seconds and milliseconds, so the result is
        // midnight. The month goes back to counting from 0.
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        // Locale.US keeps ASCII digits, so fromString can read the text back in any locale. The
        // unset date prints as 0000-00-00.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DateOnly dateOnly = (DateOnly) o;

        return year == dateOnly.year && month == dateOnly.month && day == dateOnly.day;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. For example, year 1, month 2, day 3 gives (12 + 2) * 31
        // + 3 = 437.
        return (year * 12 + month) * 31 + day;
    }
}
