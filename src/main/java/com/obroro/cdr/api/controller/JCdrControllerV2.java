/*
 * Serves call detail record queries over REST under api/v2/cdrs. The call endpoints share one
 * pattern: they turn two optional epoch-millisecond parameters into a date window, defaulting to
 * the current day. They ask ticketService for the id bounds of that window and pass ids and dates
 * together to one service query. The sessions endpoint pages distinct linked ids, loads the
 * records for that page, groups them per linked id and sorts each group by sequence. The
 * extensions and queues endpoints return data held by cti. Locale and gmt are captured once per
 * controller instance and stamped on every record DTO.
 */
package com.obroro.cdr.api.controller;

import com.obroro.cdr.api.JCti;
import com.obroro.cdr.api.dtos.JCallStatisticsDto;
import com.obroro.cdr.api.dtos.JCdrDto;
import com.obroro.cdr.api.dtos.JGmt;
import com.obroro.cdr.api.dtos.JInputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JOutputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JPageCdr;
import com.obroro.cdr.api.dtos.JSessionCdrDto;
import com.obroro.cdr.api.dtos.JSourceSummaryDto;
import com.obroro.cdr.api.entities.JCdr;
import com.obroro.cdr.api.entities.JExtension;
import com.obroro.cdr.api.entities.JQueues;
import com.obroro.cdr.api.response.JResponse;
import com.obroro.cdr.api.services.ITicketService;
import com.obroro.cdr.api.services.JSerialFluxService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javassist.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Relatórios dos Tickets - LCDR")
@RestController
@RequestMapping(value = "api/v2/cdrs")
@CrossOrigin(origins = "*")
public class JCdrControllerV2 {

	/**
	 * Supplies the id bounds for a date window and every record and summary query.
	 */
	@Autowired
	private ITicketService ticketService;
	/**
	 * Its serial is read once per record in cdrToCdrDto and copied into each DTO.
	 */
	@Autowired
	private JSerialFluxService serialFlux;
	/**
	 * Source of the saved extensions and queues returned by the last two endpoints.
	 */
	@Autowired
	private JCti cti;
	/**
	 * Read from the ticket.page.size property; used as the page size of the session query and
	 * echoed back in the page metadata.
	 */
	@Value("${ticket.page.size}")
	private int pageSize;
	
	private static final Logger log = LoggerFactory.getLogger(JCdrControllerV2.class);
	/**
	 * Captured from the JVM default locale when the controller is built; a later change of the
	 * default is not seen by existing DTOs.
	 */
	private String locale = Locale.getDefault().toString();
	/**
	 * One instance is shared by every DTO this controller builds.
	 */
	private JGmt gmt;
	
	/**
	 * getRawOffset excludes daylight saving, so the stored offset is the zone's standard offset in
	 * milliseconds, for example -10800000 for a zone three hours behind UTC.
	 */
	public JCdrControllerV2() {
		TimeZone tz = TimeZone.getDefault();
		this.gmt = new JGmt(tz.getID(), tz.getRawOffset());
	}
	
	@GetMapping(value = "/sessions")
	public ResponseEntity<JResponse<JPageCdr>> readBySessions(
			@RequestParam(value = "initialDate", required = false) Long initialDate,
			@RequestParam(value = "finalDate", required = false) Long finalDate,
			@RequestParam(value = "linkedId", required = false) String linkedId,
			@RequestParam(value = "linkedIds", required = false) String linkedIds,
			@RequestParam(value = "source", required = false) String source,
			@RequestParam(value = "destination", required = false) String destination,
			@RequestParam(value = "byExtension", required = false) String byExtension,
			@RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "trunk", required = false) String trunk,
			@RequestParam(value = "accountCode", required = false) String accountCode,
			@RequestParam(value = "route", required = false) String route,
			@RequestParam(value = "pag", defaultValue = "0") int pag,
			@RequestParam(value = "dir", defaultValue = "DESC") String dir) {
		
		// Both stay null when a linkedId is given without both dates, and are then passed as null
		// to readMinId, readMaxId and the page query.
		Date iDate = null;
		Date fDate = null;
		
		// Both dates must be present; a single one is ignored and the default window or no window
		// is used instead.
		if (initialDate != null && finalDate != null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		} else if (linkedId == null || linkedId.isEmpty()) {
			// The default window is the current day in the JVM time zone, from 00:00:00.000 to
			// 23:59:59.999.
			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			iDate = date.getTime();
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);
			fDate = date.getTime();
		}
		
		// Sort.Direction.valueOf accepts only ASC or DESC after upper-casing, so "asc" works but
		// any other value throws IllegalArgumentException before any query runs; sessions are
		// ordered by the linked_id column.
		PageRequest pageRequest = PageRequest.of(pag, pageSize, Sort.Direction.valueOf(dir.toUpperCase()),
				"linked_id");
		log.info(
				"Searching tickets by filters:\ncallDate between {} and {}.\nlinkedId: {}\npage: {}\norder by: {}\ndirection: {}",
				iDate, fDate, linkedId, pag, "linked_id", dir.toUpperCase());
		
		// The window's start yields the lower id bound and its end the upper one; both ids go with
		// the dates into every query below.
		Long minId = ticketService.readMinId(iDate);
		Long maxId = ticketService.readMaxId(fDate);
		
		List<String> listExtension = null;
		// Splitting does not trim, so "100, 200" gives "100" and " 200", and an empty parameter
		// gives a list holding one empty string.
		if (byExtension != null) {
			listExtension = new ArrayList<String>();
			listExtension.addAll(Arrays.asList(byExtension.split(",")));
		}
		
		List<String> protocolos = null;
		// Same comma split as the extensions, producing the set of linked ids to match.
		if (linkedIds != null) {
			protocolos = new ArrayList<>();
			protocolos.addAll(Arrays.asList(linkedIds.split(",")));
		}
		
		// The page holds linked ids, not records, so the total counts below count sessions rather
		// than individual records.
		Page<String> page = ticketService.readProtocolsWithPage(minId, maxId, iDate, fDate, linkedId, protocolos,
				source, destination, listExtension, type, trunk, accountCode, route, pageRequest);
		
		List<JCdr> cdrs = null;
		// The second query runs only when the page has ids; otherwise cdrs stays null and the
		// response carries an empty content.
		if (!page.getContent().isEmpty())
			cdrs = ticketService.readSessionsByProtocols(minId, maxId, page.getContent());
		// LinkedHashMap keeps the page's linked_id order, and every id gets an entry, so a session
		// with no loaded records still appears with an empty list.
		Map<String, JSessionCdrDto> map = new LinkedHashMap<>();
		page.getContent().forEach(p -> {
			map.put(p, new JSessionCdrDto(p));
		});
		
		if (cdrs != null) {
			cdrs.forEach(cdr -> {

				JCdrDto ticketDto = cdrToCdrDto(cdr);
				// Relies on every loaded record having a linked id from the current page; a record
				// with another id would make map.get return null here.
				map.get(ticketDto.getLinkedId()).addTicketDtoOnList(ticketDto);
			});

			// Records arrive in whatever order the service returns them, so each session's list is
			// sorted afterwards into ascending sequence order.
			CompareTicketsBySequence cs = new CompareTicketsBySequence();
			for (Map.Entry<String, JSessionCdrDto> entry : map.entrySet()) {
				JSessionCdrDto value = entry.getValue();
				Collections.sort(value.getTickets(), cs);
			}
		}

		JPageCdr jPage = new JPageCdr();
		jPage.setContent(map.values());
		jPage.setTotalPages(page.getTotalPages());
		jPage.setTotalElements(page.getTotalElements());
		// Counts map entries, so duplicate ids in the page content collapse into one session and
		// this can be lower than the page's own element count.
		jPage.setNumberOfElements(map.values().size());
		jPage.setSize(pageSize);
		jPage.setNumber(pag);
		// On success errors is an empty string rather than null, unlike the summary endpoints,
		// which set null.
		jPage.setErrors("");
		JResponse<JPageCdr> response = new JResponse<JPageCdr>();
		response.setData(jPage);
		return ResponseEntity.ok(response);
	}
	
	
	/**
	 * Orders record DTOs by ascending sequence using the natural order of the sequence value.
	 */
	public class CompareTicketsBySequence implements Comparator<JCdrDto> {

		@Override
		public int compare(JCdrDto o1, JCdrDto o2) {
			return o1.getSequence().compareTo(o2.getSequence());
		}
	}

	/**
	 * Copies the entity field by field; the date becomes epoch milliseconds, and serial, locale
	 * and gmt come from controller state rather than the record.
	 */
	private JCdrDto cdrToCdrDto(JCdr cdr) {
		JCdrDto ticketDto = new JCdrDto();
		ticketDto.setId(cdr.getId());
		ticketDto.setLinkedId(cdr.getLinkedId());
		ticketDto.setDate(cdr.getDate().getTime());
		ticketDto.setSource(cdr.getSource());
		ticketDto.setDestination(cdr.getDestination());
		ticketDto.setType(cdr.getType());
		ticketDto.setStatus(cdr.getStatus());
		ticketDto.setDuration(cdr.getDuration());
		ticketDto.setTrunk(cdr.getTrunk());
		ticketDto.setAccountCode(cdr.getAccountCode());
		ticketDto.setInfo(cdr.getInfo());
		ticketDto.setSequence(cdr.getSequence());
		ticketDto.setSerial(serialFlux.getSerial());
		ticketDto.setLocale(locale);
		ticketDto.setGmt(gmt);
		ticketDto.setRoute(cdr.getRoute());
		return ticketDto;
	}
	
	/**
	 * Without both dates the window is always the current day here, since this endpoint has no
	 * linkedId parameter.
	 */
	@ApiOperation(value = "Get data for all the received answered calls, originated calls and received lost calls", response = JResponse.class)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Successfully retrieved data"),
			@ApiResponse(code = 400, message = "Bad Request: An error occurred"),
			@ApiResponse(code = 404, message = "Not Found: It was not possible to find the list of extensions")})
	@GetMapping(value = "/summary/count")
	public ResponseEntity<JResponse<JCallStatisticsDto>> getCallStatistics(
			@RequestParam(value = "initialDate", required = false) Long initialDate,
			@RequestParam(value = "finalDate", required = false) Long finalDate){
		
		JResponse<JCallStatisticsDto> response = new JResponse<>();
		
		Date iDate = null;
		Date fDate = null;
		
		if (initialDate != null && finalDate != null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		}else {
			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			iDate = date.getTime();
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);
			fDate = date.getTime();	
		}
		
		Long minId = ticketService.readMinId(iDate);
		Long maxId = ticketService.readMaxId(fDate);
		
		// Only the statistics query is inside the try; exceptions from readMinId or readMaxId
		// propagate outside the endpoint's own error mapping.
		try {
			JCallStatisticsDto data = ticketService.getCallStatistics(minId, maxId, iDate, fDate);
			response.setData(data);
			response.setErrors(null);
			return ResponseEntity.ok(response);
			
		} catch (Error | NotFoundException e) {
			List<String> errorMessages = new ArrayList<>();
			errorMessages.add(e.getMessage());
			response.setErrors(errorMessages);
			if (e instanceof NotFoundException)
				return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
			else
				return ResponseEntity.badRequest().body(response);	
		}
	}
	
	/**
	 * Follows the same window, id bounds and error mapping as the statistics endpoint, returning
	 * one summary entry per item from the service.
	 */
	@ApiOperation(value = "Get number of recieved calls", response = JResponse.class)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Successfully retrieved data"),
			@ApiResponse(code = 400, message = "Bad Request: An error occurred"),
			@ApiResponse(code = 404, message = "Not Found: It was not possible to find the list of extensions")})
	@GetMapping(value = "/summary/input")
	public ResponseEntity<JResponse<List<JInputCallsSummaryDto>>> getInputCallsSummary(
			@RequestParam(value = "initialDate", required = false) Long initialDate,
			@RequestParam(value = "finalDate", required = false) Long finalDate){
		
		JResponse<List<JInputCallsSummaryDto>> response = new JResponse<>();
		
		Date iDate = null;
		Date fDate = null;
		
		if (initialDate != null && finalDate != null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		}else {
			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			iDate = date.getTime();
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);
			fDate = date.getTime();	
		}
		
		Long minId = ticketService.readMinId(iDate);
		Long maxId = ticketService.readMaxId(fDate);
		
		try {
			List<JInputCallsSummaryDto> data = ticketService.getInputCallsSummary(minId, maxId, iDate, fDate);
			response.setData(data);
			response.setErrors(null);
			return ResponseEntity.ok(response);
			
		} catch (Error | NotFoundException e) {
			List<String> errorMessages = new ArrayList<>();
			errorMessages.add(e.getMessage());
			response.setErrors(errorMessages);
			if (e instanceof NotFoundException)
				return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
			else
				return ResponseEntity.badRequest().body(response);	
		}
	}
	
	/**
	 * Same structure as the input summary, delegating to getOutputCallsSummary.
	 */
	@ApiOperation(value = "Get number of calls made externally", response = JResponse.class)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Successfully retrieved data"),
			@ApiResponse(code = 400, message = "Bad Request: An error occurred"),
			@ApiResponse(code = 404, message = "Not Found: It was not possible to find the list of extensions")})
	@GetMapping(value = "/summary/output")
	public ResponseEntity<JResponse<List<JOutputCallsSummaryDto>>> getOutputCallsSummary(
			@RequestParam(value = "initialDate", required = false) Long initialDate,
			@RequestParam(value = "finalDate", required = false) Long finalDate){
		
		JResponse<List<JOutputCallsSummaryDto>> response = new JResponse<>();
		
		Date iDate = null;
		Date fDate = null;
		
		if (initialDate != null && finalDate != null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		}else {
			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			iDate = date.getTime();
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);
			fDate = date.getTime();	
		}
		
		Long minId = ticketService.readMinId(iDate);
		Long maxId = ticketService.readMaxId(fDate);
		
		try {
			List<JOutputCallsSummaryDto> data = ticketService.getOutputCallsSummary(minId, maxId, iDate, fDate);
			response.setData(data);
			response.setErrors(null);
			return ResponseEntity.ok(response);
			
		} catch (Error | NotFoundException e) {
			List<String> errorMessages = new ArrayList<>();
			errorMessages.add(e.getMessage());
			response.setErrors(errorMessages);
			if (e instanceof NotFoundException)
				return ResponseEntity.status(HttpStatus.NOT_FOUND).body(response);
			else
				return ResponseEntity.badRequest().body(response);	
		}
	}
	
	
	/**
	 * Returns the bare list without the JResponse wrapper used by the other summary endpoints, and
	 * has no error mapping of its own.
	 */
	@GetMapping(value = "/summary/source")
	public ResponseEntity<List<JSourceSummaryDto>> getAllSourceSummary(
			@RequestParam(value = "initialDate", required = false) Long initialDate,
			@RequestParam(value = "finalDate", required = false) Long finalDate,
			@RequestParam(value = "linkedId", required = false) String linkedId,
			@RequestParam(value = "linkedIds", required = false) String linkedIds,
			@RequestParam(value = "source", required = false) String source,
			@RequestParam(value = "destination", required = false) String destination,
			@RequestParam(value = "byExtension", required = false) String byExtension,
			@RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "trunk", required = false) String trunk,
			@RequestParam(value = "accountCode", required = false) String accountCode,
			@RequestParam(value = "route", required = false) String route) {
		
		Date iDate = null;
		Date fDate = null;
		
		
		if (initialDate != null && finalDate != null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		} else if (linkedId == null || linkedId.isEmpty()) {
			Calendar date = Calendar.getInstance();
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			iDate = date.getTime();
			date.set(Calendar.HOUR_OF_DAY, 23);
			date.set(Calendar.MINUTE, 59);
			date.set(Calendar.SECOND, 59);
			date.set(Calendar.MILLISECOND, 999);
			fDate = date.getTime();
		}
		
		Long minId = ticketService.readMinId(iDate);
		Long maxId = ticketService.readMaxId(fDate);
		
		List<String> listExtension = null;
		if (byExtension != null) {
			listExtension = new ArrayList<String>();
			listExtension.addAll(Arrays.asList(byExtension.split(",")));
		}
		
		// The summary is computed from the id bounds and dates alone.
		List<JSourceSummaryDto> tickets = ticketService.getAllSourceSummary(minId, maxId, iDate, fDate);
		return ResponseEntity.ok(tickets);
	}
	
	/**
	 * Returns whatever cti currently holds as saved extensions, with no query against the record
	 * store.
	 */
	@ApiOperation(value = "Get list of extensions", response = JResponse.class)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Successfully retrieved the list of extensions and names"),
			@ApiResponse(code = 400, message = "Bad Request: An error occurred"),
			@ApiResponse(code = 500, message = "Internal Server Error: An error occurred")})
	@GetMapping(value = "/extensions")
	public ResponseEntity<JResponse<JExtension>> getExtensions() {
		JResponse<JExtension> response = new JResponse<>();
		response.setData(cti.getSavedExtensions());
		return ResponseEntity.ok(response);
	}
	
	/**
	 * Returns the saved queue list from cti, wrapped in JResponse like the extensions.
	 */
	@ApiOperation(value = "Get list of queues", response = JResponse.class)
	@GetMapping(value = "/queues/members")
	public ResponseEntity<JResponse<List<JQueues>>> getQueues(){
		JResponse<List<JQueues>> response = new JResponse<List<JQueues>>();
		response.setData(cti.getSavedQueues());
		return ResponseEntity.ok(response);
	}
}
