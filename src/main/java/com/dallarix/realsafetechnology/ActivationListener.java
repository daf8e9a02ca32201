package com.dallarix.realsafetechnology;

/**
 * Listens for state changes in Realsafe Technology
 */
interface ActivationListener {

    /**
     * state is the new activation state. tokenInfo is the token data sent with it.
     */
    void onStateChanged(RSTActivationState state, TokenInfo tokenInfo);
}
