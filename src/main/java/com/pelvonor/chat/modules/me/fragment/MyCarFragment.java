package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.adapter.MyCarAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

/**
 * The cars the user owns (row limo_list). A row's use button sets or clears the default car, and
 * the list is then loaded again.
 */
public class MyCarFragment extends Fragment {
    private MyCarAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_my_car, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter's context is the host activity, which previews a car when it is a CarActivity.
        mAdapter = new MyCarAdapter(getActivity(), this);
        recyclerView.setAdapter(mAdapter);
        requestData();
        return recyclerView;
    }

    private void requestData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("limo_list"), null, response -> {
            if (getContext() == null || MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            MyCar myCar = JSONUtil.fromJSON(response, MyCar.class);
            mAdapter.clear();
            if (myCar != null && myCar.getLimo_list() != null) {
                mAdapter.addAll(myCar.getLimo_list());
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        MySingleton.getInstance().sendRequest(request);
    }

    /** isDefault "1" makes the car the default one, "0" stops using it. */
    public void setDefaultSeat(long id, String isDefault) {
        String url = ApiUtils.getApiLimoSetDefault("&id=" + id + "&is_default=" + isDefault);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (getContext() != null && !MySingleton.showErrorCode(getContext(), response)) {
                requestData();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        MySingleton.getInstance().sendRequest(request);
    }
}
