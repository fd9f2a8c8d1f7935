/*
 * Lets the user register a driving school that is not already listed, then hands the new school's
 * server id back to the screen that opened it. The name and detailed-address inputs are prefilled
 * from MyApplication, and the read-only area line is redrawn from MyApplication's current
 * province, city and district on every resume. On submit the inputs are validated and saved to
 * MyApplication.config, then the area fields, the name and the combined address are sent through
 * GetTask. getUiChange reads errorcode; on 0 it returns the id and name with result code 2 and
 * closes the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.InfoEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
    城市
    city
    区域
    county
    区域Id
    countyId
    驾校名称
    schoolName
    驾校地址
    address
*/

/*
* 返回值
* errorcode==0 请求成功
* id就是数据库的驾校id
*
* */
public class OtherSchoolActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.regist_school_name) private InfoEditText mSchoolName;
	@ViewInject(R.id.regist_school_address)private InfoEditText mSchoolAddress;
	@ViewInject(R.id.nav_title_img)	private RelativeLayout mNavTitleImgLayout;
	@ViewInject(R.id.nav_title_seachschool)private TextView mNavTitleSearchSchool;
	/**
	 * Free-text street detail typed by the user; the area part of the address lives in
	 * mSchoolAddress instead.
	 */
	@ViewInject(R.id.regist_school_sheet)private EditText mSchoolSheet;
	@ViewInject(R.id.next_step)private Button mNextStep;
	@ViewInject(R.id.nav_title) private TextView mNavTitle;
	/**
	 * Fetched again from GetTask.getInterface() on each submit rather than created once.
	 */
	private GetTask task;
	@Override
	protected int getLayoutId() {
		return R.layout.otherschool;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		mNavTitle.setText("所属驾校");//初始化标题内容
		mNavTitleImgLayout.setVisibility(View.VISIBLE);
		mNavTitleImgLayout.setOnClickListener(this);
		// The area line cannot be typed into; onResume fills it from MyApplication.
		mSchoolAddress.setContentEditable(false);
		mNextStep.setOnClickListener(this);
		//设置输入暗文文本大小
		mSchoolName.getContentView().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint shows at 14sp while the field is empty, and typed text grows to 18sp.
				if(s.length()==0){
					mSchoolName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}else{
					mSchoolName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Prefills the name and detail so a returning user does not retype them.
		String schoolName=MyApplication.getMySchoolName();
		mSchoolName.setContent(schoolName);
		mSchoolSheet.setText(MyApplication.getMySchoolAddress());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the area text is rebuilt from MyApplication's current province,
		// city and district each time this screen comes back into view, including after the area
		// picker closes.
		mSchoolAddress.setContent(MyApplication.getNowProvice()+MyApplication.getNowCity()+"市"+MyApplication.getNowDistrict(),18);
		mNavTitleSearchSchool.setText(MyApplication.getNowCity()+"-"+MyApplication.getNowDistrict());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_title_img:
				// Opens the area picker with request code 1; nothing is read from its result here,
				// and onResume redraws the area fields instead.
				this.pushForResultView(SelectAreaActivity.class, null, 1);
			break;
			case R.id.next_step:
				String schoolname=mSchoolName.getContent();
				String schooladdress=mSchoolAddress.getContent();
				String schoolSheet=mSchoolSheet.getText().toString();
				// Only the name and the detail are checked, since the area line is always filled
				// in onResume.
				if(AppUtil.isEmpty(schoolname)){
					AppUtil.showRadiusToast(mContext, "亲~请输入您的驾校", Gravity.CENTER_VERTICAL, 0, 0);
					return;
				}
				if(AppUtil.isEmpty(schoolSheet)){
					AppUtil.showRadiusToast(mContext, "亲~请输入驾校地址", Gravity.CENTER_VERTICAL, 0, 0);
					return;
				}
				Map<String, String> request=new HashMap<String, String>();
				request.put("county", MyApplication.getNowDistrict());
				request.put("city", MyApplication.getNowCity());
				request.put("countyId",MyApplication.getNowCountyId());
				request.put("schoolName", schoolname);
				// The address sent is the area line followed by the detail, for example area text
				// A plus detail B gives "AB".
				request.put("address", schooladdress+schoolSheet);//所在区域+详细地址
				// Name and detail are written to preferences before the request goes out, so they
				// are kept even if the submission fails.
				SharedPreferences.Editor edit=MyApplication.config.edit();
				edit.putString("myschoolAddress", schoolSheet);
				edit.putString("myschoolname", schoolname);
				edit.commit();
				task=GetTask.getInterface();
				task.getString("http://api.drivingschool.example/jiaxiao/insertFahrschule.do", request, getUiChange);
			break;
		}
	}
	private GetTask.GetUiChange getUiChange=new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String tag) {
			showDialog();
		}
		@Override
		public void lateUiChange(Object result) {
			// Closes the progress dialog opened in preUiChange before the response is looked at.
			hideDialog();
			String json=(String)result;
			try{
			// An empty response or a parse error leaves the screen open with no message; only a
			// parsed non-zero errorcode shows the failure toast.
			if(AppUtil.isNotEmpty(json)){
					JSONObject obj=new JSONObject(json);
					int erroCode=AppUtil.getJsonIntegerValue(obj, "errorcode");
					Log.d("result", "errorcode="+erroCode);
					if(erroCode==0){
						// The new school's id is read from the response's data object and returned
						// as a string extra.
						int schoolId=AppUtil.getJsonIntegerValue(AppUtil.getDataJson(json), "id");
						Log.d("result", "id="+schoolId);
						mIntent.putExtra("schoolId", schoolId+"");
						mIntent.putExtra("schoolName", mSchoolName.getContent());
						// Result code 2 together with the schoolId and schoolName extras is what
						// the calling screen receives.
						setResult(2,mIntent);
						OtherSchoolActivity.this.popView();
					}else{
						AppUtil.showRadiusToast(mContext, "提交失败", Gravity.CENTER_VERTICAL, 0, 0);
					}
			}
			}catch(Exception e){
				
			}
		}};
}
