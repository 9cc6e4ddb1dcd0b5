// Stand-in for ics-openvpn's engine (de.blinkt.openvpn), which the Maven registry does not serve; written for this app.
// Plain stand-in: it records the config's directives and takes only the server address from them.
package de.blinkt.openvpn.core

import de.blinkt.openvpn.VpnProfile
import java.io.Reader

class ConfigParser {
    class ConfigParseError(message: String) : Exception(message)

    /** Directive name (lower case) -> the words of each of its lines; an inline <tag> block is [tag, text]. */
    private val options = LinkedHashMap<String, MutableList<List<String>>>()

    /** Reads an OpenVPN config: one directive per line, '#'/';' comments, inline blocks like <ca>...</ca>. */
    fun parseConfig(reader: Reader) {
        var block: String? = null
        val text = StringBuilder()
        reader.buffered().forEachLine { raw ->
            val line = raw.trim()
            val open = block
            if (open != null) {
                if (line.equals("</$open>", ignoreCase = true)) {
                    options.getOrPut(open) { ArrayList() }.add(listOf(open, text.toString()))
                    block = null
                } else {
                    text.append(raw).append('\n')
                }
            } else if (line.isNotEmpty() && line[0] != '#' && line[0] != ';') {
                val tag = Regex("^<([A-Za-z0-9-]+)>$").find(line)?.groupValues?.get(1)
                if (tag != null) {
                    block = tag.lowercase()
                    text.setLength(0)
                } else {
                    // Words are split on whitespace only, so quotes and backslash escapes stay as
                    // written, unlike ics-openvpn, which unquotes them.
                    val words = line.split(Regex("\\s+"))
                    options.getOrPut(words[0].lowercase()) { ArrayList() }.add(words)
                }
            }
        }
        block?.let { throw ConfigParseError("No closing tag for <$it>") }
    }

    /** Builds a profile from the first `remote <host> [port]` line (port: else `port`, else 1194). */
    fun convertProfile(): VpnProfile {
        val remote = options["remote"]?.firstOrNull { it.size >= 2 }
            ?: throw ConfigParseError("No remote server in the config")
        return VpnProfile("converted Profile").apply {
            mServerName = remote[1]
            mServerPort = remote.getOrNull(2) ?: options["port"]?.firstOrNull()?.getOrNull(1) ?: "1194"
        }
    }
}
