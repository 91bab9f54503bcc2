/*
 * Shows a full-screen dialog with year, month and day wheels and, when it is dismissed, reports
 * the chosen date as a yyyy-MM-dd string. Wheel items are Chinese-suffixed labels such as "1990年",
 * "3月" and "5日". The selection listeners store the latest label of each wheel in year, month and
 * day, and February's day list is cut to 28 or extended to 29 entries whenever the month or year
 * changes. The set*Offset methods must be called before onResume, which posts the initial
 * selections; onDismiss strips the suffixes and hands the date to the listener.
 */
package com.cyranex.extra.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlaza.sld.R;
import com.cyranex.extra.wheel.adapter.ArrayWheelAdapter;
import com.cyranex.extra.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class BirthDayPickerDialog extends DialogFragment {

    private WheelView<String> yearWheelView, monthWheelView, dayWheelView;

    /**
     * Latest labels reported by the wheels, suffix included; each stays null until its wheel
     * reports a selection, and the code strips the last character before parsing.
     */
    private String year, month, day;

    /**
     * Maps each month label to its day labels; the February list is the same object handed to the
     * day adapter, and the leap-year handlers add or remove its "29日" in place, so the change
     * persists in the map.
     */
    private HashMap<String, List<String>> dayMap;

    /**
     * Zero-based positions applied in onResume after each wheel's header views; they default to 0,
     * which selects 1955年, 1月 and 1日.
     */
    private int yearOffset, monthOffset, dayOffset;

    private OnBirthDaySelectedListener listener;

    public void setOnBirthDaySelectedListener(OnBirthDaySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }

    public void setYearOffset(String year) {
        // Positions are counted from 1955, the first entry of generateYear; for example "1990"
        // gives offset 35, and the 36th item is "1990年". Text that is not a number throws
        // NumberFormatException.
        yearOffset = Integer.parseInt(year) - 1955;
    }

    /**
     * Month and day are 1-based, so "3" gives offset 2, which points at the third item, "3月".
     */
    public void setMonthOffset(String month) {
        monthOffset = Integer.parseInt(month) - 1;
    }

    public void setDayOffset(String day) {
        dayOffset = Integer.parseInt(day) - 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_birthday_picker, container, false);
        View emptyArea = view.findViewById(R.id.view);
        emptyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BirthDayPickerDialog.this.dismissAllowingStateLoss();
            }
        });
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = Color.parseColor("#666666");
        style.selectedTextColor = Color.parseColor("#333333");
        yearWheelView = (WheelView<String>) view.findViewById(R.id.year);
        yearWheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        yearWheelView.setSkin(WheelView.Skin.Holo);
        // generateYear excludes its end value, so the list runs from 1955年 to 2015年, 61 entries.
        yearWheelView.setWheelData(generateYear(1955, 2016));
        yearWheelView.setStyle(style);
        yearWheelView.setItemGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        final List<String> monthList = generateMonth();
        monthWheelView = (WheelView<String>) view.findViewById(R.id.month);
        monthWheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        monthWheelView.setSkin(WheelView.Skin.Holo);
        monthWheelView.setWheelData(monthList);
        monthWheelView.setStyle(style);


        dayMap = generateDay();
        dayWheelView = (WheelView<String>) view.findViewById(R.id.day);
        final ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter(getActivity());
        dayWheelView.setWheelAdapter(dayAdapter);
        dayWheelView.setSkin(WheelView.Skin.Holo);
        // The day wheel starts with the days of whichever month is selected now, looked up by its
        // label in dayMap.
        dayWheelView.setWheelData(dayMap.get(monthList.get(monthWheelView.getSelection())));
        dayWheelView.setStyle(style);
        dayWheelView.setItemGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        dayWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                day = o;
            }
        });

        monthWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                month = o;
                // Only February depends on the year; other months keep the day counts built by
                // generateDay.
                if ("2月".equals(o)) {
                    try {
                        // Drops the trailing 年 to get the number, so "1992年" becomes 1992; before
                        // the year wheel reports a selection, year is null, and the resulting
                        // exception is caught and printed, leaving the list unchanged.
                        int year = Integer.parseInt(BirthDayPickerDialog.this.year.substring(0, BirthDayPickerDialog.this.year.length() - 1));
                        List<String> datas = dayMap.get(o);

                        // 1992 is a leap year, so a 28-entry list gains "29日"; 1993 is not, so a
                        // 29-entry list loses its last entry. Lists that already have the right
                        // size are left alone.
                        boolean leap = new GregorianCalendar().isLeapYear(year);
                        //闰年
                        if (leap) {
                            if (datas.size() == 28) {
                                datas.add("29日");
                            }
                        } else {//平年
                            if (datas.size() == 29) {
                                datas.remove(datas.size() - 1);
                            }
                        }
                        dayAdapter.setData(datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        yearWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {

            @Override
            public void onItemSelected(int position, String o) {
                year = o;
                // Changing the year repeats the February adjustment, so moving from 1992年 to 1993年
                // with 2月 selected shortens the day list to 28.
                if ("2月".equals(month)) {
                    try {
                        int year = Integer.parseInt(BirthDayPickerDialog.this.year.substring(0, BirthDayPickerDialog.this.year.length() - 1));
                        List<String> datas = dayMap.get(month);
                        boolean leap = new GregorianCalendar().isLeapYear(year);
                        //闰年
                        if (leap) {
                            if (datas.size() == 28) {
                                datas.add("29日");
                            }
                        } else {//平年
                            if (datas.size() == 29) {
                                datas.remove(datas.size() - 1);
                            }
                        }
                        dayAdapter.setData(datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each selection is posted to run later on the wheel's message queue rather than
        // immediately; the index adds the wheel's header-view count to the stored offset.
        monthWheelView.post(new Runnable() {
            @Override
            public void run() {
                monthWheelView.requestFocusFromTouch();
                monthWheelView.setSelection(monthWheelView.getHeaderViewsCount() + monthOffset);
            }
        });
        dayWheelView.post(new Runnable() {
            @Override
            public void run() {
                dayWheelView.requestFocusFromTouch();
                dayWheelView.setSelection(dayWheelView.getHeaderViewsCount() + dayOffset);
            }
        });
        yearWheelView.post(new Runnable() {
            @Override
            public void run() {
                yearWheelView.requestFocusFromTouch();
                yearWheelView.setSelection(yearWheelView.getHeaderViewsCount() + yearOffset);
            }
        });

        //左右联动
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms after onResume. From then on the month wheel is joined to the day
                // wheel and given dayMap, the same map whose February list the listeners edit.
                monthWheelView.join(dayWheelView);
                monthWheelView.joinDatas(dayMap);
            }
        }, 1000);
    }

    /**
     * Builds labels such as "1955年" from from, inclusive, to end, exclusive; when from is not
     * below end the list is empty.
     */
    private ArrayList<String> generateYear(int from, int end) {
        ArrayList<String> years = new ArrayList<>();
        for (int i = from; i < end; i++) {
            years.add(String.format(Locale.CHINA, "%1$d年", i));
        }
        return years;
    }

    private ArrayList<String> generateMonth() {
        ArrayList<String> months = new ArrayList<>(12);
        for (int i = 1; i <= 12; i++) {
            months.add(String.format(Locale.CHINA, "%1$d月", i));
        }
        return months;
    }

    /**
     * Day counts come from the current year's calendar, so February has 29 entries when the
     * current year is a leap year and 28 otherwise, until the month and year listeners adjust it.
     */
    private HashMap<String, List<String>> generateDay() {
        Calendar calendar = Calendar.getInstance();
        // start from the first day so that setting the month never rolls over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        HashMap<String, List<String>> dayMap = new HashMap<>();
        for (int i = 1; i <= 12; i++) {
            calendar.set(Calendar.MONTH, i - 1);
            ArrayList<String> days = new ArrayList<>();
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int j = 1; j <= maxDay; j++) {
                days.add(String.format(Locale.CHINA, "%1$d日", j));
            }
            dayMap.put(String.format(Locale.CHINA, "%1$d月", i), days);
        }
        return dayMap;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            try {
                // Strips the suffix from each label and pads month and day to two digits, so
                // "1990年", "3月" and "5日" give "1990-03-05". If any label is still null or not
                // numeric, the exception is printed and the listener is not called.
                listener.onSelected(
                        String.format(Locale.CHINA, "%1$d-%2$02d-%3$02d",
                                Integer.parseInt(year.substring(0, year.length() - 1)),
                                Integer.parseInt(month.substring(0, month.length() - 1)),
                                Integer.parseInt(day.substring(0, day.length() - 1)))
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnBirthDaySelectedListener {
        void onSelected(String birthday);
    }
}
