/*
 * Drives the library the way a host app would and prints the results: it seeds holiday and workday
 * preferences and asks for the next alarm day, round-trips PacifierInfo and WardenInfo package
 * records through a Parcel, checks system-app flags, and shows how a user mark replaces a
 * location.
 */
package com.peldavik;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.util.SparseArray;

import com.peldavik.aegis.PacifierInfo;
import com.peldavik.aegis.PacifierUtils;
import com.peldavik.aegis.WardenInfo;
import com.peldavik.cloud.calendar.ChineseCalendarUtils;
import com.peldavik.cloud.location.LocationInfo;
import com.peldavik.utils.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The library called as a host program would, under Robolectric: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The day of the week is printed with the date so that skipped weekend days can be seen in the
     * output.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("EEE yyyy-MM-dd", Locale.ENGLISH);

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        SharedPreferences holidays = context.getSharedPreferences("holidays", Context.MODE_PRIVATE);
        SharedPreferences workdays = context.getSharedPreferences("workdays", Context.MODE_PRIVATE);
        // Keys are year-month-day with no zero padding, as 2027-1-1 shows; commit writes
        // synchronously, so the lookups below see the values.
        holidays.edit().putBoolean("2026-12-26", true).commit();
        workdays.edit().putBoolean("2027-1-1", true).commit();
        for (int[] date : new int[][]{{2026, 12, 26}, {2027, 1, 1}}) {
            Calendar cal = Calendar.getInstance();
            // Calendar months count from zero, so December 26 becomes set(2026, 11, 26); the time
            // of day is left at the current time.
            cal.set(date[0], date[1] - 1, date[2]);
            String from = DAY.format(cal.getTime());
            // As the calendar test expects, the marked Saturday 2026-12-26 stays, and Friday
            // 2027-1-1, marked as a workday, moves to Monday 2027-1-4.
            Calendar next = ChineseCalendarUtils.calculateDaysToNextAlarmWithoutHoliday(cal, holidays, workdays);
            System.out.println("next alarm from " + from + ": " + DAY.format(next.getTime()));
        }
        System.out.println("2026-12-26 marked in holidays: "
                + ChineseCalendarUtils.isChineseHolidayOrWorkday(holidays, 2026, 12, 26));
        // December 19 has no key, so this prints false.
        System.out.println("2026-12-19 marked in holidays: "
                + ChineseCalendarUtils.isChineseHolidayOrWorkday(holidays, 2026, 12, 19));

        Map<String, PacifierInfo.Action> actions = new HashMap<>();
        actions.put("android.intent.action.BOOT_COMPLETED",
                new PacifierInfo.Action("android.intent.action.BOOT_COMPLETED", PacifierUtils.MODE_ALLOWED));
        SparseArray<PacifierInfo.UidInfo> pacifierUids = new SparseArray<>();
        // The sparse array is keyed by the same uid the UidInfo holds.
        pacifierUids.put(10042, new PacifierInfo.UidInfo(10042, 1, actions));
        Parcel parcel = Parcel.obtain();
        new PacifierInfo.PackageInfo("com.example.app", pacifierUids).writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to zero before the creator reads;
        // otherwise the creator would read past the data.
        parcel.setDataPosition(0);
        PacifierInfo.PackageInfo pacifier = PacifierInfo.PackageInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // valueAt(0) is the single uid put in above.
        PacifierInfo.UidInfo pacifierUid = pacifier.getUidsInfo().valueAt(0);
        System.out.println("pacifier package " + pacifier.getPackageName() + ", uid " + pacifierUid.getUid()
                + " mode " + pacifierUid.getMode() + ", actions " + pacifierUid.getActions().keySet());

        SparseArray<WardenInfo.UidInfo> wardenUids = new SparseArray<>();
        wardenUids.put(10001, new WardenInfo.UidInfo(10001, 0));
        wardenUids.put(1010001, new WardenInfo.UidInfo(1010001, 1));
        parcel = Parcel.obtain();
        new WardenInfo.PackageInfo("com.example.other", wardenUids).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WardenInfo.PackageInfo warden = WardenInfo.PackageInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        StringBuilder modes = new StringBuilder();
        // SparseArray keeps its keys sorted, so uid 10001 prints before 1010001.
        for (int i = 0; i < warden.getUidsInfo().size(); i++) {
            WardenInfo.UidInfo uid = warden.getUidsInfo().valueAt(i);
            modes.append(" uid ").append(uid.getUid()).append(" mode ").append(uid.getMode());
        }
        System.out.println("warden package " + warden.getPackageName() + ":" + modes);

        ApplicationInfo app = new ApplicationInfo();
        app.flags = ApplicationInfo.FLAG_SYSTEM;
        System.out.println("system app is system: " + PackageUtils.isSystem(app));
        // An updated system app prints false, and so does an app with no flags; only FLAG_SYSTEM
        // on its own prints true.
        app.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        System.out.println("updated system app is system: " + PackageUtils.isSystem(app));
        app.flags = 0;
        System.out.println("ordinary app is system: " + PackageUtils.isSystem(app));

        LocationInfo location = new LocationInfo();
        location.setLocation("Beijing");
        // With no user mark, getLocation returns the location; once a non-empty mark is set, it
        // returns the mark.
        System.out.println("location without a user mark: " + location.getLocation());
        location.setUserMark("Office");
        System.out.println("location with a user mark: " + location.getLocation());
    }
}
