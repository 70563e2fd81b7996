/*
 * Shows a live chat list and a send box. onCreate binds XMPPService; once connected the fragment
 * registers itself with the XMPPManager singleton, which delivers messages to onMessage. Each
 * message is moved to the UI thread, parsed from its JSON body into a "name 说 ：text" line and
 * appended to the adapter. Sending goes through the bound service. The adapter lives from onCreate
 * to onDestroy while the view is rebuilt after each onDestroyView, and onDestroy unregisters the
 * listener and unbinds.
 */
package com.dorbedor.music.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbedor.music.R;
import com.dorbedor.music.adapter.LiveChatListAdapter;
import com.dorbedor.music.service.XMPPService;
import com.dorbedor.music.xmpp.OnChatListener;
import com.dorbedor.music.xmpp.XMPPManager;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements OnChatListener{
	private View mRootView;
	private ListView mListView;
	private EditText mChatEdit;
	private LiveChatListAdapter mListAdapater;
	private Button mChatBtn;
	
	private XMPPManager mChatManager;
	/**
	 * Null until onServiceConnected; the send button checks it.
	 */
	private XMPPService mChatService;
	
	private String mRoomId;

	private String[] mStickers = new String[]{"[微笑/]","[色/]","[发呆/]","[哭/]","[害羞/]","[睡/]",
			"[大哭/]","[发怒/]","[龇牙/]","[难过/]","[抓狂/]","[吐/]","[偷笑/]","[可爱/]","[惊恐/]","[流汗/]",
			"[大兵/]","[衰/]","[擦汗/]","[抠鼻/]","[鼓掌/]","[坏笑/]","[哈欠/]","[鄙视/]","[委屈/]","[阴险/]","[亲亲/]",
			"[可怜/]","[菜刀/]","[啤酒/]","[猪头/]","[爱心/]","[月亮/]","[太阳/]","[拥抱/]","[强/]","[弱/]","[胜利/]",
			"[爱你/]","[OK/]","[飞吻/]","[跳舞/]","[祝福/]","[生气/]","[伸舌头/]","[加油/]","[小鬼/]","[蛋糕/]","[心碎/]"};
	
	/*******************************
	 * newInstance
	 ******************************/
	public static ChatFragment newInstance(String roomId){
		ChatFragment f = new ChatFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	/*******************************
	 * life circle
	 ******************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChatManager = XMPPManager.getIntance();
		// BIND_AUTO_CREATE starts the service if needed. Listener registration waits for the
		// connection callback, so no messages are shown before the service is bound.
		getActivity().bindService(new Intent(getActivity(), XMPPService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		mListAdapater = new LiveChatListAdapter(getActivity());
	}
	
	public void onResume() {
		super.onResume();
	};
	
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onServiceConnected and the bind from onCreate.
		mChatManager.unregisterOnChatListener(this);
		getActivity().unbindService(mServiceConnection);
	};
	
	ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be an XMPPService.XMPPServiceBinder.
			mChatService = ((XMPPService.XMPPServiceBinder)service).getService();
			mChatManager.registerOnChatListener(ChatFragment.this);
		}
	};
	
	/*******************************
	 * 创建响应的View与其他
	 ******************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onDestroyView clears mRootView, so a new view is inflated each time the view is
		// recreated. The adapter made in onCreate is reused, so earlier messages stay in the list.
		if (mRootView == null) {
			//构建View
			initView(inflater, container);
			
		}
		return mRootView;
	};
	
	/**
	 * 构建view
	 * @param inflater
	 * @param container
	 */
	private void initView(LayoutInflater inflater, ViewGroup container){
		// The container supplies layout params, but attachToRoot is false because the fragment
		// manager attaches the view itself.
		mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
		mListView = (ListView)mRootView.findViewById(R.id.live_chat_listview);
		mListView.setAdapter(mListAdapater);
		mChatEdit = (EditText)mRootView.findViewById(R.id.live_chat_edit);
		mChatBtn = (Button) mRootView.findViewById(R.id.live_chat_btn);
		mChatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the chat service is bound the line stays in the box to be sent again.
				if (mChatService == null) {
					return;
				}
				// The raw text is sent. The keyboard is hidden and the box cleared only after the
				// send call returns.
				mChatService.sendMessage(mChatEdit.getText().toString());
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(mChatEdit.getWindowToken(),0);  
				mChatEdit.setText("");
			}
		});
		
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		mRootView = null;
		
	}
	
	@Override
	public void onMessage(final Message msg) {
		// The adapter and ListView are touched only on the UI thread, whatever thread delivers the
		// message.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mListAdapater != null) {
					String content = getFormatMessageBody(msg);
					if (content == null) {
						return;
					}
					mListAdapater.addMessage(content);
					// Scrolls the list toward the row just added.
					mListView.setSelection(mListAdapater.getCount());
				}
			}
		});
	}
	
	/**
	 * Returns null for a null message, an empty body or unparsable JSON. Missing keys become empty
	 * strings through optString. Example: {"from_name":"A","body":"hi"} gives "A 说 ：hi".
	 */
	private String getFormatMessageBody(Message msg){
		if (msg != null) {
			String body = msg.getBody();
			if (!TextUtils.isEmpty(body)) {
				// body is JSON carrying "from_name" and "body"
				JSONObject jobj;
				try {
					jobj = new JSONObject(body);
					String fromName = jobj.optString("from_name");
					String content = jobj.optString("body");
					return fromName + " 说 ：" +  content;
				} catch (JSONException e) {
					//数据解析异常
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
}
