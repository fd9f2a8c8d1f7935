package com.app.jiaxiao.base;

/**
 * Push codes carried in a push payload. Values are unique, with oneCan and allCan swapped relative
 * to declaration order; do not renumber, senders match these numbers.
 */
public class PushCode {
	//推送常量
	public static final int studentList = 10001;//学员列表
	public static final int comein = 10002;//教练邀请学员
	public static final int recommendCoach = 10003;//推荐教练
	public static final int recommendStudent = 10004;//推荐学员
	public static final int userInfo = 10005;//重新设置用户信息
	public static final int bankAccount = 10006;//重新设置用户银行账号信息
	public static final int webview = 10007;//打开网页
	public static final int updateBankAccount = 10008;//更新银行账号信息
	public static final int coachesShare =10009;//分享
	public static final int studentShare =10010;//分享
	public static final int oneCan = 10012;//车辆详情
	public static final int allCan = 10011;//车辆列表
	public static final int billSum = 10013;//账单统计

}
