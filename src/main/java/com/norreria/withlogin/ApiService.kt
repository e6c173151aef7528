/*
 * Declares the Retrofit calls for face registration and face verification as multipart POSTs. Both
 * are suspend functions that return a Response, so callers check the HTTP status themselves.
 */
package com.norreria.withlogin

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {
    @Multipart
    @POST("register_face.php")
    suspend fun registerFace(
        @Part("idemp") id: RequestBody,
        @Part("ident") ident: RequestBody,
        @Part("encoding") encoding: RequestBody
    ): Response<RegisterResponse>
    /**
     * Verification also sends a photo file part and the position as text parts, and its body comes
     * back as raw, unparsed bytes.
     */
    @Multipart
    @POST("verify_face.php")
    suspend fun verifyFace(
        @Part("idemp") id: RequestBody,
        @Part photo: MultipartBody.Part,
        @Part("encoding") encoding: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lng") lng: RequestBody
    ): Response<ResponseBody>
}
