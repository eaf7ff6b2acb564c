/*
 * Shows a list of book-ticket rows built from made-up data, without any server call. initView gets
 * an array from getData and passes it to AirTicketBookAdapter.
 */
package cn.com.elvito;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.ixrodor.elvito.adapter.AirTicketBookAdapter;
import com.ixrodor.elvito.basic.BasicActivity;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirSingleBookActivity extends BasicActivity {
	
	private AirTicketBookAdapter adapter;
	private ListView listView;
	private JSONArray list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_single_book);
		
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		
		list = getData();
		adapter = new AirTicketBookAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds 11 JSON objects, each holding only a "price" string.
	 */
	public JSONArray getData() {
		JSONArray array = new JSONArray();
		Random random = new Random();
		for (int i = 0; i < 11; i++) {
			// nextInt(1000) gives 0 to 999, so prices run from "0" to "999".
			long randomPrice = random.nextInt(1000);
			JSONObject jsonObject = new JSONObject();

			try {
				// put raises the checked JSONException; it is only logged, so the object is still
				// added without a price.
				jsonObject.put("price", String.valueOf(randomPrice));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			array.put(jsonObject);
		}

		return array;
	}

}
