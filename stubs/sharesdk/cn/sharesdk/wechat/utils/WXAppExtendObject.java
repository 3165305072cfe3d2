/*
 * Stand-in for ShareSDK's WeChat app-extend media object, which no package registry here serves.
 * It holds only the member that this project reads: the extra information WeChat hands over.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
