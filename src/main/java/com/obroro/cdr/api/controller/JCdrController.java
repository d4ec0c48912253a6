/*
 * Serves call detail records over REST: a paged search that groups records into sessions by
 * linkedId, an incremental fetch after a known id (as grouped sessions or as a flat page), and a
 * lookup of the highest id. The session endpoints work in two steps. They first ask the service
 * for the session keys (protocols) and an id window from readMinId/readMaxId, then fetch every
 * record for those keys inside that window. The records are bucketed into JSessionCdrDto objects
 * and sorted by sequence. Every record leaves through cdrToCdrDto, which adds the device serial
 * plus the locale and time zone captured when the controller was built.
 */
package com.obroro.cdr.api.controller;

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
import java.util.Calendar;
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

@RestController
@RequestMapping("api/v1/cdrs")
@CrossOrigin(origins = "*")
public class JCdrController {

	@Autowired
	private ITicketService ticketService;

	@Autowired
	private JSerialFluxService serialFlux;

	@Value("${ticket.page.size}")
	private int pageSize;

	private static final Logger log = LoggerFactory.getLogger(JCdrController.class);

	/**
	 * Taken from the JVM defaults once per controller instance, so later changes to the default
	 * locale or zone are not reflected.
	 */
	private String locale = Locale.getDefault().toString();
	private JGmt gmt;

	public JCdrController() {
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is the zone's standard offset in milliseconds, excluding daylight saving;
		// for example, UTC-3 gives -10800000.
		gmt = new JGmt(tz.getID(), tz.getRawOffset());
	}

	@GetMapping("/sessions")
	public ResponseEntity<JResponse<JPageCdr>> readBySessions(@RequestParam(value = "initialDate", required = false) Long initialDate, @RequestParam(value = "finalDate", required = false) Long finalDate,
			@RequestParam(value = "linkedId", required = false) String linkedId, @RequestParam(value = "source", required = false) String source, @RequestParam(value = "destination", required = false) String destination,
			@RequestParam(value = "byExtension", required = false) String byExtension, @RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "trunk", required = false) String trunk, @RequestParam(value = "accountCode", required = false) String accountCode, @RequestParam(value = "route", required = false) String route,
			@RequestParam(value = "pag", defaultValue = "0") int pag, @RequestParam(value = "dir", defaultValue = "DESC") String dir) {
		Date iDate = null;
		Date fDate = null;
		// Both bounds must be given for them to be used. With one missing and no linkedId, the
		// range falls back to today, 00:00:00.000 to 23:59:59.999 local time. With a linkedId and
		// no bounds, both dates stay null.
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
		// dir must name a Sort.Direction after upper-casing ("asc" and "DESC" both work); any
		// other value makes valueOf throw. Pages are ordered by linked_id.
		PageRequest pageRequest = PageRequest.of(pag, pageSize, Sort.Direction.valueOf(dir.toUpperCase()), "linked_id");

		log.info("Searching tickets by filters:\ncallDate between {} and {}.\n" + "linkedId: {}\n" + "page: {}\n" + "order by: {}\n" + "direction: {}", iDate, fDate, linkedId, pag, "linked_id", dir.toUpperCase());

		// The two ids narrow both later queries to an id window. When a linkedId is given without
		// dates, both dates here are null.
		Long minId = this.ticketService.readMinId(iDate);
		Long maxId = this.ticketService.readMaxId(fDate);
		System.out.println("Min - " + minId);
		System.out.println("Max - " + maxId);

		List<String> listExtension = null;
		if (byExtension != null) {
			listExtension = new ArrayList<>();
			// Comma-separated with no trimming: "201,202" yields ["201","202"], while "201, 202"
			// keeps the leading space on the second entry.
			listExtension.addAll(Arrays.asList(byExtension.split(",")));
		}
		Page<String> page = this.ticketService.readProtocolsWithPage(minId, maxId, iDate, fDate, linkedId, source, destination, listExtension, type, trunk, accountCode, route, pageRequest);

		List<JCdr> cdrs = null;
		// The record query is skipped for an empty page, which leaves cdrs null.
		if (!page.getContent().isEmpty()) {
			cdrs = this.ticketService.readSessionsByProtocols(minId, maxId, page.getContent());
		}

		// LinkedHashMap keeps the protocols in page order, so the response keeps the linked_id
		// sort. Each protocol gets an entry even if no records come back for it.
		Map<String, JSessionCdrDto> map = new LinkedHashMap<>();
		page.getContent().forEach(p -> map.put(p, new JSessionCdrDto(p)));

		if (cdrs != null) {
			cdrs.forEach(cdr -> {
				JCdrDto ticketDto = this.cdrToCdrDto(cdr);
				// This relies on each returned record's linkedId being one of this page's
				// protocols, so the lookup finds a session.
				map.get(ticketDto.getLinkedId()).addTicketDtoOnList(ticketDto);
			});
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
		// Counts sessions on this page, not individual records.
		jPage.setNumberOfElements(map.values().size());
		jPage.setSize(this.pageSize);
		jPage.setNumber(pag);
		jPage.setErrors("");

		JResponse<JPageCdr> response = new JResponse<>();
		response.setData(jPage);
		return ResponseEntity.ok(response);
	}

	@GetMapping("/sessions/lastId/{lastId}")
	public ResponseEntity<JResponse<JPageCdr>> readSessionsByLastId(@PathVariable(value = "lastId") Long lastId, @RequestParam(value = "status", required = false) String status) {
		log.info("Searching tickets by sessions by lastId: {}", lastId);

		// The upper id bound is derived from lastId, and both record queries use lastId as the
		// lower bound.
		Long maxId = this.ticketService.readMaxIdByLastId(lastId);
		List<String> protocols = this.ticketService.readProtocolsAfterLastId(lastId, maxId, status);

		List<JCdr> cdrs = null;
		if (!protocols.isEmpty()) {
			cdrs = this.ticketService.readSessionsByProtocols(lastId, maxId, protocols);
		}

		// TreeMap orders sessions by linkedId string, but that order is replaced by the sort on
		// first-ticket id below.
		Map<String, JSessionCdrDto> map = new TreeMap<>();
		protocols.forEach(p -> map.put(p, new JSessionCdrDto(p)));

		OptionalLong lastIdOfLastSession = OptionalLong.of(0);
		if (cdrs != null) {
			for (JCdr cdr : cdrs) {
				JCdrDto ticketDto = this.cdrToCdrDto(cdr);
				map.get(ticketDto.getLinkedId()).addTicketDtoOnList(ticketDto);
			}
			// This is the highest record id fetched, which a caller can send back as the next
			// lastId. It stays 0 when no records were fetched.
			lastIdOfLastSession = cdrs.stream().mapToLong(JCdr::getId).max();

			CompareTicketsBySequence cs = new CompareTicketsBySequence();
			for (Map.Entry<String, JSessionCdrDto> entry : map.entrySet()) {
				JSessionCdrDto value = entry.getValue();
				Collections.sort(value.getTickets(), cs);
			}
		}

		// ordenando as sessoes pelo cdr id
		CompareTicketsById ca = new CompareTicketsById();
		ArrayList<JSessionCdrDto> lista = new ArrayList<>(map.values());
		Collections.sort(lista, ca);

		JPageCdr jPage = new JPageCdr();
		jPage.setContent(lista);
		// These results are not paged, so the total and page-number fields are fixed at zero.
		jPage.setTotalPages(0);
		jPage.setTotalElements(0L);
		jPage.setNumberOfElements(map.values().size());
		jPage.setSize(this.pageSize);
		jPage.setNumber(0);
		jPage.setLastIdOfLastSession(lastIdOfLastSession.getAsLong());
		jPage.setErrors("");

		JResponse<JPageCdr> response = new JResponse<>();
		response.setData(jPage);
		return ResponseEntity.ok(response);
	}

	/**
	 * Orders sessions by the id of their first ticket. Since tickets were already sorted by
	 * sequence, that is the lowest-sequence record. A session with a null or empty ticket list
	 * compares as equal to any other session.
	 */
	public class CompareTicketsById implements Comparator<JSessionCdrDto> {
		@Override
		public int compare(JSessionCdrDto o1, JSessionCdrDto o2) {
			if (o1.getTickets() != null && o2.getTickets() != null && o1.getTickets().size() > 0 && o2.getTickets().size() > 0) {
				return o1.getTickets().get(0).getId().compareTo(o2.getTickets().get(0).getId());
			} else {
				return 0;
			}
		}
	}

	/**
	 * Ascending by sequence, so each session's tickets come out in call order.
	 */
	public class CompareTicketsBySequence implements Comparator<JCdrDto> {
		@Override
		public int compare(JCdrDto o1, JCdrDto o2) {
			return o1.getSequence().compareTo(o2.getSequence());
		}
	}

	@GetMapping("/lastId/{lastId}")
	public ResponseEntity<JResponse<Page<JCdrDto>>> readByLastId(@PathVariable(value = "lastId") Long lastId, @RequestParam(value = "status", required = false) String status,
																@RequestParam(value = "pag", defaultValue = "0") int pag, @RequestParam(value = "ord", defaultValue = "id") String ord,
																@RequestParam(value = "dir", defaultValue = "ASC") String dir) {
		log.info("Searching tickets by filters:\n" + "lastId {} and {}.\n" + "page: {}\n" + "order by: {} \n" + "direction: {}", lastId, status, pag, ord, dir.toUpperCase());

		// modificando ordenacao
		Sort.Order order = new Sort.Order(Sort.Direction.valueOf(dir.toUpperCase()), ord);
		// ord is passed unchecked as the property to sort by, and dir has the same ASC/DESC rule
		// as the session search.
		PageRequest pageRequest = PageRequest.of(pag, pageSize, Sort.by(order));
		Page<JCdr> cdrs = this.ticketService.readByLastId(lastId, status, pageRequest);

		// Page.map keeps the page metadata and converts only the content.
		Page<JCdrDto> ticketsDto = cdrs.map(cdr -> this.cdrToCdrDto(cdr));
		JResponse<Page<JCdrDto>> response = new JResponse<>();
		response.setData(ticketsDto);
		return ResponseEntity.ok(response);
	}

	@GetMapping("/lastId")
	public ResponseEntity<JResponse<Long>> readLastId() {
		log.info("Searching lastId");
		Long maxId = this.ticketService.readMaxId();
		// A null from the service is reported as 0 so the client always receives a number.
		if (maxId == null) {
			maxId = 0L;
		}

		JResponse<Long> response = new JResponse<>();
		response.setData(maxId);
		return ResponseEntity.ok(response);
	}

	private JCdrDto cdrToCdrDto(JCdr cdr) {
		JCdrDto ticketDto = new JCdrDto();
		ticketDto.setId(cdr.getId());
		ticketDto.setLinkedId(cdr.getLinkedId());
		// The Date becomes epoch milliseconds; a null call date would throw here.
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
		// The serial is read from the service once per record rather than once per request.
		ticketDto.setSerial(this.serialFlux.getSerial());
		ticketDto.setLocale(this.locale);
		ticketDto.setGmt(gmt);
		ticketDto.setRoute(cdr.getRoute());
		return ticketDto;
	}
}
