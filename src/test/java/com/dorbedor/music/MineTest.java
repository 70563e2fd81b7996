/*
 * Drives the Mine tab of MainActivity end to end against the stub API server. The tests like a
 * song in the player, follow a musician, choose music genes, and open My radio without genes. Each
 * test taps real views, then waits for the server to record the expected request or for a page's
 * adapter to fill, because loading happens off the main thread. push opens a Mine row and finds
 * the fragment it added; choose drives the gene chooser and holds until its save reaches the
 * server; mayLike and songList read the list My genes shows. setUp starts the server before main,
 * and tearDown takes main through pause, stop and destroy.
 */
package com.dorbedor.music;

import static com.dorbedor.music.AccountTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.activity.LoginActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.dialog.GenerateGeneDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.fragment.DNAMusicListFragment;
import com.dorbedor.music.fragment.MineDNAFragment;
import com.dorbedor.music.fragment.MyFavMusicFragment;
import com.dorbedor.music.fragment.MyFollowMusicianFragment;
import com.dorbedor.music.view.LineWrapLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ApiStubServer;

/**
 * The Mine tab's pages: favourites, followed musicians, music genes.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Stub server whose requests(name) lists the parameter maps received for an endpoint; the
	 * assertions after each action read it.
	 */
	private ApiStubServer server;
	/**
	 * Controller for the main screen, kept so tearDown and the gene test can step its lifecycle.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		server = TestApp.server();
		main = TestApp.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Every media source reports a 600000 ms duration with a 0 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	@Test
	public void songLikedInThePlayerShowsOnMyFavouritesUntilUnliked() {
		// The like and follow steps below run as this signed-in account.
		AccountTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "tester", "123456");
		MusicianHomeActivity home = musicianHome(101);
		ListView songs = (ListView) home.findViewById(R.id.musiclist_listview);
		// Two songs must be listed before row 1 is tapped; the click then makes that row's song
		// the player's current song.
		assertTrue(TestApp.waitFor(() -> songs.getAdapter().getCount() == 2));
		songs.performItemClick(null, 1, 1);
		Music song = (Music) songs.getAdapter().getItem(1);
		assertEquals(song.getMusicId(), AudioPlayerProxy.getCurrentPlayingMusic().getMusicId());

		// The like button is in main's player panel, not on the musician page, and it toggles: the
		// first click sends do_like with action "0", the second with action "1".
		View like = main.get().findViewById(R.id.music_player_music_info_like_btn);
		like.performClick();
		assertTrue(TestApp.waitFor(() -> server.requests("do_like").size() == 1));
		assertEquals("0", server.requests("do_like").get(0).get("action"));
		// The favourites page opens only after do_like is recorded, so its query sees the liked
		// song; its title carries the count, here 1.
		MyFavMusicFragment fav = push(R.id.fragment_mine_my_fav_music_layout, MyFavMusicFragment.class);
		ListView list = (ListView) fav.getView().findViewById(R.id.musiclist_listview);
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals(song.getMusicId(), ((Music) list.getAdapter().getItem(0)).getMusicId());
		assertEquals("我收藏的音乐(1)", ((TextView) fav.getView().findViewById(R.id.titlebar_title)).getText().toString());

		// unliked in the player: the page, opened again, is empty
		like.performClick();
		assertTrue(TestApp.waitFor(() -> server.requests("do_like").size() == 2));
		assertEquals("1", server.requests("do_like").get(1).get("action"));
		// The first favourites page is still in the fragment manager, so index 1 picks the newly
		// pushed one; an empty list shows null_page.
		View again = push(R.id.fragment_mine_my_fav_music_layout, MyFavMusicFragment.class, 1).getView();
		assertTrue(TestApp.waitFor(() -> again.findViewById(R.id.null_page).getVisibility() == View.VISIBLE));
	}

	@Test
	public void followedMusicianShowsOnMyFollowPage() {
		AccountTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "tester", "123456");
		MusicianHomeActivity home = musicianHome(102);
		Button follow = (Button) home.findViewById(R.id.musician_home_operation_follow);
		// the page has loaded once its songs are listed (the button reads 添加关注 from the start)
		ListView songs = (ListView) home.findViewById(R.id.musiclist_listview);
		assertTrue(TestApp.waitFor(() -> songs.getAdapter().getCount() == 2));
		assertEquals("添加关注", follow.getText().toString());
		follow.performClick();
		// The label turns to 取消关注 only once the follow has gone through, so waiting on it orders
		// the My follow query after the follow.
		assertTrue(TestApp.waitFor(() -> "取消关注".equals(follow.getText().toString())));

		MyFollowMusicianFragment page = push(R.id.fragment_mine_my_follow_musician_layout, MyFollowMusicianFragment.class);
		ListView list = (ListView) page.getView().findViewById(R.id.musicianlist_listview);
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1));
		// Only musician 102 is followed, so the list holds exactly that user id.
		assertEquals(102, ((Musician) list.getAdapter().getItem(0)).mUserId);

		// unfollowed: the page, opened again, is empty
		follow.performClick();
		assertTrue(TestApp.waitFor(() -> "添加关注".equals(follow.getText().toString())));
		// Index 1 again selects the second My follow page pushed in this test.
		View again = push(R.id.fragment_mine_my_follow_musician_layout, MyFollowMusicianFragment.class, 1).getView();
		assertTrue(TestApp.waitFor(() -> again.findViewById(R.id.null_page).getVisibility() == View.VISIBLE));
	}

	@Test
	public void chosenGenesShowOnMyGenesAndChangeWhatIsRecommended() {
		// no genes yet: My gene opens the chooser; its submit opens My genes
		main.get().findViewById(R.id.fragment_mine_my_gene).performClick();
		// With no genes, the row starts ChooseDNAActivity from main instead of showing a page;
		// choose toggles 古典 on and submits, after which MineDNAFragment is in main.
		choose(startedFromMain(ChooseDNAActivity.class), "古典");
		MineDNAFragment dna = fragment(main.get(), MineDNAFragment.class);
		// The saved choice reaches the server as the type_list value of the first gene/ request.
		assertEquals("8", server.requests("gene/").get(0).get("type_list"));
		// The chosen tags come first, and the +添加修改 entry is the container's last child.
		assertEquals("[古典, +添加修改]", tags(dna).toString());
		assertEquals("[1017, 1018]", mayLike().toString());

		// +添加修改: 爵士 instead of 古典
		LineWrapLayout container = (LineWrapLayout) dna.getView().findViewById(R.id.dna_item_container);
		// Tapping the last child, the +添加修改 entry, opens the chooser again.
		container.getChildAt(container.getChildCount() - 1).performClick();
		// main is paused while the chooser is in front and resumed after its submit, as when
		// returning from another activity; the assertions below are read after that resume.
		main.pause();
		// 古典 is toggled off and 爵士 on, so one gene remains.
		choose(startedFromMain(ChooseDNAActivity.class), "古典", "爵士");
		main.resume();
		assertEquals("[爵士, +添加修改]", tags(dna).toString());
		assertEquals("[1009, 1010, 1018]", mayLike().toString());
		// play all takes the songs now shown
		Music first = (Music) songList().getAdapter().getItem(0);
		// Play all on DNAMusicListFragment must start the song the list shows first.
		fragment(main.get(), DNAMusicListFragment.class).getView().findViewById(R.id.musiclist_controler_play_all).performClick();
		assertEquals(first.getMusicId(), AudioPlayerProxy.getCurrentPlayingMusic().getMusicId());
	}

	@Test
	public void myRadioWithoutGenesOffersToMakeThem() {
		main.get().findViewById(R.id.fragment_mine_my_radio_layout).performClick();
		// Lets the click's posted work run, so the dialog is attached before it is looked up.
		TestApp.idle();
		GenerateGeneDialog dialog = fragment(main.get(), GenerateGeneDialog.class);
		dialog.getView().findViewById(R.id.dialog_base_right_btn).performClick();
		TestApp.idle();
		// The right button dismisses the dialog and starts the chooser from main.
		assertFalse(dialog.isAdded());
		assertNotNull(startedFromMain(ChooseDNAActivity.class));
	}

	// ---- helpers

	private static MusicianHomeActivity musicianHome(int uid) {
		// musician_id selects whose home page loads; for 101 and 102 the tests wait for two songs.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicianHomeActivity.class);
		return Robolectric.buildActivity(MusicianHomeActivity.class, intent.putExtra("musician_id", uid)).setup().get();
	}

	/** Taps a Mine tab row and returns the page it pushed (the n-th of its class). */
	private <F extends Fragment> F push(int row, Class<F> cls, int... nth) {
		// Idling after the tap lets the fragment transaction commit, so the new page is in the
		// list read below.
		main.get().findViewById(row).performClick();
		TestApp.idle();
		List<F> found = new ArrayList<F>();
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				found.add(cls.cast(f));
			}
		}
		// With nth omitted the first match is returned; if the page is missing, found.get throws
		// IndexOutOfBoundsException.
		return found.get(nth.length == 0 ? 0 : nth[0]);
	}

	private Intent startedFromMain(Class<?> cls) {
		Intent intent;
		// Each started intent is consumed as it is read, so intents started before the one sought
		// are discarded, and a second call for the same class needs a new start.
		while ((intent = shadowOf(main.get()).getNextStartedActivity()) != null) {
			if (cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		// Reaching here means main started no activity of this class since the last read.
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** Toggles the named tags on the gene chooser and submits. */
	private void choose(Intent intent, String... toggle) {
		ChooseDNAActivity choose = Robolectric.buildActivity(ChooseDNAActivity.class, intent).setup().get();
		LineWrapLayout tags = (LineWrapLayout) choose.findViewById(R.id.dna_item_container);
		// The chooser fills its 10 tags from the server asynchronously; toggling before they
		// appear would find no match.
		assertTrue(TestApp.waitFor(() -> tags.getChildCount() == 10));
		for (String tag : toggle) {
			for (int i = 0; i < tags.getChildCount(); i++) {
				if (tag.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
					// Each click flips a tag, so a tag already chosen is deselected.
					tags.getChildAt(i).performClick();
				}
			}
		}
		// The request count before submit lets the loop below notice the new gene/ request.
		int sent = server.requests("gene/").size();
		choose.findViewById(R.id.dna_sumbit).performClick();
		assertTrue(choose.isFinishing());
		// the save is on its way; the page it opens asks may_like once the main looper runs, so
		// let the save reach the server first
		long end = System.currentTimeMillis() + 10000;
		// Polls the real clock every 20 ms for up to 10 s, because the save runs on another
		// thread; if time runs out the method goes on without failing here.
		while (server.requests("gene/").size() == sent && System.currentTimeMillis() < end) {
			SystemClock.sleep(20);
		}
		// Running the looper only now makes the opened page send may_like after the save.
		TestApp.idle();
	}

	private static List<String> tags(MineDNAFragment dna) {
		LineWrapLayout container = (LineWrapLayout) dna.getView().findViewById(R.id.dna_item_container);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			out.add(((TextView) container.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** The song ids My genes lists once its may_like answer is in, in id order. */
	private List<Long> mayLike() {
		List<Long> out = new ArrayList<Long>();
		// Waits for a DNAMusicListFragment with a view and at least one song; songList is looked
		// up afresh on every call.
		assertTrue(TestApp.waitFor(() -> songList() != null && songList().getAdapter().getCount() > 0));
		for (int i = 0; i < songList().getAdapter().getCount(); i++) {
			out.add(((Music) songList().getAdapter().getItem(i)).getMusicId());
		}
		// Sorting makes the comparison independent of row order, e.g. [1018, 1017] becomes [1017,
		// 1018].
		Collections.sort(out);
		return out;
	}

	private ListView songList() {
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			// The first DNAMusicListFragment that has a view wins; null is returned while none has
			// one.
			if (f instanceof DNAMusicListFragment && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.musiclist_listview);
			}
		}
		return null;
	}
}
