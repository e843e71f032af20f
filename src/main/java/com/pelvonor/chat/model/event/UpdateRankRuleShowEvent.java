/*
 * Event with one public flag set once at construction: true shows the rule icon.
 */
package com.pelvonor.chat.model.event;

/**
 * 榜单是否有规则说明，控制规则图标的显示
 */
public class UpdateRankRuleShowEvent {
    public boolean show;

    public UpdateRankRuleShowEvent(boolean show) {
        this.show = show;
    }
}
