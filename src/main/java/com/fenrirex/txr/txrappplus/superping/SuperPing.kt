package com.fenrirex.txr.txrappplus.superping

object SuperPing {


    /**
     * Returns the average ping time with its fraction dropped, or "" if ip is rejected or no
     * output line contains "avg".
     */
    fun ping(ip:String,timer:Int):String{
        if (!isHostOrAddress(ip)) {
            return ""
        }
        val list = CommandUtil.execute("ping -c "+timer+" "+ip)
        var result=""
        for (data in list) {
            if (data.contains("avg")) {
                // the average value follows the first "/" found from index 20 on
                val slash = data.indexOf("/", 20, false)
                val start = slash + 1
                // For "rtt min/avg/max/mdev = 10.123/12.456/14.0/1.2 ms", the search from index 20
                // skips the label's slashes and yields "12".
                val end = data.indexOf(".", slash, false)
                println("延迟:" + data.substring(start, end))
                // Later matching lines overwrite earlier ones.
                result=data.substring(start, end)
            }
        }
        return result
    }

    // host names, IPv4 and IPv6 addresses (with optional scope id) only, never an option
    private fun isHostOrAddress(ip: String): Boolean {
        return ip.isNotEmpty() && !ip.startsWith("-") && ip.all {
            (it.code < 128 && it.isLetterOrDigit()) || it == '.' || it == '-' || it == '_' || it == ':' || it == '%'
        }
    }
}
