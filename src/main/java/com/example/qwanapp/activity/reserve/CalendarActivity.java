/*
 * Date picker for the DAYS days starting today: each row is a day formatted by
 * DateUtils.dateToString, and rows are checked when their text equals a date passed in the date
 * extra, either one Date or a list of them. multiple() chooses the mode: single mode returns the
 * tapped Date at once, multiple mode shows a submit button that returns an ArrayList of the
 * checked Dates. Both paths end in back, which sets result 2 and closes the page.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.pb.DateUtils;
import com.insthub.BeeFramework.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择预约日期：从今天起的日期，选中一天即返回"date"
 */
public class CalendarActivity extends BaseActivity {
    /**
     * With 60 rows the last choosable day is today plus 59 days.
     */
    private static final int DAYS = 60;
    private ArrayList<Date> days = new ArrayList<Date>();
    private ListView list;

    /** 是否可选多天 */
    protected boolean multiple() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Utility.setTopView(this, "选择日期");
        ArrayList<String> chosen = new ArrayList<String>();
        Serializable given = getIntent().getSerializableExtra("date");
        // Compares formatted strings, not Date objects, so a passed date matches a row whenever
        // both format to the same text.
        if (given instanceof Date) {
            chosen.add(DateUtils.dateToString((Date) given));
        } else if (given instanceof ArrayList) {
            // Each element is cast to Date, so the list must hold only Dates.
            for (Object date : (ArrayList<?>) given) {
                chosen.add(DateUtils.dateToString((Date) date));
            }
        }
        // Zeroing the time puts every row's Date at local midnight, so returned Dates carry no
        // time of day.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < DAYS; i++) {
            days.add(day.getTime());
            names.add(DateUtils.dateToString(day.getTime()));
            // Adding to DAY_OF_MONTH rolls past month and year ends into the next month.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(multiple() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, multiple()
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < DAYS; i++) {
            // Sets every row explicitly, checking only those whose text is in chosen.
            list.setItemChecked(i, chosen.contains(names.get(i)));
        }
        if (multiple()) {
            View submit = findViewById(R.id.list_submit);
            submit.setVisibility(View.VISIBLE);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Date> dates = new ArrayList<Date>();
                    // The array holds only positions that were touched, and get returns false for
                    // all others.
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    for (int i = 0; i < DAYS; i++) {
                        if (checked.get(i)) {
                            dates.add(days.get(i));
                        }
                    }
                    back(dates);
                }
            });
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    back(days.get(position));
                }
            });
        }
    }

    /**
     * Takes Serializable so a single Date and an ArrayList of Dates both fit under the same date
     * extra.
     */
    private void back(Serializable date) {
        setResult(2, new Intent().putExtra("date", date));
        finish();
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }
}
