/*
 * Lists the user's owned cars, each with an image, a name, an end date and a use toggle. addAll
 * appends only items not already present, and clear empties the list. The toggle sends the
 * opposite of the car's current is_default flag to the owning fragment's setDefaultSeat. The
 * preview button plays the car's animation when the context is a CarActivity.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCarAdapter extends RecyclerView.Adapter {
    private List<MyCar.LimoBean> mData;
    private Context context;
    /**
     * May be null; both toggle branches check it before calling.
     */
    private MyCarFragment mMyCarFragment;

    public MyCarAdapter(Context context, MyCarFragment myCarFragment) {
        this.mData = new ArrayList<>();
        this.context = context;
        mMyCarFragment = myCarFragment;
    }

    public void clear() {
        if (mData != null)
            mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Skips items the list already contains, as judged by MyCar.LimoBean's equals. For example,
     * with 4 rows and 3 incoming, one of them already present, 2 are appended and insertion of 2
     * items at index 4 is reported.
     */
    public void addAll(List<MyCar.LimoBean> data) {
        int count = mData.size();
        for (MyCar.LimoBean gift : data) {
            if (!mData.contains(gift)) {
                mData.add(gift);
            }
        }
        // Reports only when something was added. The list only grows here, so the difference is
        // never negative and abs leaves it unchanged.
        if (count != mData.size())
            notifyItemRangeInserted(count, Math.abs(mData.size() - count));
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so every row shares one view type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout params of the XML
        // root.
        return new MyCarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_car, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MyCarViewHolder viewHolder1 = (MyCarViewHolder) viewHolder;
        final MyCar.LimoBean dataBean = mData.get(position);
        viewHolder1.mDriveImage.setImageURI(OtherUtils.getFileUrl(dataBean.getImage()));
        viewHolder1.mDriveName.setText(dataBean.getName());
        // The price view shows the car's end_at value.
        viewHolder1.mDrivePrice.setText(dataBean.getEnd_at());
        // is_default "1" marks the car in use, so the button offers to cancel. Any other value
        // offers to use it. The check calls equals on the value, so the value must be non-null.
        if (dataBean.getIs_default().equals("1")) {
            viewHolder1.mDriveUse.setText(context.getResources().getString(R.string.cancel_use));
        } else {
            viewHolder1.mDriveUse.setText(context.getResources().getString(R.string.use));
        }
        viewHolder1.mDriveUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends "1" to make this car the default when it is not; otherwise sends "0" to
                // clear it. dataBean is the item captured at bind time.
                if (mMyCarFragment != null && !dataBean.getIs_default().equals("1")) {
                    mMyCarFragment.setDefaultSeat(dataBean.getId(), "1");
                } else {
                    if (mMyCarFragment != null)
                        mMyCarFragment.setDefaultSeat(dataBean.getId(), "0");
                }
            }
        });
        viewHolder1.mDrivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview works only when the adapter sits in a CarActivity; for any other
                // host the tap does nothing.
                if (context != null && context instanceof CarActivity) {
                    ((CarActivity) context).setAnimation(dataBean.toRoomDriveCar());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it send no change notices.
     */
    public List<MyCar.LimoBean> getmData() {
        return mData;
    }

    class MyCarViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mDriveImage;
        private TextView mDriveName;
        private TextView mDrivePrice;
        private TextView mDriveUse;
        private TextView mDrivePreview;
        private View leftLine;
        private View rightLine;

        public MyCarViewHolder(View itemView) {
            super(itemView);
            leftLine = itemView.findViewById(R.id.leftLine);
            rightLine = itemView.findViewById(R.id.rightLine);
            mDriveImage = (SimpleDraweeView) itemView.findViewById(R.id.seat_drive_image);
            mDriveName = (TextView) itemView.findViewById(R.id.seat_drive_name);
            mDrivePrice = (TextView) itemView.findViewById(R.id.seat_drive_price);
            mDriveUse = (TextView) itemView.findViewById(R.id.seat_drive_use);
            mDrivePreview = (TextView) itemView.findViewById(R.id.seat_drive_preview);
        }
    }

}
