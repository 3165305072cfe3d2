/*
 * Stand-in for ShareSDK's WeChat message class, which no package registry here serves. It holds
 * only the member that this project reads: the message's media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public Object mediaObject;
}
