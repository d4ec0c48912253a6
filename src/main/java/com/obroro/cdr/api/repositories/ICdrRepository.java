/*
 * Spring Data JPA access to call detail rows (entity JCdr, native table cdr) keyed by a Long id,
 * mostly through native SQL. Each query opens with WHERE TRUE so that every filter can be appended
 * as its own AND clause. An optional filter takes the form (:p is null or ...), so passing null
 * switches it off, while a text value becomes a substring LIKE. readMinId and readMaxId turn dates
 * into id bounds of the kind the paged queries take as minId and maxId. readProtocolsAfterLastId,
 * readMaxIdByLastId and findSessionByProtocols walk the table forward by id in groups of
 * linked_id.
 */
package com.obroro.cdr.api.repositories;

import com.obroro.cdr.api.entities.JCdr;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inherited methods give CRUD and Specification search on JCdr. The queries below name table
 * columns directly, such as _date, _source and linked_id, so renaming a column means editing the
 * SQL as well.
 */
public interface ICdrRepository extends JpaRepository<JCdr,Long>, JpaSpecificationExecutor<JCdr> {

    /**
     * Returns at most 1000 rows with id above the given id and date on or after date, in ascending
     * id order. Passing the last id returned fetches the next batch.
     */
    @Transactional(readOnly = true)
    List<JCdr> findTop1000ByIdGreaterThanAndDateGreaterThanEqualOrderByIdAsc(Long id, Date date);

    /**
     * Yields the smallest id whose _date is on or after initialDate, chosen by id order rather
     * than date order. A null date returns the first id in the table, and when no row matches the
     * result is null.
     */
    @Transactional(readOnly = true)
    @Query(value = "select id from cdr where true and (:initialDate is null or cdr._date >= :initialDate) order by id asc limit 1;",
            nativeQuery = true)
    Long readMinId(@Param("initialDate") Date initialDate);

    /**
     * Counterpart of readMinId: the largest id whose _date is on or before finalDate, or the
     * largest id overall when finalDate is null. Together they give inclusive id bounds: if the
     * matching rows span ids 120 to 480, minId is 120 and maxId is 480.
     */
    @Transactional(readOnly = true)
    @Query(value = "select id from cdr where true and (:finalDate is null or cdr._date <= :finalDate) order by id desc limit 1;",
            nativeQuery = true)
    Long readMaxId(@Param("finalDate") Date finalDate);

    /**
     * Returns one page of distinct linked_id values. A null filter is skipped, and the %...%
     * around a parameter makes it a substring match. The only column that orderby can name is
     * linked_id, sorted as dir says (ASC or DESC). OFFSET skips rows, so size 20 with offset 40
     * returns the third page.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT linked_id FROM cdr " +
            "WHERE TRUE " +
            "and (:initialDate is null or cdr._date >= :initialDate) " +
            "and (:finalDate is null or cdr._date <= :finalDate) " +
            "and (:linked_id is null or cdr.linked_id LIKE %:linked_id%) " +
            "and (:source is null or cdr._source LIKE %:source%) " +
            "and (:destination is null or cdr.destination LIKE %:destination%) " +
            "and (:type is null or cdr._type LIKE %:type%) " +
            "and (:trunk is null or cdr.trunk LIKE %:trunk%) " +
            "and (:accountCode is null or cdr.account_code LIKE %:accountCode%) " +
            "and (:route is null or cdr.route LIKE %:route%) " +
            "GROUP BY linked_id " +
            "ORDER BY CASE WHEN :orderby = 'linked_id' AND :dir = 'ASC' THEN linked_id END ASC, " +
            "CASE WHEN :orderby = 'linked_id' AND :dir = 'DESC' THEN linked_id END DESC " +
            "LIMIT :size OFFSET :offset " ,
            nativeQuery = true)
    List<String> findProtocols(@Param("initialDate") Date initialDate,
                               @Param("finalDate") Date finalDate,
                               @Param("linked_id") String linked_id,
                               @Param("source") String source,
                               @Param("destination") String destination,
                               @Param("type") String type,
                               @Param("trunk") String trunk,
                               @Param("accountCode") String accountCode,
                               @Param("route") String route,
                               @Param("orderby") String orderby,
                               @Param("dir") String dir,
                               @Param("size") Integer size,
                               @Param("offset") Integer offset
                               );

    /**
     * Only linked_ids in protocols are kept, and source or destination must be in byExtension.
     * Neither list has a null guard, so both always restrict the result. minId and maxId are
     * inclusive bounds. The Pageable sets the page; its count query gives one row per linked_id,
     * each holding 1, so the total is the number of linked_ids.
     */
    @Query(value = "SELECT linked_id FROM cdr " +
            "WHERE TRUE "+
            "and (:minId is null or cdr.id >= :minId) "+
            "and (:maxId is null or cdr.id <= :maxId) "+
            "and (:initialDate is null or cdr._date >= :initialDate) "+
            "and (:finalDate is null or cdr._date <= :finalDate) "+
            "and (cdr.linked_id in :protocolos) "+
            "and (:source is null or cdr._source LIKE %:source%) "+
            "and (:destination is null or cdr.destination LIKE %:destination%) "+
            "and (cdr._source in :byExtension or cdr.destination in :byExtension) "+
            "and (:type is null or cdr._type LIKE %:type%) "+
            "and (:trunk is null or cdr.trunk LIKE %:trunk%) "+
            "and (:accountCode is null or cdr.account_code LIKE %:accountCode%) "+
            "and (:route is null or cdr.route LIKE %:route%) " +
            "GROUP BY linked_id " ,
            countProjection = "distinct linked_id",
            nativeQuery = true)
    Page<String> readTicketsByProtocolsWithPage(@Param("minId") Long minId,
                                      @Param("maxId") Long maxId,
                                      @Param("initialDate") Date initialDate,
                                      @Param("finalDate") Date finalDate,
                                      @Param("protocolos") List<String> protocols,
                                      @Param("source") String source,
                                      @Param("destination") String destination,
                                      @Param("byExtension") List<String> byExtension,
                                      @Param("type") String type,
                                      @Param("trunk") String trunk,
                                      @Param("accountCode") String accountCode,
                                      @Param("route") String route,
                                      Pageable pageable);

    /**
     * Same filters and paging as the overload above, except that no extension list limits source
     * or destination. The protocols list still always applies, while every other filter may be
     * null. Java picks the overload by its argument list, so supplying byExtension or not decides
     * which SQL runs.
     */
    @Query(value = "SELECT linked_id FROM cdr " +
            "WHERE TRUE "+
            "and (:minId is null or cdr.id >= :minId) "+
            "and (:maxId is null or cdr.id <= :maxId) "+
            "and (:initialDate is null or cdr._date >= :initialDate) "+
            "and (:finalDate is null or cdr._date <= :finalDate) "+
            "and (cdr.linked_id in :protocolos) "+
            "and (:source is null or cdr._source LIKE %:source%) "+
            "and (:destination is null or cdr.destination LIKE %:destination%) "+
            "and (:type is null or cdr._type LIKE %:type%) "+
            "and (:trunk is null or cdr.trunk LIKE %:trunk%) "+
            "and (:accountCode is null or cdr.account_code LIKE %:accountCode%) "+
            "and (:route is null or cdr.route LIKE %:route%) " +
            "GROUP BY linked_id " ,
            countProjection = "distinct linked_id",
            nativeQuery = true)
    Page<String> readTicketsByProtocolsWithPage(@Param("minId") Long minId,
                                      @Param("maxId") Long maxId,
                                      @Param("initialDate") Date initialDate,
                                      @Param("finalDate") Date finalDate,
                                      @Param("protocolos") List<String> protocols,
                                      @Param("source") String source,
                                      @Param("destination") String destination,
                                      @Param("type") String type,
                                      @Param("trunk") String trunk,
                                      @Param("accountCode") String accountCode,
                                      @Param("route") String route,
                                      Pageable pageable);

    /**
     * Like readTicketsByProtocolsWithPage with extensions, but linked_id is an optional substring
     * filter instead of a required list: linked_id "12" matches "A120" and "312". byExtension has
     * no null guard, so each returned linked_id has at least one row that passes every filter and
     * whose source or destination exactly equals one of the extensions.
     */
    @Query(value = "SELECT linked_id FROM cdr " +
            "WHERE TRUE "+
            "and (:minId is null or cdr.id >= :minId) "+
            "and (:maxId is null or cdr.id <= :maxId) " +
            "and (:initialDate is null or cdr._date >= :initialDate) "+
            "and (:finalDate is null or cdr._date <= :finalDate) "+
            "and (:linked_id is null or cdr.linked_id LIKE %:linked_id%) " +
            "and (:source is null or cdr._source LIKE %:source%) " +
            "and (:destination is null or cdr.destination LIKE %:destination%) " +
            "and (cdr._source in :byExtension or cdr.destination in :byExtension) "+
            "and (:type is null or cdr._type LIKE %:type%) " +
            "and (:trunk is null or cdr.trunk LIKE %:trunk%) " +
            "and (:accountCode is null or cdr.account_code LIKE %:accountCode%) " +
            "and (:route is null or cdr.route LIKE %:route%) " +
            "GROUP BY linked_id " ,
            countProjection = "distinct linked_id",
            nativeQuery = true)
    Page<String> readTicketsWithPage(@Param("minId") Long minId,
                                     @Param("maxId") Long maxId,
                                     @Param("initialDate") Date initialDate,
                                     @Param("finalDate") Date finalDate,
                                     @Param("linked_id") String linked_id,
                                     @Param("source") String source,
                                     @Param("destination") String destination,
                                     @Param("byExtension") List<String> byExtension,
                                     @Param("type") String type,
                                     @Param("trunk") String trunk,
                                     @Param("accountCode") String accountCode,
                                     @Param("route") String route,
                                     Pageable pageable);

    /**
     * The loosest paged search: every filter may be null, and with all of them null the page walks
     * every distinct linked_id in the table. The count query counts distinct linked_id under the
     * same WHERE clause, so the page total agrees with the rows the page is drawn from.
     */
    @Query(value = "SELECT linked_id FROM cdr " +
            "WHERE TRUE "+
            "and (:minId is null or cdr.id >= :minId) "+
            "and (:maxId is null or cdr.id <= :maxId) "+
            "and (:initialDate is null or cdr._date >= :initialDate) "+
            "and (:finalDate is null or cdr._date <= :finalDate) "+
            "and (:linked_id is null or cdr.linked_id LIKE %:linked_id%) "+
            "and (:source is null or cdr._source LIKE %:source%) "+
            "and (:destination is null or cdr.destination LIKE %:destination%) "+
            "and (:type is null or cdr._type LIKE %:type%) " +
            "and (:trunk is null or cdr.trunk LIKE %:trunk%) "+
            "and (:accountCode is null or cdr.account_code LIKE %:accountCode%) "+
            "and (:route is null or cdr.route LIKE %:route%) "+
            "GROUP BY linked_id " ,
            countProjection = "distinct linked_id",
            nativeQuery = true)
    Page<String> readTicketsWithPage(@Param("minId") Long minId,
                                     @Param("maxId") Long maxId,
                                     @Param("initialDate") Date initialDate,
                                     @Param("finalDate") Date finalDate,
                                     @Param("linked_id") String linked_id,
                                     @Param("source") String source,
                                     @Param("destination") String destination,
                                     @Param("type") String type,
                                     @Param("trunk") String trunk,
                                     @Param("accountCode") String accountCode,
                                     @Param("route") String route,
                                     Pageable pageable);

    /**
     * Counts distinct linked_id under the same filters findProtocols uses, without ordering or
     * paging, so it gives that method's total: 45 matches with size 20 make three pages, the last
     * holding 5. The fragments join with no space, as in ")and (", which SQL still parses because
     * the parenthesis ends the token. The bare route column is the cdr column, since only that
     * table is read.
     */
    @Query(value = "SELECT count(distinct linked_id) FROM cdr " +
            "WHERE true " +
            " and (:initialDate is null or cdr._date >= :initialDate)" +
            "and (:finalDate is null or cdr._date <= :finalDate)" +
            "and (:linked_id is null or cdr.linked_id LIKE %:linked_id%)" +
            "and (:source is null or cdr._source LIKE %:source%)" +
            "and (:destination is null or cdr.destination LIKE %:destination%)" +
            "and (:type is null or cdr._type LIKE %:type%)" +
            "and (:trunk is null or cdr.trunk LIKE %:trunk%)" +
            "and (:accountCode is null or cdr.account_code LIKE %:accountCode%)" +
            "and (:route is null or route LIKE %:route%)" ,
            nativeQuery = true)
    Integer getTotalElementsByGroupByLinkedId(@Param("initialDate") Date initialDate,
                                              @Param("finalDate") Date finalDate,
                                              @Param("linked_id") String linked_id,
                                              @Param("source") String source,
                                              @Param("destination") String destination,
                                              @Param("type") String type,
                                              @Param("trunk") String trunk,
                                              @Param("accountCode") String accountCode,
                                              @Param("route")   String route);

    /**
     * No-argument overload of readMaxId: max(id) over the whole table, ignoring dates. An empty
     * table gives SQL NULL, which comes back as null.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT max(id) FROM cdr ", nativeQuery = true)
    Long readMaxId();

    /**
     * Returns up to 100 linked_ids that have rows after lastId, ordered by the smallest matching
     * id in each group, so the groups met first when reading forward come first. cdr.id < :maxId +
     * 1 equals id <= maxId for whole ids: lastId 500 and maxId 900 read ids 501 to 900. status is
     * matched without % wildcards, so it must match exactly unless the value itself holds
     * wildcards. Each null argument drops only its own clause.
     */
    @Query(value = "SELECT linked_id FROM cdr " +
            "WHERE TRUE " +
            "and (:lastId is null or cdr.id > :lastId) " +
            "and (:maxId is null or cdr.id < :maxId + 1) " +
            "and (:status is null or cdr._status LIKE :status) " +
            "GROUP BY linked_id order by MIN(id) limit 100", nativeQuery = true)
    List<String> readProtocolsAfterLastId(@Param("lastId") Long lastId,
                                          @Param("maxId") Long maxId,
                                          @Param("status") String status );

    /**
     * Loads every row of the given linked_ids whose id is at most maxId and above lastId - 10000,
     * so rows up to 9999 ids before lastId are also returned: lastId 50000 reads ids 40001 to
     * maxId. A group returned by readProtocolsAfterLastId therefore comes back together with its
     * earlier rows inside that window.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT * FROM cdr WHERE linked_id IN (:protocols) " +
            "and (:lastId is null or cdr.id > :lastId - 10000) " +
            "and (:maxId is null or cdr.id <= :maxId) ", nativeQuery = true)
    List<JCdr> findSessionByProtocols(@Param("lastId") Long lastId,
                                      @Param("maxId") Long maxId,
                                      @Param("protocols") List<String> protocols);

    /**
     * The inner query takes rows with ids from lastId + 1 to lastId + 19999, groups them by
     * linked_id, orders the groups by their smallest id, keeps the first 100 and records each
     * group's largest id; the outer max returns the largest of those. lastId 1000 scans ids 1001
     * to 20999. It uses the same grouping, order and limit as readProtocolsAfterLastId, so its
     * result can serve as that method's maxId. A null lastId, or no rows in the window, gives
     * null.
     */
    @Transactional(readOnly = true)
    @Query(value = "select  max(m) from (SELECT linked_id, max(id) m FROM cdr " +
            "WHERE TRUE " +
            "and (cdr.id > :lastId)  " +
            "and (cdr.id < :lastId + 20000) " +
            "GROUP BY linked_id order by MIN(id) limit 100) t;", nativeQuery = true)
    Long readMaxIdByLastId(@Param("lastId") Long lastId);

    /**
     * Returns the _date of the row with the highest id, which need not be the latest date in the
     * table. An empty table yields null.
     */
    @Query(value = "select cdr._date from cdr order by cdr.id desc limit 1", nativeQuery = true)
    Date readDateFromLastRecord();

}
