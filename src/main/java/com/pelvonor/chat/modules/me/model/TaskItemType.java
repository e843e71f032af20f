/*
 * Source-only annotation holding two task type codes: normal, 1005, and next-day reward, 1006.
 */
package com.pelvonor.chat.modules.me.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TaskItemType {

    int TYPE_NORMAL = 1005;//正常的任务

    int TYPE_TODAY_GIFT_TOMORROW_REWARD = TYPE_NORMAL + 1;//今天送出，明天生效
}
