/*
 * Models the usable state for reading code 1; its transitions match the other states, but its
 * error code depends on the current date. getErrorCode parses a fixed month/day/year string and
 * compares it field by field with the device clock, returning 1 only when today is strictly later.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class Non3MSwabState implements TaggentState {
    public Non3MSwabState() {
        Log.i("Taggent", "TaggentSwabNon3M");
    }

    @Override
    public boolean isUsable() {
        return true;
    }

    @Override
    public TaggentState nextState() {
        int code = Taggent.getInstance().takeReading(0);

        switch (code) {
            case 0:
                return new SwabInChamberState();
            case 1:
                return new Non3MSwabState();
            case 2:
                return new EmptyTaggent();
            case 3:
                return new NoHardwareTaggent();
            case 6:
                return new NotCalibratedState();
            case 8:
                return new TemperatureRangeErrorState();
            case 9:
                return new OmcTempErrorState();
            case 10:
                /* 10 and 11 map to the same state. */
            case 11:
                return new PmtErrorState();
            default:
                return new UnknownErrorState();
        }
    }

    /*
      Returns 1 once the current date is past the fixed date (month/day/year), otherwise 0.
     */
    @Override
    public int getErrorCode() {
        String bannedExpDate = "1/1/2018";
        String[] date = bannedExpDate.split("/");

        // A string without exactly three parts skips the check and falls through to 0.
        if (date.length == 3) {
            try {
                int year = Integer.parseInt(date[2]);
                int month = Integer.parseInt(date[0]);
                int day = Integer.parseInt(date[1]);

                // Uses the default time zone and locale, so the day the result flips depends on
                // device settings.
                Calendar instance = Calendar.getInstance();

                int currentDay = instance.get(Calendar.DAY_OF_MONTH);
                int currentMonth = instance.get(Calendar.MONTH) + 1; /* Calendar months are zero indexed, years and days aren't */
                int currentYear = instance.get(Calendar.YEAR);

                Log.i("Non 3M Swab", String.format(Locale.US, "%d:%d %d:%d %d:%d", year, currentYear, month, currentMonth, day, currentDay));

                // Compares year first, then month, then day; for example, in the same year and
                // month, current day 15 against parsed day 14 returns 1, while equal days return
                // 0.
                if (currentYear > year) {
                    Log.i("Non 3M Swab", "currentYear > year");
                    return 1;
                } else if (currentYear == year) {
                    if (currentMonth > month) {
                        Log.i("Non 3M Swab", "currentMonth > month");
                        return 1;
                    } else if (currentMonth == month && currentDay > day) {
                        Log.i("Non 3M Swab", "currentDay > day");
                        return 1;
                    }
                }
            } catch (Exception exception) {
                Log.e("Taggent", "TaggentSwabNon3M -- Issue with Code");
            }
        }

        return 0;
    }
}
