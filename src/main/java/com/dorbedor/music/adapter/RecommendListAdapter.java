/*
 * Feeds a ListView of recommendations: row 0 is always a banner pager, and each later row shows
 * one Recommend as a title, subscription card, musician grid, single track or gene-entry card.
 * getItemViewType maps a Recommend's mType to one of six view types. getView reuses a holder
 * stored as a view tag keyed by that type, then binds the row's data. A static handler shared by
 * every instance advances the banner pager on a timer; startBannerPlay and stopBannerPlay start
 * and stop it. registerOnClickListener wires row taps and long presses, and one inner grid adapter
 * serves all musician rows.
 */
package com.dorbedor.music.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.ChooseDNAActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.activity.SubscriptionActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Banner;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.Recommend;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.fragment.MineDNAFragment;
import com.dorbedor.music.fragment.RecommendFragment;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.FastBlur;
import com.dorbedor.music.util.PixUtil;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.view.NoScrollGridView;
import com.dorbedor.music.view.RecyclingImageView;
import com.dorbedor.music.volley.VolleyQueue;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class RecommendListAdapter extends MusicSubFragmentListAdapter<Recommend> {

    /**
     * Message code for the banner auto-advance; handleMessage and the start and stop methods use
     * only this value.
     */
    private static final int AUTO_BANNER_NEXT = 0;
    private BasePlayerActivity mActivity;
    private BannerPagerAdapter mBannerPagerAdapter ;
    /**
     * Inflated once in the constructor and returned for every banner row, so the banner is always
     * the same view instance and keeps its pager position while the list scrolls.
     */
    private View mBannerContainer;

    /**
     * View types must cover 0 to VIEW_TYPE_COUNT - 1 for the BaseAdapter recycling contract, which
     * is why these run 0 to 5 with a count of 6.
     */
    private static final int VIEW_TYPE_BANNER = 0 ;
    private static final int VIEW_TYPE_TITLE = 1 ;
    private static final int VIEW_TYPE_SUBSCRIPTION = 2 ;
    private static final int VIEW_TYPE_MUSICIAN = 3 ;
    private static final int VIEW_TYPE_MUSIC = 4 ;
    private static final int VIEW_TYPE_GENE_START = 5 ;
    
    private static final int VIEW_TYPE_COUNT = 6 ; 
    /**
     * Delay between banner page turns, in milliseconds, so the banner turns a page every 5
     * seconds.
     */
    private static long mBannerTimerInterval = 5000;
    /**
     * Static, so one handler and one pager reference are shared by every adapter instance; the
     * pager bound most recently is the one that gets advanced. It is built without a Looper
     * argument, so it runs on the thread that first loads this class.
     */
    private static final Bannerhandler mBannerhandler = new Bannerhandler();

    /**
     * One grid adapter instance is shared by every musician row; binding a row replaces its data.
     */
    private RecommendMusicianGridAdapter mMusicianGridAdapter;

    private FragmentManager mFragmentManager;

    public RecommendListAdapter(BasePlayerActivity context, FragmentManager fragmentManager, RecommendFragment recommend) {
        super(context);
        mActivity = context;
        mFragmentManager = fragmentManager;
        mBannerPagerAdapter = new BannerPagerAdapter(mLayoutInflater, context);
        mMusicianGridAdapter = new RecommendMusicianGridAdapter();
        // A null parent is passed because this view is created before any ListView exists to
        // measure it against.
        mBannerContainer = mLayoutInflater.inflate(R.layout.fragment_banner_container,null);
    }

    /**
     * Forwards the banner list to the pager adapter; the pager shows the new items on its next
     * refresh.
     */
    public void setBannerFragmentList(ArrayList<Banner> bannerList){
        mBannerPagerAdapter.setBannerList(bannerList);
    }
    
    /**
     * Queues one delayed advance. handleMessage queues the next one, so after this call the banner
     * keeps turning until stopBannerPlay or an empty pager ends the chain.
     */
    public void startBannerPlay(){
        mBannerhandler.sendEmptyMessageDelayed(AUTO_BANNER_NEXT, mBannerTimerInterval);
    }
    
    /**
     * Removes every pending advance message, so no page turn happens until startBannerPlay queues
     * a new one.
     */
    public void stopBannerPlay(){
        mBannerhandler.removeMessages(AUTO_BANNER_NEXT);
    }

    /**
     * Sets both the tap and long-press listeners on the given list. The rows are looked up through
     * this adapter, so it has to be the list this adapter backs.
     */
    public void registerOnClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is lowered by one, and getItem then takes away one more for
                // the banner row. For example, list position 2 gives getItem(1), which reads
                // mDataList[0].
                Recommend recommend = getItem(position - 1);
                if (recommend != null){
                    if (recommend.mType == R.id.recommend_viewtype_music){
                        if (recommend.mMusic != null){
                            AudioPlayerProxy.addTempleMusicListThenPlay(recommend.mMusic);
                        }
                    }else if (recommend.mType == R.id.recommend_viewtype_subscription){
                        Intent intent = new Intent();
                        intent.setClass(mActivity, SubscriptionActivity.class);
                        if (recommend.mSubscriptionMusic != null){
                            // The clicked entry is mDataList[position - 2], so getItem(position)
                            // reads the entry just after it. This expects the musician
                            // subscription card to sit right after the song subscription card, and
                            // its musician list is passed along.
                            Recommend neighborRecommend = getItem(position);
                            Music firstMusic = recommend.mSubscriptionMusic.get(0);
                            // placeholder entries are not clickable
                            if ((firstMusic != null && firstMusic.getMusicId() == -1) || (firstMusic != null && firstMusic.getMusicId() == -2)) {
                                return;
                            }
                            // Both lists go to SubscriptionActivity, along with a focus flag that
                            // tells it which list was tapped.
                            intent.putExtra("music_list",recommend.mSubscriptionMusic);
                            intent.putExtra("musician_list",neighborRecommend.mSubscriptionMusician);
                            intent.putExtra("subscription_focus",SubscriptionActivity.SUBSCRIPTION_FOCUS_MUSICLIST);
                        }else if (recommend.mSubscriptionMusician != null){
                            intent.putExtra("music_list",recommend.mSubscriptionMusic);
                            // For the musician card the partner is the entry before it,
                            // mDataList[position - 3], which is the song card that comes first in
                            // the pair.
                            Recommend neighborRecommend = getItem(position - 2);
                            Musician firstMusician = recommend.mSubscriptionMusician.get(0);
                            if ((firstMusician != null && firstMusician.mUserId == -1) || (firstMusician != null && firstMusician.mUserId == -2)) {
                                return;
                            }
                            intent.putExtra("musician_list",recommend.mSubscriptionMusician);
                            // Reuses the "music_list" key, so this value replaces the one set a
                            // few steps earlier and the song list comes from the neighbouring
                            // card.
                            intent.putExtra("music_list",neighborRecommend.mSubscriptionMusic);
                            intent.putExtra("subscription_focus",SubscriptionActivity.SUBSCRIPTION_FOCUS_MUSICIANLIST);
                        }
                        mActivity.startActivityWithAnimation(intent);
                    }
                }
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same index shift as the tap listener; only music rows with a track open
                // the menu dialog.
                Recommend recommend = getItem(position - 1);
                if (recommend != null && recommend.mType == R.id.recommend_viewtype_music) {
                    if (recommend.mMusic != null){
                        MusicMenuDialog dialog = MusicMenuDialog.newInstance(recommend.mMusic);
                        dialog.show(mFragmentManager,"");
                    }
                }
                // Always returns true, so a long press on any row is consumed and is not also
                // handled as a tap.
                return true;
            }
        });
    }
    
    
    /**
     * Auto-advances the banner pager. It keeps rescheduling itself for as long as a pager is set
     * and its adapter has pages.
     */
    static class Bannerhandler extends Handler{

        /**
         * Set from getView when the banner row is built, and kept until the next banner row is
         * built.
         */
        private ViewPager mBannerViewPager;
        
        public void setViewPage(ViewPager viewPage){
            mBannerViewPager = viewPage;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case AUTO_BANNER_NEXT:
                    // An empty adapter or a missing pager skips both the page turn and the
                    // reschedule, which ends the timer chain.
                    if (mBannerViewPager != null && mBannerViewPager.getAdapter().getCount() != 0){
                        int currentItem = mBannerViewPager.getCurrentItem() + 1;
                        // Wraps around to the first page. With 3 pages and current item 2, the
                        // next item is 3 and 3 % 3 = 0.
                        int page = (currentItem % mBannerViewPager.getAdapter().getCount());
                        mBannerViewPager.setCurrentItem(page, true);
                        mBannerhandler.sendEmptyMessageDelayed(AUTO_BANNER_NEXT, mBannerTimerInterval);
                    }
                    break;
            }
        }
    }
    
    @Override
    public int getCount() {
        // Adds one slot for the banner row. A null data list gives 0 rows, so not even the banner
        // is shown.
        return mDataList != null ? mDataList.size() + 1 : 0;
    }

    @Override
    public Recommend getItem(int position) {
        // Position 0 is the banner and has no data; every other position maps to data index
        // position - 1.
        return position == 0 ? null : mDataList.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from the music type, so an mType that matches no case below is drawn as a music
        // row.
        int viewType = VIEW_TYPE_MUSIC;
        
        if (position == 0 ){
            viewType = VIEW_TYPE_BANNER;
        }else {
            // The R.id constants used as mType here are the same ids getTagResoureIDFromViewType
            // uses as tag keys, so each data type lines up with its own view tag.
            switch (getItem(position).mType) {
                case R.id.recommend_viewtype_title:
                    viewType = VIEW_TYPE_TITLE;
                    break;
                case R.id.recommend_viewtype_subscription:
                    viewType = VIEW_TYPE_SUBSCRIPTION;
                    break;
                case R.id.recommend_viewtype_musician:
                    viewType = VIEW_TYPE_MUSICIAN;
                    break;
                case R.id.recommend_viewtype_music:
                    viewType = VIEW_TYPE_MUSIC;
                    break;
                case R.id.recommend_viewtype_gene_start:
                    viewType = VIEW_TYPE_GENE_START;
                    break;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base adapter's getView is called first, and its return value is ignored.
        super.getView(position, convertView, parent);

        ViewHolder holder;
        int viewType = getItemViewType(position);
        // Holders are stored under a tag key per view type. A recycled view built for a different
        // type has no tag under this key and falls through to a fresh inflate.
        if (convertView != null && convertView.getTag(getTagResoureIDFromViewType(viewType)) != null) {
            holder = (ViewHolder) convertView.getTag(getTagResoureIDFromViewType(viewType));
            if (viewType == VIEW_TYPE_GENE_START){
                RecommendGeneStartViewHolder tempHold = (RecommendGeneStartViewHolder)holder;
                // the gene state changed since this view was inflated, so rebuild it
                if (CommonUtil.mineGeneIsExist() == tempHold.isFromNoGene){
                    // With isFromNoGene true and a gene now present, the check compares true with
                    // true, so the mine-gene layout is inflated in place of the start-gene one,
                    // and the reverse applies when the gene is gone.
                    holder = new RecommendGeneStartViewHolder();
                    if (CommonUtil.mineGeneIsExist()){
                        ((RecommendGeneStartViewHolder)holder).isFromNoGene = false;
                        // This rebuild inflates with a null parent, while a fresh inflate below
                        // passes the parent with attach set to false.
                        convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_mine_gene, null);
                        CircleImageView head_image = (CircleImageView)convertView.findViewById(R.id.head_image);
                        if (User.userHead != null) {
                            head_image.setImageBitmap(User.userHead);
                        }else {
                            head_image.setDefaultImageResId(R.drawable.default_image);
                        }
                        RecommendGeneStartViewHolder tHolder = (RecommendGeneStartViewHolder) holder ;
                        tHolder.mBtn_startGene = (Button) convertView.findViewById(R.id.item_list_recommend_music_play);
                        tHolder.mRl_bannerWhole = (RelativeLayout)convertView.findViewById(R.id.banner_whole);
                    }else {
                        convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_gene_start, null);
                        ((RecommendGeneStartViewHolder)holder).isFromNoGene = true;
                        RecommendGeneStartViewHolder tHolder = (RecommendGeneStartViewHolder) holder ;
                        tHolder.mBtn_startGene = (Button)convertView.findViewById(R.id.item_list_recommend_start_gene);
                        tHolder.mRl_bannerWhole = (RelativeLayout)convertView.findViewById(R.id.banner_whole);
                    }
                    // Saves the rebuilt holder on the new view under the gene-start key, so the
                    // next reuse sees the updated isFromNoGene flag.
                    convertView.setTag(getTagResoureIDFromViewType(viewType), holder);
                }
            }else {
                holder = (ViewHolder) convertView.getTag(getTagResoureIDFromViewType(viewType));
            }
        } else {
            if (viewType == VIEW_TYPE_BANNER){
                holder = new BannerHolder();
                BannerHolder tHolder = (BannerHolder) holder;
                // The banner uses the one prebuilt container and does not inflate a new view.
                convertView = mBannerContainer;
                tHolder.mBannerViewPager = (ViewPager)convertView.findViewById(R.id.banner_pager);
                tHolder.mBannerIndicator = (CirclePageIndicator)convertView.findViewById(R.id.banner_indicator);
                tHolder.mBannerViewPager.setAdapter(mBannerPagerAdapter);
                tHolder.mBannerViewPager.setId(R.id.banner_pager);
                tHolder.mBannerIndicator.setViewPager(tHolder.mBannerViewPager);
                // Points the shared static handler at this pager, so the timer drives the banner
                // row that was built last.
                mBannerhandler.setViewPage(tHolder.mBannerViewPager);
                // Runs every time a banner holder is created, which queues another delayed
                // advance.
                startBannerPlay();
            }else if (viewType == VIEW_TYPE_TITLE) {
                holder = new RecommendTitleViewHolder();
                RecommendTitleViewHolder tHolder = (RecommendTitleViewHolder) holder;
                convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_title, parent, false);
                tHolder.mTv_recommendTitle = (TextView) convertView.findViewById(R.id.item_list_recommend_title);
            } else if (viewType == VIEW_TYPE_SUBSCRIPTION) {
                holder = new RecommendSubscriptionViewHolder();
                RecommendSubscriptionViewHolder tHolder = (RecommendSubscriptionViewHolder) holder;
                convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_subscription, parent, false);
                tHolder.mIv_Pic =(NetworkImageView) convertView.findViewById(R.id.item_list_recommend_subscription_pic);
                tHolder.mIv_Pic.setDefaultImageResId(R.drawable.default_image);
                tHolder.mIv_Pic.setErrorImageResId(R.drawable.default_image);
                tHolder.mIv_background =(RecyclingImageView)convertView.findViewById(R.id.item_list_recommend_subscription_background);
                tHolder.mTv_title = (TextView) convertView.findViewById(R.id.item_list_recommend_subscription_title);
                tHolder.mTv_subTitle = (TextView) convertView.findViewById(R.id.item_list_recommend_subscription_subtitle);
            } else if (viewType == VIEW_TYPE_MUSICIAN) {
                holder = new RecommendMusicianViewHolder();
                RecommendMusicianViewHolder tHolder = (RecommendMusicianViewHolder) holder;
                convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_musician_test, parent, false);
                tHolder.mGv_musican =(NoScrollGridView) convertView.findViewById(R.id.item_list_recommend_musician_gird);
                // The grid gets the shared musician adapter, so every musician row shows whatever
                // list was bound last.
                tHolder.mGv_musican.setAdapter(mMusicianGridAdapter);
            } else if (viewType == VIEW_TYPE_GENE_START){
                holder = new RecommendGeneStartViewHolder();
                // Which layout is used depends on whether a gene exists now. isFromNoGene records
                // that choice so the reuse branch can spot a change later.
                if (CommonUtil.mineGeneIsExist()){
                    convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_mine_gene, parent, false);
                    CircleImageView head_image = (CircleImageView)convertView.findViewById(R.id.head_image);
                    if (User.userHead != null) {
                        head_image.setImageBitmap(User.userHead);
                    }else {
                        head_image.setDefaultImageResId(R.drawable.default_image);
                    }
                    RecommendGeneStartViewHolder tHolder = (RecommendGeneStartViewHolder) holder ;
                    tHolder.mBtn_startGene = (Button)convertView.findViewById(R.id.item_list_recommend_music_play);
                    tHolder.mRl_bannerWhole = (RelativeLayout)convertView.findViewById(R.id.banner_whole);
                    tHolder.isFromNoGene = false ;
                }else {
                    convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_gene_start, parent, false);
                    RecommendGeneStartViewHolder tHolder = (RecommendGeneStartViewHolder) holder ;
                    tHolder.mBtn_startGene = (Button)convertView.findViewById(R.id.item_list_recommend_start_gene);
                    tHolder.mRl_bannerWhole = (RelativeLayout)convertView.findViewById(R.id.banner_whole);
                    tHolder.isFromNoGene = true ;
                }
            } else {
                holder = new RecommendMusicViewHolder();
                RecommendMusicViewHolder tHolder = (RecommendMusicViewHolder) holder;
                convertView = mLayoutInflater.inflate(R.layout.item_list_recommend_music, parent, false);
                tHolder.mIv_musicPic = (NetworkImageView) convertView.findViewById(R.id.item_list_musiclist_pic);
                tHolder.mIv_musicPic.setDefaultImageResId(R.drawable.default_image);
                tHolder.mIv_musicPic.setErrorImageResId(R.drawable.default_image);
                tHolder.mTv_musicName = (TextView) convertView.findViewById(R.id.item_list_musiclist_musicname);
                tHolder.mTv_Songer = (TextView) convertView.findViewById(R.id.item_list_musiclist_songer);
                tHolder.mBtn_menu = (Button) convertView.findViewById(R.id.item_list_musiclist_menu);
            }
            // Stores the holder under the key for this view type, which is the key the reuse check
            // above reads.
            convertView.setTag(getTagResoureIDFromViewType(viewType), holder);
        }

        // Null for the banner row; the banner branch below is the only one that never reads it.
        final Recommend recommend = getItem(position);
        if (viewType == VIEW_TYPE_BANNER){
            // banner content is driven by its pager adapter
        }else if (viewType == VIEW_TYPE_TITLE) {
            RecommendTitleViewHolder tHolder = (RecommendTitleViewHolder) holder;
            tHolder.mTv_recommendTitle.setText(recommend.mTitle);
        } else if (viewType == VIEW_TYPE_SUBSCRIPTION) {
            RecommendSubscriptionViewHolder tHolder = (RecommendSubscriptionViewHolder) holder;
            // Sets the background height to 100dip, converted by PixUtil.getRawSize, on every
            // bind.
            ViewGroup.LayoutParams l = tHolder.mIv_background.getLayoutParams();
            l.height = (int) PixUtil.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 100.0F);
            tHolder.mIv_background.setLayoutParams(l);
            if (recommend.mSubscriptionMusic != null) {
                tHolder.mTv_title.setText("你可能喜欢的歌曲");
                tHolder.mTv_subTitle.setText("根据你的音乐基因为你推荐歌曲");
                final RecommendSubscriptionViewHolder tempHolder = (RecommendSubscriptionViewHolder) holder;
                    // Only the first song in the list decides the card's background and picture;
                    // the list is expected to be non-empty here.
                    Music firstMusic = recommend.mSubscriptionMusic.get(0);
                    // Id -1 uses a local drawable for the background in place of a network fetch.
                    if (firstMusic.getMusicId() == -1) {
                        // The blurred drawable is cached under a fixed key, so it is decoded and
                        // blurred once and then shared by both card variants.
                        if (VolleyQueue.mBitMapCache.getBitmap("11111111111") == null){
                            Bitmap bmp = FastBlur.doBlur(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_test),20,false);
                            VolleyQueue.mBitMapCache.putBitmap("11111111111",bmp);
                            tHolder.mIv_background.setImageBitmap(bmp);
                        }else {
                            tHolder.mIv_background.setImageBitmap(VolleyQueue.mBitMapCache.getBitmap("11111111111"));
                        }
                    }else {
                        // Fetches the first song's user picture at full size, since 0 for max
                        // width and height means no resize in Volley, and blurs it with radius 20.
                        // No error listener is given, so a failed fetch leaves the background as
                        // it was.
                        VolleyQueue.getImageRequestQueue().add(new ImageRequest(firstMusic.getUserPic(), new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bmp) {
                                tempHolder.mIv_background.setImageBitmap(FastBlur.doBlur(bmp,20,false));
                            }
                        }, 0, 0, Bitmap.Config.ARGB_8888, null));
                        // The sharp picture loads through the shared image loader, using the same
                        // URL as the blurred background.
                        tHolder.mIv_Pic.setImageUrl(firstMusic.getUserPic(), VolleyQueue.getImageLoader());
                    }
            }else if (recommend.mSubscriptionMusician != null){
                tHolder.mTv_title.setText("你可能喜欢的音乐人");
                tHolder.mTv_subTitle.setText("根据你的音乐基因为你推荐音乐人");
                final RecommendSubscriptionViewHolder tempHolder = (RecommendSubscriptionViewHolder) holder;
                    // Uses the same logic as the song variant, with the first musician's id and
                    // picture deciding the look.
                    Musician firstMusician = recommend.mSubscriptionMusician.get(0);
                    if (firstMusician.mUserId == -1) {
                        if (VolleyQueue.mBitMapCache.getBitmap("11111111111") == null){
                            Bitmap bmp = FastBlur.doBlur(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_test),20,false);
                            VolleyQueue.mBitMapCache.putBitmap("11111111111",bmp);
                            tHolder.mIv_background.setImageBitmap(bmp);
                        }else {
                            tHolder.mIv_background.setImageBitmap(VolleyQueue.mBitMapCache.getBitmap("11111111111"));
                        }
                    }else {
                        VolleyQueue.getImageRequestQueue().add(new ImageRequest(firstMusician.mUserPic, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bmp) {
                                tempHolder.mIv_background.setImageBitmap(FastBlur.doBlur(bmp,20,false));
                            }
                        }, 0, 0, Bitmap.Config.ARGB_8888, null));
                        tHolder.mIv_Pic.setImageUrl(firstMusician.mUserPic, VolleyQueue.getImageLoader());
                    }
            }
        } else if (viewType == VIEW_TYPE_MUSICIAN) {
            RecommendMusicianViewHolder tHolder = (RecommendMusicianViewHolder) holder;
            // Runs on every bind, so the grid's tap listener is set again each time the row is
            // drawn.
            mMusicianGridAdapter.registerOnItemClickListener(tHolder.mGv_musican);
            // Replaces the shared grid adapter's contents and notifies it, which redraws every
            // grid attached to it.
            mMusicianGridAdapter.setData(recommend.mMusicianList);
        }else if (viewType == VIEW_TYPE_GENE_START){
            RecommendGeneStartViewHolder tHolder = (RecommendGeneStartViewHolder)holder;
            // The click target is chosen when the row is bound, so a change in gene state takes
            // effect at the next bind even if the layout was not rebuilt.
            if (CommonUtil.mineGeneIsExist()){
                tHolder.mRl_bannerWhole.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        MainActivity.addFragment(new MineDNAFragment());
                        
                    }
                });
            }else {
                tHolder.mRl_bannerWhole.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ChooseDNAActivity.class);
                        // Starts ChooseDNAActivity with plain startActivity, unlike the
                        // subscription screen, which goes through startActivityWithAnimation.
                        mActivity.startActivity(intent);
                    }
                });
            }
        }else {
            RecommendMusicViewHolder tHolder = (RecommendMusicViewHolder) holder;
            // Music rows expect mMusic to be set; the picture, title and artist all come from it.
            tHolder.mIv_musicPic.setImageUrl(recommend.mMusic.getUserPic(), VolleyQueue.getImageLoader());
            tHolder.mTv_musicName.setText(recommend.mMusic.getMusicName());
            tHolder.mTv_Songer.setText(recommend.mMusic.getUserName());
            tHolder.mBtn_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicMenuDialog dialog = MusicMenuDialog.newInstance(recommend.mMusic);
                    dialog.show(mFragmentManager,"");
                    // Logs an analytics event each time the menu button opens the dialog.
                    MobclickAgent.onEvent(mActivity, "more_test");
                }
            });
        }
        return convertView;
    }

    /**
     * Common base type, so one variable in getView can hold any row's holder before it is cast by
     * view type.
     */
    static class ViewHolder {

       
    }

    static class RecommendGeneStartViewHolder extends ViewHolder{
        Button mBtn_startGene;
        RelativeLayout mRl_bannerWhole ;
        /**
         * True when the start-gene layout was inflated and false for the mine-gene layout; getView
         * compares it with the current gene state to decide whether to rebuild.
         */
        boolean isFromNoGene = false ;
    }

    static class BannerHolder extends ViewHolder{
        ViewGroup mViewRoot;
        ViewPager mBannerViewPager ;
        CirclePageIndicator mBannerIndicator ;
    }
    
    static class RecommendTitleViewHolder extends ViewHolder {
        TextView mTv_recommendTitle;
    }

    static class RecommendSubscriptionViewHolder extends ViewHolder {
        NetworkImageView mIv_Pic;
        RecyclingImageView mIv_background;
        TextView mTv_title;
        TextView mTv_subTitle;
    }

    static class RecommendMusicianViewHolder extends ViewHolder {
        NoScrollGridView mGv_musican;
    }

    static class RecommendMusicViewHolder extends ViewHolder {
        NetworkImageView mIv_musicPic;
        TextView mTv_musicName;
        TextView mTv_Songer;
        Button mBtn_menu;
    }

    /**
     * Turns a view type back into the R.id used as its tag key. Anything not listed, including the
     * music type, uses the music id.
     */
    private int getTagResoureIDFromViewType(int viewType) {
        int tagId = R.id.recommend_viewtype_music;
        switch (viewType) {
        case VIEW_TYPE_BANNER:
            tagId = R.id.recommend_viewtype_banner;
            break;
        case VIEW_TYPE_TITLE:
            tagId = R.id.recommend_viewtype_title;
            break;
        case VIEW_TYPE_SUBSCRIPTION:
            tagId = R.id.recommend_viewtype_subscription;
            break;
        case VIEW_TYPE_MUSICIAN:
            tagId = R.id.recommend_viewtype_musician;
            break;
        case VIEW_TYPE_GENE_START:
            tagId = R.id.recommend_viewtype_gene_start;
            break;
        default:
            break;
        }
        return tagId;
    }

    /**
     * Inner, non-static class, so it uses the outer adapter's inflater and activity. Rows show a
     * square musician picture, name and genre, plus a play icon.
     */
    class RecommendMusicianGridAdapter extends BaseAdapter {
        private ArrayList<Musician> mMusicianList;

        public RecommendMusicianGridAdapter() {
        }

        /**
         * A grid tap opens the musician's home screen, passing the musician's user id as
         * "musician_id".
         */
        public void registerOnItemClickListener(GridView gv) {
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Musician musician = getItem(position);
                    if (musician != null){
                        Intent intent = new Intent();
                        intent.putExtra("musician_id",musician.mUserId);
                        intent.setClass(mActivity, MusicianHomeActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * The first call with a non-null list stores a copy. Later calls clear and refill that
         * same copy, so grids already attached see the new items once notified.
         */
        public void setData(ArrayList<Musician> musicianList) {
            if (mMusicianList != null) {
                mMusicianList.clear();
                mMusicianList.addAll(musicianList);
            } else {
                // keep an own copy so later clear() never empties the caller's list
                mMusicianList = musicianList != null ? new ArrayList<Musician>(musicianList) : null;
            }
            // Notifies every grid bound to this adapter, since the musician rows share it.
            notifyDataSetChanged();
        }

        /**
         * Cell width is the screen width minus 32dip, split across three columns. For example, a
         * width of 1080 and a margin of 96 give (1080 - 96) / 3 = 328. The cast applies to the
         * difference, and the division is by integers.
         */
        private int mGridWidth = (int) (DorbedorApplication.SCREEN_WIDTH - PixUtil.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 32)) / 3;

        /**
         * Stores the given list as is, with no copy, unlike the first setData call.
         */
        public RecommendMusicianGridAdapter(ArrayList<Musician> musicianList) {
            this.mMusicianList = musicianList;
        }

        @Override
        public int getCount() {
            // A null list reports zero cells, so a grid with no data is empty.
            return mMusicianList != null ? mMusicianList.size() : 0;
        }

        @Override
        public Musician getItem(int position) {
            return mMusicianList != null ? mMusicianList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the view's default tag, which is separate from the keyed tags of the outer
            // adapter.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_grid_recommend_musician, null);
                holder.mIv_musicianPic = (NetworkImageView) convertView.findViewById(R.id.item_grid_recommend_musician_pic);
                holder.mIv_musicianPic.setDefaultImageResId(R.drawable.default_image);
                holder.mTv_musicianName = (TextView) convertView.findViewById(R.id.item_grid_recommend_musician_name);
                holder.mTv_musicianGenre = (TextView) convertView.findViewById(R.id.item_grid_recommend_musician_genre);
                holder.mIvPlayIcon = (ImageView) convertView.findViewById(R.id.item_list_fm_play_icon);
                convertView.setTag(holder);

                // Sized only when the cell is first inflated, giving a square picture with the
                // name and genre lines the same width.
                holder.mIv_musicianPic.getLayoutParams().height = mGridWidth;
                holder.mIv_musicianPic.getLayoutParams().width = mGridWidth;
                holder.mTv_musicianName.getLayoutParams().width = mGridWidth;
                holder.mTv_musicianGenre.getLayoutParams().width = mGridWidth;
            }
            Musician musician = getItem(position);
            holder.mIv_musicianPic.setImageUrl(musician.mUserPic, VolleyQueue.getImageLoader());
            holder.mTv_musicianName.setText(musician.mUserName);
            holder.mTv_musicianGenre.setText(musician.getGenreString());
            // The cell's position is stored on the icon, so the listener reads the position the
            // recycled view is showing now and not the one it was created for.
            holder.mIvPlayIcon.setTag(Integer.valueOf(position));
            holder.mIvPlayIcon.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Reads the position back from the view's tag and plays that musician's whole
                    // track list.
                    int idx = (Integer)v.getTag();
                    Musician musician = getItem(idx);
                    AudioPlayerProxy.addTempleMusicListThenPlay(musician.mMusicList);
                }
            });
            return convertView;
        }

        /**
         * Per-cell view references; it shadows the outer ViewHolder name inside this adapter.
         */
        class ViewHolder {
            NetworkImageView mIv_musicianPic;
            ImageView mIvPlayIcon ;
            TextView mTv_musicianName;
            TextView mTv_musicianGenre;
        }
    }

}
