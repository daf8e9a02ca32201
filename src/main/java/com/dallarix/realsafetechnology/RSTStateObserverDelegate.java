/*
 * Receives state changes; stopMonitoring reports stopped after resetting every guard.
 */
package com.dallarix.realsafetechnology;

public interface RSTStateObserverDelegate {
    void realSafe(RealsafeTechnology rstf, RSTState state);
}
