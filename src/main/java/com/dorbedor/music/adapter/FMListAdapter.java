/*
 * Adapts a list of FM radio entries, drawing the first as a large banner row and the rest as
 * smaller titled rows. Tapping an entry opens the radio player and records the entry's id on the
 * owning fragment when the network is up, or shows a toast otherwise. Inflation uses the inflater
 * held by the parent adapter class.
 */
package com.dorbedor.music.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.entity.FM;
import com.dorbedor.music.fragment.FMFragment;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

public class FMListAdapter extends MusicSubFragmentListAdapter<FM> {

    private BasePlayerActivity mActivity;

    /**
     * View type of the first row; every other row uses type 1.
     */
    private int VIEW_TYPE_BIG = 2;

    private FMFragment mFragment;

    public FMListAdapter(BasePlayerActivity context, FMFragment fragment) {
        super(context);
        mActivity = context;
        mFragment = fragment;
    }

    public void registerOnItemClickListener(ListView listview) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FM fm = getItem(position);
                if (NetUtils.isNetworkAvalible()) {
                    BasePlayerActivity.showRadioPlayer(fm);
                    // The fragment's field is written only on the network branch, so an offline
                    // tap leaves its previous value.
                    mFragment.mClickRadioType = fm.mFMId;
                } else {
                    ToastUtil.longtShowText("没有网络哦");
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_BIG : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type returned by getItemViewType, which is 2, so the list can
        // keep a recycle pool for each type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        if (getItemViewType(position) == VIEW_TYPE_BIG) {
            // The banner row is inflated anew on each call and gets no holder tag.
            convertView = mLayoutInflater.inflate(R.layout.item_list_fm_big, null);
            ImageView iv_Bg = (ImageView) convertView.findViewById(R.id.item_list_fm_bg);
            FM fm = getItem(position);
            iv_Bg.setImageResource(fm.mBackgroundResourceId);
        } else {
            ViewHolder holder = null;
            // The tag check also rejects a banner view, which carries no tag, so only a view built
            // by this branch is reused.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_list_fm, null);
                holder.mIv_bg = (ImageView) convertView.findViewById(R.id.item_list_fm_bg);
                holder.mTv = (TextView) convertView.findViewById(R.id.item_list_fm_title);
                convertView.setTag(holder);
            }

            FM fm = getItem(position);
            holder.mIv_bg.setImageResource(fm.mBackgroundResourceId);
            holder.mTv.setText(fm.mNameID);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView mIv_bg;
        TextView mTv;
    }

}
