/*
 * Shows the car models available in the current city and lets the coach either pick one from the
 * list or type their own, then returns the choice to the caller with result code 6. The list is
 * loaded once in initView through task and getUiChange. Typing a model and pressing next does
 * three things: it saves the text in preferences, posts it through sendCarModelTask, and on a zero
 * errorcode returns the server id. Both callbacks show the dialog in preUiChange and hide it in
 * lateUiChange, and onDestroy cancels whichever tasks exist.
 */
package com.app.jiaxiao.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.MyCarModelAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.InfoEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyCarModelActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.carmodel_list)
	private ListView mCarmodelList;
	@ViewInject(R.id.next_step)
	private Button mNextStep;
	/**
	 * Created and attached before the list request starts, so getUiChange always has an adapter to
	 * refresh.
	 */
	private MyCarModelAdapter adpater;
	@ViewInject(R.id.regist_carmodel)
	private InfoEditText mCarModelText;

	@Override
	protected int getLayoutId() {
		return R.layout.carmodel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		mNavTitle.setText("我的车型");
		mNextStep.setOnClickListener(this);
		adpater = new MyCarModelAdapter();
		mCarmodelList.setAdapter(adpater);
		Map<String, String> params = new HashMap<String, String>();
		// The city from MyApplication keys the list request, and onClick sends the same city when
		// a typed model is posted.
		params.put("cityName", MyApplication.getNowCity());
		task = GetTask.getInterface();
		task.getList("http://app.coach-service.example/jiaxiao/coaches/getCarModel.do",
				params, "carModel", getUiChange);
		mCarmodelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast relies on the adapter holding the maps delivered by getUiChange, so
				// each row carries "id" and "carModel" keys.
				Map<String, Object> map = (Map<String, Object>) mCarmodelList
						.getItemAtPosition(position);
				String carModelId = AppUtil.getString(map, "id");
				String carModel = AppUtil.getString(map, "carModel");
				mIntent.putExtra("carModelId", carModelId);
				mIntent.putExtra("carModel", carModel);
				// The same result code 6 and extra names are used in sendCarModelUiChange, so the
				// caller reads a picked row and a typed model the same way.
				setResult(6, mIntent);
				popView();
			}
		});
		mCarModelText.getContentView().addTextChangedListener(
				new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// An empty field gets 14sp and any typed text 18sp, so the size changes as
						// soon as the first character is typed or the last one is deleted.
						if (s.length() == 0) {
							mCarModelText.getContentView().setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 14);
						} else {
							mCarModelText.getContentView().setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 18);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// Prefills the field from MyApplication; onClick stores the typed value under "mycarmodel"
		// in MyApplication.config.
		mCarModelText.setContent(MyApplication.getMyCarmodel());
	}

	@Override
	public void onClick(View v) {
		Map<String, String> map = null;
		switch (v.getId()) {
		case R.id.next_step:
			String carModel = mCarModelText.getContent();
			// Blank input sends nothing and only shows a toast, so the caller gets no result.
			if (AppUtil.isNotEmpty(carModel)) {
				map = new HashMap<String, String>();
				map.put("cityName", MyApplication.getNowCity());
				map.put("carModel", carModel);
				// The preference is committed before the request, so the typed model stays saved
				// even if the server later rejects it.
				SharedPreferences.Editor editor = MyApplication.config.edit();
				editor.putString("mycarmodel", carModel);
				editor.commit();

				// Each tap stores a new GetTask here, and onDestroy cancels only the one held
				// last.
				sendCarModelTask = GetTask.getInterface();
				sendCarModelTask.getString(
						"http://app.coach-service.example/jiaxiao/insertCarModel.do", map,
						sendCarModelUiChange);
			}else{
				AppUtil.showRadiusToast(mContext, "亲~请输入您的车型", Gravity.CENTER_VERTICAL, 0, 0);
			}
			break;
		}
	}

	private GetTask task;
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

		@SuppressWarnings("unchecked")
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String, Object>> data = (List<Map<String, Object>>) result;
			// A null or empty result leaves the adapter's current rows in place.
			if (data != null && data.size() > 0) {
				adpater.refreshUIByReplaceData(data);
			}
		}

		@Override
		public void preUiChange(String type) {
			showDialog();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both checks are needed because sendCarModelTask only exists after a non-empty submit.
		if (task != null) {
			task.cancelTask();
		}
		if (sendCarModelTask != null) {
			sendCarModelTask.cancelTask();
		}
	}

	private GetTask sendCarModelTask;
	private GetTask.GetUiChange sendCarModelUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String type) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String msg = (String) result;
			try {
				// An empty response ends with nothing but the hidden dialog, and any parsing
				// exception is caught and ends the callback without a message.
				if (AppUtil.isNotEmpty(msg)) {
					JSONObject sendCarModelJson = new JSONObject(msg);
					int errorcode = AppUtil.getJsonIntegerValue(
							sendCarModelJson, "errorcode");
					Log.d("result", "errorcode=" + errorcode);
					if (errorcode == 0) {
						JSONObject data = AppUtil.getDataJson(msg);
						int id = AppUtil.getJsonIntegerValue(data, "id");
						// The numeric id becomes a string, for example 12 becomes "12", matching
						// the string carModelId that the list path returns.
						mIntent.putExtra("carModelId", id + "");
						// Reads the field at response time, so the returned name is whatever the
						// field holds when the reply arrives.
						mIntent.putExtra("carModel", mCarModelText.getContent());
						setResult(6, mIntent);
						popView();
					} else {
						AppUtil.showRadiusToast(mContext, "提交失败", Gravity.CENTER_VERTICAL, 0, 0);
					}
				}
			} catch (Exception e) {
			}
		}
	};
}
