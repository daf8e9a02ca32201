/*
 * Receives the result of activate after the server and medical-data checks.
 */
package com.dallarix.realsafetechnology;

public interface IRSTActivateCallback {
    void realSafe(RSTActivationState state);
}
