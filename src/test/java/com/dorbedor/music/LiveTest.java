package com.dorbedor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.dorbedor.music.activity.AudientListActivity;
import com.dorbedor.music.activity.ChatMoreInfoActivity;
import com.dorbedor.music.activity.LiveActivity;
import com.dorbedor.music.activity.NextLiveActivity;
import com.dorbedor.music.adapter.LiveListAdapter;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.fragment.ChatFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.service.LiveAlramService;
import com.dorbedor.music.service.XMPPService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/**
 * The live part: the room of a live on now (chat through prosody, head count), its audience and
 * info pages, and the reminder for a live to come. Needs prosody (stubs/prosody/start.sh) running.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private Application app;

	@Before
	public void setUp() {
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void roomShowsChatAndHeadCount() throws Exception {
		TestApp.bind(XMPPService.class);
		ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent()).setup();
		assertTrue(room.get().getSupportFragmentManager().findFragmentById(R.id.live_chat_container) instanceof ChatFragment);
		// room_status of musician 101's room: two followers (stubs/server/data.json)
		final Button audience = (Button) room.get().findViewById(R.id.live_audient_btn);
		assertTrue(TestApp.waitFor(() -> "观众 2".equals(audience.getText().toString())));
		room.pause().stop().destroy();
	}

	@Test
	public void sentLineComesBackFromRoomAndEmptyLineIsNotSent() throws Exception {
		ServiceController<XMPPService> chat = TestApp.bind(XMPPService.class).create();
		ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent()).setup();
		final XMPPService service = chat.get();
		assertTrue("joined the room", TestApp.waitFor(() -> field(service, "mChatRoom") != null));

		EditText edit = (EditText) room.get().findViewById(R.id.live_chat_edit);
		Button send = (Button) room.get().findViewById(R.id.live_chat_btn);
		final ListView list = (ListView) room.get().findViewById(R.id.live_chat_listview);
		send.performClick();
		final String line = "hello " + System.nanoTime();
		edit.setText(line);
		send.performClick();
		assertEquals("", edit.getText().toString());
		assertTrue(TestApp.waitFor(() -> rows(list).contains("xx 说 ：" + line)));
		assertFalse(rows(list).contains("xx 说 ："));
		room.pause().stop().destroy();
		chat.destroy();
	}

	@Test
	public void audiencePageListsRoomUsers() throws Exception {
		AudientListActivity page = Robolectric.buildActivity(AudientListActivity.class,
				openedFromRoom(R.id.live_audient_btn, AudientListActivity.class)).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.audient_list);
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.audient_nick_name)).getText().toString());
		}
		// the musician, then the two who follow them (stubs/server/data.json)
		assertEquals(3, names.size());
		assertEquals("青石乐队", names.get(0));
		assertEquals(3, new HashSet<String>(names).size());
	}

	@Test
	public void infoPagesShowLiveDetailAndMusiciansNextLive() throws Exception {
		final Live live = live("301");
		final ChatMoreInfoActivity info = Robolectric.buildActivity(ChatMoreInfoActivity.class,
				openedFromRoom(R.id.live_more_info_btn, ChatMoreInfoActivity.class)).setup().get();
		final TextView detail = (TextView) info.findViewById(R.id.activity_detail);
		assertTrue(TestApp.waitFor(() -> live.mLiveDesc.equals(detail.getText().toString())));
		assertEquals("青石乐队", ((TextView) info.findViewById(R.id.livedetail_musician_name)).getText().toString());
		final TextView next = (TextView) info.findViewById(R.id.next_live_name);
		assertTrue(TestApp.waitFor(() -> live("304").mActivityName.equals(next.getText().toString())));
	}

	@Test
	public void alarmForComingLiveFiresReminder() throws Exception {
		ArrayList<Live> lives = lives();
		Live coming = find(lives, "302");
		NextLiveActivity preview = TestApp.launch(NextLiveActivity.class,
				new Intent(app, NextLiveActivity.class).putExtra("live_id", coming.mLiveId)).get();
		final TextView name = (TextView) preview.findViewById(R.id.next_live_live_name);
		assertTrue(TestApp.waitFor(() -> "林小鹿的客厅民谣夜".equals(name.getText().toString())));
		assertEquals("演出：林小鹿", ((TextView) preview.findViewById(R.id.next_live_musician_name)).getText().toString());

		// the alarm button of the live's row (LiveListAdapter), on this player screen
		ListView rows = new ListView(preview);
		LiveListAdapter adapter = new LiveListAdapter(preview, rows);
		adapter.setLiveList(lives);
		adapter.getView(lives.indexOf(coming), null, rows).findViewById(R.id.item_list_live_alram).performClick();
		TestApp.idle();
		DialogFragment dialog = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("");
		((AbstractWheel) dialog.getDialog().findViewById(R.id.live_alarm_picker)).setCurrentItem(1); // "10"
		dialog.getDialog().findViewById(R.id.live_alarm_done).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(coming.mActivityTime * 1000 - 10 * 60000, alarm.triggerAtTime, 2000);
		shadowOf(app).clearStartedServices(); // the player screen started its own
		alarms.fireAlarm(alarm);
		Intent fired = shadowOf(app).getNextStartedService();
		assertEquals(LiveAlramService.class.getName(), fired.getComponent().getClassName());
		Robolectric.buildService(LiveAlramService.class, fired).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestApp.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.notification_live_alarm, n.contentView.getLayoutId());
	}

	/** The intent a room button starts, for the live on now (301, musician 101). */
	private Intent openedFromRoom(int button, Class<?> screen) throws Exception {
		TestApp.bind(XMPPService.class);
		ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent()).setup();
		room.get().findViewById(button).performClick();
		Intent intent = shadowOf(room.get()).getNextStartedActivity();
		room.pause().stop().destroy();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Intent roomIntent() throws Exception {
		return new Intent(app, LiveActivity.class).putExtra("live", live("301"));
	}

	/** The lives list (api `activity`) as the app parses it. */
	private static ArrayList<Live> lives() throws Exception {
		InputStream in = new URL(ApiRequestManager.getActivityRequest().mUrl).openStream();
		Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
		ArrayList<Live> lives = Live.getLiveListFromJson(body.next());
		in.close();
		return lives;
	}

	private static Live live(String id) throws Exception {
		return find(lives(), id);
	}

	private static Live find(List<Live> lives, String id) {
		for (Live live : lives) {
			if (id.equals(live.mLiveId)) {
				return live;
			}
		}
		throw new AssertionError("no live " + id);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
