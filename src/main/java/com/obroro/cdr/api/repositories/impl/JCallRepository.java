/*
 * Builds call reports from the cdr table with MySQL queries run through Spring's
 * NamedParameterJdbcTemplate. Each public method assembles one SQL string, binds the same optional
 * date and id range filters plus lists of extensions (and, for two methods, queues), runs the
 * query and maps each result row into a DTO. Rows sharing a linked_id are treated as the legs of
 * one call, ordered by sequence. getCallStatistics and getAllSourceSummary share the same
 * subquery, which labels each call as input_answered, input_lost, output or internal. The only
 * state is the injected template, so the methods can be called in any order, and each returns null
 * both for an empty result and on a DataAccessException.
 */
package com.obroro.cdr.api.repositories.impl;

import com.obroro.cdr.api.dtos.JCallStatisticsDto;
import com.obroro.cdr.api.dtos.JInputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JOutputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JSourceSummaryDto;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring picks this class up as a repository bean; the only state it holds is the template below.
 */
@Repository
public class JCallRepository {

    /**
     * Injected by Spring and shared by all four queries; collection parameters bound through it
     * are expanded into comma-separated placeholders, which is what makes the IN (:extension) and
     * IN (:queues) clauses work with a List.
     */
    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Counts calls by type over the filtered range. Any of minId, maxId, initialDate and finalDate
     * may be null to leave that bound open. The extension list decides which answered legs count
     * as answered by an extension.
     */
    public JCallStatisticsDto getCallStatistics(Long minId, Long maxId,
                                                Date initialDate, Date finalDate, List<String> extension) {
        // The innermost query maps each leg's _type to a code a (input 1, output 2, internal 0)
        // and builds seq_type as a prefix digit, the zero-padded sequence, '__' and the direction.
        // Internal legs get prefix 9, so min(seq_type) picks the earliest non-internal leg by
        // sequence. SUM(DISTINCT a) then identifies which directions a call mixes; for example
        // {0,1,2} and {1,2} both give 3, and the first non-internal leg decides input versus
        // output. The outer SELECT has no GROUP BY, so it always returns exactly one row.
        String query =
                "SELECT \n" +
                        "    SUM(input_answered_duration) input_answered_duration,\n" +
                        "    SUM(CASE WHEN type = 'input_answered' THEN 1 ELSE 0 END) input_answered,\n" +
                        "    SUM(CASE WHEN type = 'input_lost' THEN 1 ELSE 0 END) input_lost,\n" +
                        "    SUM(CASE WHEN type = 'output' THEN 1 ELSE 0 END) output,\n" +
                        "    SUM(CASE WHEN type = 'internal' THEN 1 ELSE 0 END) internal\n" +
                        "FROM (\n" +
                        "\tSELECT linked_id,\n" +
                        "\t\tSUM(CASE WHEN (a = 1 AND answered_by_exten = 1) THEN duration ELSE 0 END) input_answered_duration,\n" +
                        "\t\tSUM(CASE WHEN (a = 1 AND answered_by_exten = 0) THEN duration ELSE 0 END) input_lost_duration,\n" +
                        "\t\tSUM(CASE WHEN a = 2 THEN duration ELSE 0 END) output_duration,\n" +
                        "\t\tSUM(CASE WHEN (a = 0 AND answered_by_exten = 1) THEN duration ELSE 0 END) internal_answered_duration,\n" +
                        "\t\tSUM(CASE WHEN (a = 0 AND answered_by_exten = 0) THEN duration ELSE 0 END) internal_lost_duration,\n" +
                        "\t\t(CASE\n" +
                        "            WHEN (SUM(DISTINCT a) = 3 AND SUBSTRING_INDEX(min(seq_type), '__', -1) = 'input' AND SUM(DISTINCT answered_by_exten) = 1) THEN 'input_answered'\n" +
                        "            WHEN (SUM(DISTINCT a) = 3 AND SUBSTRING_INDEX(min(seq_type), '__', -1) = 'input' AND SUM(DISTINCT answered_by_exten) = 0) THEN 'input_lost'\n" +
                        "            WHEN (SUM(DISTINCT a) = 3 AND SUBSTRING_INDEX(min(seq_type), '__', -1) != 'input') THEN 'output'\n" +
                        "            WHEN SUM(DISTINCT a) = 2 THEN 'output'\n" +
                        "            WHEN (SUM(DISTINCT a) = 1 AND SUM(DISTINCT answered_by_exten) = 1) THEN 'input_answered'\n" +
                        "            WHEN (SUM(DISTINCT a) = 1 AND SUM(DISTINCT answered_by_exten) = 0) THEN 'input_lost'\n" +
                        "            ELSE 'internal'\n" +
                        "\t        END\n" +
                        "\t    ) AS type\n" +
                        "\tFROM (\n" +
                        "\t    SELECT linked_id, `_type`, (\n" +
                        "\t        CASE\n" +
                        "\t            WHEN (`_type` = 'output' OR `_type` = 'output-transf') THEN '2'\n" +
                        "\t            WHEN (`_type` = 'input' OR `_type` = 'input-transf') THEN '1'\n" +
                        "\t            WHEN (`_type` = 'internal' OR `_type` = 'internal-transf') THEN '0'\n" +
                        "\t            ELSE ''\n" +
                        "\t        END\n" +
                        "\t    ) AS a,\n" +
                        "\t    `sequence`,\n" +
                        "\t    CONCAT(IF (`_type` = 'internal' OR `_type` = 'internal-transf', 9, 0), LPAD(sequence, 15, '0'), '__', (\n" +
                        "\t        CASE\n" +
                        "\t            WHEN (`_type` = 'output' OR `_type` = 'output-transf') THEN 'output'\n" +
                        "\t            WHEN (`_type` = 'input' OR `_type` = 'input-transf') THEN 'input'\n" +
                        "\t            WHEN (`_type` = 'internal' OR `_type` = 'internal-transf') THEN 'internal'\n" +
                        "\t            ELSE ''\n" +
                        "\t        END\n" +
                        "\t    )) AS seq_type, `_status`, (`_status` = 'answered' AND destination IN (:extension)) answered_by_exten, duration\n" +
                        "\t    FROM cdr\n" +
                        "\t    WHERE TRUE\n" +
                        "       AND (:initialDate is null or cdr._date >= :initialDate)\n" +
                        "       AND (:finalDate is null or cdr._date <= :finalDate)\n" +
                        "       AND (:minId is null or cdr.id >= :minId)\n" +
                        "       AND (:maxId is null or cdr.id <= :maxId)\n" +
                        "\t    ORDER BY sequence\n" +
                        "\t) t\n" +
                        "\tGROUP BY linked_id\n" +
                        ") grouped";

        // Every placeholder in the SQL must have a value here, even when null; the null checks in
        // the WHERE clause turn an absent bound into a no-op.
        MapSqlParameterSource queryParams = new MapSqlParameterSource()
                .addValue("minId", minId)
                .addValue("maxId", maxId)
                .addValue("initialDate", initialDate)
                .addValue("finalDate", finalDate)
                .addValue("extension", extension);

        try {
            // Only five of the computed columns are read; SUM over zero calls is SQL NULL, which
            // JDBC getLong returns as 0.
            List<JCallStatisticsDto> resultList = namedParameterJdbcTemplate.query(query, queryParams, (rs, rowNum) -> {
                JCallStatisticsDto statisticsDto = new JCallStatisticsDto();
                statisticsDto.setInputAnswered(rs.getLong("input_answered"));
                statisticsDto.setInputAnsweredDuration(rs.getLong("input_answered_duration"));
                statisticsDto.setInputLost(rs.getLong("input_lost"));
                statisticsDto.setInternal(rs.getLong("internal"));
                statisticsDto.setOutput(rs.getLong("output"));
                return statisticsDto;
            });

            // Because the aggregate query yields one row, the list is normally non-empty and its
            // single element is the result.
            return resultList.isEmpty() ? null : resultList.get(0);
        } catch (DataAccessException e) {
            // Failures are printed and swallowed, so callers cannot tell a database error from an
            // empty result; both arrive as null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Summarises inbound calls for the 20 external numbers that called most often in the filtered
     * range, one DTO per number, ordered by call count descending. Numbers found in either the
     * extension list or the queue list are left out of the ranking.
     */
    public List<JInputCallsSummaryDto> getInputCallsSummary(
            Long minId, Long maxId,
            Date initialDate, Date finalDate,
            List<String> queues, List<String> extension
    ) {
        // The joined subquery ranks sources by distinct (linked_id, sequence) pairs among input
        // legs and keeps the top 20. The middle query groups those sources' input legs per
        // linked_id. Duration is the sum of all leg durations when no leg went to a queue,
        // otherwise the longest queue leg. Talk time sums answered legs whose destination is an
        // extension. For example, three calls of 60, 120 and 30 seconds give input_calls_duration
        // 210 and average 70; if two were answered with 50 and 100 seconds of talk, the average
        // talk time is 150 / 2 = 75.
        String query = 
                "SELECT\n" +
                        "\t _source as source_number,\n" +
                        "    COUNT(_source) AS counts,\n" +
                        "    SUM(duration) input_calls_duration,\n" +
                        "    SUM(talk_time) AS input_talk_time,\n" +
                        "    SUM(duration) / COUNT(_source) input_calls_avg_duration,\n" +
                        "    SUM(talk_time) / SUM(CASE WHEN answered > 0 THEN 1 ELSE 0 END) input_calls_avg_talk_time\n" +
                        "FROM (\n" +
                        "       SELECT\n" +
                        "           cdr.linked_id,\n" +
                        "           cdr.`sequence`,\n" +
                        "           cdr.`_source` ,\n" +
                        "           SUM(CASE WHEN (destination IN (:extension) AND cdr._status = 'answered') THEN cdr.duration END) AS talk_time,\n" +
                        "           CASE\n" +
                        "               WHEN COUNT(CASE WHEN cdr.destination IN(:queues) THEN 1 END) = 0 THEN SUM(cdr.duration)\n" +
                        "               ELSE MAX(CASE WHEN cdr.destination IN(:queues) THEN cdr.duration END)\n" +
                        "           END AS duration,\n" +
                        "           SUM(CASE WHEN (destination IN (:extension) AND cdr._status = 'answered') THEN 1 ELSE 0 END) AS answered" +
                        "       FROM cdr\n" +
                        "       JOIN (\n" +
                        "           SELECT _source\n" +
                        "           FROM cdr\n" +
                        "           WHERE _type IN ('input', 'input-transf')\n" +
                        "               AND _source NOT IN (:extension)\n" +
                        "               AND _source NOT IN (:queues)\n" +
                        "               AND (:initialDate IS NULL OR cdr._date >= :initialDate)\n" +
                        "\t            AND (:finalDate IS NULL OR cdr._date <= :finalDate)\n" +
                        "\t            AND (:minId is null or cdr.id >= :minId)\n" +
                        "               AND (:maxId is null or cdr.id <= :maxId)\n" +
                        "           GROUP BY _source\n" +
                        "           ORDER BY COUNT(DISTINCT linked_id,sequence) DESC\n" +
                        "           LIMIT 20\n" +
                        "       ) subquery ON cdr._source = subquery._source\n" +
                        "       WHERE (:initialDate IS NULL OR cdr._date >= :initialDate)\n" +
                        "           AND (:finalDate IS NULL OR cdr._date <= :finalDate)\n" +
                        "           AND (:minId is null or cdr.id >= :minId)\n" +
                        "           AND (:maxId is null or cdr.id <= :maxId)\n" +
                        "           AND _type IN ('input', 'input-transf')\n" +
                        "       GROUP BY cdr.linked_id\n" +
                        "       ORDER BY cdr.linked_id , cdr.`sequence`\n" +
                        "       ) final_result \n" +
                        "       GROUP BY source_number\n" +
                        "       ORDER BY counts DESC";

        // Both lists are bound because the query tests them in several IN and NOT IN clauses; the
        // date and id filters appear twice, once for ranking and once for the aggregated legs.
        MapSqlParameterSource queryParams = new MapSqlParameterSource()
                .addValue("minId", minId)
                .addValue("maxId", maxId)
                .addValue("initialDate", initialDate)
                .addValue("finalDate", finalDate)
                .addValue("extension", extension)
                .addValue("queues", queues);

        try {
            // When no call of a source was answered the divisor for the average talk time is zero,
            // which MySQL returns as NULL and getLong reads as 0.
            List<JInputCallsSummaryDto> resultList = namedParameterJdbcTemplate.query(query, queryParams, (rs, rowNum) -> {
                JInputCallsSummaryDto inputCallsSummary = new JInputCallsSummaryDto();
                inputCallsSummary.setCounts(rs.getLong("counts"));
                inputCallsSummary.setSource(rs.getString("source_number"));
                inputCallsSummary.setInputCallsDuration(rs.getLong("input_calls_duration"));
                inputCallsSummary.setInputCallsAvgDuration(rs.getLong("input_calls_avg_duration"));
                inputCallsSummary.setInputTalkTime(rs.getLong("input_talk_time"));
                inputCallsSummary.setInputCallsAvgTalkTime(rs.getLong("input_calls_avg_talk_time"));
                return inputCallsSummary;
            });

            // An empty list is turned into null, so callers must null-check rather than test for
            // emptiness.
            return resultList.isEmpty() ? null : resultList;
        } catch (DataAccessException e) {
            // Errors are printed and reported as null, the same as an empty result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirror of getInputCallsSummary for outbound calls: ranks the 20 external destinations most
     * often dialled from the given extensions and summarises the calls to them, ordered by call
     * count descending.
     */
    public List<JOutputCallsSummaryDto> getOutputCallsSummary(
            Long minId, Long maxId,
            Date initialDate, Date finalDate,
            List<String> queues, List<String> extension
    ) {
        // The ranking subquery keeps output legs whose source is an extension and whose
        // destination is neither an extension nor a queue. Per linked_id, duration is the sum of
        // all legs unless some leg came from a queue, in which case it is the longest such leg.
        // Talk time and the answered count come from answered legs whose source is an extension.
        // The outer level divides total duration by the number of calls and talk time by the
        // number of calls with at least one answered leg.
        String query = 
                "SELECT\n" +
                        "\t destination as destination_number,\n" +
                        "    COUNT(destination) AS counts,\n" +
                        "    SUM(duration) AS output_duration,\n" +
                        "    SUM(duration) / COUNT(_source) AS output_avg_duration,\n" +
                        "    SUM(talk_time) AS output_talk_time,\n" +
                        "    SUM(talk_time) / SUM(CASE WHEN answered > 0 THEN 1 ELSE 0 END) output_avg_talk_time\n" +
                        "FROM (\n" +
                        "   SELECT\n" +
                        "       cdr.linked_id,\n" +
                        "       cdr.`sequence`,\n" +
                        "       cdr.`_source` ,\n" +
                        "       cdr.destination,\n" +
                        "       CASE\n" +
                        "            WHEN COUNT(CASE WHEN cdr.`_source` IN(:queues) THEN 1 END) = 0 THEN SUM(cdr.duration)\n" +
                        "            ELSE MAX(CASE WHEN cdr.`_source` IN(:queues) THEN cdr.duration END)\n" +
                        "       END AS duration,\n" +
                        "       SUM(CASE WHEN (cdr.`_source` IN (:extension) AND cdr._status = 'answered') THEN cdr.duration END) AS talk_time,\n" +
                        "       SUM(CASE WHEN (cdr.`_source` IN (:extension) AND cdr._status = 'answered') THEN 1 ELSE 0 END) AS answered\n" +
                        "   FROM cdr\n" +
                        "   JOIN (\n" +
                        "       SELECT destination\n" +
                        "       FROM cdr\n" +
                        "       WHERE _type IN ('output', 'output-transf')\n" +
                        "           AND _source IN (:extension)\n" +
                        "           AND destination NOT IN (:extension)\n" +
                        "   \t    AND destination NOT IN (:queues)\n" +
                        "           AND (:initialDate IS NULL OR cdr._date >= :initialDate)\n" +
                        "\t        AND (:finalDate IS NULL OR cdr._date <= :finalDate)\n" +
                        "\t        AND (:minId is null or cdr.id >= :minId)\n" +
                        "           AND (:maxId is null or cdr.id <= :maxId)\n" +
                        "       GROUP BY destination\n" +
                        "       ORDER BY COUNT(DISTINCT linked_id,sequence) DESC\n" +
                        "       LIMIT 20\n" +
                        "   ) subquery ON cdr.destination  = subquery.destination\n" +
                        "   WHERE (:initialDate IS NULL OR cdr._date >= :initialDate)\n" +
                        "       AND (:finalDate IS NULL OR cdr._date <= :finalDate)\n" +
                        "       AND (:minId is null or cdr.id >= :minId)\n" +
                        "       AND (:maxId is null or cdr.id <= :maxId)\n" +
                        "       AND _type IN ('output', 'output-transf')\n" +
                        "   GROUP BY cdr.linked_id\n" +
                        "   ORDER BY cdr.linked_id , cdr.`sequence`\n" +
                        "   ) final_result \n" +
                        "   GROUP BY destination_number\n" +
                        "   ORDER BY counts DESC\n";

        // The same filters feed both the top-20 ranking and the aggregated legs, so the ranking
        // and the figures cover the same range.
        MapSqlParameterSource queryParams = new MapSqlParameterSource()
                .addValue("minId", minId)
                .addValue("maxId", maxId)
                .addValue("initialDate", initialDate)
                .addValue("finalDate", finalDate)
                .addValue("extension", extension)
                .addValue("queues", queues);

        try {
            // The destination stays a string; averages come back as integers from getLong, so any
            // fraction produced by the SQL division is not kept.
            List<JOutputCallsSummaryDto> resultList = namedParameterJdbcTemplate.query(query, queryParams, (rs, rowNum) -> {
                JOutputCallsSummaryDto outputCallsSummary = new JOutputCallsSummaryDto();
                outputCallsSummary.setDestination(rs.getString("destination_number"));
                outputCallsSummary.setCounts(rs.getLong("counts"));
                outputCallsSummary.setOutputDuration(rs.getLong("output_duration"));
                outputCallsSummary.setOutputAvgDuration(rs.getLong("output_avg_duration"));
                outputCallsSummary.setOutputTalkTime(rs.getLong("output_talk_time"));
                outputCallsSummary.setOutputAvgTalkTime(rs.getLong("output_avg_talk_time"));
                return outputCallsSummary;
            });

            // Same contract as the other list methods: null for no rows.
            return resultList.isEmpty() ? null : resultList;
        } catch (DataAccessException e) {
            // Any DataAccessException is printed and converted to a null return.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces per-extension totals: how many answered calls each extension took part in, split
     * into input, output and internal, with talk time per type and an average duration.
     */
    public List<JSourceSummaryDto> getAllSourceSummary(Long minId, Long maxId,
                                                       Date initialDate, Date finalDate, List<String> extensions) {
        // t1 lists every answered leg where the extension is the source or the destination, so a
        // leg between two listed extensions appears once for each. t1 itself has no date or id
        // filter; only legs whose linked_id also appears in t2 survive the join, and t2 reuses the
        // call classification from getCallStatistics over the filtered range. Each extension's
        // count therefore covers only calls the filters admit, and input_lost calls are counted in
        // total_Calls but in none of the three per-type quantities.
        String query = " SELECT  " +
                "\t   extension AS source, " +
                "     COUNT(extension) AS total_Calls, " +
                "     SUM(duration) AS total_duration, " +
                "     SUM(CASE WHEN _type IN('input_answered') THEN 1 ELSE 0 END) AS input_qty, " +
                "     SUM(CASE WHEN _type IN ('output') THEN 1 ELSE 0 END) AS output_qty, " +
                "     SUM(CASE WHEN _type IN ('internal') THEN 1 ELSE 0 END) AS internal_qty, " +
                "     SUM(CASE WHEN _type = 'input_answered' THEN duration ELSE 0 END) AS talk_time_input, " +
                "     SUM(CASE WHEN _type = 'output' THEN duration ELSE 0 END) AS talk_time_output, " +
                "     SUM(CASE WHEN _type = 'internal' THEN duration ELSE 0 END) AS talk_time_internal, " +
                "     SUM(duration) / COUNT(extension) AS avg_total_duration " +
                " FROM  " +
                " (  " +
                "SELECT  " +
                "\textension,  " +
                "\tt1.linked_id AS linked_id,  " +
                "\tduration,  " +
                "\tt2._type AS _type  " +
                "FROM  " +
                "\t(  " +
                "\tSELECT  " +
                "\t\t_source AS extension,  " +
                "\t\tlinked_id,  " +
                "\t\tduration  " +
                "\tFROM  " +
                "\t\tcdr  " +
                "\tWHERE  " +
                "\t\t`_status` = 'answered'  " +
                "\t\tAND _source IN(:extensions)  " +
                "UNION ALL  " +
                "\tSELECT  " +
                "\t\tdestination AS extension,  " +
                "\t\tlinked_id ,  " +
                "\t\tduration  " +
                "\tFROM  " +
                "\t\tcdr  " +
                "\tWHERE  " +
                "\t\t`_status` = 'answered'  " +
                "\t\tAND destination IN(:extensions)  " +
                " ) t1  JOIN(  " +
                "\tSELECT  " +
                "\t\tlinked_id,  " +
                "\t\t(CASE  " +
                "\t\t\tWHEN (SUM(DISTINCT a) = 3  " +
                "\t\t\t\tAND SUBSTRING_INDEX(min(seq_type), '__', -1) = 'input'  " +
                "\t\t\t\t\tAND SUM(DISTINCT answered_by_exten) = 1) THEN 'input_answered'  " +
                "\t\t\tWHEN (SUM(DISTINCT a) = 3  " +
                "\t\t\t\tAND SUBSTRING_INDEX(min(seq_type), '__', -1) = 'input'  " +
                "\t\t\t\t\tAND SUM(DISTINCT answered_by_exten) = 0) THEN 'input_lost'  " +
                "\t\t\tWHEN (SUM(DISTINCT a) = 3  " +
                "\t\t\t\tAND SUBSTRING_INDEX(min(seq_type), '__', -1) != 'input') THEN 'output'  " +
                "\t\t\tWHEN SUM(DISTINCT a) = 2 THEN 'output'  " +
                "\t\t\tWHEN (SUM(DISTINCT a) = 1  " +
                "\t\t\t\tAND SUM(DISTINCT answered_by_exten) = 1) THEN 'input_answered'  " +
                "\t\t\tWHEN (SUM(DISTINCT a) = 1  " +
                "\t\t\t\tAND SUM(DISTINCT answered_by_exten) = 0) THEN 'input_lost'  " +
                "\t\t\tELSE 'internal'  " +
                "\t\tEND  " +
                "\t\t) AS _type  " +
                "\tFROM  " +
                "\t\t(  " +
                "\t\tSELECT  " +
                "\t\t\tlinked_id,  " +
                "\t\t\t`_type`,  " +
                "\t\t\t(      " +
                "\t\tCASE  " +
                "\t\t\t\tWHEN (`_type` = 'output'  " +
                "\t\t\t\t\tOR `_type` = 'output-transf') THEN '2'  " +
                "\t\t\t\tWHEN (`_type` = 'input'  " +
                "\t\t\t\t\tOR `_type` = 'input-transf') THEN '1'  " +
                "\t\t\t\tWHEN (`_type` = 'internal'  " +
                "\t\t\t\t\tOR `_type` = 'internal-transf') THEN '0'  " +
                "\t\t\t\tELSE ''  " +
                "\t\t\tEND) AS a,  " +
                "\t\t\t`sequence`,  " +
                "\t\t\tCONCAT(IF (`_type` = 'internal' OR `_type` = 'internal-transf', 9, 0), LPAD(sequence, 15, '0'), '__', (          " +
                "\t\t\t\tCASE  " +
                "\t\t\t\t\t\t\tWHEN (`_type` = 'output' OR `_type` = 'output-transf') THEN 'output'  " +
                "\t\t\t\t\t\t\tWHEN (`_type` = 'input' OR `_type` = 'input-transf') THEN 'input'  " +
                "\t\t\t\t\t\t\tWHEN (`_type` = 'internal' OR `_type` = 'internal-transf') THEN 'internal'  " +
                "\t\t\t\t\t\t\tELSE ''  " +
                "\t\t\t\t\t\tEND  " +
                "\t\t\t)) AS seq_type,  " +
                "\t\t\t`_status`,  " +
                "\t\t\t(`_status` = 'answered'" +
                "AND destination IN(:extensions)) answered_by_exten,  " +
                "\t\t\tduration  " +
                "\t\tFROM  " +
                "\t\t\tcdr  " +
                "\t\tWHERE  " +
                "\t\t\tTRUE  " +
                "\t\t\tAND (:initialDate is null  " +
                "\t\t\t\tOR cdr._date >= :initialDate)  " +
                "\t\t\tAND (:finalDate is null  " +
                "\t\t\t\tOR cdr._date <= :finalDate)  " +
                "\t\t\tAND (:minId is null  " +
                "\t\t\t\tOR cdr.id >= :minId)  " +
                "\t\t\tAND (:maxId is null  " +
                "\t\t\t\tOR cdr.id <= :maxId)  " +
                "\t\tORDER BY  " +
                "\t\t\tsequence  ) t  " +
                "\tGROUP BY  " +
                "\t\tlinked_id  ) t2 on  " +
                "\tt1.linked_id = t2.linked_id  " +
                ")t3  " +
                "GROUP BY extension; ";

        // The parameter is named extensions here, matching the :extensions placeholders, unlike
        // the other methods.
        MapSqlParameterSource queryParams = new MapSqlParameterSource()
                .addValue("minId", minId)
                .addValue("maxId", maxId)
                .addValue("initialDate", initialDate)
                .addValue("finalDate", finalDate)
                .addValue("extensions", extensions);

        try {
            // The source column holds the extension value and is read with getLong, so it is
            // mapped as a number.
            List<JSourceSummaryDto> resultList = namedParameterJdbcTemplate.query(query, queryParams, (rs, rowNum) -> {
                JSourceSummaryDto sourceSummary = new JSourceSummaryDto();
                sourceSummary.setSource(rs.getLong("source"));
                sourceSummary.setTotalDuration(rs.getLong("total_duration"));
                sourceSummary.setTotalCalls(rs.getLong("total_calls"));
                sourceSummary.setTotalInputCalls(rs.getLong("input_qty"));
                sourceSummary.setTotalInternalCalls(rs.getLong("internal_qty"));
                sourceSummary.setTotalOutputCalls(rs.getLong("output_qty"));
                sourceSummary.setTalkTimeInputCalls(rs.getLong("talk_time_input"));
                sourceSummary.setTalkTimeInternalCalls(rs.getLong("talk_time_internal"));
                sourceSummary.setTalkTimeOutputCalls(rs.getLong("talk_time_output"));
                sourceSummary.setAvgTotalDuration(rs.getLong("avg_total_duration"));
                return sourceSummary;
            });

            // One row per extension that had at least one matching answered leg; extensions with
            // none are absent, and an empty result becomes null.
            return resultList.isEmpty() ? null : resultList;

        } catch (DataAccessException e) {
            // As elsewhere, the exception is printed and null is returned in its place.
            e.printStackTrace();
            return null;
        }
    }
}
