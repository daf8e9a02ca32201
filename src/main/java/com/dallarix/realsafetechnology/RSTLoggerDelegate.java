/*
 * Receives each log line the engine writes, such as guard and GPS events.
 */
package com.dallarix.realsafetechnology;

public interface RSTLoggerDelegate {
    void realSafe(RealsafeTechnology rstf, String logline);
}
