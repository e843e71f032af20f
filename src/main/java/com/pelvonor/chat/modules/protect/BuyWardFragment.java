/*
 * Shows the user to be guarded and a buy button whose label comes from the server. The uid,
 * nickname, avatar and created_in travel in the arguments. The view shows the avatar and nickname,
 * then loadPrice fetches ward_button_text for that uid. Tapping the button calls the ward-buy API
 * with uid and created_in; on success it shows a toast and reloads the label, so the text can
 * change after a purchase.
 */
package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * The "buy guard" page of the guard dialog: the user to be guarded, and the button that buys (or
 * renews) the guard at its price.
 */
public class BuyWardFragment extends Fragment {
    /**
     * Set in onCreateView before the first request, so every label reply has a view to write to.
     */
    private TextView buy;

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
        buy = view.findViewById(R.id.tv_buy_ward);
        buy.setOnClickListener(v -> buyWard());
        loadPrice();
        return view;
    }

    /** The button tells the guard's price (and whether it renews one). */
    private void loadPrice() {
        // The uid is appended after the field name, so uid 7 gives the field argument
        // "ward_button_text&uid=7".
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserInfo("ward_button_text&uid=" + requireArguments().getString("uid")),
                null, response -> {
            // isAdded drops replies that arrive after the fragment left its activity, when
            // getContext would be null.
            if (isAdded() && !MySingleton.showErrorCode(getContext(), response)) {
                buy.setText(response.optString("ward_button_text"));
            }
        }, error -> MySingleton.showVolleyError(getContext(), error)));
    }

    private void buyWard() {
        Bundle args = requireArguments();
        // Values are joined as they are, so uid 7 and created_in x give "&uid=7&created_in=x".
        String query = "&uid=" + args.getString("uid") + "&created_in=" + args.getString("created_in");
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiWardBuy(query), null, response -> {
            if (isAdded() && !MySingleton.showErrorCode(getContext(), response)) {
                ToastUtils.getInstance().showToast(getContext(), getString(R.string.room_ward_bought));
                // Reloads the label because the server may now word it for renewing the guard just
                // bought.
                loadPrice();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error)));
    }
}
