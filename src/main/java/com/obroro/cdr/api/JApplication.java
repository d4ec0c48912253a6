/*
 * Starts the Spring Boot application, scanning components from this package downward, and turns on
 * Swagger 2 API documentation.
 */
package com.obroro.cdr.api;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@SpringBootApplication
@EnableSwagger2
public class JApplication {
    public static void main(String[] args) {
        SpringApplication.run(JApplication.class, args);
    }
}
