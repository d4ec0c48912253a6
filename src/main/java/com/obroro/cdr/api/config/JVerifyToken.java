/*
 * Asks a remote authentication service over HTTP whether a token is valid and returns that
 * service's Retrofit response untouched, so callers decide by its status code. A new client is
 * built on every call, and an I/O failure is logged and replaced by a synthetic 401 response.
 */
package com.obroro.cdr.api.config;

import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.springframework.stereotype.Service;

import retrofit2.Response;

@Service
public class JVerifyToken {
    public Response<JUser> verify(String token) {
        JAuthAPI api = new JAuthAPI("http://127.0.0.1:80/");
        // Only this base URL is contacted; the instance built on the previous line is discarded.
        api = new JAuthAPI("http://192.168.8.20:80/");
        JAuthenticationService service = api.getTokenService();
        try {
            Response<JUser> response = service.validateToken(token);
            // The body is only printed here; the returned response is the same object the service
            // produced.
            JUser user = response.body();
            if (user!=null)
                System.out.println(user.toString());
            return response;
        } catch (IOException ex) {
            Logger.getLogger(JVerifyToken.class.getName()).log(Level.SEVERE, null, ex);
            // A 401 keeps the caller's non-200 check working the same way for unreachable services
            // as for rejected tokens.
            return Response.error(401,ResponseBody.create(MediaType.parse("application/json"), "{USUARIO NAO ENCONTRADO}"));
       }           
    }
}
