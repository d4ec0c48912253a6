/*
 * Serves read-only HTTP endpoints for call records, turning service results into DTOs wrapped in
 * JResponse. The session endpoints work in two steps: first a page of session protocol strings
 * from ITicketService, then all records for those protocols, which are grouped per protocol,
 * ordered by sequence and packed into a JPageCdr. The lastId endpoints return records after a
 * given id, and /lastId gives the current maximum id. Each DTO is stamped with the serial from
 * JSerialFluxService and with the default locale and time zone read when the controller is
 * created.
 */
package com.obroro.cdr.api.controllers;

import com.obroro.cdr.api.dtos.JCdrDto;
import com.obroro.cdr.api.dtos.JGmt;
import com.obroro.cdr.api.dtos.JPageCdr;
import com.obroro.cdr.api.dtos.JSessionCdrDto;
import com.obroro.cdr.api.entities.JCdr;
import com.obroro.cdr.api.response.JResponse;
import com.obroro.cdr.api.services.ITicketService;
import com.obroro.cdr.api.services.JSerialFluxService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.TimeZone;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("Duplicates")
@RestController
@RequestMapping("api/v1/cdrs")
@CrossOrigin(origins = "*")
public class JCdrController {

	@Autowired
	private ITicketService ticketService;

	@Autowired
	private JSerialFluxService serialFlux;
	
	/**
	 * Page size comes from configuration; clients choose only the page number.
	 */
	@Value("${ticket.page.size}")
	private int pageSize;
    private static final Logger log = LoggerFactory.getLogger(JCdrController.class);
	private String locale = Locale.getDefault().toString();
	private JGmt gmt;
	/**
	 * getRawOffset excludes daylight saving, so a zone at UTC-3 gives -10800000 ms all year.
	 */
	public JCdrController() {
		TimeZone tz = TimeZone.getDefault();		
		this.gmt = new JGmt(tz.getID(),tz.getRawOffset());
	}

	/**
	 * Pages over session protocols rather than single records, so pageSize limits sessions and
	 * each session may hold several records.
	 */
	@GetMapping(value="/sessions")
	public ResponseEntity<JResponse<JPageCdr>> readBySessions(
		@RequestParam(value="initialDate", required = false) Long initialDate,
		@RequestParam(value="finalDate"  , required = false) Long finalDate,
		@RequestParam(value="linkedId"   , required = false) String linkedId,
		@RequestParam(value="source"     , required = false) String source,
		@RequestParam(value="destination", required = false) String destination,
		@RequestParam(value="byExtension"   , required = false) String byExtension,
		@RequestParam(value="type"       , required = false) String type,
		@RequestParam(value="trunk"      , required = false) String trunk,
		@RequestParam(value="accountCode", required = false) String accountCode,
		@RequestParam(value="pag", defaultValue="0") int pag,
		@RequestParam(value="dir", defaultValue="DESC") String dir
	) {
		Date iDate = null;
		Date fDate = null;
		// The date filter applies only when both bounds are given; a single bound is dropped and
		// both dates stay null.
		if (initialDate!=null && finalDate!=null) {
			iDate = new Date(initialDate);
			fDate = new Date(finalDate);
		}
		// dir is upper-cased before Sort.Direction.valueOf, so "asc" works, but any value other
		// than ASC or DESC throws IllegalArgumentException.
		PageRequest pageRequest = PageRequest.of(pag, pageSize, Sort.Direction.valueOf(dir.toUpperCase()),"linked_id");
		log.info("Searching tickets by filters:\ncallDate between {} and {}.\nlinkedId: {}\npage: {}\norder by: {}\ndirection: {}",
				iDate, fDate, linkedId, pag, "linked_id", dir.toUpperCase());
		List<String> listExtension = null;
		if (byExtension!=null) {
			listExtension = new ArrayList<>();
			// "101,102" becomes ["101","102"]; parts are not trimmed, so "101, 102" keeps a
			// leading space.
			listExtension.addAll(Arrays.asList(byExtension.split(",")));
		}
		Page<String> page;
		page = ticketService.readProtocolsWithPage(iDate, fDate, linkedId, source, destination,listExtension, type, trunk, accountCode, pageRequest);
		List<JCdr> cdrs = null;
		// The record query is skipped for an empty page, leaving cdrs null.
		if (!page.getContent().isEmpty()) {
			cdrs = ticketService.readSessionsByProtocols(page.getContent());
		}
		// The LinkedHashMap keeps the page's protocol order, and every protocol gets a session
		// even if no record matches it.
		Map<String,JSessionCdrDto> map = new LinkedHashMap<>();
		for(String protocol : page.getContent()) {
			map.put(protocol, new JSessionCdrDto(protocol));
		}
		if (cdrs!=null) {
			//monta o array de cdr em sessoes
			for(JCdr cdr : cdrs) {
				JCdrDto ticketDto = this.cdrToCdrDto(cdr);
				// Each record's linkedId must be one of the page's protocols, otherwise map.get
				// yields null here.
				map.get(ticketDto.getLinkedId()).addTicketDtoOnList(ticketDto);
			}

			//pega cada sequessao e ordena pelo no atributo SEQUENCE
			CompareTicketsBySequence cs = new CompareTicketsBySequence();
			for(Map.Entry<String,JSessionCdrDto> entry : map.entrySet()) {
				JSessionCdrDto value = entry.getValue();
				Collections.sort(value.getTickets(), cs);
			}
		}
		JPageCdr jPage = new JPageCdr();
		jPage.setContent(map.values());
		jPage.setTotalPages(page.getTotalPages());
		jPage.setTotalElements(page.getTotalElements());
		// This counts sessions on the page, not records.
		jPage.setNumberOfElements(map.values().size());
		jPage.setSize(pageSize);
		jPage.setNumber(pag);
		jPage.setErrors("");
		JResponse<JPageCdr> response = new JResponse<>();
		response.setData(jPage);
		return ResponseEntity.ok(response);
	}
	/**
	 * Always reads page 0, returning the first pageSize sessions whose records come after lastId.
	 */
	@GetMapping(value="/sessions/lastId/{lastId}")
	public ResponseEntity<JResponse<JPageCdr>> readSessionsByLastId(
		@PathVariable("lastId") Long lastId,
		@RequestParam(value="status", required = false) String status
	) {
		PageRequest pageRequest = PageRequest.of(0, pageSize);
		log.info("Searching tickets by sessions by lastId: {}",lastId);
		Page<String> page;
		page = ticketService.readProtocolsWithPageAfterLastId(lastId, status,pageRequest);
		List<JCdr> cdrs = null;
		if (!page.getContent().isEmpty()) {
			cdrs = ticketService.readSessionsByProtocols(page.getContent());
		}
		Map<String,JSessionCdrDto> map = new TreeMap<>();
		for(String protocol : page.getContent()) {
			map.put(protocol, new JSessionCdrDto(protocol));
		}
		// Stays 0 when no records are found, so the response then carries 0.
		OptionalLong lastIdOfLastSession = OptionalLong.of(0);
		if (cdrs!=null) {
			//monta o array de cdr em sessoes
			for(JCdr cdr : cdrs) {
				JCdrDto ticketDto = this.cdrToCdrDto(cdr);
				map.get(ticketDto.getLinkedId()).addTicketDtoOnList(ticketDto);
			}

			//pega cada sequessao e ordena pelo no atributo SEQUENCE
			lastIdOfLastSession = cdrs.stream().mapToLong(JCdr::getId).max();
			CompareTicketsBySequence cs = new CompareTicketsBySequence();
			for(Map.Entry<String,JSessionCdrDto> entry : map.entrySet()) {
				JSessionCdrDto value = entry.getValue();
				Collections.sort(value.getTickets(), cs);
			}
		}
		
		CompareTicketsById ca = new CompareTicketsById();
		ArrayList<JSessionCdrDto> lista = new ArrayList<>(map.values());
		// Reorders sessions by the id of their first ticket after the sequence sort, replacing the
		// TreeMap's protocol order.
		Collections.sort(lista, ca);
		JPageCdr jPage = new JPageCdr();
		jPage.setContent(lista);
		jPage.setTotalPages(page.getTotalPages());
		jPage.setTotalElements(page.getTotalElements());
		jPage.setNumberOfElements(map.values().size());
		jPage.setSize(pageSize);
		jPage.setNumber(0);
		jPage.setLastIdOfLastSession(lastIdOfLastSession.getAsLong());
		jPage.setErrors("");
		JResponse<JPageCdr> response = new JResponse<>();
		response.setData(jPage);
		return ResponseEntity.ok(response);
	}

	/**
	 * Compares sessions by the id of their first ticket; a session with a null or empty list
	 * compares equal to any other.
	 */
	public class CompareTicketsById implements Comparator<JSessionCdrDto> {
		@Override
		public int compare(JSessionCdrDto a,JSessionCdrDto b) {
			if (a.getTickets()!=null && b.getTickets()!=null && a.getTickets().size()>0 && b.getTickets().size()>0) { 
				return (a.getTickets().get(0).getId().compareTo(b.getTickets().get(0).getId()));
			} else {
				return 0;
			}
		}
	}

	/**
	 * Orders records within a session by ascending sequence.
	 */
	public class CompareTicketsBySequence implements Comparator<JCdrDto> {
		@Override
		public int compare(JCdrDto a,JCdrDto b) {
			return (a.getSequence().compareTo(b.getSequence()));
		}
	}

	/**
	 * Record-level paging: ord is passed to Sort as a property name, and dir must be ASC or DESC
	 * in any case.
	 */
	@GetMapping(value="/lastId/{lastId}")
	public ResponseEntity<JResponse<Page<JCdrDto>>> readByLastId(
		@PathVariable("lastId") Long lastId,
		@RequestParam(value="status", required = false) String status,
		@RequestParam(value="pag", defaultValue="0") int pag,
		@RequestParam(value="ord", defaultValue="id") String ord,
		@RequestParam(value="dir", defaultValue="ASC") String dir
	) {
		log.info("Searching tickets by filters:\nlastId {} and {}.\npage: {}\norder by: {} \ndirection: {}",
				lastId, status, pag, ord, dir.toUpperCase());
		Sort.Order order = new Sort.Order(Sort.Direction.valueOf(dir.toUpperCase()),ord);
		PageRequest pageRequest = PageRequest.of(pag, pageSize,Sort.by(order));
		Page<JCdr> cdrs = ticketService.readByLastId(lastId, status, pageRequest);
		// Page.map converts the content and keeps the total counts and page number.
		Page<JCdrDto> ticketsDto = cdrs.map(cdr -> this.cdrToCdrDto(cdr));
		JResponse<Page<JCdrDto>> response = new JResponse<>();
		response.setData(ticketsDto);
		return ResponseEntity.ok(response);
	}

	@GetMapping(value="/lastId")
	public ResponseEntity<JResponse<Long>> readLastId() {
		log.info("Searching lastId");
		Long maxId = ticketService.readMaxId();
		// The service yields null when there are no records, which is reported as 0.
		if (maxId==null) maxId = 0L;
		JResponse<Long> response = new JResponse<>();
		response.setData(maxId);
		return ResponseEntity.ok(response);
	}
	/**
	 * Copies the record's fields, converting its date to epoch milliseconds, and adds the serial,
	 * read per record, plus the controller's locale and zone.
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
		ticketDto.setLocale(this.locale);
		ticketDto.setGmt(gmt);
		return ticketDto;
	}
}
