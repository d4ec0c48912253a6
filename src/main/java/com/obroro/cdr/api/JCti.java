/*
 * Keeps an in-memory copy of the extensions and queues returned by the CTI service, refreshed by
 * one background thread that is started once the bean is built. Callers of the getters receive
 * whatever the last refresh stored, which is null until the first run has finished. The scheduler
 * is shut down when the bean is destroyed.
 */
package com.obroro.cdr.api;

import com.obroro.cdr.api.entities.JExtension;
import com.obroro.cdr.api.entities.JQueues;
import com.obroro.cdr.api.services.ICtiService;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Periodically caches extensions and queues fetched from the CTI service.
 */
@Component
public class JCti {
    @Autowired
    private ICtiService ctiService;

    /**
     * Volatile so that values written by the scheduler thread are seen by request threads reading
     * the getters.
     */
    private volatile JExtension extensions;
    private volatile List<JQueues> queues;
    private ScheduledExecutorService executor;

    @PostConstruct
    public void getExtensionsFromCti() {
        executor = Executors.newScheduledThreadPool(1);

        // The first run starts at once and later runs follow every 30 minutes on the pool's single
        // thread, so runs never overlap.
        executor.scheduleAtFixedRate(() -> {
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String formattedDate = sdf.format(now);

            try {
                extensions = this.ctiService.getExtensions();
                queues = this.ctiService.getQueues();
                System.out.println(" **********************Fazendo requisição a cada 30 minutos, hora: " + formattedDate);
            } catch (Exception e) {
                // Only extensions is cleared here; queues keeps its last list. Because the
                // exception is caught, later runs stay scheduled.
                extensions = null;
            }
        }, 0, 30, TimeUnit.MINUTES);
    }

    public JExtension getSavedExtensions() {
        return this.extensions;
    }

    public List<JQueues> getSavedQueues() {
        return this.queues;
    }

    @PreDestroy
    public void destroy() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
