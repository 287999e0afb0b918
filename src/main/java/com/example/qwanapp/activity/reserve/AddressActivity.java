/*
 * Address picker: onCreate shows the detail field prefilled from detailString and asks HomeModel
 * for the area tree. OnMessageResponse walks province, city and district, adding one single-choice
 * row per district as "province,city,district", keeping its three indexes in items, and checks the
 * row whose district id equals the aId extra. The submit button reads the checked row, looks the
 * district up again in model.areaList through the stored indexes, and returns indexes, id, row
 * text and trimmed detail with result 2.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.model.HomeModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.AREA;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选择服务地址：省市区和详细地址。返回oneItem、twoItem、threeItem(省市区的序号)、aId(区的id)、
 * cityString("省,市,区")和detailString
 */
public class AddressActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
    private HomeModel model;
    private ListView list;
    private EditText detail;
    /** 每一行的省市区序号 */
    private ArrayList<int[]> items = new ArrayList<int[]>();
    /**
     * Row texts, index-aligned with items and with the adapter's rows.
     */
    private ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Utility.setTopView(this, "服务地址");
        detail = (EditText) findViewById(R.id.list_detail);
        detail.setVisibility(View.VISIBLE);
        String detailString = getIntent().getStringExtra("detailString");
        // Without the extra the field keeps whatever text the layout gives it.
        if (detailString != null) {
            detail.setText(detailString);
        }
        list = (ListView) findViewById(R.id.list);
        // Single choice lets onClick read exactly one position with getCheckedItemPosition.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        View submit = findViewById(R.id.list_submit);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        model = new HomeModel(this);
        model.addResponseListener(this);
        model.areaServer();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.AREALIST)) {
            String aId = getIntent().getStringExtra("aId");
            // Stays -1 when no district id equals aId, for instance when the extra is missing.
            int checked = -1;
            for (int one = 0; one < model.areaList.size(); one++) {
                AREA province = model.areaList.get(one);
                for (int two = 0; two < province.children.size(); two++) {
                    AREA city = province.children.get(two);
                    for (int three = 0; three < city.children.size(); three++) {
                        AREA district = city.children.get(three);
                        if (district.areaId.equals(aId)) {
                            // items.size() before the add is the index this row is about to get.
                            checked = items.size();
                        }
                        // For the second district of the first city of the third province this
                        // stores {2, 0, 1}.
                        items.add(new int[]{one, two, three});
                        names.add(province.areaName + "," + city.areaName + "," + district.areaName);
                    }
                }
            }
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
            // Only a match is preselected; otherwise nothing is checked and submit asks the user
            // to choose.
            if (checked >= 0) {
                list.setItemChecked(checked, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // INVALID_POSITION comes back while no row is checked, e.g. before the area list has
        // arrived.
        int position = list.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            ToastView toast = new ToastView(this, "请选择地区");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        int[] item = items.get(position);
        // The stored indexes are only valid for the tree items was built from, so model.areaList
        // must still hold that tree.
        AREA province = model.areaList.get(item[0]);
        AREA city = province.children.get(item[1]);
        Intent data = new Intent();
        data.putExtra("oneItem", item[0]);
        data.putExtra("twoItem", item[1]);
        data.putExtra("threeItem", item[2]);
        data.putExtra("aId", city.children.get(item[2]).areaId);
        // The row text doubles as cityString: the three area names joined by commas.
        data.putExtra("cityString", names.get(position));
        data.putExtra("detailString", detail.getText().toString().trim());
        // Result code 2 carries the data intent; leaving by back sets no result here.
        setResult(2, data);
        finish();
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }
}
