/*
 * Runs one external program and hands back its output as lines.
 */
package com.fenrirex.txr.txrappplus.superping

object CommandUtil {
    /**
     * Runs command, split at its spaces and with no shell, and returns what it prints, one String a
     * line.
     */
    fun execute(command: String): List<String> {
        // Error output is merged in, so its lines come back among the others.
        val process = ProcessBuilder(command.split(" ")).redirectErrorStream(true).start()
        return process.inputStream.bufferedReader().use { it.readLines() }
    }
}
