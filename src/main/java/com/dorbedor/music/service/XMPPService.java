/*
 * A bound service that logs into a chat server and joins a multi-user room on a background thread
 * started in onCreate, then lets clients send text to that room wrapped in JSON. mChatRoom is
 * written by that thread and read by sendMessage on the caller's thread, hence volatile. Until the
 * join succeeds the room stays null and sendMessage drops every message. onDestroy logs out
 * through the shared XMPPManager.
 */
package com.dorbedor.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorbedor.music.xmpp.XMPPManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class XMPPService extends Service {
	private Binder mBinder = new XMPPServiceBinder();
	private XMPPManager mChatManager;
	
	private volatile MultiUserChat mChatRoom;
	private Thread mChatThread;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mChatManager = XMPPManager.getIntance(); 
		mChatThread = new Thread() {
			@Override
			public void run() {
				super.run();
				String mUserName = "109193";
				String mPassWord = "YOUR_XMPP_PASSWORD";
				boolean isSuccess = mChatManager.login(mUserName, mPassWord);
				if(isSuccess){
					// The room is joined only after a successful login; if login fails mChatRoom
					// stays null for the service's lifetime.
					mChatRoom = mChatManager.joinRoom(mUserName+"@live.chat.example", "110088", mPassWord);
				}
			}
		};
		mChatThread.start();
	}
	
	public void sendMessage(String msg){
		if(mChatRoom!=null){
			try {
				String message = getFormatMessage(msg);
				// Empty text yields null from getFormatMessage and is not sent.
				if(message!=null){
					mChatRoom.sendMessage(message);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mChatManager.logout();
	}
	
	public class XMPPServiceBinder extends Binder {
		public XMPPService getService() {
			return XMPPService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
	
	/**
	 * 得到格式化的聊天消息字符串
	 */
	private String getFormatMessage(String msg){
		// Builds a JSON object with the body, a timestamp and fixed sender and recipient fields,
		// or returns null for empty text or a JSONException.
		if(!TextUtils.isEmpty(msg)){
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("body", msg);
				// Only minutes and seconds are kept: at 14:05:09 the timestamp is 05:09.
				SimpleDateFormat dateFormat= new SimpleDateFormat("mm:ss",Locale.CHINA);
				String time_stamp = dateFormat.format(new Date());
				jobj.put("timestamp", time_stamp);
				jobj.put("from_name", "xx");
				jobj.put("to_name","所有人");
				jobj.put("to_uid","NaN");
				return jobj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
}
