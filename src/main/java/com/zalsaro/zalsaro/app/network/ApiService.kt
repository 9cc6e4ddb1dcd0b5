/*
 * Declares the server's endpoints for Retrofit: login and token refresh, user info, the caller's
 * IP, node groups, paged node lists, search, history and fetching a node's VPN configuration. Most
 * calls are suspend functions that return ApiResponse directly. refreshToken alone returns a Call,
 * so it can run outside a coroutine. Form endpoints send their arguments as url-encoded fields
 * named in @Field, and the companion lets a system property override the base URL, which
 * BaseUrlInterceptor applies.
 */
package com.zalsaro.zalsaro.app.network

import com.zalsaro.zalsaro.data.model.bean.ApiResponse
import com.zalsaro.zalsaro.data.model.bean.LoginInfo
import com.zalsaro.zalsaro.data.model.bean.ServerGroupData
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import com.zalsaro.zalsaro.data.model.bean.ServerNodeResponse
import com.zalsaro.zalsaro.data.model.bean.UserinfoResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    companion object {
        /** The setting that points the app at another server; without it the code's base URL is used. */
        const val BASE_URL_SETTING = "zalsaro.api.url"

        /**
         * Null when the property is unset; System.getProperty reads the process's system
         * properties, not the app's preferences.
         */
        fun baseUrlConfig(): String? = System.getProperty(BASE_URL_SETTING)
    }

    @FormUrlEncoded
    @POST("v1/login")
    suspend fun login(@Field("username") username: String, @Field("password") password: String, @Field("uid") uid: String): ApiResponse<LoginInfo>

    /**
     * Returns a Call rather than suspending, so the caller chooses between execute() and
     * enqueue().
     */
    @FormUrlEncoded
    @POST("v1/refresh")
    fun refreshToken(@Field("username") username: String, @Field("password") password: String, @Field("key") key: String): Call<ApiResponse<LoginInfo>>

    @FormUrlEncoded
    @POST("v1/userinfo")
    suspend fun getUserinfo(@Field("username") username: String): ApiResponse<UserinfoResponse>

    @GET("v1/ip")
    suspend fun getIp(): ApiResponse<String>

    /** The node the server assigns the user; 412 when the account has expired. */
    @FormUrlEncoded
    @POST("v1/servernode")
    suspend fun authenticate(@Field("username") username: String): ApiResponse<ServerNodeResponse<ServerNode>>

    /**
     * Same endpoint, field and response type as authenticate.
     */
    @FormUrlEncoded
    @POST("v1/servernode")
    suspend fun getServerNode(@Field("username") username: String): ApiResponse<ServerNodeResponse<ServerNode>>

    @FormUrlEncoded
    @POST("v1/top")
    suspend fun getTop(@Field("id") id: Int): ApiResponse<String>

    /** The node's OpenVPN config, base64. */
    @FormUrlEncoded
    @POST("v1/connect")
    suspend fun connectVpn(@Field("id") id: Int): ApiResponse<String>

    @FormUrlEncoded
    @POST("v1/groups")
    suspend fun getGroups(@Field("username") username: String): ApiResponse<ServerGroupData>

    /**
     * page and size choose a slice of one group's nodes, and ServerNodeResponse wraps the
     * ArrayList of rows.
     */
    @FormUrlEncoded
    @POST("v1/nodes")
    suspend fun getChildNodes(
        @Field("username") username: String,
        @Field("groupid") groupId: Int,
        @Field("page") page: Int,
        @Field("size") size: Int
    ): ApiResponse<ServerNodeResponse<ArrayList<ServerNode>>>

    /** The nodes the user connected to before, each with its leave time. */
    @POST("v1/history")
    suspend fun getNodeList(): ApiResponse<ArrayList<ServerNode>>

    /**
     * key is the search text; the matching nodes come back as an ArrayList inside
     * ServerNodeResponse.
     */
    @FormUrlEncoded
    @POST("v1/search")
    suspend fun searchNodes(@Field("username") username: String, @Field("key") key: String): ApiResponse<ServerNodeResponse<ArrayList<ServerNode>>>
}
