/*
 * Checks the v2 endpoints on the rows of insertCalls. It covers sessions chosen by a list of
 * linkedIds, call summaries computed against the mock CTI's extensions 201 and 202, and the
 * extension and queue lists relayed from that CTI.
 */
package com.obroro.cdr.api;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class JCdrControllerV2Test extends JApiTestBase {

    @Test
    void sessionsOfTheListedLinkedIds() throws Exception {
        insertCalls();

        // linkedIds is a comma-separated list; sessions come in descending order, C before A, and
        // A's tickets in sequence order.
        getAsIntegrator("/api/v2/cdrs/sessions?linkedIds=A,C&" + RANGE)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.content[*].linkedId", contains("C", "A")))
                .andExpect(jsonPath("$.data.content[1].tickets[*].sequence", contains(1, 2)));
        getAsIntegrator("/api/v2/cdrs/sessions?pag=1&linkedIds=A&" + RANGE).andExpect(jsonPath("$.data.totalElements").value(1));
        getAsIntegrator("/api/v2/cdrs/sessions?pag=1&linkedIds=A&byExtension=600&" + RANGE).andExpect(jsonPath("$.data.totalElements").value(1));
    }

    @Test
    void summariesAreComputedFromTheCalls() throws Exception {
        insertCalls();

        // inputAnsweredDuration counts only A's leg from queue 600 to extension 202: 120, not 120
        // + 30. D, with no-answer, is the lost input.
        getAsIntegrator("/api/v2/cdrs/summary/count?" + RANGE)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.inputAnswered").value(1))
                .andExpect(jsonPath("$.data.inputAnsweredDuration").value(120))
                .andExpect(jsonPath("$.data.inputLost").value(1))
                .andExpect(jsonPath("$.data.output").value(1))
                .andExpect(jsonPath("$.data.internal").value(1));
        getAsIntegrator("/api/v2/cdrs/summary/input?" + RANGE)
                .andExpect(jsonPath("$.data[?(@.source == '5511999990000')].inputCallsDuration", contains(30)))
                .andExpect(jsonPath("$.data[?(@.source == '5511777770000')].inputCallsDuration", contains(20)));
        getAsIntegrator("/api/v2/cdrs/summary/output?" + RANGE)
                .andExpect(jsonPath("$.data[*].destination", contains("5511888880000")))
                .andExpect(jsonPath("$.data[0].outputTalkTime").value(60));
        // This answer is a bare array, not wrapped in data. Extension 201 totals 60 from B plus 15
        // from C, 75, leaving out D's unanswered 20; 202 gets A's 120 as input talk time and C as
        // its internal call.
        getAsIntegrator("/api/v2/cdrs/summary/source?" + RANGE)
                .andExpect(jsonPath("$[*].source", contains(201, 202)))
                .andExpect(jsonPath("$[0].totalDuration").value(75))
                .andExpect(jsonPath("$[0].totalOutputCalls").value(1))
                .andExpect(jsonPath("$[1].talkTimeInputCalls").value(120))
                .andExpect(jsonPath("$[1].totalInternalCalls").value(1));
    }

    @Test
    void extensionsAndQueuesAreWhatTheCtiAnswered() throws Exception {
        // The mock's order is kept.
        getAsIntegrator("/api/v2/cdrs/extensions")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.content[*].extension", contains("201", "202")));
        getAsIntegrator("/api/v2/cdrs/queues/members")
                .andExpect(jsonPath("$.data[0].queue").value("600"))
                .andExpect(jsonPath("$.data[0].members[0].extension").value("202"));
    }
}
