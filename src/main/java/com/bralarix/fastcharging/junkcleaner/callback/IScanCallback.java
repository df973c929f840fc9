/*
 * Lets a scan report its start, each JunkInfo as it is found, and the finished list.
 */
package com.bralarix.fastcharging.junkcleaner.callback;

import com.bralarix.fastcharging.junkcleaner.model.JunkInfo;

import java.util.ArrayList;

public interface IScanCallback {
    void onBegin();

    void onProgress(JunkInfo junkInfo);

    void onFinish(ArrayList<JunkInfo> junkInfos);
}
