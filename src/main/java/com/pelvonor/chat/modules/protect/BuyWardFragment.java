package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The "buy guard" page of the guard dialog: the user to be guarded.
 */
public class BuyWardFragment extends Fragment {

    public static Fragment getInstance(String uid, String nickname, String avatar, String createdIn) {
        BuyWardFragment fragment = new BuyWardFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("nickname", nickname);
        args.putString("avatar", avatar);
        args.putString("created_in", createdIn);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_ward, container, false);
        Bundle args = requireArguments();
        ((SimpleDraweeView) view.findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(args.getString("avatar")));
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(args.getString("nickname"));
        return view;
    }
}
