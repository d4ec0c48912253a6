/*
 * Builds the Retrofit implementation of ICtiRepository as a bean, aimed at the configured CTI
 * host, with Gson converting the JSON bodies.
 */
package com.obroro.cdr.api.config;

import com.obroro.cdr.api.repositories.ICtiRepository;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client configuration for the CTI service.
 */
@Configuration
public class JCtiConfig {

    @Value("${cti.url}")
    private String urlCti;

    @Bean
    public ICtiRepository getCtiApi() {
        // Five-second read and connect limits stop a stalled CTI host from blocking any single
        // call for longer than that.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + urlCti)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit.create(ICtiRepository.class);
    }
}
