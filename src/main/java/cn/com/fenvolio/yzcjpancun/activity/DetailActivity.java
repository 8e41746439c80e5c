/*
 * Builds a read-only name/value list for one bill from two string extras and shows it through
 * ListAdapter with item_list rows. The first row always holds the area. Every key of the
 * response's "data" object follows it, in the order JSONObject.keys() yields, with each value read
 * through optString. If the result text does not parse, or has no "data" object, the exception is
 * printed and only the area row is shown.
 */
package cn.com.fenvolio.yzcjpancun.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.fenvolio.yzcjpancun.R;
import cn.com.fenvolio.yzcjpancun.adapter.ListAdapter;
import cn.com.fenvolio.yzcjpancun.model.ListModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a bill that MainActivity looked up: the chosen area ("pcqy"), then each field of the
 * "data" object of the getData response ("result").
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        List<ListModel> rows = new ArrayList<>();
        // Rows are built with isEditable false; MainActivityTest checks that the value view then
        // comes out disabled.
        rows.add(new ListModel(getString(R.string.main_pcqy), getIntent().getStringExtra("pcqy"), false));
        try {
            JSONObject data = new JSONObject(getIntent().getStringExtra("result")).getJSONObject("data");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                rows.add(new ListModel(key, data.optString(key), false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView lvDetail = findViewById(R.id.lv_detail);
        lvDetail.setAdapter(new ListAdapter(this, R.layout.item_list, rows));
    }
}
