/*
 * Adapts a feed list for a ListView, with an extra time-of-day banner as row 0, so feed i appears
 * at position i + 1. getView builds or reuses one of two holder kinds, told apart by keyed view
 * tags. It then binds either the banner's greeting and its play-all and download-all buttons, or a
 * feed row's texts, pictures, play button and musician link. Follow-musician feeds carry a ready
 * Music in new_song, while listen-music feeds are turned into a new Music by copying their flat
 * fields, a conversion repeated in each click handler that needs one. Playback goes through
 * AudioPlayerProxy and downloads through DownloadControlProxy.
 */
package com.dorbedor.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.Feed;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.RecyclingBitmapDrawable;
import com.dorbedor.music.view.RecyclingImageView;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.Calendar;

public class FeedListAdapter extends MusicSubFragmentListAdapter<Feed> {
    /**
     * Type of the banner row at position 0; feed rows use type 1.
     */
    private int View_TYPE_BANNER = 0;

    private BasePlayerActivity mActivity;

    /**
     * Held so the banner can set the list's own background to match the hour.
     */
    private ListView mListView;

    /**
     * The activity is kept apart from the context because it supplies resources for the banner and
     * starts the musician screen.
     */
    public FeedListAdapter(Context context, ListView listView, BasePlayerActivity activity) {
        super(context);
        mActivity = activity;
        mListView = listView;
    }

    /**
     * 带Banner的Adapter，第一项为Banner
     */
    @Override
    public int getCount() {
        // Adds one row for the banner: three feeds give a count of 4, an empty list gives 1 (the
        // banner alone), and a list never set gives 0.
        return mDataList != null ? mDataList.size() + 1 : 0;
    }

    @Override
    public Feed getItem(int position) {
        // Shifts by one for the banner: position 0 returns null, and position 3 returns the feed
        // at index 2.
        return position == 0 ? null : mDataList.get(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        // Only types 0 and 1 are used; the count just has to exceed both.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? View_TYPE_BANNER : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        ViewHolder viewHolder = null;
        int typeID = getItemViewType(position);
        // Holders are stored under a tag key chosen by view type, so a recycled view tagged under
        // the other key fails this lookup and a fresh view is inflated.
        if (convertView != null && convertView.getTag(getTagResoureIDFromViewType(typeID)) != null) {
            viewHolder = (ViewHolder) convertView.getTag(getTagResoureIDFromViewType(typeID));
        } else {
            if (typeID == View_TYPE_BANNER) {// banner viewhodler
                viewHolder = new BannerViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_list_feed_banner, null);
                ((BannerViewHolder) viewHolder).mIv_bg = (RecyclingImageView) convertView.findViewById(R.id.item_list_feed_banner_bg);
                ((BannerViewHolder) viewHolder).mTv_hello = (TextView) convertView.findViewById(R.id.item_list_feed_banner_hello);
                ((BannerViewHolder) viewHolder).mTv_tips = (TextView) convertView.findViewById(R.id.item_list_feed_banner_tips);
                ((BannerViewHolder) viewHolder).mLlPlayAll = (LinearLayout) convertView.findViewById(R.id.musiclist_play_all);
                ((BannerViewHolder) viewHolder).mLlCacheAll = (LinearLayout) convertView.findViewById(R.id.musiclist_download_all);
            } else {// feed viewholder
                viewHolder = new FeedViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_list_feed, null);
                ((FeedViewHolder) viewHolder).mTlMusicianInfoBox = (RelativeLayout) convertView.findViewById(R.id.item_list_feed_musician_box);
                ((FeedViewHolder) viewHolder).mTv_action = (TextView) convertView.findViewById(R.id.item_list_feed_user_action);
                ((FeedViewHolder) viewHolder).mTv_time = (TextView) convertView.findViewById(R.id.item_list_feed_action_time);
                ((FeedViewHolder) viewHolder).mTv_musicianName = (TextView) convertView.findViewById(R.id.item_list_feed_musician_name);
                ((FeedViewHolder) viewHolder).mTv_musicianGene = (TextView) convertView.findViewById(R.id.item_list_feed_musician_gene);
                ((FeedViewHolder) viewHolder).mTv_musicName = (TextView) convertView.findViewById(R.id.item_list_feed_musician_song);
                ((FeedViewHolder) viewHolder).mIv_musicianPic = (NetworkImageView) convertView.findViewById(R.id.item_list_feed_musician_pic);
                ((FeedViewHolder) viewHolder).mIv_userPic = (NetworkImageView) convertView.findViewById(R.id.item_list_feed_user_pic);
                ((FeedViewHolder) viewHolder).mBtn_play = (Button) convertView.findViewById(R.id.item_list_feed_play_icon);
                // Only the feed holder is stored on its view, under the feed key.
                convertView.setTag(getTagResoureIDFromViewType(typeID), viewHolder);
            }
        }

        // Null for the banner row, which is why only the feed branch reads it.
        final Feed feed = getItem(position);// 可能是空
        if (typeID == View_TYPE_BANNER) {// 设置监听以及更新数据
            // Greeting, banner picture and list background are set on every bind, so they follow
            // the clock whenever the banner is drawn.
            changeBannerByCurrentTime((BannerViewHolder) viewHolder);
            // 设置该Banner的监听器
            ((BannerViewHolder) viewHolder).mLlPlayAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the adapter's list at click time, not at bind time, so it sees later
                    // changes to the data; an empty or unset list does nothing.
                    if (FeedListAdapter.this.mDataList == null || FeedListAdapter.this.mDataList.size() == 0) {
                        return;
                    }
                    // Queues every feed's song in list order; feeds of any other type are skipped.
                    for (Feed feed : FeedListAdapter.this.mDataList) {
                        if (feed.mFeedType == Feed.FEEDTYPE_FOLLOW_MUSICIAN) {
                            AudioPlayerProxy.addTempleMusicList(feed.new_song);
                        } else if (feed.mFeedType == Feed.FEEDTYPE_LISTEN_MUSIC) {
                            // A listen-music feed has no Music object, so one is assembled from
                            // the feed's fields, with musician_pic as the picture and user_name as
                            // the name.
                            Music music = new Music();
                            music.setUserId(feed.musicianid);
                            music.setIsFav(feed.is_fav);
                            music.mGenre = feed.genre;
                            music.setMusicName(feed.music_name);
                            music.setMusicUrl(feed.music_url);
                            music.setMusicianLocation(feed.user_location);
                            music.setPlayTime(feed.play_time);
                            music.setMusicId(feed.mid);
                            music.setUserPic(feed.musician_pic);
                            music.setUserName(feed.user_name);
                            AudioPlayerProxy.addTempleMusicList(music);
                        }
                    }
                    // 播放第一首歌
                    Feed firstFeed = FeedListAdapter.this.mDataList.get(0);
                    if (firstFeed.mFeedType == Feed.FEEDTYPE_FOLLOW_MUSICIAN) {
                        AudioPlayerProxy.addTempleMusicList(firstFeed.new_song);
                        AudioPlayerProxy.addTempleMusicListThenPlay(firstFeed.new_song);
                    } else if (firstFeed.mFeedType == Feed.FEEDTYPE_LISTEN_MUSIC) {
                        Music music = new Music();
                        music.setUserId(firstFeed.musicianid);
                        music.setIsFav(firstFeed.is_fav);
                        music.mGenre = firstFeed.genre;
                        music.setMusicName(firstFeed.music_name);
                        music.setMusicUrl(firstFeed.music_url);
                        music.setMusicianLocation(firstFeed.user_location);
                        music.setPlayTime(firstFeed.play_time);
                        music.setMusicId(firstFeed.mid);
                        music.setUserPic(firstFeed.musician_pic);
                        music.setUserName(firstFeed.user_name);
                        AudioPlayerProxy.addTempleMusicListThenPlay(music);
                    }
                }

            });
            ((BannerViewHolder) viewHolder).mLlCacheAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FeedListAdapter.this.mDataList == null || FeedListAdapter.this.mDataList.size() == 0) {
                        return;
                    }
                    // Without a network nothing is queued and only the no-network tip is shown.
                    if(NetUtils.isNetworkAvalible()){
                        // A follow feed's new_song is passed as is; listen feeds go through the
                        // same field copy as in play-all.
                        for (Feed feed : FeedListAdapter.this.mDataList) {
                            if (feed.mFeedType == Feed.FEEDTYPE_FOLLOW_MUSICIAN) {
                                // 下载音乐
                                DownloadControlProxy.downloadMusic(feed.new_song);
                            } else if (feed.mFeedType == Feed.FEEDTYPE_LISTEN_MUSIC) {
                                Music music = new Music();
                                music.setUserId(feed.musicianid);
                                music.setIsFav(feed.is_fav);
                                music.mGenre = feed.genre;
                                music.setMusicName(feed.music_name);
                                music.setMusicUrl(feed.music_url);
                                music.setMusicianLocation(feed.user_location);
                                music.setPlayTime(feed.play_time);
                                music.setMusicId(feed.mid);
                                music.setUserPic(feed.musician_pic);
                                music.setUserName(feed.user_name);
                                DownloadControlProxy.downloadMusic(music);
                            }
                        }
                        // The confirmation shows once after the loop, even if no feed had a
                        // downloadable type.
                        ToastUtil.shortShowText("已添加到下载列表");
                    }else {
                        ToastUtil.shortShowText(R.string.no_network_tip);
                    }
                }
            });
        } else {// 设置数据，利用当前Feed覆盖
            // Follow feeds show the idol's name and picture and their new_song's title, falling
            // back to music_name when new_song is null; other feeds show user_name, musician_pic
            // and music_name.
            boolean isFollow = feed.mFeedType == Feed.FEEDTYPE_FOLLOW_MUSICIAN;// feed类型
            ((FeedViewHolder) viewHolder).mTv_action.setText(feed.getActionString());
            ((FeedViewHolder) viewHolder).mTv_time.setText(feed.getTimeDifferent());
            ((FeedViewHolder) viewHolder).mTv_musicName.setText(isFollow && feed.new_song != null ? feed.new_song.getMusicName() : feed.music_name);
            ((FeedViewHolder) viewHolder).mTv_musicianName.setText(isFollow ? feed.idol_name : feed.user_name);
            ((FeedViewHolder) viewHolder).mTv_musicianGene.setText(feed.getGenreString());
            ((FeedViewHolder) viewHolder).mIv_musicianPic.setImageUrl(isFollow ? feed.idol_pic : feed.musician_pic, VolleyQueue.getImageLoader());
            ((FeedViewHolder) viewHolder).mIv_userPic.setImageUrl(feed.user_pic, VolleyQueue.getImageLoader());

            ((FeedViewHolder) viewHolder).mIv_musicianPic.setDefaultImageResId(R.drawable.player_null_bg);
            ((FeedViewHolder) viewHolder).mIv_userPic.setDefaultImageResId(R.drawable.player_null_avatar);

            // 更换各个监听器
            ((FeedViewHolder) viewHolder).mBtn_play.setOnClickListener(new View.OnClickListener() {

                // Listeners are set anew on each bind because the view may be reused for another
                // feed; each one captures the final feed of its own bind.
                @Override
                public void onClick(View v) {
                    // Uses new_song when it exists; otherwise builds a Music from the flat fields,
                    // which also covers a follow feed whose new_song is null.
                    Music music = null;
                    // 播放该项
                    if (feed.mFeedType == Feed.FEEDTYPE_FOLLOW_MUSICIAN && feed.new_song != null) {
                        music = feed.new_song;
                    } else {
                        music = new Music();
                        music.setUserId(feed.musicianid);
                        music.setIsFav(feed.is_fav);
                        music.mGenre = feed.genre;
                        music.setMusicName(feed.music_name);
                        music.setMusicUrl(feed.music_url);
                        music.setMusicianLocation(feed.user_location);
                        music.setPlayTime(feed.play_time);
                        music.setMusicId(feed.mid);
                        music.setUserPic(feed.musician_pic);
                        music.setUserName(feed.user_name);
                    }
                    // Playback uses the same proxy call that play-all uses for its first song.
                    AudioPlayerProxy.addTempleMusicListThenPlay(music);
                }
            });
            // 点击为当前的创作者的id
            ((FeedViewHolder) viewHolder).mTlMusicianInfoBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed != null) {
                        int musicianId;
                        // Follow feeds open the followed musician through idolid, other feeds the
                        // feed's musicianid, passed as the musician_id extra.
                        if (feed.mFeedType == Feed.FEEDTYPE_FOLLOW_MUSICIAN) {
                            musicianId = feed.idolid;
                        } else {
                            musicianId = feed.musicianid;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("musician_id", musicianId);
                        intent.setClass(mActivity, MusicianHomeActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    private int getTagResoureIDFromViewType(int typeID) {
        // Maps a view type to the tag key used in getView: type 0 to the banner key, any other
        // type to the feed key.
        return typeID == View_TYPE_BANNER ? R.id.feed_viewtype_banner : R.id.feed_viewtype_feed;
    }

    private void changeBannerByCurrentTime(BannerViewHolder viewHolder) {
        // 根据当前时间更换Banner
        Calendar calendar = Calendar.getInstance();
        // The 24-hour clock picks one of five banners: 4 to 9 morning, 10 to 13 noon, 14 to 17
        // afternoon, 18 to 21 night, and the remaining hours (22, 23 and 0 to 3) deep night; at
        // 23:30 the hour is 23, so the last branch runs.
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (nowHour >= 4 && nowHour < 10) {
            // Each branch decodes its picture from resources and wraps it in a
            // RecyclingBitmapDrawable before handing it to the banner image.
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg_feed_banner_morning);
            RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(mActivity.getResources(), bitmap);
            viewHolder.mIv_bg.setImageDrawable(d);
            viewHolder.mTv_hello.setText("早上好，");
            viewHolder.mTv_tips.setText("新的一天来点儿新鲜的吧。");
            // The list background changes along with the banner, using a drawable of the same
            // period.
            mListView.setBackgroundResource(R.drawable.bg_feed_morning);
        } else if (nowHour >= 10 && nowHour < 14) {
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg_feed_banner_noon);
            RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(mActivity.getResources(), bitmap);
            viewHolder.mIv_bg.setImageDrawable(d);
            viewHolder.mTv_hello.setText("中午咯，");
            viewHolder.mTv_tips.setText("有没有好玩的事情正在发生?");
            mListView.setBackgroundResource(R.drawable.bg_feed_noon);
        } else if (nowHour >= 14 && nowHour < 18) {
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg_feed_banner_afternoon);
            RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(mActivity.getResources(), bitmap);
            viewHolder.mIv_bg.setImageDrawable(d);
            viewHolder.mTv_hello.setText("下午好，");
            viewHolder.mTv_tips.setText("休息会看看小伙伴们在做什么。");
            mListView.setBackgroundResource(R.drawable.bg_feed_afternoon);
        } else if (nowHour >= 18 && nowHour < 22) {
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg_feed_banner_night);
            RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(mActivity.getResources(), bitmap);
            viewHolder.mIv_bg.setImageDrawable(d);
            viewHolder.mTv_hello.setText("晚上好，");
            viewHolder.mTv_tips.setText("找到一首好歌是每天的小幸福。");
            mListView.setBackgroundResource(R.drawable.bg_feed_night);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.bg_feed_banner_deepnight);
            RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(mActivity.getResources(), bitmap);
            viewHolder.mIv_bg.setImageDrawable(d);
            viewHolder.mTv_hello.setText("夜深了，");
            viewHolder.mTv_tips.setText("放松心情与音乐来场不期而遇。");
            mListView.setBackgroundResource(R.drawable.bg_feed_deepnight);
        }
    }

    /**
     * Empty base class so getView can hold either holder kind in one variable and cast by view
     * type.
     */
    static class ViewHolder {

    }

    /**
     * Views of the banner row, including the play-all and download-all buttons whose listeners are
     * set on each bind.
     */
    static class BannerViewHolder extends ViewHolder {
        RecyclingImageView mIv_bg;
        TextView mTv_hello;
        TextView mTv_tips;
        LinearLayout mLlPlayAll;
        LinearLayout mLlCacheAll;
    }

    /**
     * Views of one feed row, looked up once when the row is inflated and rebound for each position
     * it shows.
     */
    static class FeedViewHolder extends ViewHolder {
        RelativeLayout mTlMusicianInfoBox;
        TextView mTv_musicianName;
        TextView mTv_musicianGene;
        TextView mTv_musicName;
        TextView mTv_time;
        TextView mTv_action;
        Button mBtn_play;
        NetworkImageView mIv_userPic;
        NetworkImageView mIv_musicianPic;
    }

}
