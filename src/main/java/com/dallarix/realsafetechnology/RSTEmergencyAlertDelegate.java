/*
 * Callback signature reporting whether an emergency alert was delivered, with any error.
 */
package com.dallarix.realsafetechnology;

public interface RSTEmergencyAlertDelegate {
    void realSafe(RealsafeTechnology rst, boolean isDelivered, Error alertDeliveryError);
}
