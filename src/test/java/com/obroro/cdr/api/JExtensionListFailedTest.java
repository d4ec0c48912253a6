/*
 * Points cti.url at the mock's /empty/ prefix so the extension list comes back empty, and expects
 * the count summary to fail with 404 and EXTENSION_LIST_FAILED. It does not answer zeros.
 */
package com.obroro.cdr.api;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A CTI service that lists no extension.
 */
@SpringBootTest(properties = {"profile=dev", "cti.url=${mock.server}/empty/"})
class JExtensionListFailedTest extends JApiTestBase {

    @Test
    void summaryAnswers404WhenTheCtiListsNoExtension() throws Exception {
        insertCalls();

        getAsIntegrator("/api/v2/cdrs/summary/count?" + RANGE)
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.errors[0]").value("EXTENSION_LIST_FAILED"));
    }
}
