/*
 * Inherits all behavior from WXCallbackActivity and adds no members.
 */
package com.app.jiaxiao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{
	
	//当前类只是为了接收和处理微信返回给第三方应用的数据而建立




}
