/*
 * Runs a music search screen that works in one of two modes picked by an intent extra: a
 * language/genre tag search that starts at once, or a keyword search started from the search
 * button. Both modes send a request through HttpLoader, and the JSON reply comes back to
 * onLoadFinished. The first reply fills two result fragments, songs and musicians, or shows a
 * no-result page with a joke. Pulling a list to refresh asks for its next page and appends it. The
 * current tab (mCurrentBtn), the per-tab page counters and the totals from the first reply are
 * shared state that tells each reply and each refresh which list to act on.
 */
package com.dorbedor.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.adapter.BaseListViewAdapter;
import com.dorbedor.music.dialog.DialogProxy;
import com.dorbedor.music.dialog.ShareBoard;
import com.dorbedor.music.entity.Joke;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.fragment.SearchResultMusicListFragment;
import com.dorbedor.music.fragment.SearchResultMusicianList;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.PixUtil;
import com.dorbedor.music.volley.VolleyQueue;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页
 */
public class SearchActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<String>, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Intent extra keys read in onCreate. The entry way picks the mode. The language and genre IDs
     * are ints that default to -1 when absent. The tag name becomes the title in tag mode.
     */
    public static final String BUNDLE_ENTER_WAY = "bundle_enter_way";
    public static final String BUNDLE_TAG_LANGUAGE = "bundle_tag_language";
    public static final String BUNDLE_TAG_GENRE = "bundle_tag_genre";
    public static final String BUNDLE_TAG_NAME = "bundle_tag_name";

    /** 首次搜索请求对应的loader id */
    private static final int SEARCH_INIT = 0;
    /** 上拉加载下一页对应的loader id */
    private static final int SEARCH_LOAD_MORE = 1;

    /**
     * Values for BUNDLE_ENTER_WAY. With any other value, showTopBar and showBody hit their default
     * branches, so everything hidden in initView stays hidden and no request is sent.
     */
    public static final int ENTER_WAY_WITH_TAG = 0;
    public static final int ENTER_WAY_WITHOUT_TAG = 1;

    /** 从哪个入口地方进入的搜索页面 */
    private int mEnterWay = ENTER_WAY_WITHOUT_TAG;

    /** 搜索语言标签的指定语言ID */
    private int mLanguageID = -1;
    /** 搜索风格标签的指定风格ID */
    private int mGenreID = -1;

    /** titlebar相关 */
    private TextView mTvTitle; // 带着标签进搜索页，显示的标题
    private Button mBtnBack; // 返回按钮

    /** 普通搜索页面顶部工具栏相关控件 */
    private EditText mEtUserInput;
    private View mEditUnderLine;
    private Button mBtnSearch;

    /** 结果页需要展示的控件相关 */
    private LinearLayout mLlRankLayout;
    private Button mBtnMusicList, mBtnMusicianList;
    private FrameLayout mFragmentContainer;
    /** (带着标签或关键字进页面)结果页顶部提示信息 */
    private TextView mTvTopTip;

    /** 当前显示的结果页，0为歌曲，1为音乐人 */
    private int mCurrentBtn = 0;

    /** fragment管理类 */
    private FragmentTransaction mFragmentTransaction;

    /** 歌曲结果页对应的fragment */
    private SearchResultMusicListFragment mMusicListFragment;
    /** 音乐人结果页对应的fragment */
    private SearchResultMusicianList mMusicianListFragment;

    /** 初始页面对应的listview */
    private ListView mLvInitialPage;
    /** 初始页面对应的数据源 */
    private InitialPageAdapter mInitialPageAdapter;

    /** 歌曲搜索结果页下提拉刷新下一页 */
    private int mWillLoadMusicPage = 1;
    /** 音乐人搜索结果页下提拉刷新下一页 */
    private int mWillLoadMusicianPage = 1;

    /** 歌曲总数目，包括上拉刷新的歌曲 */
    private int mTotalMusicNum = 0;
    /** 音乐人总数目，包括上拉刷新的音乐人 */
    private int mTotalMusicianNum = 0;

    /** 最大显示数目限制，超过用+表示 */
    private int mShowNumLimit = 99;

    /** 没有搜索结果的页面对应的控件 */
    private ScrollView mNoDataPage;
    /** 没有搜索结果的页面的顶部的标题，它概括了两种情况 1.带着标签进来但是没有对应的歌曲， 2.输入关键字搜索没有结果 */
    private TextView mTvNoDataTopTitle;
    private TextView mTvNoDataTitle;
    private NetworkImageView mNiNoDataImage;
    private TextView mTvNoDataContent;
    private Button mBtnNoDataShare;

    /** 关键字记录 */
    private String mKeyword;
    /** 标签名字记录 */
    private String mTagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The extras must be read before initView, because initView ends with
        // showInitialPage(mEnterWay), which chooses which views to reveal.
        mEnterWay = getIntent().getIntExtra(BUNDLE_ENTER_WAY, ENTER_WAY_WITHOUT_TAG);
        mLanguageID = getIntent().getIntExtra(BUNDLE_TAG_LANGUAGE, -1);
        mGenreID = getIntent().getIntExtra(BUNDLE_TAG_GENRE, -1);
        mTagName = getIntent().getStringExtra(BUNDLE_TAG_NAME);

        initView();

        // Only tag mode requests on creation; keyword mode waits until the search button is
        // pressed with a non-empty keyword.
        if (mEnterWay == ENTER_WAY_WITH_TAG) {
            Bundle params = new Bundle();
            // The first request passes a null keyword, page 1 from mWillLoadMusicPage, and 0 as
            // the last argument, while every load-more request in onRefresh passes 1.
            params.putSerializable("param_request", ApiRequestManager.getSearchRequest(null, mLanguageID, mGenreID, mWillLoadMusicPage, 0));
            // restartLoader drops any loader already running under SEARCH_INIT, so the new Bundle
            // always starts a fresh load instead of reusing an older result.
            getSupportLoaderManager().restartLoader(SEARCH_INIT, params, this);

            mTvTitle.setText(mTagName);

            // This dialog is closed by dimissDialog(LOAD_PROGRESS) in onLoadFinished, for null and non-null
            // replies alike.
            DialogProxy.showDialog(DialogProxy.LOAD_PROGRESS, getSupportFragmentManager());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Umeng SSO handler registered for this request code, so a
        // third-party login started from ShareBoard can finish; codes with no handler are ignored.
        UMSsoHandler ssoHandler = ShareBoard.getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Both loader ids build the same HttpLoader from the args Bundle, which carries the
        // request under "param_request"; the id only matters in onLoadFinished when the reply is
        // handled.
        return new HttpLoader(this, args);
    }

    /**
     * 网络返回结果回调
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // 请求结束，应该关闭对话框
        DialogProxy.dimissDialog(DialogProxy.LOAD_PROGRESS);
        // 请求结束，刷新动作也应该停止
        if (mCurrentBtn == 0) {
            // Stops the refresh indicator of whichever tab is current, whatever the loader id, so
            // the first-load reply also reaches the music fragment, which mCurrentBtn selects by
            // default.
            mMusicListFragment.loadComplete();
        } else {
            mMusicianListFragment.loadComplete();
        }

        // A null reply only closes the dialog and stops refreshing: totals, lists and the page
        // counters already advanced by onRefresh are left as they are.
        if (null != data) {
            if (loader.getId() == SEARCH_INIT) { // 第一次请求结果
                try {
                    JSONObject jobj = new JSONObject(data);
                    // Totals come only from the first-page reply. If parsing fails, the previous
                    // totals stay, yet the page is still rebuilt from the same data below.
                    mTotalMusicNum = jobj.getInt("music_num");
                    mTotalMusicianNum = jobj.getInt("musician_num");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 总之更新一下页面吧
                showPageAfterGetData(data);
            } else if (loader.getId() == SEARCH_LOAD_MORE) { // 刷新结果
                if (mCurrentBtn == 0) {
                    // The appended list is routed by mCurrentBtn when the reply arrives, not by
                    // the tab that was pulled.
                    ArrayList<Music> musicList = Music.getMusicListFromJson(data);
                    // Appended songs are shuffled just like the first page in
                    // showPageAfterGetData, while musicians keep server order.
                    Collections.shuffle(musicList);
                    mMusicListFragment.appendData(musicList);
                } else {
                    ArrayList<Musician> musicianList = Musician.getMusicianListFromJson(data);
                    mMusicianListFragment.appendData(musicianList);
                }
            }
            // 已加载数量达到总数时禁止继续加载
            if (mMusicListFragment.dataSize() >= mTotalMusicNum) {
                mMusicListFragment.forbidLoad();
            }
            // For example, with a total of 25 musicians, 20 loaded keeps loading enabled, and
            // after the next page brings 25 it is forbidden; a total still at 0 forbids at once,
            // since any size is at least 0.
            if (mMusicianListFragment.dataSize() >= mTotalMusicianNum) {
                mMusicianListFragment.forbidLoad();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * 列表刷新时加载下一页
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each branch advances its tab's counter before building the request, so the counter
        // always names the page just asked for. All four branches reuse SEARCH_LOAD_MORE, so a
        // newer pull replaces a pending one.
        if (mEnterWay == ENTER_WAY_WITH_TAG) { // 按照标签搜索的刷新
            if (mCurrentBtn == 0) {
                mWillLoadMusicPage++;
                Bundle params = new Bundle();
                params.putSerializable("param_request", ApiRequestManager.getSearchRequest(null, mLanguageID, mGenreID, mWillLoadMusicPage, 1));
                getSupportLoaderManager().restartLoader(SEARCH_LOAD_MORE, params, this);
            } else {
                mWillLoadMusicianPage++;
                Bundle params = new Bundle();
                params.putSerializable("param_request", ApiRequestManager.getSearchRequest(null, mLanguageID, mGenreID, mWillLoadMusicianPage, 1));
                getSupportLoaderManager().restartLoader(SEARCH_LOAD_MORE, params, this);
            }
        } else { // 按关键字搜索的列表刷新
            if (mCurrentBtn == 0) {
                mWillLoadMusicPage++;
                Bundle params = new Bundle();
                // Keyword mode passes -1 for both IDs and uses mKeyword, the last submitted
                // keyword, not whatever is currently typed in the edit box.
                params.putSerializable("param_request", ApiRequestManager.getSearchRequest(mKeyword, -1, -1, mWillLoadMusicPage, 1));
                getSupportLoaderManager().restartLoader(SEARCH_LOAD_MORE, params, this);
            } else {
                mWillLoadMusicianPage++;
                Bundle params = new Bundle();
                params.putSerializable("param_request", ApiRequestManager.getSearchRequest(mKeyword, -1, -1, mWillLoadMusicianPage, 1));
                getSupportLoaderManager().restartLoader(SEARCH_LOAD_MORE, params, this);
            }
        }

    }

    /**
     * view组件相关初始化
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.titlebar_title);
        mBtnBack = (Button) findViewById(R.id.titlebar_back);

        mEtUserInput = (EditText) findViewById(R.id.user_input);
        mEditUnderLine = findViewById(R.id.search_underline);
        mBtnSearch = (Button) findViewById(R.id.search);
        mTvTopTip = (TextView) findViewById(R.id.top_tip);

        mBtnMusicList = (Button) findViewById(R.id.rank_btn_music);
        mBtnMusicianList = (Button) findViewById(R.id.rank_btn_musician);

        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mLlRankLayout = (LinearLayout) findViewById(R.id.rank_btn_layout);

        mLvInitialPage = (ListView) findViewById(R.id.initial_page);

        mNoDataPage = (ScrollView) findViewById(R.id.no_data);
        mTvNoDataTopTitle = (TextView) findViewById(R.id.no_data_top_titile);
        mTvNoDataTitle = (TextView) findViewById(R.id.no_data_titile);
        mNiNoDataImage = (NetworkImageView) findViewById(R.id.no_data_pic);
        mTvNoDataContent = (TextView) findViewById(R.id.no_data_content);
        mBtnNoDataShare = (Button) findViewById(R.id.no_data_share);

        // Closing goes through the swipe-back layout's finish animation rather than a plain
        // finish.
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 首先隐藏所有显示控件
                mNoDataPage.setVisibility(View.GONE);
                mFragmentContainer.setVisibility(View.GONE);
                mTvTopTip.setVisibility(View.GONE);

                // The keyword is trimmed, so input of only spaces counts as empty. In that case
                // the result views stay hidden from above and no request is sent.
                mKeyword = mEtUserInput.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(mKeyword)) {
                    // 收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtUserInput.getWindowToken(), 0);

                    // a new keyword starts again at the first page of each list
                    mWillLoadMusicPage = 1;
                    mWillLoadMusicianPage = 1;
                    Bundle params = new Bundle();
                    // The first keyword request mirrors the tag request in onCreate but passes -1
                    // IDs; its reply again goes through SEARCH_INIT and resets the totals.
                    params.putSerializable("param_request", ApiRequestManager.getSearchRequest(mKeyword, -1, -1, mWillLoadMusicPage, 0));
                    getSupportLoaderManager().restartLoader(SEARCH_INIT, params, SearchActivity.this);

                    // Paired with dimissDialog(LOAD_PROGRESS) in onLoadFinished.
                    DialogProxy.showDialog(DialogProxy.LOAD_PROGRESS, getSupportFragmentManager());
                }
            }
        });

        // 歌曲结果页中的歌曲/音乐人tab按钮
        mBtnMusicList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab button restyles both buttons and then swaps the fragments;
                // toggleFragment also updates mCurrentBtn, which later replies and refreshes
                // depend on.
                setButtonFocus(mBtnMusicList, mBtnMusicianList);
                toggleFragment(mMusicListFragment, mMusicianListFragment);
            }
        });

        // 歌曲结果页中的歌曲/音乐人tab按钮
        mBtnMusicianList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setButtonFocus(mBtnMusicianList, mBtnMusicList);
                toggleFragment(mMusicianListFragment, mMusicListFragment);

            }
        });

        // 动态设置图片空间宽高，宽度是屏幕宽度减去两侧各56dip的边界
        int tempWidth = (int) PixUtil.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 56f);
        // The image is a square of screen width minus twice 56dip. For example, a 1080 px wide
        // screen at density 3 gives 168 px per side, so 1080 - 336 = 744 px each way.
        tempWidth = DorbedorApplication.SCREEN_WIDTH - tempWidth * 2;
        mNiNoDataImage.getLayoutParams().height = tempWidth;
        mNiNoDataImage.getLayoutParams().width = tempWidth;

        // Every mode-specific view starts hidden, and showInitialPage then reveals only the ones
        // for the current entry way.
        mEtUserInput.setVisibility(View.GONE);
        mEditUnderLine.setVisibility(View.GONE);
        mBtnSearch.setVisibility(View.GONE);
        mTvTitle.setVisibility(View.GONE);
        mLlRankLayout.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.GONE);
        mLvInitialPage.setVisibility(View.GONE);
        mNoDataPage.setVisibility(View.GONE);

        // Both fragments are created and attached once here and are then only hidden or shown, so
        // onLoadFinished and onRefresh can call them without null checks.
        mMusicListFragment = new SearchResultMusicListFragment();
        mMusicianListFragment = new SearchResultMusicianList();
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The musician fragment is added before the music fragment into the same container;
        // neither is hidden yet, and toggleFragment sets visibility once data arrives.
        mFragmentTransaction.add(R.id.fragment_container, mMusicianListFragment);
        mFragmentTransaction.add(R.id.fragment_container, mMusicListFragment);
        mFragmentTransaction.commitAllowingStateLoss();

        showInitialPage(mEnterWay);
    }

    /**
     * 设置按钮焦点样式
     * 
     * @param focusButton
     *            设置焦点样式的按钮
     * @param otherButton
     *            取消焦点样式的按钮
     */
    private void setButtonFocus(Button focusButton, Button otherButton) {
        // The focused button gets selector_rank_btn with the rank_button_text colour, and the
        // other gets the _focus drawable and colour. A null otherButton restyles only the first.
        focusButton.setBackgroundResource(R.drawable.selector_rank_btn);
        focusButton.setTextColor(getResources().getColor(R.color.rank_button_text));
        if (otherButton != null) {
            otherButton.setBackgroundResource(R.drawable.selector_rank_btn_focus);
            otherButton.setTextColor(getResources().getColor(R.color.rank_focus_button_text));
        }
    }

    /**
     * 展示或隐藏fragment
     * 
     * @param showFragment
     *            展示的fragment
     * @param hideFragment
     *            隐藏的fragment
     */
    private void toggleFragment(Fragment showFragment, Fragment hideFragment) {
        // A new transaction is begun on each call, since one that was already committed cannot be
        // committed again.
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The hide is only queued when the fragment is visible. The shown fragment is added to
        // rank_fragment_container if it is not attached yet, and otherwise just shown.
        if (!hideFragment.isHidden()) {
            mFragmentTransaction.hide(hideFragment);
        }
        if (!showFragment.isAdded()) {
            mFragmentTransaction.add(R.id.rank_fragment_container, showFragment);
        } else {
            mFragmentTransaction.show(showFragment);
        }
        // mCurrentBtn is decided by identity: only mMusicListFragment gives 0, and any other
        // fragment gives 1.
        if (showFragment == mMusicListFragment) {
            mCurrentBtn = 0;
        } else {
            mCurrentBtn = 1;
        }
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 根据不同页面入口展示不同样式的界面
     * 
     * @param enterWay
     *            入口标志
     */
    private void showInitialPage(int enterWay) {
        showTopBar(enterWay);
        showBody(enterWay);
    }

    /**
     * 根据listener返回的结果显示或隐藏各种界面控件
     * 
     * @param data
     *            服务器返回的搜索结果
     */
    private void showPageAfterGetData(String data) {
        // 将初始页面隐藏
        mLvInitialPage.setVisibility(View.GONE);

        // Both lists are parsed from the same first-page reply; each one sets its own bit in the
        // mask only when it is non-null and non-empty.
        ArrayList<Musician> musicianList = Musician.getMusicianListFromJson(data);
        ArrayList<Music> musicList = Music.getMusicListFromJson(data);

        // 位操作掩码，用来构造不同的返回结果，位0：music result，位1：musician result
        int result = 0;

        String tipNumOfMusic = "";
        String tipNumOfMusician = "";

        // 首先判断歌曲集合是否为空
        if (musicList != null && musicList.size() != 0) {
            // 将歌曲列表进行一下乱序
            Collections.shuffle(musicList);

            mMusicListFragment.init(musicList);
            mFragmentContainer.setVisibility(View.VISIBLE);

            // The limit is exclusive. For example, 42 shows "42", while both 99 and 150 show
            // "99+", because neither is below mShowNumLimit.
            if (mTotalMusicNum < mShowNumLimit) {
                tipNumOfMusic = String.valueOf(mTotalMusicNum);
            } else {
                tipNumOfMusic = String.valueOf(mShowNumLimit);
                tipNumOfMusic = tipNumOfMusic + "+";
            }

            // 设置掩码的位0
            result |= 0x01;
        }

        if (musicianList != null && musicianList.size() != 0) {
            mMusicianListFragment.init(musicianList);
            mFragmentContainer.setVisibility(View.VISIBLE);

            if (mTotalMusicianNum < mShowNumLimit) {
                tipNumOfMusician = String.valueOf(mTotalMusicianNum);
            } else {
                tipNumOfMusician = String.valueOf(mShowNumLimit);
                tipNumOfMusician = tipNumOfMusician + "+";
            }

            // 设置掩码的位1
            result |= 0x01 << 1;
        }

        // The mask picks the layout: 0 is the no-result page, 1 is songs only, 2 is musicians
        // only, and 3 is both, with the tab bar showing.
        switch (result) {
            case 0x00: // 00为没有返回结果
                mNoDataPage.setVisibility(View.VISIBLE);
                mTvTopTip.setVisibility(View.GONE);
                mLlRankLayout.setVisibility(View.GONE);

                // 接下来准备两个场景的趣事数据
                StringBuffer tempString = new StringBuffer("对不起，没有找到“");
                // The no-result title names the tag in tag mode and the submitted keyword
                // otherwise, matching how the request was made.
                if (mEnterWay == ENTER_WAY_WITH_TAG) {
                    tempString.append(mTagName);
                } else {
                    tempString.append(mKeyword);
                }
                // 高亮部分结束于标签名或关键字之后
                int highlightEnd = tempString.length();
                tempString.append("”相关结果。搜索不到结果？看看独立音乐圈的趣事吧！");

                SpannableStringBuilder style = new SpannableStringBuilder(tempString);
                // Index 9 is the length of the fixed prefix "对不起，没有找到“", so the colour span covers
                // exactly the tag name or keyword appended after it.
                // If the prefix text changes, the 9 must change
                // with it.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff72cfec")), 9, highlightEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mTvNoDataTopTitle.setText(style);

                // The joke is read from the same reply that carried the empty lists; an empty pic
                // hides the image view instead of loading it.
                final Joke joke = Joke.getJokeFromJson(data);

                mTvNoDataTitle.setText(joke.title);
                if (TextUtils.isEmpty(joke.pic)) {
                    mNiNoDataImage.setVisibility(View.GONE);
                } else {
                    mNiNoDataImage.setVisibility(View.VISIBLE);
                    mNiNoDataImage.setImageUrl(joke.pic, VolleyQueue.getImageLoader());
                }
                mTvNoDataContent.setText(joke.content);

                // The listener is set again on each empty result, and it captures this reply's
                // joke, so sharing always uses the joke currently shown.
                mBtnNoDataShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShareBoard.shareJoke(SearchActivity.this, joke);
                    }
                });

                break;
            case 0x01:
                mTvTopTip.setVisibility(View.VISIBLE);
                mLlRankLayout.setVisibility(View.GONE);

                mTvTopTip.setText("共找到" + tipNumOfMusic + "首相关歌曲");
                // With only one kind of result the tab bar stays hidden, and the tip line shows
                // that kind's count.
                toggleFragment(mMusicListFragment, mMusicianListFragment);
                break;
            case 0x02:
                mTvTopTip.setVisibility(View.VISIBLE);
                mLlRankLayout.setVisibility(View.GONE);

                mTvTopTip.setText("共找到" + tipNumOfMusician + "个相关音乐人");
                toggleFragment(mMusicianListFragment, mMusicListFragment);
                break;
            case 0x03:
                mTvTopTip.setVisibility(View.GONE);
                mLlRankLayout.setVisibility(View.VISIBLE);

                // Both tab labels carry the capped counts, for example "歌曲(99+)" and "音乐人(7)".
                mBtnMusicList.setText("歌曲(" + tipNumOfMusic + ")");
                mBtnMusicianList.setText("音乐人(" + tipNumOfMusician + ")");

                // Songs are the default tab when both kinds are found, so mCurrentBtn becomes 0.
                setButtonFocus(mBtnMusicList, mBtnMusicianList);
                toggleFragment(mMusicListFragment, mMusicianListFragment);
                break;
        }

    }

    /**
     * 根据不同页面入口展示不同样式的titlebar
     */
    private void showTopBar(int enterWay) {
        // Tag mode shows only the title text; keyword mode shows the input box, its underline and
        // the search button.
        switch (enterWay) {
            case ENTER_WAY_WITH_TAG:
                mTvTitle.setVisibility(View.VISIBLE);

                break;
            case ENTER_WAY_WITHOUT_TAG:
                mEtUserInput.setVisibility(View.VISIBLE);
                mBtnSearch.setVisibility(View.VISIBLE);
                mEditUnderLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 根据不同页面入口展示不同样式的界面主体部分，主要是一个listview
     * 
     * @param enterWay
     *            入口标志
     */
    private void showBody(int enterWay) {
        // 搜索结果页有一个初始页面，在还没有getData以前进行显示
        switch (enterWay) {
            case ENTER_WAY_WITHOUT_TAG:
                mLlRankLayout.setVisibility(View.GONE);
                mTvTopTip.setVisibility(View.VISIBLE);
                mLvInitialPage.setVisibility(View.VISIBLE);

                mInitialPageAdapter = new InitialPageAdapter(this);

                mTvTopTip.setText("热门搜索");

                // Names and IDs are paired by index, so the ID array needs at least as many
                // entries as the name array or the loop throws.
                String[] musicianNames = getResources().getStringArray(R.array.default_search_musician_name);
                int[] musicianIDs = getResources().getIntArray(R.array.default_search_musician_id);
                for (int i = 0; i < musicianNames.length; i++) {
                    Musician musician = new Musician();
                    musician.mUserName = musicianNames[i];
                    musician.mUserId = musicianIDs[i];

                    mInitialPageAdapter.addDataItem(musician);
                }

                mLvInitialPage.setAdapter(mInitialPageAdapter);
                mLvInitialPage.setVisibility(View.VISIBLE);
                mLvInitialPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a popular musician opens MusicianHomeActivity with the
                        // musician's ID in the "musician_id" extra; this does not run a search.
                        Musician musician = mInitialPageAdapter.getItem(position);
                        Intent intent = new Intent();
                        intent.putExtra("musician_id", musician.mUserId);
                        intent.setClass(SearchActivity.this, MusicianHomeActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 初始页面的适配器
     */
    private class InitialPageAdapter extends BaseListViewAdapter<Musician> {

        /**
         * Lists the preset popular musicians, showing a 1-based rank and a name on each row.
         */
        public InitialPageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.search_inital_page_item, parent, false);
                holder.rankNo = (TextView) convertView.findViewById(R.id.rank_no);
                holder.musicianName = (TextView) convertView.findViewById(R.id.musician_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The colour is set on every bind, not only on inflate, because a recycled row may
            // have come from a top-three position or from a lower one.
            if (position < 3) {
                holder.rankNo.setTextColor(Color.parseColor("#ff72cfec"));
            } else {
                holder.rankNo.setTextColor(Color.BLACK);
            }

            Musician musician = getItem(position);
            // Positions count from 0, so position 0 shows rank "1".
            holder.rankNo.setText(String.valueOf(position + 1));
            holder.musicianName.setText(musician.mUserName);

            return convertView;
        }

        class ViewHolder {
            TextView rankNo;
            TextView musicianName;
        }

    }

}
