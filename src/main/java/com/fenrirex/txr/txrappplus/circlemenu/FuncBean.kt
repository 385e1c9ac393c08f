package com.fenrirex.txr.txrappplus.circlemenu

/**
 * Keep the parameter order: the adapter destructures icon and name, and callers pass them by
 * position.
 */
data class FuncBean
/**
 * @param icon 图标名称
 * @param name 功能名称
 * @param type 功能type
 */
    (var icon: String = "", var name: String? = null, var type: String? = null, var status: Boolean? = true,
     var gameTools: Boolean? = false, var extra: String? = null,
     var badge: String? = null)
