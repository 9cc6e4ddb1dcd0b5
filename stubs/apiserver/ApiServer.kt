// Stand-in for the app's API server, run on this machine for the tests and by the start command.
package apiserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

/** The data file; field names are its JSON keys. */
private class Data(
    val tokenTtlSeconds: Long,
    val accounts: List<Account>,
    val softweb: JsonObject,
    val groups: List<Group>,
    val nodes: List<Node>,
)

/** An account; serialised as-is it is the app's UserInfo. */
private class Account(
    val id: Int, val username: String, val password: String, val expiretime: String,
    val isyouke: Int, val adminid: Int, val groupid: Int,
)

private class Group(val id: Int, val title: String)

/** The app's ServerNode. Every field has a default, so the data file may leave out empty ones. */
private data class Node(
    val expand: Int = 0, val groupid: Int = 0, val id: Int = 0, val isros: Int = 0, val local_ip: String = "",
    val port: Int = 0, val pos: Int = 0, val server: String = "", val status: Int = 0, val szmemo: String = "",
    val title: String = "", val use_radius: Int = 0, val servertitle: String = "", val leavetime: String = "",
)

/** An error answer: HTTP status, the body's ret and msg. */
private class Fail(val http: Int, val ret: Int, msg: String) : Exception(msg)

private class Token(val username: String, var expiresAt: Long)

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private val ROUTES = setOf(
    "v1/login", "v1/refresh", "v1/userinfo", "v1/ip", "v1/servernode", "v1/top", "v1/connect",
    "v1/groups", "v1/nodes", "v1/history", "v1/search",
)

class ApiServer(dataFile: File, port: Int = 0) {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val data: Data = dataFile.reader(Charsets.UTF_8).use { gson.fromJson(it, Data::class.java) }

    /** All nodes with their group's title, in list order: pos, then id. */
    private val nodes: List<Node> = data.nodes
        .map { n -> n.copy(servertitle = data.groups.firstOrNull { it.id == n.groupid }?.title ?: "", leavetime = "") }
        .sortedWith(compareBy({ it.pos }, { it.id }))

    private val lock = Any()
    private val tokens = HashMap<String, Token>()

    /** Per username: (node id, connect time), newest first. */
    private val history = HashMap<String, MutableList<Pair<Int, String>>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        .apply { createContext("/") { handle(it) } }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): ApiServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    /** Marks every access token issued so far as expired. */
    fun expireTokens() {
        synchronized(lock) { tokens.values.forEach { it.expiresAt = 0 } }
    }

    private fun handle(ex: HttpExchange) {
        var http = 200
        val body = try {
            answer(200, "成功", synchronized(lock) { route(ex) })
        } catch (e: Exception) {
            val f = e as? Fail ?: Fail(500, 500, e.toString())
            http = f.http
            answer(f.ret, f.message!!, null)
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(http, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(ret: Int, msg: String, data: Any?) = linkedMapOf("ret" to ret, "msg" to msg, "data" to data)

    private fun route(ex: HttpExchange): Any? {
        val path = ex.requestURI.path.removePrefix("/")
        if (path !in ROUTES || ex.requestMethod != (if (path == "v1/ip") "GET" else "POST")) {
            throw Fail(404, 404, "接口不存在")
        }
        val f = fields(ex)
        if (path == "v1/login") return login(f, Fail(200, 400, "账号或密码错误"))
        if (path == "v1/refresh") return login(f, Fail(401, 401, "登录已失效"))
        val user = authorize(ex)
        return when (path) {
            "v1/userinfo" -> mapOf("userinfo" to user, "softweb" to data.softweb)
            "v1/ip" -> ex.remoteAddress.address.hostAddress
            "v1/servernode" -> {
                checkNotExpired(user)
                mapOf("servernode" to (nodes.firstOrNull { it.status == 1 } ?: throw Fail(200, 404, "节点不存在")))
            }
            "v1/top" -> node(f).let { "${it.title} ${it.server}:${it.port}" }
            "v1/connect" -> connect(user, f)
            "v1/groups" -> mapOf("servergourp" to data.groups)
            "v1/nodes" -> {
                val page = (f["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val size = (f["size"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
                val group = nodes.filter { it.groupid.toString() == f["groupid"] }
                mapOf("servernode" to group.drop((page - 1) * size).take(size))
            }
            "v1/history" -> history[user.username].orEmpty().mapNotNull { (id, time) ->
                nodes.firstOrNull { it.id == id }?.copy(leavetime = time)
            }
            "v1/search" -> {
                val key = f["key"].orEmpty().trim()
                if (key.isEmpty()) throw Fail(200, 400, "请输入关键字")
                mapOf("servernode" to nodes.filter { it.title.contains(key, ignoreCase = true) })
            }
            else -> throw Fail(404, 404, "接口不存在")
        }
    }

    /** Form fields from the query string and the urlencoded body (the body wins). */
    private fun fields(ex: HttpExchange): Map<String, String> {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return listOfNotNull(ex.requestURI.rawQuery, body)
            .flatMap { it.split('&') }
            .filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    /** Checks the credentials and issues a fresh access token; [fail] is the answer when they are wrong. */
    private fun login(f: Map<String, String>, fail: Fail): Map<String, String> {
        val acc = data.accounts.firstOrNull { it.username == f["username"] && it.password == f["password"] }
            ?: throw fail
        val access = newToken()
        tokens[access] = Token(acc.username, System.currentTimeMillis() + data.tokenTtlSeconds * 1000)
        return linkedMapOf(
            "access_token" to access, "refresh_Token" to newToken(),
            "username" to acc.username, "password" to acc.password,
        )
    }

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    /** The account named by the `username` header, when the `token` header is a live token issued to it. */
    private fun authorize(ex: HttpExchange): Account {
        val name = ex.requestHeaders.getFirst("username")
        val token = ex.requestHeaders.getFirst("token")?.let { tokens[it] }
        if (token == null || token.username != name || token.expiresAt <= System.currentTimeMillis()) {
            throw Fail(403, 403, "token无效")
        }
        return data.accounts.first { it.username == name }
    }

    private fun checkNotExpired(user: Account) {
        if (LocalDateTime.parse(user.expiretime, TIME).isBefore(LocalDateTime.now())) {
            throw Fail(200, 412, "账号已到期,请续费")
        }
    }

    private fun node(f: Map<String, String>) =
        nodes.firstOrNull { it.id.toString() == f["id"] } ?: throw Fail(200, 404, "节点不存在")

    /** Records the connect in the user's history and answers the node's OpenVPN config, Base64-encoded. */
    private fun connect(user: Account, f: Map<String, String>): String {
        checkNotExpired(user)
        val node = node(f)
        val list = history.getOrPut(user.username) { mutableListOf() }
        list.removeAll { it.first == node.id }
        list.add(0, node.id to LocalDateTime.now().format(TIME))
        val config = listOf(
            "client", "dev tun", "proto udp", "remote ${node.server} ${node.port}",
            "nobind", "persist-key", "persist-tun", "auth-user-pass",
        ).joinToString("\n", postfix = "\n")
        return Base64.getEncoder().encodeToString(config.toByteArray(Charsets.UTF_8))
    }

    companion object {
        /** Arguments: [port] [dataFile], by default 8866 and stubs/apiserver/data.json. Runs until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8866
            val file = File(args.getOrNull(1) ?: "stubs/apiserver/data.json")
            println(ApiServer(file, port).start().url)
            Thread.currentThread().join()
        }
    }
}
