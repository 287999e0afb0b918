/*
 * City picker: onCreate asks HomeModel for the area tree, and OnMessageResponse flattens its
 * provinces into one list of cities shown by name. A tap stores the chosen city's areaId and
 * areaName in the quwanCity preferences and closes the page with result 2, so the caller reads the
 * choice from those preferences rather than from a result intent.
 */
package com.example.qwanapp.activity.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.model.HomeModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.AREA;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选择城市：选中的城市存到quwanCity(areaId、areaName)
 */
public class QuwanCityActivity extends BaseActivity implements BusinessResponse {
    private HomeModel model;
    private ArrayList<AREA> cities = new ArrayList<AREA>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Utility.setTopView(this, "选择城市");
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getSharedPreferences("quwanCity", Context.MODE_PRIVATE).edit();
                // position indexes cities directly because cities and the adapter's names are
                // filled in the same order.
                editor.putString("areaId", cities.get(position).areaId);
                editor.putString("areaName", cities.get(position).areaName);
                // commit writes before returning, so the preferences already hold the city when
                // the caller resumes.
                editor.commit();
                setResult(2);
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        model = new HomeModel(this);
        model.addResponseListener(this);
        model.areaServer();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only a successful area-list answer rebuilds the list; other urls or error codes leave it
        // as it was.
        if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.AREALIST)) {
            // Clearing first keeps cities in step with the freshly built names if the answer
            // arrives again.
            cities.clear();
            ArrayList<String> names = new ArrayList<String>();
            // Only the second level becomes rows: provinces with 2 and 3 cities give five rows,
            // positions 0 to 4.
            for (AREA province : model.areaList) {
                for (AREA city : province.children) {
                    cities.add(city);
                    names.add(city.areaName);
                }
            }
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        }
    }
}
