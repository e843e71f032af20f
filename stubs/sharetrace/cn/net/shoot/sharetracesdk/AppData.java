// Stand-in for the ShareTrace SDK (cn.net.shoot.sharetracesdk): the parameters a share link carried.
package cn.net.shoot.sharetracesdk;

public class AppData {
    private final String paramsData;

    public AppData(String paramsData) {
        this.paramsData = paramsData;
    }

    /** The link's query, e.g. "code=123&uid=45". */
    public String getParamsData() {
        return paramsData;
    }
}
