/*
 * Retrofit service whose methods each return an unexecuted Call for a GET relative to the
 * configured base URL, wrapping extensions or a list of queue members in JResponse.
 */
package com.obroro.cdr.api.repositories;

import com.obroro.cdr.api.entities.JExtension;
import com.obroro.cdr.api.entities.JQueues;
import com.obroro.cdr.api.response.JResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ICtiRepository {

    @GET("api/v1/extensions")
    Call<JResponse<JExtension>> getExtensions();

    @GET("api/v1/queues/members")
    Call<JResponse<List<JQueues>>> getQueues();
}
