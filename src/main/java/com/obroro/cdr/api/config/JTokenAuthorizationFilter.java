/*
 * Rejects each HTTP request that lacks an "authorization" header or whose token the verifier does
 * not answer with status 200, writing a 401 JSON body instead of passing the request on. The
 * header value goes to JVerifyToken.verify unchanged, and only a 200 from that remote check lets
 * the request continue down the filter chain.
 */
package com.obroro.cdr.api.config;

import com.obroro.apphostauthclient.JUser;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

import retrofit2.Response;

public class JTokenAuthorizationFilter extends OncePerRequestFilter {

    private JVerifyToken tokenService;

    public JTokenAuthorizationFilter(JVerifyToken tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    protected void doFilterInternal(
      HttpServletRequest request, 
      HttpServletResponse response, 
      FilterChain filterChain) throws ServletException, IOException {
        String token = request.getHeader("authorization");
        if (token==null || token.isEmpty()) {
            returnError(response);
            return;
        } else {
            // The raw header, including any scheme prefix, is sent as is; a network failure inside
            // verify comes back as a 401 response rather than an exception, so it also lands in
            // the rejection branch.
            Response<JUser> resp = tokenService.verify(token);
            if (resp.code()!=200) {
                returnError(response);
                return;
            }
        }
        // Reached only with a verified token; a rejected request stops at its 401 answer.
        filterChain.doFilter(request, response);
    }
    
    /**
     * The timestamp is read at call time, so each rejection reports the moment its body was built.
     */
    private String json() {
        return "{\"timestamp\":"+System.currentTimeMillis()+",\"status\":401, \"error\": \"NAO AUTORIZADO\", \"message\": \"TOKEN INVALIDO\" }";
    }

    // Writes a 401 JSON body; the caller then leaves the filter chain
    private void returnError(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("application/json");
        response.getWriter().append(this.json());
    }    
}
