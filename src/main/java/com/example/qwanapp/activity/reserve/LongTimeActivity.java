/*
 * Time picker: three NumberPickers give the start hour, the start half-hour and a length in
 * half-hour steps, prefilled from earlier picker items or from the mData and hour extras. onClick
 * turns the choice into minutes, rejects it with a toast when a well-formed schedule window does
 * not hold the whole span, and otherwise returns picker items, display strings, mData and hour
 * with result 2.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.Utility;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.view.ToastView;

/**
 * 选择开始时间和租用时长(半小时为单位)，须在服务时间schedule("09:00-18:00")之内
 */
public class LongTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Displayed values of the minute picker; its value 0 or 1 indexes this array and equals the
     * number of half hours.
     */
    private static final String[] MINUTES = {"00", "30"};
    private NumberPicker startHour, startMinute, length;
    private String schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        Utility.setTopView(this, "开始时间和时长");
        Intent intent = getIntent();
        schedule = intent.getStringExtra("schedule");
        ((TextView) findViewById(R.id.picker_info)).setText("服务时间：" + (schedule == null ? "" : schedule));
        startHour = (NumberPicker) findViewById(R.id.picker_one);
        startHour.setMinValue(0);
        startHour.setMaxValue(23);
        // Defaults to 8 when the caller passes no startItemTwo.
        startHour.setValue(intent.getIntExtra("startItemTwo", 8));
        startMinute = (NumberPicker) findViewById(R.id.picker_two);
        startMinute.setMinValue(0);
        startMinute.setMaxValue(MINUTES.length - 1);
        startMinute.setDisplayedValues(MINUTES);
        startMinute.setValue(intent.getIntExtra("startItemThree", 0));
        String[] lengths = new String[24];
        for (int i = 0; i < lengths.length; i++) {
            // Row i shows (i+1)/2 hours: i=0 gives "0.5小时", i=23 gives "12.0小时".
            lengths[i] = (i + 1) / 2.0 + "小时";
        }
        length = (NumberPicker) findViewById(R.id.picker_three);
        length.setVisibility(View.VISIBLE);
        // Values run 1 to 24 so value v means v half-hours, and the picker shows lengths[v-1] for
        // it.
        length.setMinValue(1);
        length.setMaxValue(lengths.length);
        length.setDisplayedValues(lengths);
        // Rebuilds half-hours from whole and half parts: longItemOne 2 and longItemTwo 1 give 5,
        // i.e. 2.5 hours; missing extras give 0, raised to the minimum 1.
        length.setValue(Math.max(1, intent.getIntExtra("longItemOne", 0) * 2 + intent.getIntExtra("longItemTwo", 0)));
        // A reopened order hands its start ("14:30") and length (2.5) instead of the picker items.
        String mData = intent.getStringExtra("mData");
        // Only a strict "HH:MM" is parsed; any minutes other than "30" select ":00".
        if (mData != null && mData.matches("\\d{2}:\\d{2}")) {
            startHour.setValue(Integer.parseInt(mData.substring(0, 2)));
            startMinute.setValue("30".equals(mData.substring(3)) ? 1 : 0);
        }
        double hour = intent.getDoubleExtra("hour", 0);
        if (hour > 0) {
            // Rounds to half-hours: hour 2.5 gives 5, hour 2.2 gives 4.
            length.setValue((int) Math.round(hour * 2));
        }
        findViewById(R.id.picker_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int h = startHour.getValue();
        // Start in minutes after midnight: hour 14 with minute index 1 gives 14*60+30 = 870.
        int start = h * 60 + startMinute.getValue() * 30;
        double hour = length.getValue() / 2.0;
        // Without a schedule of the form "HH:MM-HH:MM" no window check happens.
        if (!TextUtils.isEmpty(schedule) && schedule.matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}")) {
            int from = Integer.parseInt(schedule.substring(0, 2)) * 60 + Integer.parseInt(schedule.substring(3, 5));
            int to = Integer.parseInt(schedule.substring(6, 8)) * 60 + Integer.parseInt(schedule.substring(9, 11));
            // With schedule "09:00-18:00" the window is 540 to 1080; a 17:00 start for 2 hours
            // ends at 1140 and is refused, while ending exactly at 18:00 passes.
            if (start < from || start + hour * 60 > to) {
                ToastView toast = new ToastView(this, "服务时间为" + schedule);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }
        String mData = String.format("%02d:%s", h, MINUTES[startMinute.getValue()]);
        Intent data = new Intent();
        // 1 for hours after 12, else 0; hour 12 counts as 0.
        data.putExtra("startItemOne", h > 12 ? 1 : 0);
        data.putExtra("startItemTwo", h);
        data.putExtra("startItemThree", startMinute.getValue());
        // Splits the length into whole hours and a half: value 5 gives 2 and 1, the same form
        // onCreate reads back.
        data.putExtra("longItemOne", length.getValue() / 2);
        data.putExtra("longItemTwo", length.getValue() % 2);
        // Hour 14 with "14:30" gives "下午 2:30"; hours up to 12 keep the 24-hour text, so noon
        // shows as "上午 12:00".
        data.putExtra("time_one_set", h > 12 ? "下午 " + (h - 12) + mData.substring(2) : "上午 " + mData);
        data.putExtra("time_two_set", hour + "小时");
        data.putExtra("mData", mData);
        data.putExtra("hour", hour);
        setResult(2, data);
        finish();
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }
}
