// Stand-in for the Umeng update check answer.
package com.umeng.update;

public class UpdateResponse {
    public final String version;
    public final String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
