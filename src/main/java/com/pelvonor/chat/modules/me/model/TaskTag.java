package com.pelvonor.chat.modules.me.model;

import java.io.Serializable;

/**
 * A task tab: the task type sent as type_id when its list is requested.
 */
public class TaskTag implements Serializable {
    private String task_type;
    private String name;

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
