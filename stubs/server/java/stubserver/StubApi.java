// Stand-in for the app's server (tests and the start command): the /m/<action> answers, computed from data.json and in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class StubApi {

	static final String BASE = "http://m.tunesite.example";

	static final int OK = 20000;
	static final int NOT_LOGGED_IN = 10001;
	static final int BAD_LOGIN = 10002;
	static final int BAD_PARAM = 10003;
	static final int NOT_FOUND = 10004;
	static final int NAME_TAKEN = 10010;

	private static final int PAGE = 10;
	// search pages are smaller, so that the data's longer result lists fill more than one page
	private static final int SEARCH_PAGE = 5;

	// data.json, as Gson maps it
	static class Data {
		List<Genre> genres;
		List<Station> stations;
		List<MusicianD> musicians;
		List<Song> songs;
		List<Person> users;
		List<AccountD> accounts;
		List<FeedD> feeds;
		List<BannerD> banners;
		List<LiveD> lives;
		List<JokeD> jokes;
		VersionD version;
	}

	static class Genre { int id; String tag; }
	static class Station { int id; String name; int[] genre; boolean from_genes; }
	static class MusicianD { int uid; String name; String location; String status; String intro; int[] genre; int[] identity; int joined_days_ago; }
	static class Song { long mid; String name; int uid; int[] genre; int lang; int plays; int likes; int released_days_ago; }
	static class Person { int uid; String name; }
	static class AccountD { int uid; String name; String password; String email; int[] genes; }
	static class FeedD { int uid; int type; int idol; long mid; int hours_ago; }
	static class BannerD { int id; String type; int uid; long mid; int level; String title; String text; }
	static class LiveD { int id; int uid; String name; String type; int start_minutes; int length_minutes; int guests; String detail; }
	static class JokeD { String title; String content; String pic; }
	static class VersionD { String ver; String description; }

	static class Account {
		int uid;
		String name;
		String password;
		String email;
		String openKey;
		List<Integer> genes = new ArrayList<Integer>();
		// mid -> like time, uid -> follow time (seconds), in the order they were made
		LinkedHashMap<Long, Long> likes = new LinkedHashMap<Long, Long>();
		LinkedHashMap<Integer, Long> follows = new LinkedHashMap<Integer, Long>();
	}

	static class Event {
		int actor;
		int type;
		int idol;
		long mid;
		long time;
	}

	/** What one request brings: its parameters and the account its sid belongs to (or null). */
	static class Req {
		Map<String, String> p;
		Account account;
		String key;

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		long num(String name, long dflt) {
			try {
				return Long.parseLong(get(name).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	private final Gson mGson = new Gson();
	private final String mDataPath;

	private Data mData;
	private long mLoadedAt;
	private Map<Long, Song> mSongs;
	private Map<Integer, MusicianD> mMusicians;
	private Map<Integer, Person> mPeople;
	private Map<Integer, Account> mAccounts;
	private Map<String, Integer> mSessions;
	private Map<String, List<Integer>> mDeviceGenes;
	private Map<String, Set<Long>> mRemoved;
	private Map<String, Integer> mBatches;
	private List<Event> mEvents;
	private int mNextUid;

	StubApi(String dataPath) {
		mDataPath = dataPath;
	}

	synchronized void reset() {
		try {
			Reader r = new InputStreamReader(Files.newInputStream(Paths.get(mDataPath)), StandardCharsets.UTF_8);
			try {
				mData = mGson.fromJson(r, Data.class);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + mDataPath, e);
		}
		mLoadedAt = System.currentTimeMillis() / 1000;
		mSongs = new LinkedHashMap<Long, Song>();
		for (Song s : mData.songs) {
			mSongs.put(s.mid, s);
		}
		mMusicians = new LinkedHashMap<Integer, MusicianD>();
		for (MusicianD m : mData.musicians) {
			mMusicians.put(m.uid, m);
		}
		mPeople = new HashMap<Integer, Person>();
		for (Person u : mData.users) {
			mPeople.put(u.uid, u);
		}
		mAccounts = new LinkedHashMap<Integer, Account>();
		mNextUid = 5001;
		for (AccountD d : mData.accounts) {
			Account a = new Account();
			a.uid = d.uid;
			a.name = d.name;
			a.password = d.password;
			a.email = d.email;
			for (int g : d.genes) {
				a.genes.add(g);
			}
			mAccounts.put(a.uid, a);
			mNextUid = Math.max(mNextUid, a.uid + 1);
		}
		mSessions = new HashMap<String, Integer>();
		mDeviceGenes = new HashMap<String, List<Integer>>();
		mRemoved = new HashMap<String, Set<Long>>();
		mBatches = new HashMap<String, Integer>();
		mEvents = new ArrayList<Event>();
		for (FeedD f : mData.feeds) {
			Event e = new Event();
			e.actor = f.uid;
			e.type = f.type;
			e.idol = f.idol;
			e.mid = f.mid;
			e.time = mLoadedAt - f.hours_ago * 3600L;
			mEvents.add(e);
		}
	}

	synchronized boolean hasSong(long mid) {
		return mSongs.containsKey(mid);
	}

	/** Answers /m/<action>; null for an action the app never sends. */
	synchronized JsonObject handle(String action, String method, Map<String, String> params) {
		Req q = new Req();
		q.p = params;
		Integer uid = mSessions.get(q.get("sid"));
		q.account = uid == null ? null : mAccounts.get(uid);
		q.key = q.account != null ? "u" + q.account.uid : "d" + q.get("android_id");
		String a = action.endsWith("/") ? action.substring(0, action.length() - 1) : action;
		boolean post = "POST".equals(method);

		if (a.equals("login")) return login(q);
		if (a.equals("register")) return register(q);
		if (a.equals("check_username")) return checkUsername(q);
		if (a.equals("register_open")) return registerOpen(q);
		if (a.equals("logout")) return logout(q);
		if (a.equals("get_banner")) return banners();
		if (a.equals("recommend")) return recommend(q);
		if (a.equals("nice")) return nice(q);
		if (a.equals("may_like")) return mayLike(q);
		if (a.equals("ranking_title")) return rankingTitle(q);
		if (a.equals("rank_detail")) return rankDetail(q);
		if (a.equals("my_favorte")) return myFavorite(q);
		if (a.equals("similar_music")) return similar(q);
		if (a.equals("radio")) return radio(q);
		if (a.equals("del_radio_music")) return delRadioMusic(q);
		if (a.equals("feed")) return feed(q);
		if (a.equals("activity")) return activities();
		if (a.equals("next_activity")) return nextActivity(q);
		if (a.equals("activity_detail")) return activityDetail(q);
		if (a.equals("room/user_list")) return roomUsers(q);
		if (a.equals("room_status")) return roomStatus(q);
		if (a.equals("song")) return song(q);
		if (a.equals("get_all_genre")) return allGenres();
		if (a.equals("gene")) return post ? setGenes(q) : genes(q);
		if (a.equals("do_like")) return doLike(q);
		if (a.equals("do_follow")) return doFollow(q);
		if (a.equals("follow")) return follows(q);
		if (a.equals("ver")) return version();
		if (a.equals("feedback")) return feedback(q);
		if (a.equals("search")) return search(q);
		if (a.equals("musician")) return musician(q);
		return null;
	}

	// ---- accounts and sessions

	private JsonObject login(Req q) {
		Account a = accountByName(q.get("username"));
		if (a == null || a.password == null || !a.password.equals(q.get("password"))) {
			return fail(BAD_LOGIN);
		}
		return userJson(a, newSession(a));
	}

	private JsonObject register(Req q) {
		String name = q.get("username").trim();
		if (name.isEmpty() || q.get("password").isEmpty()) {
			return fail(BAD_PARAM);
		}
		if (accountByName(name) != null) {
			return fail(NAME_TAKEN);
		}
		Account a = newAccount(name, q);
		a.password = q.get("password");
		return userJson(a, newSession(a));
	}

	private JsonObject checkUsername(Req q) {
		String name = q.get("username").trim();
		if (name.isEmpty()) {
			return fail(BAD_PARAM);
		}
		return accountByName(name) != null ? fail(NAME_TAKEN) : ok(new JsonObject());
	}

	private JsonObject registerOpen(Req q) {
		if (q.get("openID").isEmpty() || q.get("login_from").isEmpty()) {
			return fail(BAD_PARAM);
		}
		String openKey = q.get("login_from") + ":" + q.get("openID");
		Account a = null;
		for (Account x : mAccounts.values()) {
			if (openKey.equals(x.openKey)) {
				a = x;
			}
		}
		if (a == null) {
			String name = q.get("username").trim();
			if (name.isEmpty() || accountByName(name) != null) {
				name = (name.isEmpty() ? q.get("login_from") : name) + "_" + mNextUid;
			}
			a = newAccount(name, q);
			a.openKey = openKey;
		}
		return userJson(a, newSession(a));
	}

	private JsonObject logout(Req q) {
		if (mSessions.remove(q.get("sid")) == null) {
			return fail(NOT_LOGGED_IN);
		}
		return ok(new JsonObject());
	}

	private Account newAccount(String name, Req q) {
		Account a = new Account();
		a.uid = mNextUid++;
		a.name = name;
		a.email = "";
		// genes chosen on this device before signing up go with the new account
		List<Integer> device = mDeviceGenes.get("d" + q.get("android_id"));
		if (device != null) {
			a.genes.addAll(device);
		}
		mAccounts.put(a.uid, a);
		return a;
	}

	private String newSession(Account a) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(sid, a.uid);
		return sid;
	}

	private Account accountByName(String name) {
		for (Account a : mAccounts.values()) {
			if (a.name.equalsIgnoreCase(name.trim())) {
				return a;
			}
		}
		return null;
	}

	private JsonObject userJson(Account a, String sid) {
		JsonObject o = ok(new JsonObject());
		o.addProperty("sid", sid);
		o.addProperty("uid", a.uid);
		o.addProperty("user_name", a.name);
		o.addProperty("is_musician", 0);
		o.addProperty("user_pic", img("user_" + a.uid));
		o.addProperty("user_email", a.email);
		o.add("type_list", ints(a.genes));
		return o;
	}

	// ---- genes

	private List<Integer> genesOf(Req q) {
		if (q.account != null) {
			return q.account.genes;
		}
		List<Integer> g = mDeviceGenes.get(q.key);
		return g == null ? new ArrayList<Integer>() : g;
	}

	private JsonObject allGenres() {
		JsonArray arr = new JsonArray();
		for (Genre g : mData.genres) {
			JsonObject o = new JsonObject();
			o.addProperty("id", g.id);
			o.addProperty("tag", g.tag);
			arr.add(o);
		}
		JsonObject o = ok(new JsonObject());
		o.add("genre", arr);
		return o;
	}

	private JsonObject genes(Req q) {
		JsonArray arr = new JsonArray();
		for (Integer g : genesOf(q)) {
			arr.add(String.valueOf(g));
		}
		JsonObject o = ok(new JsonObject());
		o.add("type_list", arr);
		return o;
	}

	private JsonObject setGenes(Req q) {
		List<Integer> genes = new ArrayList<Integer>();
		for (String s : q.get("type_list").split(",")) {
			try {
				int id = Integer.parseInt(s.trim());
				if (genreTag(id) != null && !genes.contains(id)) {
					genes.add(id);
				}
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		if (q.account != null) {
			q.account.genes = genes;
		} else {
			mDeviceGenes.put(q.key, genes);
		}
		return ok(new JsonObject());
	}

	private String genreTag(int id) {
		for (Genre g : mData.genres) {
			if (g.id == id) {
				return g.tag;
			}
		}
		return null;
	}

	// ---- home lists

	private JsonObject banners() {
		List<BannerD> list = new ArrayList<BannerD>(mData.banners);
		Collections.sort(list, new Comparator<BannerD>() {
			@Override
			public int compare(BannerD a, BannerD b) {
				return b.level - a.level;
			}
		});
		JsonArray arr = new JsonArray();
		for (BannerD b : list) {
			JsonObject o = new JsonObject();
			o.addProperty("banner_type", b.type);
			o.addProperty("URL", "normal".equals(b.type) ? BASE + "/page/banner_" + b.id + ".html" : "");
			o.addProperty("pic_url", img("banner_" + b.id));
			o.addProperty("level", b.level);
			Song s = mSongs.get(b.mid);
			o.addProperty("uid", s != null ? s.uid : b.uid);
			o.addProperty("mid", b.mid);
			o.addProperty("theId", b.id);
			arr.add(o);
		}
		JsonObject o = ok(new JsonObject());
		o.add("banner", arr);
		return o;
	}

	private JsonObject recommend(Req q) {
		List<MusicianD> list = byGenes(new ArrayList<MusicianD>(mMusicians.values()), genesOf(q), false, null);
		JsonObject o = ok(new JsonObject());
		o.add("musician_list", musicianArray(batch(list, 6, q.key + "|recommend", q.num("other", 0) == 1), q.account));
		return o;
	}

	private JsonObject nice(Req q) {
		List<Song> list = new ArrayList<Song>(mSongs.values());
		Map<Song, Long> score = new HashMap<Song, Long>();
		for (Song s : list) {
			score.put(s, likesOf(s) * 100000L + weekScore(s));
		}
		sortDesc(list, score);
		JsonObject o = ok(new JsonObject());
		o.add("music_list", musicArray(first(list, PAGE), q.account));
		return o;
	}

	private JsonObject mayLike(Req q) {
		boolean other = q.num("other", 0) == 1;
		List<Integer> genes = genesOf(q);
		JsonObject o = ok(new JsonObject());
		o.add("music_list", musicArray(batch(songsByGenes(q, genes), PAGE, q.key + "|may_like", other), q.account));
		List<MusicianD> ms = byGenes(new ArrayList<MusicianD>(mMusicians.values()), genes, true, q.account);
		o.add("musician_list", musicianArray(batch(ms, 6, q.key + "|may_like_musician", other), q.account));
		return o;
	}

	/** Songs sharing the genes (all songs when none match), liked ones left out, most shared genes first. */
	private List<Song> songsByGenes(Req q, List<Integer> genes) {
		List<Song> list = new ArrayList<Song>();
		for (Song s : mSongs.values()) {
			if (overlap(s.genre, genes) > 0 && (q.account == null || !q.account.likes.containsKey(s.mid))) {
				list.add(s);
			}
		}
		if (list.isEmpty()) {
			list.addAll(mSongs.values());
		}
		Map<Song, Long> score = new HashMap<Song, Long>();
		for (Song s : list) {
			score.put(s, overlap(s.genre, genes) * 1000000L + weekScore(s));
		}
		sortDesc(list, score);
		return list;
	}

	/** Musicians sharing the genes first, then by followers; followed ones left out if asked. */
	private List<MusicianD> byGenes(List<MusicianD> all, List<Integer> genes, boolean onlyMatching, Account viewer) {
		List<MusicianD> list = new ArrayList<MusicianD>();
		for (MusicianD m : all) {
			boolean followed = viewer != null && viewer.follows.containsKey(m.uid);
			if (!onlyMatching || (overlap(m.genre, genes) > 0 && !followed)) {
				list.add(m);
			}
		}
		if (list.isEmpty()) {
			list.addAll(all);
		}
		Map<MusicianD, Long> score = new HashMap<MusicianD, Long>();
		for (MusicianD m : list) {
			score.put(m, overlap(m.genre, genes) * 1000L + followers(m.uid).size());
		}
		sortDesc(list, score);
		return list;
	}

	/**
	 * The next `size` items of the list, going round; other=1 moves on from the batch this
	 * client saw last, other=0 starts again.
	 */
	private <T> List<T> batch(List<T> list, int size, String counter, boolean other) {
		Integer last = mBatches.get(counter);
		int n = other ? (last == null ? 0 : last + 1) : 0;
		mBatches.put(counter, n);
		return cyclic(list, n * size, size);
	}

	private static <T> List<T> cyclic(List<T> list, int start, int size) {
		List<T> out = new ArrayList<T>();
		if (list.isEmpty()) {
			return out;
		}
		int count = Math.min(size, list.size());
		for (int i = 0; i < count; i++) {
			out.add(list.get((start + i) % list.size()));
		}
		return out;
	}

	// ---- charts

	private JsonObject rankingTitle(Req q) {
		long now = System.currentTimeMillis() / 1000;
		JsonObject o = ok(new JsonObject());
		String[] types = { "day", "week", "month", "new" };
		for (String t : types) {
			List<Song> chart = chartSongs(t, now);
			o.addProperty(t + "_rank", chart.isEmpty() ? img("rank_" + t) : musicianPic(chart.get(0).uid));
		}
		return o;
	}

	private JsonObject rankDetail(Req q) {
		String type = q.get("type");
		long date = q.num("theDate", System.currentTimeMillis() / 1000);
		JsonObject o = ok(new JsonObject());
		if (type.isEmpty() || type.equals("null")) {
			// the "you may like" chart: this listener's genes
			List<Integer> genes = genesOf(q);
			o.add("music_list", musicArray(first(songsByGenes(q, genes), 20), q.account));
			o.add("musician_list", musicianArray(first(byGenes(new ArrayList<MusicianD>(mMusicians.values()), genes, true, q.account), 10), q.account));
			return o;
		}
		List<Song> songs = chartSongs(type, date);
		List<MusicianD> ms = new ArrayList<MusicianD>();
		Map<MusicianD, Long> score = new HashMap<MusicianD, Long>();
		for (MusicianD m : mMusicians.values()) {
			if (mLoadedAt - m.joined_days_ago * 86400L > date) {
				continue;
			}
			ms.add(m);
			// "new": the latest to join first; else the plays of their songs in the window
			long sum = -m.joined_days_ago;
			if (!type.equals("new")) {
				sum = 0;
				for (Song s : songs) {
					if (s.uid == m.uid) {
						sum += windowScore(s, date, windowDays(type));
					}
				}
			}
			score.put(m, sum);
		}
		sortDesc(ms, score);
		o.add("music_list", musicArray(first(songs, 20), q.account));
		o.add("musician_list", musicianArray(first(ms, 10), q.account));
		return o;
	}

	/** Songs out by `date`: newest first for "new", else by plays and likes in the day/week/month up to `date`. */
	private List<Song> chartSongs(String type, long date) {
		List<Song> list = new ArrayList<Song>();
		Map<Song, Long> score = new HashMap<Song, Long>();
		for (Song s : mSongs.values()) {
			if (released(s) <= date) {
				list.add(s);
				score.put(s, type.equals("new") ? released(s) : windowScore(s, date, windowDays(type)));
			}
		}
		sortDesc(list, score);
		return list;
	}

	private static int windowDays(String type) {
		if (type.equals("week")) return 7;
		if (type.equals("month")) return 30;
		return 1;
	}

	private long released(Song s) {
		return mLoadedAt - s.released_days_ago * 86400L;
	}

	/** Plays of a song on one day: its daily average varied from day to day, none before release. */
	private long dayPlays(Song s, long day) {
		if (day < Math.floorDiv(released(s), 86400L)) {
			return 0;
		}
		long h = (s.mid * 1000003L + day) * 0x9E3779B97F4A7C15L;
		return s.plays * (50 + Math.floorMod(h >>> 17, 100L)) / 100;
	}

	private long windowScore(Song s, long date, int days) {
		long end = Math.floorDiv(date, 86400L);
		long sum = 0;
		for (long d = end - days + 1; d <= end; d++) {
			sum += dayPlays(s, d);
		}
		// a like made by an account in the window counts as 20 plays
		for (Account a : mAccounts.values()) {
			Long t = a.likes.get(s.mid);
			if (t != null && t <= date && t > date - days * 86400L) {
				sum += 20;
			}
		}
		return sum;
	}

	private long weekScore(Song s) {
		return windowScore(s, System.currentTimeMillis() / 1000, 7);
	}

	// ---- personal lists

	private JsonObject myFavorite(Req q) {
		if (q.account == null) {
			return fail(NOT_LOGGED_IN);
		}
		List<Song> list = new ArrayList<Song>();
		for (Long mid : q.account.likes.keySet()) {
			list.add(0, mSongs.get(mid));
		}
		JsonObject o = ok(new JsonObject());
		o.add("music_list", musicArray(list, q.account));
		return o;
	}

	private JsonObject doLike(Req q) {
		if (q.account == null) {
			return fail(NOT_LOGGED_IN);
		}
		boolean like = q.get("action").equals("0");
		int done = 0;
		for (String s : q.get("mid").split(",")) {
			try {
				long mid = Long.parseLong(s.trim());
				if (mSongs.containsKey(mid)) {
					if (like) {
						if (!q.account.likes.containsKey(mid)) {
							q.account.likes.put(mid, System.currentTimeMillis() / 1000);
						}
					} else {
						q.account.likes.remove(mid);
					}
					done++;
				}
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return done == 0 ? fail(NOT_FOUND) : ok(new JsonObject());
	}

	private JsonObject doFollow(Req q) {
		if (q.account == null) {
			return fail(NOT_LOGGED_IN);
		}
		int uid = (int) q.num("uid", -1);
		if (!mMusicians.containsKey(uid)) {
			return fail(NOT_FOUND);
		}
		boolean follow = q.get("action").equals("0");
		JsonObject o = ok(new JsonObject());
		if (follow == q.account.follows.containsKey(uid)) {
			// already so: nothing changes
			o.addProperty("status", 2);
			return o;
		}
		if (follow) {
			long now = System.currentTimeMillis() / 1000;
			q.account.follows.put(uid, now);
			Event e = new Event();
			e.actor = q.account.uid;
			e.type = 1;
			e.idol = uid;
			e.time = now;
			mEvents.add(e);
		} else {
			q.account.follows.remove(uid);
		}
		return o;
	}

	private JsonObject follows(Req q) {
		if (q.account == null) {
			return fail(NOT_LOGGED_IN);
		}
		List<MusicianD> list = new ArrayList<MusicianD>();
		for (Integer uid : q.account.follows.keySet()) {
			list.add(0, mMusicians.get(uid));
		}
		JsonObject o = ok(new JsonObject());
		o.add("musician_list", musicianArray(page(list, q.num("more", 1), 20), q.account));
		return o;
	}

	private JsonObject feed(Req q) {
		List<Event> list = new ArrayList<Event>(mEvents);
		Collections.sort(list, new Comparator<Event>() {
			@Override
			public int compare(Event a, Event b) {
				return Long.compare(b.time, a.time);
			}
		});
		JsonArray arr = new JsonArray();
		for (Event e : page(list, q.num("more", 1), PAGE)) {
			JsonObject o = new JsonObject();
			o.addProperty("feed_type", e.type);
			o.addProperty("feed_name", personName(e.actor));
			o.addProperty("uid", e.actor);
			o.addProperty("user_pic", img("user_" + e.actor));
			o.addProperty("feed_time", e.time);
			if (e.type == 1) {
				MusicianD m = mMusicians.get(e.idol);
				o.addProperty("idolid", m.uid);
				o.addProperty("idol_name", m.name);
				o.addProperty("idol_pic", musicianPic(m.uid));
				o.addProperty("musicianid", m.uid);
				o.addProperty("user_location", m.location);
				o.add("genre", ints(m.genre));
				o.add("new_song", musicJson(newestSong(m.uid), q.account));
			} else {
				Song s = mSongs.get(e.mid);
				MusicianD m = mMusicians.get(s.uid);
				o.addProperty("mid", s.mid);
				o.addProperty("music_name", s.name);
				o.addProperty("music_url", musicUrl(s));
				o.addProperty("play_time", StubMedia.durationMs(s.mid));
				o.addProperty("is_fav", isFav(s, q.account));
				o.add("genre", ints(s.genre));
				o.addProperty("musicianid", m.uid);
				o.addProperty("musician_pic", musicianPic(m.uid));
				o.addProperty("user_name", m.name);
				o.addProperty("user_location", m.location);
			}
			arr.add(o);
		}
		JsonObject o = ok(new JsonObject());
		o.add("feed_list", arr);
		return o;
	}

	private String personName(int uid) {
		Account a = mAccounts.get(uid);
		if (a != null) {
			return a.name;
		}
		Person p = mPeople.get(uid);
		return p != null ? p.name : String.valueOf(uid);
	}

	// ---- songs, radio, search, musicians

	private JsonObject similar(Req q) {
		Song s = mSongs.get(q.num("mid", -1));
		if (s == null) {
			return fail(NOT_FOUND);
		}
		List<Song> list = new ArrayList<Song>();
		Map<Song, Long> score = new HashMap<Song, Long>();
		List<Integer> genes = toList(s.genre);
		for (Song x : mSongs.values()) {
			int shared = overlap(x.genre, genes);
			if (x != s && shared > 0) {
				list.add(x);
				score.put(x, shared * 1000000L + weekScore(x));
			}
		}
		sortDesc(list, score);
		JsonObject o = ok(new JsonObject());
		o.add("music_list", musicArray(page(list, q.num("more", 1), PAGE), q.account));
		return o;
	}

	private JsonObject radio(Req q) {
		int type = (int) q.num("type", -1);
		Station st = null;
		for (Station x : mData.stations) {
			if (x.id == type) {
				st = x;
			}
		}
		if (st == null) {
			return fail(NOT_FOUND);
		}
		List<Integer> genes = st.from_genes ? genesOf(q) : toList(st.genre);
		Set<Long> removed = mRemoved.get(q.key + "|" + st.id);
		List<Song> list = new ArrayList<Song>();
		Map<Song, Long> order = new HashMap<Song, Long>();
		for (Song s : mSongs.values()) {
			boolean in = genes.isEmpty() || overlap(s.genre, genes) > 0;
			if (in && (removed == null || !removed.contains(s.mid))) {
				list.add(s);
				order.put(s, (s.mid * 7919L + st.id * 104729L) % 1009L);
			}
		}
		sortDesc(list, order);
		int size = Math.min(5, list.size());
		long more = Math.max(1, q.num("more", 1));
		JsonObject o = ok(new JsonObject());
		o.add("music_list", musicArray(cyclic(list, (int) ((more - 1) * size % Math.max(1, list.size())), size), q.account));
		return o;
	}

	private JsonObject delRadioMusic(Req q) {
		long mid = q.num("mid", -1);
		if (!mSongs.containsKey(mid)) {
			return fail(NOT_FOUND);
		}
		String k = q.key + "|" + q.num("type", 0);
		Set<Long> set = mRemoved.get(k);
		if (set == null) {
			set = new LinkedHashSet<Long>();
			mRemoved.put(k, set);
		}
		set.add(mid);
		return ok(new JsonObject());
	}

	private JsonObject song(Req q) {
		Song s = mSongs.get(q.num("mid", -1));
		if (s == null) {
			return fail(NOT_FOUND);
		}
		JsonObject o = musicJson(s, q.account);
		return ok(o);
	}

	private JsonObject search(Req q) {
		List<Song> songs = new ArrayList<Song>();
		List<MusicianD> ms = new ArrayList<MusicianD>();
		String selector;
		if (q.p.containsKey("keyword")) {
			String kw = q.get("keyword").trim().toLowerCase(Locale.ROOT);
			selector = kw;
			for (Song s : mSongs.values()) {
				if (kw.length() > 0 && (has(s.name, kw) || has(mMusicians.get(s.uid).name, kw))) {
					songs.add(s);
				}
			}
			for (MusicianD m : mMusicians.values()) {
				boolean hit = kw.length() > 0 && has(m.name, kw);
				for (Song s : songs) {
					hit |= s.uid == m.uid;
				}
				if (hit) {
					ms.add(m);
				}
			}
		} else if (q.p.containsKey("lang") || q.p.containsKey("genre")) {
			boolean lang = q.p.containsKey("lang");
			int id = (int) q.num(lang ? "lang" : "genre", -1);
			selector = (lang ? "lang" : "genre") + id;
			for (Song s : mSongs.values()) {
				if (lang ? s.lang == id : overlap(s.genre, Collections.singletonList(id)) > 0) {
					songs.add(s);
				}
			}
			for (MusicianD m : mMusicians.values()) {
				boolean hit = !lang && overlap(m.genre, Collections.singletonList(id)) > 0;
				for (Song s : songs) {
					hit |= s.uid == m.uid;
				}
				if (hit) {
					ms.add(m);
				}
			}
		} else {
			return fail(BAD_PARAM);
		}
		Map<Song, Long> score = new HashMap<Song, Long>();
		for (Song s : songs) {
			score.put(s, weekScore(s));
		}
		sortDesc(songs, score);
		Map<MusicianD, Long> fans = new HashMap<MusicianD, Long>();
		for (MusicianD m : ms) {
			fans.put(m, (long) followers(m.uid).size());
		}
		sortDesc(ms, fans);
		long page = q.num("page", 1);
		JsonObject o = ok(new JsonObject());
		o.addProperty("music_num", songs.size());
		o.addProperty("musician_num", ms.size());
		o.add("music_list", musicArray(page(songs, page, SEARCH_PAGE), q.account));
		o.add("musician_list", musicianArray(page(ms, page, SEARCH_PAGE), q.account));
		if (songs.isEmpty() && ms.isEmpty()) {
			JokeD j = mData.jokes.get(Math.floorMod(selector.hashCode(), mData.jokes.size()));
			JsonObject joke = new JsonObject();
			joke.addProperty("title", j.title);
			joke.addProperty("content", j.content);
			joke.addProperty("pic", j.pic.isEmpty() ? "" : img(j.pic));
			o.add("joke", joke);
		}
		return o;
	}

	private static boolean has(String text, String kw) {
		return text.toLowerCase(Locale.ROOT).contains(kw);
	}

	private JsonObject musician(Req q) {
		int uid = (int) q.num("uid", -1);
		MusicianD m = mMusicians.get(uid);
		if (m != null) {
			JsonObject o = musicianJson(m, q.account);
			o.add("music_list", musicArray(songsOf(uid), q.account));
			return ok(o);
		}
		Account a = mAccounts.get(uid);
		if (a == null) {
			return fail(NOT_FOUND);
		}
		// an app user's own page: no songs
		JsonObject o = ok(new JsonObject());
		o.addProperty("uid", a.uid);
		o.addProperty("user_name", a.name);
		o.addProperty("user_pic", img("user_" + a.uid));
		o.add("genre", ints(a.genes));
		o.addProperty("is_fan", 1);
		o.addProperty("is_fav", 1);
		o.add("music_list", new JsonArray());
		return o;
	}

	/** The musician's songs, newest first. */
	private List<Song> songsOf(int uid) {
		List<Song> list = new ArrayList<Song>();
		Map<Song, Long> rel = new HashMap<Song, Long>();
		for (Song s : mSongs.values()) {
			if (s.uid == uid) {
				list.add(s);
				rel.put(s, released(s));
			}
		}
		sortDesc(list, rel);
		return list;
	}

	private Song newestSong(int uid) {
		List<Song> list = songsOf(uid);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Who follows the musician: listeners from the data's follow feeds, then accounts. */
	private List<Integer> followers(int uid) {
		List<Integer> out = new ArrayList<Integer>();
		for (FeedD f : mData.feeds) {
			if (f.type == 1 && f.idol == uid && !out.contains(f.uid)) {
				out.add(f.uid);
			}
		}
		for (Account a : mAccounts.values()) {
			if (a.follows.containsKey(uid)) {
				out.add(a.uid);
			}
		}
		return out;
	}

	// ---- lives

	private JsonObject activities() {
		long now = System.currentTimeMillis() / 1000;
		List<LiveD> list = new ArrayList<LiveD>();
		Map<LiveD, Long> order = new HashMap<LiveD, Long>();
		for (LiveD l : mData.lives) {
			if (end(l) > now) {
				list.add(l);
				// lives on now first, then the soonest
				order.put(l, (start(l) <= now ? 1L << 40 : 0) - start(l));
			}
		}
		sortDesc(list, order);
		JsonArray arr = new JsonArray();
		for (LiveD l : list) {
			arr.add(liveJson(l));
		}
		JsonObject o = ok(new JsonObject());
		o.add("activity_list", arr);
		return o;
	}

	private JsonObject nextActivity(Req q) {
		LiveD l = nextLive((int) q.num("uid", -1), false);
		return l == null ? fail(NOT_FOUND) : ok(liveJson(l));
	}

	private JsonObject activityDetail(Req q) {
		long aid = q.num("aid", -1);
		LiveD l = liveById(aid);
		return l == null ? fail(NOT_FOUND) : ok(liveJson(l));
	}

	private JsonObject roomUsers(Req q) {
		// a room is the musician's (room_id = their uid, as the app's chat rooms are named by uid)
		LiveD l = nextLive((int) q.num("room_id", -1), true);
		if (l == null) {
			return fail(NOT_FOUND);
		}
		List<Integer> members = new ArrayList<Integer>();
		members.add(l.uid);
		members.addAll(followers(l.uid));
		JsonArray arr = new JsonArray();
		for (Integer uid : page(members, q.num("page", 1), PAGE)) {
			JsonObject o = new JsonObject();
			boolean musician = mMusicians.containsKey(uid);
			o.addProperty("uid", uid);
			o.addProperty("user_name", musician ? mMusicians.get(uid).name : personName(uid));
			o.addProperty("user_pic", musician ? musicianPic(uid) : img("user_" + uid));
			o.addProperty("is_musician", musician ? 1 : 0);
			arr.add(o);
		}
		JsonObject o = ok(new JsonObject());
		o.add("user_list", arr);
		return o;
	}

	private JsonObject roomStatus(Req q) {
		LiveD l = nextLive((int) q.num("room_id", -1), true);
		if (l == null) {
			return fail(NOT_FOUND);
		}
		JsonObject o = ok(new JsonObject());
		o.addProperty("guest_num", l.guests);
		o.addProperty("musician_num", 1);
		o.addProperty("user_num", followers(l.uid).size());
		return o;
	}

	private LiveD liveById(long id) {
		for (LiveD l : mData.lives) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	/** The musician's soonest live still to start (or, if asked, the one on now). */
	private LiveD nextLive(int uid, boolean orOnNow) {
		long now = System.currentTimeMillis() / 1000;
		LiveD best = null;
		for (LiveD l : mData.lives) {
			if (l.uid != uid || end(l) <= now) {
				continue;
			}
			boolean onNow = start(l) <= now;
			if (onNow && orOnNow) {
				return l;
			}
			if (!onNow && (best == null || start(l) < start(best))) {
				best = l;
			}
		}
		return best;
	}

	private long start(LiveD l) {
		return mLoadedAt + l.start_minutes * 60L;
	}

	private long end(LiveD l) {
		return start(l) + l.length_minutes * 60L;
	}

	private JsonObject liveJson(LiveD l) {
		long now = System.currentTimeMillis() / 1000;
		MusicianD m = mMusicians.get(l.uid);
		JsonObject o = new JsonObject();
		o.addProperty("activity_id", String.valueOf(l.id));
		o.addProperty("activity_name", l.name);
		o.addProperty("activity_type", l.type);
		o.addProperty("activity_time", start(l));
		o.addProperty("activity_pic", img("live_" + l.id));
		o.addProperty("activity_detail", l.detail);
		// 0: on now, 1: still to come
		o.addProperty("is_play", start(l) <= now && now < end(l) ? 0 : 1);
		o.addProperty("server_time", now);
		o.addProperty("uid", l.uid);
		o.addProperty("user_name", m.name);
		o.addProperty("user_pic", musicianPic(l.uid));
		return o;
	}

	// ---- the rest

	private JsonObject version() {
		JsonObject o = ok(new JsonObject());
		o.addProperty("ver", mData.version.ver);
		o.addProperty("description", mData.version.description);
		o.addProperty("url", BASE + "/page/version.html");
		return o;
	}

	private JsonObject feedback(Req q) {
		return q.get("option").trim().isEmpty() ? fail(BAD_PARAM) : ok(new JsonObject());
	}

	/** A small HTML page for the links in the data (normal banners, the version), or null. */
	synchronized String page(String name) {
		String title = null;
		String text = null;
		String pic = null;
		if (name.equals("version")) {
			title = "Version " + mData.version.ver;
			text = mData.version.description;
		}
		for (BannerD b : mData.banners) {
			if (name.equals("banner_" + b.id)) {
				title = b.title;
				text = b.text;
				pic = img("banner_" + b.id);
			}
		}
		if (title == null) {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + (pic == null ? "" : "<img src=\"" + pic + "\">") + "<p>" + (text == null ? "" : text)
				+ "</p></body></html>";
	}

	// ---- JSON pieces

	private JsonObject musicJson(Song s, Account viewer) {
		MusicianD m = mMusicians.get(s.uid);
		JsonObject o = new JsonObject();
		o.addProperty("mid", s.mid);
		o.addProperty("music_name", s.name);
		o.addProperty("music_url", musicUrl(s));
		o.addProperty("uid", s.uid);
		o.addProperty("user_name", m.name);
		o.addProperty("user_pic", musicianPic(s.uid));
		o.addProperty("musician_location", m.location);
		o.addProperty("play_time", StubMedia.durationMs(s.mid));
		o.addProperty("is_fav", isFav(s, viewer));
		o.add("genre", ints(s.genre));
		return o;
	}

	private JsonArray musicArray(List<Song> list, Account viewer) {
		JsonArray arr = new JsonArray();
		for (Song s : list) {
			arr.add(musicJson(s, viewer));
		}
		return arr;
	}

	private JsonObject musicianJson(MusicianD m, Account viewer) {
		// 0: the viewer follows this musician, 1: not
		int fan = viewer != null && viewer.follows.containsKey(m.uid) ? 0 : 1;
		JsonObject o = new JsonObject();
		o.addProperty("uid", m.uid);
		o.addProperty("user_name", m.name);
		o.addProperty("musician_status", m.status);
		o.add("genre", ints(m.genre));
		o.addProperty("user_pic", musicianPic(m.uid));
		o.addProperty("introduction", m.intro);
		o.addProperty("is_fav", fan);
		o.add("identity", ints(m.identity));
		o.addProperty("user_location", m.location);
		o.addProperty("is_fan", fan);
		Song newest = newestSong(m.uid);
		if (newest != null) {
			o.add("new_song", musicJson(newest, viewer));
		}
		return o;
	}

	private JsonArray musicianArray(List<MusicianD> list, Account viewer) {
		JsonArray arr = new JsonArray();
		for (MusicianD m : list) {
			arr.add(musicianJson(m, viewer));
		}
		return arr;
	}

	/** 0: the viewer likes the song, 1: not. */
	private static int isFav(Song s, Account viewer) {
		return viewer != null && viewer.likes.containsKey(s.mid) ? 0 : 1;
	}

	private int likesOf(Song s) {
		int n = s.likes;
		for (Account a : mAccounts.values()) {
			if (a.likes.containsKey(s.mid)) {
				n++;
			}
		}
		return n;
	}

	static String img(String name) {
		return BASE + "/img/" + name + ".png";
	}

	private static String musicianPic(int uid) {
		return img("musician_" + uid);
	}

	private static String musicUrl(Song s) {
		return BASE + "/media/" + s.mid + ".wav";
	}

	private static JsonObject ok(JsonObject o) {
		o.addProperty("status", 0);
		o.addProperty("error_code", OK);
		return o;
	}

	private static JsonObject fail(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("error_code", code);
		return o;
	}

	private static JsonArray ints(int[] a) {
		JsonArray arr = new JsonArray();
		if (a != null) {
			for (int i : a) {
				arr.add(i);
			}
		}
		return arr;
	}

	private static JsonArray ints(List<Integer> a) {
		JsonArray arr = new JsonArray();
		for (Integer i : a) {
			arr.add(i);
		}
		return arr;
	}

	private static List<Integer> toList(int[] a) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i : a) {
			out.add(i);
		}
		return out;
	}

	private static int overlap(int[] a, List<Integer> b) {
		int n = 0;
		for (int i : a) {
			if (b.contains(i)) {
				n++;
			}
		}
		return n;
	}

	/** Highest key first; equal keys keep their order (data order). */
	private static <T> void sortDesc(List<T> list, final Map<T, Long> key) {
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return Long.compare(key.get(b), key.get(a));
			}
		});
	}

	private static <T> List<T> first(List<T> list, int n) {
		return new ArrayList<T>(list.subList(0, Math.min(n, list.size())));
	}

	/** Page `page` (from 1; 0 reads as 1) of `size` items. */
	private static <T> List<T> page(List<T> list, long page, int size) {
		long from = (Math.max(1, page) - 1) * size;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
	}
}
