/*
 * Lets the user pick favourite music genres ("genes") and submits the choice to the server. The
 * full genre list lives in the shared GenreConstants.GENELIST and is fetched through an HttpLoader
 * only when it is empty. showAllGeneItem then builds one toggleable CheckBox per genre,
 * preselecting those whose ids appear in the comma-separated "gene" preference. doSubmit joins the
 * selected ids, posts a GeneChangeEvent when the set differs from the stored one, saves the
 * preference, starts the set-gene request and closes the screen. The "gene" preference is the
 * state shared by opening, submitting and the loader callback.
 */
package com.dorbedor.music.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.constants.GenreConstants;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.entity.Gene;
import com.dorbedor.music.fragment.MineDNAFragment;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.CommonUtil;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.PixUtil;
import com.dorbedor.music.util.SharedPreferenceUtil;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.LineWrapLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@SuppressLint("NewApi")
public class ChooseDNAActivity extends SwipeBackActivity implements
        LoaderManager.LoaderCallbacks<String> {

    private LayoutInflater mInflater;
    private RelativeLayout mLayout_chooseDNA;
    private LineWrapLayout mLayout_itemContainer;
    private Button mBtn_submit;
    private Button mBtnBack;
    private TextView mTvTitle;

    /**
     * Loader ids; onLoadFinished uses loader.getId() to tell the genre-list download from the
     * set-gene submission.
     */
    private final int LOADERID_GETALLGENETYPES = 0;
    private final int LOADERID_SETGENE = 1;

    /**
     * One CheckBox per GENELIST entry, in the same order; while it is still null, doSubmit sends
     * nothing but still closes the screen.
     */
    private CheckBox[] mGeneItemArray;

    /**
     * The id string last submitted, kept so onLoadFinished can store it again when the server
     * answers with an OK code.
     */
    private String mSubmitGeneStr;

    /**
     * Ids parsed from the stored "gene" preference, used only to preselect items.
     */
    private int[] mLocalGeneArray;

    /**
     * Selection state attached to each CheckBox as its tag; doSubmit reads mIsClick rather than
     * the CheckBox's own checked state, so the click handler must keep the flag and the colours in
     * step.
     */
    private class GeneIsClick {
        int mGeneId;
        boolean mIsClick = false;
    }

    /**
     * Set to 1 when the screen opens before any gene is saved; finish then shows MineDNAFragment
     * once a gene exists.
     */
    private int backType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_begin_dna);
        if(!CommonUtil.mineGeneIsExist()){
            backType = 1;
        }
        // initView finds the views inflated by setContentView above and starts loading the genre
        // list.
        initView();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChooseDNAActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseDNAActivity");
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        mInflater = LayoutInflater.from(this);
        mLayout_chooseDNA = (RelativeLayout) findViewById(R.id.dna_choose_layout);
        mBtn_submit = (Button) findViewById(R.id.dna_sumbit);

        mTvTitle = (TextView)findViewById(R.id.titlebar_title);
        mBtnBack = (Button)findViewById(R.id.titlebar_back);


        mBtn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });

        mLayout_itemContainer = (LineWrapLayout) findViewById(R.id.dna_item_container);
        // Both cell sizes are 16dp converted to raw pixels.
        mLayout_itemContainer.mCellHeight = (int) PixUtil.getRawSize(
                TypedValue.COMPLEX_UNIT_DIP, 16);
        mLayout_itemContainer.mCellWidth = (int) PixUtil.getRawSize(
                TypedValue.COMPLEX_UNIT_DIP, 16);

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        setTitle("我的音乐基因");
        loadMyGeneFromRemote();
    }

    /**
     * Runs for every way of closing, including back and submit. For example, opened with no gene
     * (backType 1), the user submits "3,12": the preference now holds it, so MineDNAFragment is
     * added to MainActivity.
     */
    @Override
    public void finish(){
        super.finish();
        if(1 == backType && CommonUtil.mineGeneIsExist()){
            MainActivity.addFragment(new MineDNAFragment());
        }
    }

    /**
     * Builds the id list from the tag flags; selected ids 3 and 12 give "3,12," trimmed to "3,12".
     * An empty selection is refused only when no gene is stored yet; with a stored gene it submits
     * an empty string. The screen closes whenever the network is available.
     */
    public void doSubmit() {
        if (!NetUtils.isNetworkAvalible()) {
            ToastUtil.shortShowText("网络不可用");
        } else {
            if (mGeneItemArray != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mGeneItemArray.length; i++) {
                    GeneIsClick geneIsClick = (GeneIsClick) mGeneItemArray[i]
                            .getTag();
                    if (geneIsClick.mIsClick) {
                        sb.append(geneIsClick.mGeneId);
                        sb.append(",");
                    }
                }
                // Refusing keeps the screen open so the user can pick, and the stored preference
                // is removed.
                if (sb.length() == 0 && !CommonUtil.mineGeneIsExist()) {
                    SharedPreferenceUtil.delete("gene");
                    ToastUtil.shortShowText("请选择喜欢的风格");
                    return;
                }
                String genStr;
                if(sb.length() == 0) {
                    genStr = "";
                    mSubmitGeneStr = "";
                }else {
                    genStr = sb.substring(0, sb.length() - 1);
                    mSubmitGeneStr = genStr;
                }

                // 如果音乐基因和之前的不同,提示
                String[] result = genStr.split(",");
                // Both sides are sorted so order doesn't matter: stored "12,3" and new "3,12" both
                // become ["12","3"], count as equal, and no event is posted. An empty string
                // splits to one empty element.
                Arrays.sort(result);
                String localGene = SharedPreferenceUtil.getString("gene", "");
                String[] localResult = localGene.split(",");
                Arrays.sort(localResult);
                boolean isEqueal = false;
                if (localResult.length == result.length) {
                    isEqueal = true;
                    for (int i = 0; i < result.length; i++) {
                        // 有一个不相等 都为假
                        isEqueal = isEqueal & result[i].equals(localResult[i]);
                    }
                }
                // Subscribers on the default EventBus learn that the genre set changed.
                if (!isEqueal) {
                    de.greenrobot.event.EventBus.getDefault().post(
                            new GeneChangeEvent());
                }

                // The preference is written before the server answers; onLoadFinished writes the
                // same value again on success.
                SharedPreferenceUtil.put("gene", mSubmitGeneStr);
                Bundle params = new Bundle();
                params.putSerializable("param_request", ApiRequestManager.getSetGenRequest(genStr));
                // restartLoader rather than initLoader, so a repeated submission sends a new
                // request with the new parameters.
                getSupportLoaderManager().restartLoader(LOADERID_SETGENE, params, this);
            }
            scrollToFinishActivity();
        }
    }

    /**
     * Marker event with no fields; its type alone carries the meaning.
     */
    public static class GeneChangeEvent {

    }

    /**
     * Uses the cached genre list when present; otherwise the GETALLGENETYPES loader fills it, and
     * onLoadFinished calls showAllGeneItem.
     */
    private void loadMyGeneFromRemote() {
        if (GenreConstants.GENELIST.size() == 0) {
            Bundle params = new Bundle();
            params.putSerializable("param_request", ApiRequestManager.getAllGeneTypesRequest());
            getSupportLoaderManager().restartLoader(LOADERID_GETALLGENETYPES, params, this);
        } else {
            showAllGeneItem();
        }

    }

    private void showAllGeneItem() {
        String localGene = SharedPreferenceUtil.getString("gene", null);
        if (!TextUtils.isEmpty(localGene)) {
            // A non-numeric entry throws NumberFormatException, which stops parsing and is
            // swallowed, so the items still appear.
            try {
                String[] geneStrArray = localGene.split(",");
                if (geneStrArray != null && geneStrArray.length > 0) {
                    mLocalGeneArray = new int[geneStrArray.length];
                    for (int i = 0; i < geneStrArray.length; i++) {
                        mLocalGeneArray[i] = Integer.parseInt(geneStrArray[i]);
                    }
                }
            } catch (NumberFormatException exp) {

            }

        }

        int geneNum = GenreConstants.GENELIST.size();
        mGeneItemArray = new CheckBox[geneNum];
        // Views are appended in GENELIST order, so container children, mGeneItemArray indices and
        // GENELIST indices line up.
        for (int i = 0; i < geneNum; i++) {
            GeneIsClick geneIsClick = new GeneIsClick();
            geneIsClick.mIsClick = false;
            geneIsClick.mGeneId = GenreConstants.GENELIST.get(i).id;
            CheckBox tv = (CheckBox) mInflater.inflate(R.layout.view_gene_item,
                    null);
            tv.setText(GenreConstants.GENELIST.get(i).tag);
            tv.setBackgroundResource(R.drawable.textviewborder);
            tv.setTag(geneIsClick);
            // An item starts selected, with highlight colours, if its id is in the stored list.
            if (mLocalGeneArray != null) {
                for (int j = 0; j < mLocalGeneArray.length; j++) {
                    if (mLocalGeneArray[j] == geneIsClick.mGeneId) {
                        geneIsClick.mIsClick = true;
                        tv.setBackgroundResource(R.color.topbar_background_color);
                        // Opaque white text for a selected item.
                        tv.setTextColor(Color.WHITE);
                        break;
                    }
                }
            }
            mGeneItemArray[i] = tv;
            mLayout_itemContainer.addView(tv);
            // Toggles the tag flag and swaps between the bordered black look and the highlighted
            // white look; the flag is what doSubmit reads.
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GeneIsClick geneIsClick = (GeneIsClick) v.getTag();
                    if (geneIsClick.mIsClick) {
                        ((CheckBox) v).setBackground(getResources()
                                .getDrawable(R.drawable.textviewborder));
                        ((CheckBox) v).setTextColor(Color.BLACK);
                        geneIsClick.mIsClick = false;
                    } else {
                        ((CheckBox) v).setBackgroundResource(R.color.topbar_background_color);
                        ((CheckBox) v).setTextColor(Color.WHITE);
                        geneIsClick.mIsClick = true;
                    }
                }
            });
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Every request is an HttpLoader built from the "param_request" entry the caller put into
        // args.
        return new HttpLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // A null result is ignored for both loaders.
        if (data != null) {
            if (loader.getId() == LOADERID_SETGENE) {
                BaseCode baseCode = BaseCode.getCommonCodeFromString(data);
                // Only an OK code rewrites the preference; otherwise the value written by doSubmit
                // stays.
                if (baseCode != null && baseCode.isOKCode()) {
                    SharedPreferenceUtil.put("gene", mSubmitGeneStr);
                }
            } else if (loader.getId() == LOADERID_GETALLGENETYPES) {
                ArrayList<Gene> genes = Gene.getGeneListFromJson(data);
                // A null or empty list leaves GENELIST untouched and builds no items.
                if (genes != null && genes.size() > 0) {
                    GenreConstants.GENELIST.clear();
                    GenreConstants.GENELIST.addAll(genes);
                    showAllGeneItem();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Overload taking String, so the literal calls in this class land here and set the title bar
     * TextView instead of the window title.
     */
    public void setTitle(String title){
        mTvTitle.setText(title);
    }
}
