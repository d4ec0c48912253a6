/*
 * Stand-in for the maker's sign-in client library, which no registry serves. Written from its
 * callers in this project; it talks to the sign-in server over HTTP.
 */
package com.obroro.apphostauthclient;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The sign-in server's HTTP interface. A null module is left out of the request.
 */
interface ISignInServer {

    @POST("api/v1/login")
    Call<JLoginResponse> login(@Body JLogin login);

    @GET("api/v1/validate-token")
    Call<JUser> validateToken(@Header("Authorization") String token, @Query("module") String module);
}
