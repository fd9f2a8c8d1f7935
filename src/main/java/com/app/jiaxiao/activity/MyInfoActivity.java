/*
 * Reuses the registration step-two layout to show the signed-in coach's profile read-only.
 * showCoachInfo fills the fields from MyApplication.getCoach(), turns off editing and clicking,
 * and hides the registration-only parts. It also loads the profile photo through the image
 * fetcher. The next button opens QuoteUpdateActivity. If there is no coach, the fields keep their
 * layout defaults, but the name row and the button are still set up.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.Coach;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.view.CircleImageView;
import com.app.jiaxiao.view.InfoEditText;
import com.app.jiaxiao.view.SkipInfoEditText;
import com.app.jiaxiao.view.StepTitle;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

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
	@ViewInject(R.id.sex_man_layout)
	private RelativeLayout mSexManLayout;
	@ViewInject(R.id.sex_man_icon)
	private ImageView mSexManIcon;
	@ViewInject(R.id.sex_women_icon)
	private ImageView mSexWomenIcon;
	@ViewInject(R.id.sex_women_layout)
	private RelativeLayout mSexWomenLayout;
	@ViewInject(R.id.stepTitle)
	private StepTitle mStepTitle;

	@ViewInject(R.id.regist_head_error_text)
	private TextView mHeadErrorText;
	@ViewInject(R.id.regist_name)
	private InfoEditText mRegistName;
	@ViewInject(R.id.regist_sex)
	private InfoEditText mRegistSex;
	@ViewInject(R.id.regist_age)
	private InfoEditText mRegistAge;
	@ViewInject(R.id.regist_coach_age)
	private InfoEditText mRegistCoachAge;
	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;
	@ViewInject(R.id.regist_sex_layout)
	private RelativeLayout mRegistSexLayout;
	@ViewInject(R.id.name_layout)
	private LinearLayout mNameLayout;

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
		// Must run before showCoachInfo, which loads the photo through mImageFetcher.
		initImageFetcher(85);
		mNavTitle.setText("我的资料");
		showCoachInfo();
		mNameLayout.setVisibility(View.VISIBLE);
		mNextStep.setOnClickListener(this);
		mNextStep.setText("查看我的报价");
	}

	private void showCoachInfo() {
		Coach coach = MyApplication.getCoach();
		// With no coach, every field keeps its layout default, and only the title, name row and
		// button are configured.
		if (coach != null) {
			mRegistName.setContent(coach.name);
			mRegistName.setContentEditable(false);
			mRegistSex.setContent(coach.sexName);
			mRegistSex.setContentEditable(false);
			// The length limit is set before the content. Age and working years carry a unit
			// suffix, so an age of 35 is shown as three characters.
			mRegistAge.setEditMaxLength(3);
			mRegistAge.setContent(coach.age + "岁");
			mRegistAge.setContentEditable(false);
			mRegistCoachAge.setEditMaxLength(3);
			mRegistCoachAge.setContent(coach.workYear + "年");
			mRegistCoachAge.setContentEditable(false);
			mRegistMySchool.setContent(coach.schoolName);
			// Text fields are locked with setContentEditable(false), while the skip-style fields
			// are locked by turning off clicks.
			mRegistMySchool.setClickable(false);
			mRegistCarModel.setContent(coach.carModel);
			mRegistCarModel.setClickable(false);
			
			// Both certificate rows show fixed text and do not depend on any coach field.
			mRegistCoachEdit.setContent("已上传教练证");
			mRegistCoachEdit.setClickable(false);
			mRegistXingEdit.setContent("已上传星级证");
			mRegistXingEdit.setClickable(false);
			// The personal description is filled in, but unlike the other skip-style fields it is
			// left clickable.
			mRegistPersonalEdit.setContent(coach.personalDesc);
			Log.d("result", "personal="+coach.personalPhotoUrl);
			mImageFetcher.loadImage(coach.personalPhotoUrl, mHeadPic);
			mHeadLayout.setClickable(false);
			mHeadPic.setVisibility(View.VISIBLE);
			// The loaded photo replaces the placeholder image shown during registration.
			mRegistHeadText.setVisibility(View.GONE);
			// The step title and the sex chooser layout are hidden, so sex appears only as the
			// read-only field below.
			mStepTitle.setVisibility(View.GONE);
			mRegistSexLayout.setVisibility(View.GONE);
			mRegistSex.setVisibility(View.VISIBLE);
			mRegistSex.setContentEditable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// Opened with a null bundle, so QuoteUpdateActivity gets no extras from here.
			pushView(QuoteUpdateActivity.class, null);
			break;
		}
	}

}
