/*
 * Formats durations and byte counts as short English phrases, and turns a throwable's stack trace
 * into a string. getElapsedTime splits a millisecond count into weeks down to seconds, using the
 * unit constants at the end of the class. It then builds a comma-separated phrase whose form is
 * set by two TimeField sets and two flags.
 */
package org.ap.services;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.EnumSet;

public class StringUtilities {
   /**
    * The pattern drops a zero fraction and keeps at most one digit, so 2000000 bytes give "2 MB"
    * and 1500000 give "1.5 MB".
    */
   public static final DecimalFormat prettyBytes = new DecimalFormat("############.#");

   public enum TimeField {Weeks, Days, Hours, Minutes, Seconds}

   /**
    * With these defaults no zero field is shown or padded, a value of 1 takes the singular unit,
    * and no past-due suffix is added.
    */
   public static String getElapsedTime (long age) {
      return getElapsedTime(age, EnumSet.noneOf(TimeField.class), EnumSet.noneOf(TimeField.class), true, false);
   }

   public static String getElapsedTime (long age, EnumSet<TimeField> showEmptySet, EnumSet<TimeField> fixedWidthsSet, boolean smartUnits, boolean showPastDue) {
      // Each field is the remainder left by the larger units, divided by its own unit, and
      // leftover milliseconds are dropped; 90061000 gives 1 day, 1 hour, 1 minute, 1 second.
      long weeks = age / weekInMillis;
      long days = age % weekInMillis / dayInMillis;
      long hours = age % weekInMillis % dayInMillis / hourInMillis;
      long minutes = age % weekInMillis % dayInMillis % hourInMillis / minuteInMillis;
      long seconds = age % weekInMillis % dayInMillis % hourInMillis % minuteInMillis / secondInMillis;
      boolean pastDue = false;

      // Java's remainder keeps the dividend's sign, so a negative age makes its nonzero fields
      // negative; that sign is recorded here before the values are made positive.
      if (weeks < 0 || days < 0 || hours < 0 || minutes < 0 || seconds < 0) {
         pastDue = true;
      }

      weeks = Math.abs(weeks);
      days = Math.abs(days);
      hours = Math.abs(hours);
      minutes = Math.abs(minutes);
      seconds = Math.abs(seconds);

      StringBuilder sb = new StringBuilder();

      // weeks
      if (smartUnits && weeks == 1) {
         if (fixedWidthsSet.contains(TimeField.Weeks)) {
            sb.append("0");
         }
         sb.append(weeks + " week, ");
      } else if (weeks != 0 || showEmptySet.contains(TimeField.Weeks)) {
         if (fixedWidthsSet.contains(TimeField.Weeks) && weeks > -10 && weeks < 10) {
            sb.append("0");
         }
         sb.append(weeks + " weeks, ");
      }

      // days
      if (smartUnits && days == 1) {
         if (fixedWidthsSet.contains(TimeField.Days)) {
            sb.append("0");
         }
         sb.append(days + " day, ");
      } else if (days != 0 || showEmptySet.contains(TimeField.Days)) {
         if (fixedWidthsSet.contains(TimeField.Days) && days > -10 && days < 10) {
            sb.append("0");
         }
         sb.append(days + " days, ");
      }

      // hours
      if (smartUnits && hours == 1) {
         if (fixedWidthsSet.contains(TimeField.Hours)) {
            sb.append("0");
         }
         sb.append(hours + " hour, ");
      } else if (hours != 0 || showEmptySet.contains(TimeField.Hours)) {
         if (fixedWidthsSet.contains(TimeField.Hours) && hours > -10 && hours < 10) {
            sb.append("0");
         }
         sb.append(hours + " hours, ");
      }

      // minutes
      if (smartUnits && minutes == 1) {
         if (fixedWidthsSet.contains(TimeField.Minutes)) {
            sb.append("0");
         }
         sb.append(minutes + " minute, ");
      } else if (minutes != 0 || showEmptySet.contains(TimeField.Minutes)) {
         if (fixedWidthsSet.contains(TimeField.Minutes) && minutes > -10 && minutes < 10) {
            sb.append("0");
         }
         sb.append(minutes  + " minutes, ");
      }

      // seconds
      if (smartUnits && seconds == 1) {
         if (fixedWidthsSet.contains(TimeField.Seconds)) {
            sb.append("0");
         }
         sb.append(seconds + " second, ");
      } else if (seconds != 0 || showEmptySet.contains(TimeField.Seconds)) {
         if (fixedWidthsSet.contains(TimeField.Seconds) && seconds > -10 && seconds < 10) {
            sb.append("0");
         }
         sb.append(seconds + " seconds, ");
      }

      // Every shown field ends in ", ", so the last two characters are cut. An empty builder, for
      // example from an age under one second, yields "0 seconds" with no past-due suffix.
      if (sb.length() > 2) {
         sb.delete(sb.length() - 2, sb.length());
         if (showPastDue && pastDue) {
            sb.append(" past due");
         }
         return sb.toString();
      } else {
         return "0 seconds";
      }
   }

   public static String getPrettyBytes (long bytes) {
      if (bytes >= 1000000) {
         return "" + prettyBytes.format((float) bytes / 1000000) + " MB";
      } else if (bytes > 1000) {
         return "" + prettyBytes.format((float) bytes / 1000) + " KB";
      } else {
         // Any count of 1000 or less, including zero and negatives, is reported as "1 KB".
         return "1 KB";
      }
   }

   public static String getStackTraceAsString (Throwable t) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      t.printStackTrace(printWriter);
      return stringWriter.toString();
   }

   /**
    * Unit lengths in milliseconds that getElapsedTime divides by; a week is seven of the
    * 86400000-millisecond days.
    */
   private static long weekInMillis = 604800000L;
   private static long dayInMillis = 86400000L;
   private static long hourInMillis = 3600000L;
   private static long minuteInMillis = 60000L;
   private static long secondInMillis = 1000L;
}
