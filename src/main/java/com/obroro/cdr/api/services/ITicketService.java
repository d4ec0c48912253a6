/*
 * Defines the reads over call-detail records: record and protocol lookups bounded by id or date,
 * paged and unpaged filtered searches, id and date markers for reading in increments, and call
 * statistics. Three of the statistics methods declare the checked NotFoundException, which the
 * implementation throws when no extension numbers can be loaded.
 */
package com.obroro.cdr.api.services;

import com.obroro.cdr.api.dtos.JCallStatisticsDto;
import com.obroro.cdr.api.dtos.JInputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JOutputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JSourceSummaryDto;
import com.obroro.cdr.api.entities.JCdr;

import java.util.Date;
import java.util.List;

import javassist.NotFoundException;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface ITicketService {

	public List<String> readProtocolsAfterLastId(Long lastId, Long maxId, String status);

	public Long readMaxIdByLastId(Long lastId);

	/**
	 * The implementation picks a repository overload by whether extension is null, so a null list
	 * and an empty list are not treated the same.
	 */
	public Page<String> readProtocolsWithPage(Long minId, Long maxId, Date initialDate, Date finalDate, String linkedId, String source,
			String destination, List<String> extension, String type, String trunk, String accountCode, String route, PageRequest pageRequest);

	/**
	 * When protocolos is non-null, it replaces linkedId as the match key.
	 */
	public Page<String> readProtocolsWithPage(Long minId, Long maxId, Date initialDate, Date finalDate, String linkedId,
			List<String> protocolos, String source, String destination, List<String> extension, String type, String trunk, String accountCode, String route,
			PageRequest pageRequest);

	public List<JCdr> readSessionsByProtocols(Long lastId, Long maxId, List<String> protocolos);

	/**
	 * offset is a page index, not a row count: the implementation multiplies it by size before
	 * querying.
	 */
	public List<String> readProtocols(Date initialDate, Date finalDate, String linkedId, String source, String destination,
			String type, String trunk, String accountCode, String route, String orderBy, String dir, Integer size, Integer offset);
	
	public Integer getTotalElements(Date initialDate, Date finalDate, String linkedId, String source, String destination,
			String type, String trunk, String accountCode, String route);

	public Page<JCdr> readByFilters(Date initialDate, Date finalDate, String linkedId, String source, String destination,
			String type, String trunk, String accountCode, String route, PageRequest page);

	/**
	 * Returns records whose id is strictly above the given id, and also equal to status when
	 * status is non-null.
	 */
	public Page<JCdr> readByLastId(Long id, String status, PageRequest page);

	public List<JCdr> readPackageByIdAndDate(Long id, Date lastDateAnalytic);
	
	public Long readMaxId();
	
	public Long readMinId(Date initialDate);
	
	public Long readMaxId(Date finalDate);

	public Date readDateFromLastRecord();
	
	//Stats Call
	public JCallStatisticsDto getCallStatistics(Long minId, Long maxId, Date initialDate, Date finalDate) throws NotFoundException;

	public List<JInputCallsSummaryDto> getInputCallsSummary(Long minId, Long maxId, Date initialDate, Date finalDate) throws NotFoundException;

	public List<JOutputCallsSummaryDto> getOutputCallsSummary(Long minId, Long maxId, Date initialDate, Date finalDate) throws NotFoundException;

	public List<JSourceSummaryDto> getAllSourceSummary(Long minId, Long maxId, Date initialDate, Date finalDate);
}
