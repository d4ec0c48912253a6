/*
 * Gates every HTTP request on a license check. At startup it schedules license verification, and
 * the success and failure callbacks then set a shared unlocked flag and failure reason. Each
 * request passes only while that flag is set or the profile is dev. Any other request gets a 402
 * response carrying the last failure reason. The license service's serial is also handed to the
 * serial service at startup.
 */
package com.obroro.cdr.api;

import com.obroro.cdr.api.services.JSerialFluxService;
import com.obroro.licensesclient.ILicenseFailureListener;
import com.obroro.licensesclient.ILicenseSuccessListener;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * FLUX License Validator
 */
@Component
public class JLicenseValidator extends OncePerRequestFilter {
    /**
     * Starts locked, so until the success callback has run, requests are refused unless the
     * profile is dev.
     */
    private boolean licenseUnLocked = false;
    private String failureReason;
    @Value("${profile}")
    private String profile;
    @Autowired
    private JSerialFluxService serialFlux;

    private static final Logger log = LoggerFactory.getLogger(JLicenseValidator.class);

    @PostConstruct
    private void init() {
        final JLicenseAPI api = new JLicenseAPI();

        final JLicenseService service = api.getLicenseService("com.obroro.cdr.api");

        final ILicenseSuccessListener successListener = license -> {
            // A license with a quantity of 0 or less stays locked even though verification
            // succeeded.
            licenseUnLocked = license.getQuantity() > 0;
            failureReason = "";
            log.info("License OK");
        };

        final ILicenseFailureListener failureListener = reason -> {
            licenseUnLocked = false;
            failureReason = reason.getDescription();
            log.info("License failure: {}", reason.getDescription());
        };

        // Verification is scheduled before the serial is read, and the callbacks may fire later on
        // another thread, writing the flag and reason that requests read.
        service.scheduleVerification("00004", successListener, failureListener);
        this.serialFlux.setSerial(service.getSerial());
        log.info("System key: {}", service.getSerial());
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) {
        try {
            // The profile comparison ignores case, so "DEV" also skips the check. A failure while
            // sending the error or running the chain is swallowed and the response is left as it
            // stands.
            if (licenseUnLocked || profile.equalsIgnoreCase("dev"))
                filterChain.doFilter(request, response);
            else
                response.sendError(HttpStatus.PAYMENT_REQUIRED.value(), failureReason);
        } catch (IOException | ServletException ignored) {
        }
    }

}
