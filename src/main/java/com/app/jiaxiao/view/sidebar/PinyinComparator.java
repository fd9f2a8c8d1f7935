package com.app.jiaxiao.view.sidebar;

import java.util.Comparator;

/**
 * Orders by sort letter: A–Z, then "#".
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		int r = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
		return r != 0 ? r : o1.getSortLetters().compareTo(o2.getSortLetters());
	}

	private int rank(String letter) {
		return "#".equals(letter) ? 1 : 0;
	}
}
