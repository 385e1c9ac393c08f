package com.fenrirex.txr.txrappplus.gateway

class GatewayPlugin {
    /**
     * Log tag string; nothing else in this class reads it.
     */
    val TAG = "GatewayPlugin"
}
