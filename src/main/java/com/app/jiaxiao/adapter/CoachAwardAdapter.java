package com.app.jiaxiao.adapter;

/**
 * The month's recommendation rewards in MyIncomeActivity, in the rows of the recommendation page
 * (date, recommended person, reward).
 */
public class CoachAwardAdapter extends RecommedncoachAdapter {

	public CoachAwardAdapter() {
		super("");
	}
}
