/*
 * Shared base of the integration tests: boots the whole application with MockMvc, points its CTI
 * and sign-in addresses at one MockWebServer, and points its datasource at a local MariaDB
 * database named cdr_test. Both tables are emptied before every test, so each test seeds its own
 * rows, usually with insertCalls. The mock decides every answer from path, body and header alone,
 * so a subclass changes what the CTI returns just by changing cti.url.
 */
package com.obroro.cdr.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.google.gson.Gson;
import com.obroro.apphostauthclient.JLogin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Timestamp;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The program in its development mode against the test database, with one HTTP server that
 * answers as the CTI service and the sign-in server. Under the path /empty/ the CTI lists no
 * extension.
 */
@SpringBootTest(properties = {"profile=dev", "cti.url=${mock.server}", "auth.server=http://${mock.server}/"})
@AutoConfigureMockMvc
public abstract class JApiTestBase {

    // Header the tests send as the integrator; JAuthTest expects it to pass with neither a sign-in
    // nor a public_access_token row.
    protected static final String INTEGRATOR = "Bearer <INTEGRATOR_TOKEN>";
    protected static final long DAY = 1768039200000L;
    // One hour, 3600000 ms, on each side of DAY, so every row insertCdr writes falls inside the
    // window.
    protected static final String RANGE = "initialDate=" + (DAY - 3600000) + "&finalDate=" + (DAY + 3600000);

    private static final String ADMIN = "{\"username\":\"admin\",\"userRole\":[\"ROLE_ADMIN\"]}";
    // The first role is ROLE_NO_ACCESS, and JAuthTest expects login to answer 403 for this user
    // even though ROLE_ADMIN follows.
    private static final String GUEST = "{\"username\":\"guest\",\"userRole\":[\"ROLE_NO_ACCESS\",\"ROLE_ADMIN\"]}";
    // Started during class initialisation, so its port is known before Spring resolves
    // mock.server; being static, it serves every test class in the JVM, and nothing here stops it.
    private static final MockWebServer SERVER = startServer();

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("mock.server", () -> SERVER.getHostName() + ":" + SERVER.getPort());
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://localhost:3306/cdr_test");
    }

    private static MockWebServer startServer() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // endsWith lets a prefix in cti.url, such as /empty/, still reach this branch,
                // where the content array becomes [].
                if (path.endsWith("api/v1/extensions")) {
                    String content = path.startsWith("/empty/") ? "" : "{\"extension\":\"201\",\"name\":\"Reception\"},{\"extension\":\"202\",\"name\":\"Sales\"}";
                    return json("{\"data\":{\"content\":[" + content + "]}}");
                }
                if (path.endsWith("api/v1/queues/members")) {
                    return json("{\"data\":[{\"queue\":\"600\",\"descr\":\"Support\",\"members\":[{\"extension\":\"202\",\"name\":\"Sales\"}]}]}");
                }
                if (path.equals("/api/v1/login")) {
                    JLogin login = new Gson().fromJson(request.getBody().readUtf8(), JLogin.class);
                    // JAuthTest logs in with module OTHER yet expects 200, so the request that
                    // reaches this point must carry FLUX_LCDR.
                    if ("secret".equals(login.getPassword()) && "FLUX_LCDR".equals(login.getModule())) {
                        String user = "guest".equals(login.getUsername()) ? GUEST : ADMIN;
                        return json("{\"user\":" + user + ",\"token\":{\"token\":\"" + login.getUsername() + "-token\"}}");
                    }
                } else if (path.equals("/api/v1/validate-token?module=FLUX_LCDR") && "admin-token".equals(request.getHeader("Authorization"))) {
                    return json(ADMIN);
                }
                return new MockResponse().setResponseCode(401);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @BeforeEach
    void emptyTables() {
        // TRUNCATE resets MariaDB's auto-increment, so ids restart at 1 and insertCalls gets ids 1
        // to 5 in every test.
        jdbc.execute("TRUNCATE TABLE cdr");
        jdbc.execute("DELETE FROM public_access_token");
    }

    protected ResultActions getAsIntegrator(String uri) throws Exception {
        return mvc.perform(get(uri).header("Authorization", INTEGRATOR));
    }

    protected void insertCdr(String linkedId, String source, String destination, String type, String status, long duration, long sequence) {
        // Every row gets the instant DAY; trunk, account_code, info and route are left to the
        // table's defaults.
        jdbc.update("INSERT INTO cdr (linked_id, _date, _source, destination, _type, _status, duration, sequence) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                linkedId, new Timestamp(DAY), source, destination, type, status, duration, sequence);
    }

    /**
     * Four calls, ids 1 to 5: A, input from outside through queue 600 to extension 202 (its
     * second leg stored first); B, output from 201; C, internal from 201 to 202; D, input to 201
     * that nobody answered.
     */
    protected void insertCalls() {
        // Inserted first, so it gets id 1 although its sequence is 2; this lets the tests tell
        // sequence order from id order.
        insertCdr("A", "600", "202", "input", "answered", 120, 2);
        insertCdr("A", "5511999990000", "600", "input", "answered", 30, 1);
        insertCdr("B", "201", "5511888880000", "output", "answered", 60, 1);
        insertCdr("C", "201", "202", "internal", "answered", 15, 1);
        insertCdr("D", "5511777770000", "201", "input", "no-answer", 20, 1);
    }
}
