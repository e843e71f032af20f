/*
 * Inflates the container, adds one TaskFragment1 as a child into task_list, and requests
 * new_task_list with type_id=3 each time the view is created. The parsed list goes to that child
 * through setData. tv_no_tasks shows when the list is null or empty and hides otherwise.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.fragment.TaskFragment1;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.List;

/**
 * The task tab of the room's task dialog: the daily tasks, loaded as the task centre loads them and shown by
 * TaskFragment1, whose rows claim their rewards; room_no_tasks when there are none.
 */
public class RoomTaskContainerFragment extends Fragment {
    /**
     * One child instance serves the fragment's whole life, so a recreated view reuses it. The
     * isAdded check below keeps it from being added a second time.
     */
    private final TaskFragment1 mTaskFragment = new TaskFragment1();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_task_container, container, false);
        if (!mTaskFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.task_list, mTaskFragment).commit();
        }
        View noTasks = view.findViewById(R.id.tv_no_tasks);
        String url = ApiUtils.getApiUserInfo("new_task_list&type_id=3");
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> {
            // isAdded drops responses that arrive after the fragment left; handling also ends when
            // showErrorCode returns true.
            if (isAdded() && !MySingleton.showErrorCode(getContext(), response)) {
                List<TaskResponse.TaskItem> tasks = JSONUtil.fromJSON(response.toString(), TaskResponse.class).getNew_task_list();
                // setData is still called for a null or empty list, so the child gets that list as
                // well as the message being shown.
                noTasks.setVisibility(tasks == null || tasks.isEmpty() ? View.VISIBLE : View.GONE);
                mTaskFragment.setData(tasks);
            }
        }, error -> error.printStackTrace()));
        return view;
    }
}
