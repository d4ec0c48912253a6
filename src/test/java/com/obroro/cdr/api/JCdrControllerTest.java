/*
 * Checks the v1 session and ticket endpoints on the five rows of insertCalls, read with the
 * integrator token. It covers session order and filters, ticket order inside a session, and the
 * lastId cursors.
 */
package com.obroro.cdr.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.emptyOrNullString;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class JCdrControllerTest extends JApiTestBase {

    @Test
    void sessionsComeInPageOrderWithTicketsInSequenceOrder() throws Exception {
        insertCalls();

        // Sessions ascend from A to D, while A's tickets come as ids 2 then 1, so tickets follow
        // sequence, not id.
        getAsIntegrator("/api/v1/cdrs/sessions?dir=asc&" + RANGE)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.content[*].linkedId", contains("A", "B", "C", "D")))
                .andExpect(jsonPath("$.data.content[0].tickets[*].id", contains(2, 1)))
                .andExpect(jsonPath("$.data.content[0].tickets[0].date").value(DAY))
                .andExpect(jsonPath("$.data.content[0].tickets[0].serial", not(emptyOrNullString())))
                .andExpect(jsonPath("$.data.totalElements").value(4));
        // Without dir the order is descending.
        getAsIntegrator("/api/v1/cdrs/sessions?" + RANGE)
                .andExpect(jsonPath("$.data.content[*].linkedId", contains("D", "C", "B", "A")));
        // dir accepts upper case; byExtension=202 keeps A and C, where 202 is a destination, and
        // drops B and D.
        getAsIntegrator("/api/v1/cdrs/sessions?dir=ASC&byExtension=202&" + RANGE)
                .andExpect(jsonPath("$.data.content[*].linkedId", contains("A", "C")));
        getAsIntegrator("/api/v1/cdrs/sessions?pag=1&linkedId=A&" + RANGE).andExpect(jsonPath("$.data.totalElements").value(1));
        // 600 is on both legs of A, so the filter still finds one session.
        getAsIntegrator("/api/v1/cdrs/sessions?pag=1&linkedId=A&byExtension=600&" + RANGE).andExpect(jsonPath("$.data.totalElements").value(1));
    }

    @Test
    void sessionsAfterLastIdCarryTheLastIdOfTheLastSession() throws Exception {
        insertCalls();

        // A has no ticket above id 2 and drops out; D's id 5 becomes the cursor.
        getAsIntegrator("/api/v1/cdrs/sessions/lastId/2")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.content[*].linkedId", contains("B", "C", "D")))
                .andExpect(jsonPath("$.data.lastIdOfLastSession").value(5));
        // Leaving out D's no-answer makes C the last session, with id 4.
        getAsIntegrator("/api/v1/cdrs/sessions/lastId/2?status=answered")
                .andExpect(jsonPath("$.data.content[*].linkedId", contains("B", "C")))
                .andExpect(jsonPath("$.data.lastIdOfLastSession").value(4));
        // Nothing above the highest id gives an empty page and a cursor of 0.
        getAsIntegrator("/api/v1/cdrs/sessions/lastId/5")
                .andExpect(jsonPath("$.data.content").isEmpty())
                .andExpect(jsonPath("$.data.lastIdOfLastSession").value(0));
    }

    @Test
    void ticketsAfterLastIdFollowTheStatusAndOrder() throws Exception {
        insertCalls();

        // The ids above 2 are 3, 4 and 5; 5 is no-answer, so 4 and 3 remain, in descending order.
        getAsIntegrator("/api/v1/cdrs/lastId/2?status=answered&ord=id&dir=desc")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.content[*].id", contains(4, 3)))
                .andExpect(jsonPath("$.data.content[0].linkedId").value("C"));
    }

    @Test
    void lastIdIsTheHighestIdOrZero() throws Exception {
        // An empty table gives 0 rather than null.
        getAsIntegrator("/api/v1/cdrs/lastId").andExpect(jsonPath("$.data").value(0));
        insertCalls();
        getAsIntegrator("/api/v1/cdrs/lastId").andExpect(jsonPath("$.data").value(5));
    }
}
