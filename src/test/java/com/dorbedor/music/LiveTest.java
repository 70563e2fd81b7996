/*
 * Drives the live screens against the running chat server and the HTTP API the app reads. Each
 * test reaches a screen the way a user would: it taps a 直播 page row or a room button, captures the
 * intent that was started, and builds the target activity from that intent. roomIntent chains
 * MainActivity, livePage and tapRow. openedFromRoom then builds a room from that intent, taps one
 * button and tears the room down. Expected values come from lives(), which runs the API answer
 * through the app's own parser, so they match what the screens show. Asynchronous results are
 * polled with TestApp.waitFor rather than asserted at once.
 */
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
import android.text.Spanned;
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
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.NextLiveActivity;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.fragment.ChatFragment;
import com.dorbedor.music.fragment.LiveFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.service.LiveAlramService;
import com.dorbedor.music.service.XMPPService;

import org.junit.Before;
import org.junit.Test;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The live part, from the Music tab's 直播 page: the room of a live on now (chat through prosody,
 * head count), its audience and info pages, and the preview and reminder of a live to come. Needs
 * prosody (stubs/prosody/start.sh) running. A tall screen keeps every row of the page laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LiveTest {

	/**
	 * Fetched again before each test; the reminder test reads the alarm and notification services
	 * and the started-service log from it.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Called first in every test; the returned server is dropped here because no test in this
		// class inspects requests.
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void livePageListsLivesAndItsOnNowRowOpensTheRoom() throws Exception {
		// livePage blocks until all five expected titles are shown, so the missing title below
		// comes from filtering, not from a load still under way.
		MainActivity main = BrowseTest.main();
		ListView list = livePage(main);
		// the ended live (305) is not listed; on-now rows count the minutes since the start
		assertFalse(BrowseTest.texts(list).contains("阿岳说唱之夜"));
		assertTrue(BrowseTest.texts(BrowseTest.rowWithText(list, "青石乐队 · 石头城专场")).contains("已开播80分钟"));

		// tapRow clears earlier started activities first, so the intent checked here is the one
		// this tap started.
		Intent intent = tapRow(main, list, "青石乐队 · 石头城专场");
		assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
		// The room gets the whole Live as a serializable extra, and the id inside it picks the
		// live.
		assertEquals("301", ((Live) intent.getSerializableExtra("live")).mLiveId);
		// Bound before the activity is set up; every room built in this class keeps that order.
		TestApp.bind(XMPPService.class);
		ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, intent).setup();
		assertTrue(room.get().getSupportFragmentManager().findFragmentById(R.id.live_chat_container) instanceof ChatFragment);
		// room_status of musician 101's room: two followers (stubs/server/data.json)
		final Button audience = (Button) room.get().findViewById(R.id.live_audient_btn);
		// The head count arrives asynchronously, so the button label is polled until it reads the
		// count of the musician plus followers.
		assertTrue(TestApp.waitFor(() -> "观众 2".equals(audience.getText().toString())));
		// Runs the room through the rest of its lifecycle so it does not outlive the test.
		room.pause().stop().destroy();
	}

	@Test
	public void chatCarriesLinesBothWaysWithAnotherClientAndSendsNoEmptyLine() throws Exception {
		// The service is created here and kept as a controller so the test can read its state and
		// destroy it at the end.
		ServiceController<XMPPService> chat = TestApp.bind(XMPPService.class).create();
		ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent()).setup();
		final XMPPService service = chat.get();
		// Reads the private mChatRoom by reflection; a non-null value is taken as proof that the
		// app has joined before the second client enters.
		assertTrue("joined the room", TestApp.waitFor(() -> field(service, "mChatRoom") != null));
		// another listener enters the room that the app created
		ConnectionConfiguration config = new ConnectionConfiguration("test-xmpp.chat.example", 5222);
		// A second client with transport security off logs in and joins the same room address the
		// app uses, under the nickname "guest".
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection guest = new XMPPConnection(config);
		guest.connect();
		guest.login("109193", "YOUR_XMPP_PASSWORD", "guest");
		MultiUserChat guestRoom = new MultiUserChat(guest, "109193@live.chat.example");
		guestRoom.join("guest");
		// the app sits in the room under the name its service gives; the guest's occupant list fills
		// from presences that its listener thread may still be handling when join returns
		final List<String> occupants = new ArrayList<String>();
		boolean seen = TestApp.waitFor(() -> {
			occupants.clear();
			for (Iterator<String> it = guestRoom.getOccupants(); it.hasNext();) {
				occupants.add(it.next());
			}
			return occupants.contains("109193@live.chat.example/110088");
		});
		assertTrue(occupants.toString(), seen);

		EditText edit = (EditText) room.get().findViewById(R.id.live_chat_edit);
		Button send = (Button) room.get().findViewById(R.id.live_chat_btn);
		final ListView list = (ListView) room.get().findViewById(R.id.live_chat_listview);
		// The first click, with the field still empty, must send nothing; the check for a bare "xx
		// 说 ：" row below proves no empty line reached the list.
		send.performClick();
		// nanoTime makes the line unique, so messages from earlier runs that the room may replay
		// cannot satisfy the waits.
		final String line = "hello " + System.nanoTime();
		edit.setText(line);
		send.performClick();
		// Sending clears the field at once, before any echo arrives.
		assertEquals("", edit.getText().toString());
		assertTrue(TestApp.waitFor(() -> rows(list).contains("xx 说 ：" + line)));
		assertFalse(rows(list).contains("xx 说 ："));
		String heard = null;
		// Skips other messages, such as replayed history, until one body holds the line; each wait
		// lasts up to 10000 ms, and String.valueOf turns a null body into text instead of
		// throwing.
		for (Message m; heard == null && (m = guestRoom.nextMessage(10000)) != null;) {
			heard = String.valueOf(m.getBody()).contains(line) ? m.getBody() : null;
		}
		// The app sends a JSON body carrying its sender name, and the guest's reply below uses the
		// same shape, so the app shows it as "guest 说 ：…".
		assertTrue(heard, heard.contains("\"from_name\":\"xx\""));

		final String answer = "hi from the audience " + System.nanoTime();
		guestRoom.sendMessage("{\"from_name\":\"guest\",\"body\":\"" + answer + "\"}");
		assertTrue(TestApp.waitFor(() -> rows(list).contains("guest 说 ：" + answer)));
		// Disconnects the guest and destroys the room, then the service, so the next test starts
		// without the connection.
		guest.disconnect();
		room.pause().stop().destroy();
		chat.destroy();
	}

	@Test
	public void audiencePageListsRoomUsers() throws Exception {
		AudientListActivity page = Robolectric.buildActivity(AudientListActivity.class,
				openedFromRoom(R.id.live_audient_btn, AudientListActivity.class)).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.audient_list);
		// The adapter fills asynchronously; rows are read only after it reports at least one.
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter with no recycled view, so every row is read,
			// including ones off screen.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.audient_nick_name)).getText().toString());
		}
		// the musician, then the two who follow them (stubs/server/data.json)
		assertEquals(3, names.size());
		assertEquals("青石乐队", names.get(0));
		// A set the same size as the list means no name appears twice.
		assertEquals(3, new HashSet<String>(names).size());
	}

	@Test
	public void infoPagesShowLiveDetailAndMusiciansNextLive() throws Exception {
		// The expected description is fetched from the API rather than written in the test, so it
		// tracks the data file.
		final Live live = live("301");
		final ChatMoreInfoActivity info = Robolectric.buildActivity(ChatMoreInfoActivity.class,
				openedFromRoom(R.id.live_more_info_btn, ChatMoreInfoActivity.class)).setup().get();
		final TextView detail = (TextView) info.findViewById(R.id.activity_detail);
		assertTrue(TestApp.waitFor(() -> live.mLiveDesc.equals(detail.getText().toString())));
		assertEquals("青石乐队", ((TextView) info.findViewById(R.id.livedetail_musician_name)).getText().toString());
		final TextView next = (TextView) info.findViewById(R.id.next_live_name);
		// The musician's next live shown here must be live 304, also taken from the API.
		assertTrue(TestApp.waitFor(() -> live("304").mActivityName.equals(next.getText().toString())));
	}

	@Test
	public void comingRowOpensThePreviewAndItsReminderSetsTheAlarm() throws Exception {
		// Held for its start time, which the preview label and the alarm are checked against.
		Live coming = live("302");
		MainActivity main = BrowseTest.main();
		ListView list = livePage(main);
		Intent intent = tapRow(main, list, "林小鹿的客厅民谣夜");
		assertEquals(NextLiveActivity.class.getName(), intent.getComponent().getClassName());
		NextLiveActivity preview = TestApp.launch(NextLiveActivity.class, intent).get();
		final TextView name = (TextView) preview.findViewById(R.id.next_live_live_name);
		assertTrue(TestApp.waitFor(() -> "林小鹿的客厅民谣夜".equals(name.getText().toString())));
		assertEquals("演出：林小鹿", ((TextView) preview.findViewById(R.id.next_live_musician_name)).getText().toString());
		// the description as its HTML gives it, and nothing more
		final TextView detail = (TextView) preview.findViewById(R.id.next_live_detail_text);
		// The text becomes Spanned only once the description has been set from HTML; trim drops
		// the trailing whitespace the conversion can leave.
		assertTrue(TestApp.waitFor(() -> detail.getText() instanceof Spanned));
		assertEquals("一把吉他，几首新歌。", detail.getText().toString().trim());
		// the start time in hours and minutes
		Calendar start = Calendar.getInstance();
		// mActivityTime is in seconds; times 1000 gives milliseconds. The Calendar formats it in
		// the JVM's default zone, so a start of 20:05 there needs a label ending in " 20:05".
		start.setTimeInMillis(coming.mActivityTime * 1000);
		String hhmm = String.format("%02d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
		assertTrue(((TextView) preview.findViewById(R.id.next_live_live_time)).getText().toString().endsWith(" " + hhmm));

		// the row's 提醒 asks how long before the start to remind
		BrowseTest.rowWithText(list, "林小鹿的客厅民谣夜").findViewById(R.id.item_list_live_alram).performClick();
		TestApp.idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
		((AbstractWheel) dialog.getDialog().findViewById(R.id.live_alarm_picker)).setCurrentItem(1); // "10"
		dialog.getDialog().findViewById(R.id.live_alarm_done).performClick();

		// The alarm must fire ten minutes before the start: start in ms minus 10 × 60000, so a
		// start of 3,600,000 ms gives 3,000,000 ms, with 2000 ms of slack.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(coming.mActivityTime * 1000 - 10 * 60000, alarm.triggerAtTime, 2000);
		shadowOf(app).clearStartedServices(); // the player screen started its own
		// Firing the alarm starts its pending intent, which must be the alarm service since the
		// log was just cleared.
		alarms.fireAlarm(alarm);
		Intent fired = shadowOf(app).getNextStartedService();
		assertEquals(LiveAlramService.class.getName(), fired.getComponent().getClassName());
		// The service is built from the fired intent and started with flags 0 and start id 1, as
		// the system would do.
		Robolectric.buildService(LiveAlramService.class, fired).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, posted asynchronously, using the live alarm layout.
		assertTrue(TestApp.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.notification_live_alarm, n.contentView.getLayoutId());
	}

	/** The intent a room button starts, for the live on now (301, musician 101). */
	private Intent openedFromRoom(int button, Class<?> screen) throws Exception {
		TestApp.bind(XMPPService.class);
		// The room is built from the same on-now row intent every room test uses.
		ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent()).setup();
		room.get().findViewById(button).performClick();
		// getNextStartedActivity returns the intent the button started.
		Intent intent = shadowOf(room.get()).getNextStartedActivity();
		// The room is torn down before the intent is returned, so the target screen is built
		// alone, from the intent only.
		room.pause().stop().destroy();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The intent the 直播 page's row of the live on now (301) starts. */
	private Intent roomIntent() throws Exception {
		MainActivity main = BrowseTest.main();
		return tapRow(main, livePage(main), "青石乐队 · 石头城专场");
	}

	/** Taps the page's row that shows the text and returns the intent of the screen it opened. */
	private static Intent tapRow(MainActivity main, ListView list, String text) {
		shadowOf(main).clearNextStartedActivities();
		View row = BrowseTest.rowWithText(list, text);
		// Passing the row's own position makes the list's item click listener see what a real tap
		// would; the id is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		// Lets posted work, such as the start of the activity, run before the intent is read.
		TestApp.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The Music tab's 直播 page once it lists the lives on now and to come. */
	private static ListView livePage(MainActivity main) {
		// Page 5 of the Music tab is the live page; waitForTexts blocks until the on-now and
		// coming lives are all shown.
		ListView list = (ListView) BrowseTest.page(main, 5, LiveFragment.class).getView();
		BrowseTest.waitForTexts(list, "青石乐队 · 石头城专场", "Kite Runner Studio Session",
				"林小鹿的客厅民谣夜", "Blue Tram Quartet Live", "青石乐队 · 巡演终场");
		return list;
	}

	/** The lives list (api `activity`) as the app parses it. */
	private static ArrayList<Live> lives() throws Exception {
		// Fetches the same request URL the app uses; the \A delimiter makes the Scanner return the
		// whole body as one token.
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
		// A missing id fails the test with the id named, instead of a null failing later.
		throw new AssertionError("no live " + id);
	}

	/**
	 * Assumes the chat adapter's items are the display strings, in the form "name 说 ：body".
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// would throw NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
