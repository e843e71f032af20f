// Stand-in for the ShareTrace SDK (cn.net.shoot.sharetracesdk): the answer of a wake-up trace.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceWakeUpListener {
    void onWakeUp(AppData data);
}
