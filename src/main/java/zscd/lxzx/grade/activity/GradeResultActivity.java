/*
 * Shows one term's grades received from GradeActivity as "subject#credit#grade" strings, turned
 * into maps for GradeListAdapter. For the current term every row starts masked (isFirstTime
 * "true"); tapping a masked row opens GradeTigerActivity with request code 100, and result code
 * 200 unmasks that row and saves the whole list as JSON in the "grade" preferences. A later visit
 * to the same current term loads that saved list in place of the received one, so revealed rows
 * stay revealed.
 */
package zscd.lxzx.grade.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zscd.lxzx.R;

public class GradeResultActivity extends Activity {

	private ImageButton backBtn;
	private TextView titleBar;

	private ListView gradeList;
	private List<Map<String, String>> grades = new ArrayList<Map<String, String>>();

	private ArrayList<String> results;

	private String xnxqh;
	// 判断看的是本学期还是以前的
	private boolean isThisTerm;

	private GradeListAdapter gAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graderesult);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		titleBar = (TextView) findViewById(R.id.titleBar);

		gradeList = (ListView) findViewById(R.id.grade_result_list);

		Bundle bundle = getIntent().getExtras();

		xnxqh = bundle.getString("xnxqh");
		isThisTerm = bundle.getBoolean("isThisTerm");
		titleBar.setText(xnxqh + " 期成绩");

		results = bundle.getStringArrayList("grade_result");

		for (String data : results) {
			Map<String, String> map = new HashMap<String, String>();

			// Example: "Math#4#85" gives Math, 4 and 85; split drops trailing empty fields, so a
			// string like "Math#4#" yields two parts and all[2] throws.
			String[] all = data.split("#");
			map.put("subject", all[0]);
			map.put("credit", all[1]);
			map.put("grade", all[2]);
			if (isThisTerm) {
				map.put("isFirstTime", String.valueOf(true));
			} else {
				map.put("isFirstTime", String.valueOf(false));
			}

			grades.add(map);
		}

		SharedPreferences sp = getSharedPreferences("grade",
				Activity.MODE_PRIVATE);
		String savedXnxqh = sp.getString("xnxqh", null);

		// When a list has been saved for this term, it replaces the grades just received.
		if (xnxqh.equals(savedXnxqh) && isThisTerm) {
			// loadState swaps in a new list for the grades field, so it has to run before the
			// adapter is built; then the adapter and the click handler use the same list.
			loadState();
		}
		gAdapter = new GradeListAdapter(this, grades);
		gradeList.setAdapter(gAdapter);

		// 点击求不挂科
		gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = grades.get(position);

				if (String.valueOf(true).equals(map.get("isFirstTime"))) {
					Intent intent = new Intent(GradeResultActivity.this,
							GradeTigerActivity.class);

					intent.putExtra("subject", map.get("subject"));
					intent.putExtra("grade", map.get("grade"));
					// position comes back in the result intent so onActivityResult can find the
					// row.
					intent.putExtra("position", position);

					startActivityForResult(intent, 100);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
	}

	/**
	 * 存储本学期成绩
	 */
	public void saveState() {
		// Only the current term is saved, overwriting any earlier save; storing xnxqh lets
		// onCreate reuse the list only for that same term.
		if (isThisTerm) {
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"grade", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("xnxqh", xnxqh);

			Gson gson = new Gson();
			editor.putString("grades", gson.toJson(grades));
			editor.commit();
		}
	}

	/**
	 * 获取存储的本学期成绩
	 */
	public void loadState() {
		if (isThisTerm) {
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"grade", Activity.MODE_PRIVATE);
			String savedXnxqh = mySharedPreferences.getString("xnxqh", null);
			String gset = mySharedPreferences.getString("grades", null);
			if (savedXnxqh != null && gset != null) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds a list
				// of string maps.
				Type type = new TypeToken<ArrayList<Map<String, String>>>() {
				}.getType();
				grades = gson.fromJson(gset, type);
			}
		}
	}

	// 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// 获取下标值
			int position = data.getExtras().getInt("position");
			if (resultCode == 200) {
				grades.get(position).put("isFirstTime", String.valueOf(false));
				saveState();
				gAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
