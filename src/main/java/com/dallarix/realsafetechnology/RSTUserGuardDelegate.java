/*
 * Receives user guard changes; reset and the no-interval notify pass zero remaining.
 */
package com.dallarix.realsafetechnology;

public interface RSTUserGuardDelegate {
    void realSafe(RealsafeTechnology rstf, RSTUserGuard userGuard, int remaining);
}
