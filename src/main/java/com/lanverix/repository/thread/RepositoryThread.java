/*
 * Timer task that, on each run, stops all listed services through ServiceManager once the
 * evaluation check reports expiry.
 */
package com.lanverix.repository.thread;

import com.lanverix.api.common.lrc.util.EvaluationUtil;
import com.lanverix.repository.manager.ServiceManager;

import java.util.TimerTask;

public class RepositoryThread extends TimerTask {

    @Override
    public void run() {
        if (EvaluationUtil.isEvalExpired())
            ServiceManager.shutDownAllServices();
    }

}
