/*
 * Configures request security. Swagger documentation paths bypass Spring Security entirely. POSTs
 * to login, refresh-token and log, and all OPTIONS requests, are open, and everything else needs
 * an authenticated principal. JCorsFilter runs first, then a token filter that turns the
 * Authorization header into an Authentication in the security context, then a logger that records
 * each request after the chain returns. The token filter tries, in order, a fixed integrator
 * token, a stored public access token and the remote auth service, and the first match decides the
 * granted role.
 */
package com.obroro.cdr.api.config;

import com.obroro.apphostauthclient.EModule;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;
import com.obroro.cdr.api.entities.JPublicAccessToken;
import com.obroro.cdr.api.services.IPublicAccessTokenService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.channel.ChannelProcessingFilter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.web.filter.GenericFilterBean;
import org.springframework.web.filter.OncePerRequestFilter;

import retrofit2.Response;

/**
 * FLUX Spring framework security configuration
 */
@Configuration
@EnableWebSecurity
public class JSpringSecurityConfig extends WebSecurityConfigurerAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(JSpringSecurityConfig.class);

    /**
     * Compared for exact equality once "Bearer " has been removed. A match grants ROLE_ADMIN
     * without consulting the token store or the auth service.
     */
    private static final String INTEGRATOR_IPHOST_TOKEN = "<INTEGRATOR_TOKEN>";

    @Autowired
    private JAuthenticationService authService;
    @Autowired
    private IPublicAccessTokenService publicAccessTokenService;

    @Override
    public void configure(WebSecurity web) throws Exception {
        // Requests matching these patterns skip the whole security filter chain, including the
        // custom filters, so the Swagger UI and its resources load without a token.
        web.ignoring().antMatchers(
                "/v2/api-docs",
                "/configuration/ui",
                "/swagger-resources/**",
                "/configuration/security",
                "/swagger-ui.html",
                "/webjars/**"
        );
    }

    @Override
    protected void configure(HttpSecurity httpSecurity) throws Exception {
        httpSecurity
                .csrf().disable()
                .authorizeRequests().antMatchers(HttpMethod.POST, "/api/v1/login", "/api/v1/refresh-token", "/api/v1/log/{packageName:.+}").permitAll()
                .antMatchers(HttpMethod.OPTIONS).permitAll()
                .anyRequest()
                .authenticated()
                .and()
                .addFilterBefore(new JCorsFilter(), ChannelProcessingFilter.class)
                .addFilterBefore(new JWTAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class)
                .addFilterAfter(new JRequestLogger(), AbstractPreAuthenticatedProcessingFilter.class);
    }

    /**
     * Created with new in configure rather than as a bean, so it reaches the injected services
     * through the enclosing configuration instance.
     */
    private class JWTAuthenticationFilter extends GenericFilterBean {
        @Override
        public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
            // Clears any authentication left in the context, so each request starts anonymous and
            // only the checks below can authenticate it.
            SecurityContextHolder.getContext().setAuthentication(null);

            final HttpServletRequest req = (HttpServletRequest) servletRequest;
            final HttpServletResponse res = (HttpServletResponse) servletResponse;

            // Drops the context path and the first slash. With context path /app, a request to
            // /app/api/v1/calls yields api/v1/calls.
            String targetURL = req.getRequestURI().substring(req.getContextPath().length()).replaceFirst("/", "");
            if (!isStaticResource(targetURL)) {

                // Only paths starting with "api" but not "api/", such as "apidocs", reach this
                // point. They get a 404 and the rest of the chain is never called.
                if (!targetURL.startsWith("api/")) {
                    System.out.println("\n\n*** API not found ***");
                    res.setStatus(HttpStatus.NOT_FOUND.value());
                    return;
                }

                // The console output masks the token, printing only null or ***.
                String token = req.getHeader("Authorization");
                System.out.println("\n\n***Token informado: " + (token == null ? "null" : "***"));

                if (token == null || token.isEmpty()) {
                    System.out.println("\n\n*** NULL Token was found ***");
                } else {
                    // Removes every occurrence of "Bearer ", not just a leading one.
                    token = token.replaceAll("Bearer ", "");

                    if (token.equals(INTEGRATOR_IPHOST_TOKEN)) {
                        List<SimpleGrantedAuthority> authorities = new ArrayList<>();
                        authorities.add(new SimpleGrantedAuthority("ROLE_ADMIN"));

                        Authentication authentication = new UsernamePasswordAuthenticationToken("INTEGRATOR_IPHOST", null, authorities);
                        SecurityContextHolder.getContext().setAuthentication(authentication);
                        System.out.println("* IPHOST FIXED TOKEN USED *");
                    } else {
                        Optional<JPublicAccessToken> find = publicAccessTokenService.findByValue(token);

                        // Because && binds tighter than ||, this reads as: present and either
                        // (visible with no expiration date) or (expiration date after now).
                        if (find.isPresent() && (find.get().getVisible() && find.get().getExpirationDate() == null || find.get().getExpirationDate().after(new Date()))) {
                            JPublicAccessToken publicAccessToken = find.get();

                            List<SimpleGrantedAuthority> authorities = new ArrayList<>();
                            authorities.add(new SimpleGrantedAuthority("ROLE_TOKEN"));

                            // The principal is the token's name as a String, not a JUser.
                            Authentication authentication = new UsernamePasswordAuthenticationToken(publicAccessToken.getName(), null, authorities);
                            SecurityContextHolder.getContext().setAuthentication(authentication);
                            System.out.println("* Token atual foi validado *");
                        } else {
                            // Falls back to the remote auth service for the FLUX_LCDR module.
                            // Retrofit gives a null body for an error response, which leaves the
                            // request unauthenticated.
                            final Response<JUser> auth = authService.validateToken(token, EModule.FLUX_LCDR.name());
                            final JUser user = auth.body();

                            // A user with no roles is handled like an unknown token, and nothing
                            // is authenticated.
                            if (user != null && user.getUserRole() != null && !user.getUserRole().isEmpty()) {
                                List<SimpleGrantedAuthority> authorities =
                                        user.getUserRole().stream().map(role -> new SimpleGrantedAuthority(role.name())).collect(Collectors.toList());

                                // Only the first role is checked, so ROLE_NO_ACCESS blocks a user
                                // only when the service lists it first. The exception leaves this
                                // filter, so the chain is not continued.
                                if (authorities.get(0).getAuthority().equalsIgnoreCase("ROLE_NO_ACCESS")) {
                                    System.out.println("* Usuário sem permissão *");
                                    throw new BadCredentialsException("Esse usuário não tem permissão para acessar essa página.");
                                }

                                // The whole JUser becomes the principal, and the request logger
                                // reads the username from it.
                                Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, authorities);
                                SecurityContextHolder.getContext().setAuthentication(authentication);
                                System.out.println("* Novo token gerado *");
                            } else {
                                System.out.println("* User not found *");
                            }
                        }
                    }
                }
            }

            // Every request that did not return above gets here, authenticated or not. Requests
            // still anonymous are then refused by the authenticated() rule unless their path is
            // open.
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * True for anything not beginning with "api", and those paths skip all token handling.
     */
    private boolean isStaticResource(String url) {
        return !url.startsWith("api");
    }

    /**
     * Logs each request once, at trace level, after the rest of the chain has finished.
     */
    private class JRequestLogger extends OncePerRequestFilter {
        @Override
        protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
                throws ServletException, IOException {

            long startTime = System.currentTimeMillis();

            filterChain.doFilter(request, response);

            StringBuffer reqInfo = new StringBuffer()
                    .append("[").append(startTime % 10000L).append("] ")
                    .append(request.getMethod())
                    .append(" ").append(request.getRequestURL());

            String queryString = request.getQueryString();
            if (queryString != null) reqInfo.append("?").append(queryString);

            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            String username = "anonymousUser";

            // Exact class comparison, so only a JUser principal supplies a name. String principals
            // from the fixed or public tokens, and anonymous requests, are logged as
            // anonymousUser.
            if (auth != null && auth.getPrincipal().getClass() == JUser.class) {
                final JUser user = (JUser) auth.getPrincipal();
                username = user.getUsername();
            }

            reqInfo.append(", principalName=").append(username);
            // The duration covers everything downstream of this filter, including the controller.
            long duration = System.currentTimeMillis() - startTime;

            LOGGER.trace(reqInfo + ": returned status=" + response.getStatus() + " in " + duration + "ms");
        }
    }
}
