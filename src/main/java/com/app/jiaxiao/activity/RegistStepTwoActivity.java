/*
 * Second registration step, where a coach fills in a profile and sends it to the server. Text
 * fields are read from the views, while school, car model, description and the three photos arrive
 * as activity results and are held in fields. When the user status is 5 and a coach is stored,
 * those fields start from the earlier submission. On next, checkContent validates, upload sends
 * only newly picked photos to Upyun, the upload callback turns their replies into full urls, and
 * submit posts everything; on success the user is built from the reply and QuoteActivity opens.
 */
package com.app.jiaxiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.Constants;
import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.base.BaseTask;
import com.app.jiaxiao.entiy.Coach;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.task.UpyunUploadTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.CircleImageView;
import com.app.jiaxiao.view.InfoEditText;
import com.app.jiaxiao.view.SkipInfoEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**注册第二步：完善资料
 */
public class RegistStepTwoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.nav_back)
	private ImageView mNavBack;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.next_step)
	private Button mNextStep;
	@ViewInject(R.id.regist_carmodel)
	private SkipInfoEditText mRegistCarModel;
	@ViewInject(R.id.regist_coach_edit)
	private SkipInfoEditText mRegistCoachEdit;
	@ViewInject(R.id.regist_xing_edit)
	private SkipInfoEditText mRegistXingEdit;
	@ViewInject(R.id.regist_personal_edit)
	private SkipInfoEditText mRegistPersonalEdit;
	@ViewInject(R.id.regist_myschool)
	private SkipInfoEditText mRegistMySchool;
	@ViewInject(R.id.error_text)
	private TextView mErrorText;
	@ViewInject(R.id.regist_head_layout)
	private RelativeLayout mHeadLayout;
	@ViewInject(R.id.regist_head_pic)
	private CircleImageView mHeadPic;
	@ViewInject(R.id.regist_head_text)
	private ImageView mRegistHeadText;
	@ViewInject(R.id.regist_head_error_text)
	private TextView mHeadErrorText;
	@ViewInject(R.id.sex_man_layout)
	private RelativeLayout mSexManLayout;
	@ViewInject(R.id.sex_man_icon)
	private ImageView mSexManIcon;
	@ViewInject(R.id.sex_women_layout)
	private RelativeLayout mSexWomenLayout;
	@ViewInject(R.id.sex_women_icon)
	private ImageView mSexWomenIcon;
	@ViewInject(R.id.regist_name)
	private InfoEditText mRegistName;
	@ViewInject(R.id.regist_age)
	private InfoEditText mRegistAge;
	@ViewInject(R.id.regist_coach_age)
	private InfoEditText mRegistCoachAge;

	// 相册选图的请求码（1、5、6 是驾校、介绍、车型页面的结果码）
	private static final int PICK_HEAD = 11;
	private static final int PICK_COACH = 12;
	private static final int PICK_STAR = 13;

	private String sex = "";// "1"男 "2"女
	/**
	 * Set only from the school picker result or from a positive FahrschuleId on the stored coach;
	 * while it is empty, checkContent refuses to go on.
	 */
	private String schoolId = "";
	private String schoolName = "";
	private String schoolAddress = "";
	/**
	 * Sent next to carModel; checkContent tests carModel, not this id.
	 */
	private String carModelId = "";
	private String carModel = "";
	private String personalDesc = "";
	/**
	 * Comes only from the stored coach, and is sent only when the config holds no chosen county.
	 */
	private String countyId = "";
	// 本地选中、尚未上传的图片路径
	private String headPath, coachPicPath, starPicPath;
	// 已上传（或审核失败时已保存）的图片地址
	private String headUrl = "", coachPicUrl = "", starPicUrl = "";
	// 上传中的图片：0头像 1教练证 2星级证，与上传路径同序
	private List<Integer> uploadKinds = new ArrayList<Integer>();

	/**
	 * Cancelled in onDestroy through AppUtil.cancelTask.
	 */
	private UpyunUploadTask mUploadTask;
	private GetTask task;
	/**
	 * Time of the last back press that showed the exit hint, used for the two-second double-press
	 * check.
	 */
	private long exitTime;

	@Override
	protected int getLayoutId() {
		return R.layout.regist_step_two;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		initImageFetcher(85);
		mNavTitle.setText("完善资料");
		// The back arrow is hidden; back presses are handled by dispatchKeyEvent instead.
		mNavBack.setVisibility(View.GONE);

		mHeadLayout.setOnClickListener(this);
		mSexManLayout.setOnClickListener(this);
		mSexWomenLayout.setOnClickListener(this);
		mRegistMySchool.setOnClickListener(this);
		mRegistCarModel.setOnClickListener(this);
		mRegistPersonalEdit.setOnClickListener(this);
		mRegistCoachEdit.setOnClickListener(this);
		mRegistXingEdit.setOnClickListener(this);
		mNextStep.setOnClickListener(this);

		Coach coach = MyApplication.getCoach();
		if (MyApplication.getUserStatus() == 5 && coach != null) {// 审核失败：显示已提交的资料
			showCoach(coach);
		}
	}

	private void showCoach(Coach coach) {
		if (AppUtil.isNotEmpty(coach.failReason)) {
			mErrorText.setText(coach.failReason);
			mErrorText.setVisibility(View.VISIBLE);
		}
		mRegistName.setContent(coach.name);
		setSex(coach.sex);
		// Zero or negative age and work year count as unset and leave the fields blank, so
		// checkContent will ask for them again.
		if (coach.age > 0) mRegistAge.setContent(coach.age + "");
		if (coach.workYear > 0) mRegistCoachAge.setContent(coach.workYear + "");
		if (coach.FahrschuleId > 0) schoolId = coach.FahrschuleId + "";
		schoolName = coach.schoolName;
		mRegistMySchool.setContent(schoolName);
		carModel = coach.carModel;
		// 资料里车型的id是carType
		if (coach.carType > 0) carModelId = coach.carType + "";
		mRegistCarModel.setContent(carModel);
		personalDesc = coach.personalDesc;
		mRegistPersonalEdit.setContent(personalDesc);
		if (coach.countyId > 0) countyId = coach.countyId + "";
		// Stored photo urls count as already uploaded: checkContent accepts them and upload leaves
		// them out, so only newly picked images are sent.
		if (AppUtil.isNotEmpty(coach.personalPhotoUrl)) {
			headUrl = coach.personalPhotoUrl;
			mImageFetcher.loadImage(headUrl, mHeadPic);
			mHeadPic.setVisibility(View.VISIBLE);
			mRegistHeadText.setVisibility(View.GONE);
		}
		if (AppUtil.isNotEmpty(coach.coachesPicUrl)) {
			coachPicUrl = coach.coachesPicUrl;
			mRegistCoachEdit.setContent("已上传教练证");
		}
		if (AppUtil.isNotEmpty(coach.StatPicUrl)) {
			starPicUrl = coach.StatPicUrl;
			mRegistXingEdit.setContent("已上传星级证");
		}
	}

	private void setSex(String s) {
		// A null sex from the stored coach becomes empty, so checkContent asks for it; only "1" or
		// "2" lights an icon.
		sex = s == null ? "" : s;
		mSexManIcon.setImageResource("1".equals(sex) ? R.drawable.protocol_icon_select : R.drawable.protocol_icon_noselect);
		mSexWomenIcon.setImageResource("2".equals(sex) ? R.drawable.protocol_icon_select : R.drawable.protocol_icon_noselect);
	}

	/**
	 * Opens the gallery; the request code comes back in onActivityResult and tells which photo was
	 * chosen.
	 */
	private void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_head_layout:
			pickImage(PICK_HEAD);
			break;
		case R.id.regist_coach_edit:
			pickImage(PICK_COACH);
			break;
		case R.id.regist_xing_edit:
			pickImage(PICK_STAR);
			break;
		case R.id.sex_man_layout:
			setSex("1");
			break;
		case R.id.sex_women_layout:
			setSex("2");
			break;
		case R.id.regist_myschool:
			pushForResultView(SearchSchoolActivity.class, null, 1);
			break;
		case R.id.regist_carmodel:
			pushForResultView(MyCarModelActivity.class, null, 6);
			break;
		case R.id.regist_personal_edit: {
			Bundle bundle = new Bundle();
			bundle.putString("personalcontent", personalDesc);
			bundle.putString("name", mRegistName.getContent().trim());
			bundle.putString("schoolName", schoolName);
			bundle.putString("schoolAddress", schoolAddress);
			bundle.putString("coacheAge", mRegistCoachAge.getContent().trim());
			pushForResultView(PersonalIntroductionActivity.class, bundle, 5);
			break;
		}
		case R.id.next_step:
			if (checkContent()) {
				upload();
			}
			break;
		default:
			break;
		}
	}

	/**检查必填项*/
	private boolean checkContent() {
		// Checks run in form order and stop at the first gap. A photo passes if either a local
		// path or an uploaded url exists. Only the head photo also shows an inline error, and the
		// star certificate is not required.
		String msg = null;
		if (headPath == null && AppUtil.isEmpty(headUrl)) {
			msg = "请上传您的头像";
			mHeadErrorText.setText(msg);
			mHeadErrorText.setVisibility(View.VISIBLE);
		} else if (AppUtil.isEmpty(mRegistName.getContent().trim())) {
			msg = "请填写您的姓名";
		} else if (AppUtil.isEmpty(sex)) {
			msg = "请选择您的性别";
		} else if (AppUtil.isEmpty(mRegistAge.getContent().trim())) {
			msg = "请填写您的年龄";
		} else if (AppUtil.isEmpty(mRegistCoachAge.getContent().trim())) {
			msg = "请填写您的教龄";
		} else if (AppUtil.isEmpty(schoolId)) {
			msg = "请选择您的驾校";
		} else if (AppUtil.isEmpty(carModel)) {
			msg = "请选择您的车型";
		} else if (coachPicPath == null && AppUtil.isEmpty(coachPicUrl)) {
			msg = "请上传您的教练证";
		} else if (AppUtil.isEmpty(personalDesc)) {
			msg = "请填写我的介绍";
		}
		if (msg != null) {
			AppUtil.showShortMessage(mContext, msg);
			return false;
		}
		return true;
	}

	/**上传新选的图片，没有则直接提交*/
	private void upload() {
		// paths and uploadKinds are filled in the same order, so the i-th reply maps back to the
		// right photo; for example, with only a new coach and star photo, paths has two entries
		// and uploadKinds is [1, 2].
		List<String> paths = new ArrayList<String>();
		// Cleared so that kinds left from an earlier, failed attempt cannot shift the mapping.
		uploadKinds.clear();
		if (headPath != null) {
			paths.add(headPath);
			uploadKinds.add(0);
		}
		if (coachPicPath != null) {
			paths.add(coachPicPath);
			uploadKinds.add(1);
		}
		if (starPicPath != null) {
			paths.add(starPicPath);
			uploadKinds.add(2);
		}
		// With nothing new to upload, the form is posted at once with the stored urls.
		if (paths.isEmpty()) {
			submit();
			return;
		}
		mUploadTask = new UpyunUploadTask(uiChange, Constants.UPYUN_BUCKET, Constants.UPYUN_API_KEY);
		mUploadTask.execute(paths.toArray(new String[paths.size()]));
	}

	/**图片上传回调*/
	private BaseTask.UiChange uiChange = new BaseTask.UiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void lateUiChange(Object result, Boolean isSuccess, String requestTag) {
			hideDialog();
			// The code expects one JSON reply string per uploaded path, in the order of the paths.
			List<String> list = (List<String>) result;
			// On failure no field changes, so the picked paths stay set and the next tap on next
			// uploads them again.
			if (!isSuccess) {
				AppUtil.showShortMessage(mContext, "上传图片失败，请重试");
				return;
			}
			String[] urls = new String[list.size()];
			try {
				for (int i = 0; i < list.size(); i++) {
					// A reply without url makes getString throw, which stops the whole batch
					// before any field is updated.
					urls[i] = new JSONObject(list.get(i)).getString("url");
				}
			} catch (Exception e) {
				AppUtil.showShortMessage(mContext, "上传图片失败，请重试");
				return;
			}
			// 已上传的不再重传
			for (int i = 0; i < urls.length; i++) {
				// Each returned url is joined to the bucket domain; for example, a reply url
				// "/a.jpg" becomes the domain followed by /a.jpg.
				String url = Constants.UPYUN_DOMAIN + urls[i];
				switch (uploadKinds.get(i)) {
				case 0:
					headUrl = url;
					headPath = null;
					break;
				case 1:
					coachPicUrl = url;
					coachPicPath = null;
					break;
				case 2:
					starPicUrl = url;
					starPicPath = null;
					break;
				}
			}
			submit();
		}
	};

	/**提交资料*/
	private void submit() {
		// Every value is sent as a string; a photo that was neither picked nor stored goes as an
		// empty string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", mRegistName.getContent().trim());
		params.put("sex", sex);
		params.put("age", mRegistAge.getContent().trim());
		params.put("workYear", mRegistCoachAge.getContent().trim());
		params.put("FahrschuleId", schoolId);
		params.put("schoolName", schoolName);
		params.put("carModel", carModel);
		params.put("carModelId", carModelId);
		params.put("personalPhotoUrl", headUrl);
		params.put("coachesPicUrl", coachPicUrl);
		params.put("StarPicUrl", starPicUrl);
		params.put("personalDesc", personalDesc);
		// 选过区县时用选中的区县
		String nowCountyId = MyApplication.getNowCountyId();
		// The stored coach's county is used only when the config holds none, for example after
		// SearchProvinceActivity removed it.
		params.put("countyId", AppUtil.isNotEmpty(nowCountyId) ? nowCountyId : countyId);
		// task keeps the latest request so that onDestroy can cancel it.
		task = GetTask.getInterface();
		task.getString("http://app.example/jiaxiao/coaches/updateCoachInfo.do", params, submitUiChange);
	}

	/**提交资料回调*/
	private GetTask.GetUiChange submitUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			try {
				// Success needs a JSON reply with errorcode 0; any other code or a parse error
				// falls through to the failure message.
				JSONObject obj = new JSONObject((String) result);
				if (AppUtil.getJsonIntegerValue(obj, "errorcode") == 0) {
					// The reply is passed to User.constructUser, then QuoteActivity opens and this
					// screen is popped, so back does not return to the form.
					User.constructUser(obj);
					pushView(QuoteActivity.class, null);
					popView();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppUtil.showShortMessage(mContext, "提交失败，请重试");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored, so a cancelled picker changes nothing.
		if (data != null) {
			// The switch is on the result code: the pickers return 1, 5 or 6, while the gallery
			// returns RESULT_OK (-1), and the request code then tells which photo it was.
			switch (resultCode) {
			case 1:// 驾校
				schoolId = data.getStringExtra("schoolId");
				schoolName = data.getStringExtra("schoolName");
				schoolAddress = data.getStringExtra("address");
				mRegistMySchool.setContent(schoolName);
				break;
			case 5:// 我的介绍
				personalDesc = data.getStringExtra("personalText");
				mRegistPersonalEdit.setContent(personalDesc);
				break;
			case 6:// 车型
				carModelId = data.getStringExtra("carModelId");
				carModel = data.getStringExtra("carModel");
				mRegistCarModel.setContent(carModel);
				break;
			case Activity.RESULT_OK:// 相册
				onImagePicked(requestCode, data.getData());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onImagePicked(int requestCode, Uri uri) {
		// A null uri or an unreadable path stops here with a message and leaves earlier choices in
		// place.
		String path = uri == null ? null : getImagePath(uri);
		if (AppUtil.isEmpty(path)) {
			AppUtil.showShortMessage(mContext, "无法读取该图片");
			return;
		}
		switch (requestCode) {
		case PICK_HEAD: {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// The first decode reads only the bounds; the sample size then shrinks toward about
			// 200 px wide. For example, 1000 px gives 1000/200 = 5, which the decoder rounds down
			// to the power of two 4, giving 250 px. Widths under 200 give 0, and max raises that
			// to 1.
			opts.inSampleSize = Math.max(1, opts.outWidth / 200);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			// A file that cannot be decoded leaves headPath as it was.
			if (bitmap == null) {
				AppUtil.showShortMessage(mContext, "无法读取该图片");
				return;
			}
			headPath = path;
			mHeadPic.setImageBitmap(bitmap);
			mHeadPic.setVisibility(View.VISIBLE);
			mRegistHeadText.setVisibility(View.GONE);
			mHeadErrorText.setVisibility(View.GONE);
			break;
		}
		// Coach and star photos are only recorded by path here, not decoded; the label changes
		// before any upload has run.
		case PICK_COACH:
			coachPicPath = path;
			mRegistCoachEdit.setContent("已上传教练证");
			break;
		case PICK_STAR:
			starPicPath = path;
			mRegistXingEdit.setContent("已上传星级证");
			break;
		}
	}

	/**相册返回的图片路径*/
	private String getImagePath(Uri uri) {
		// file: uris already carry the path; content uris are resolved through the media store's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, column, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		// An empty cursor gives null, which onImagePicked reports as unreadable.
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndex(column[0]));
		}
		cursor.close();
		return path;
	}

	/**双击退出程序*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Two back presses within 2000 ms exit: the first shows the hint and stores the time, and
		// a second in time finishes this activity and calls onTerminate, which kills the process.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				AppUtil.showShortMessage(mContext, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				thisActivity.finish();
				mApp.onTerminate();
			}
			// Returning true consumes the back key down, so super never receives it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any running upload and request are cancelled along with the screen.
		AppUtil.cancelTask(mUploadTask);
		if (task != null) {
			task.cancelTask();
		}
	}
}
