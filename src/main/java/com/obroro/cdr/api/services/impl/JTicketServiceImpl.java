/*
 * Serves call-detail records by turning service calls into repository queries. Most methods pass
 * their arguments to the CDR repository unchanged. The paged protocol reads choose among
 * repository overloads by which list filters are null, and readByFilters and readByLastId build
 * JPA criteria predicates per query. The four statistics methods go to the call repository
 * instead, first filling the bean's extension-number and queue-name lists from cti. Those lists
 * are shared by every later call and are read from cti only while still empty.
 */
package com.obroro.cdr.api.services.impl;

import com.obroro.cdr.api.JCti;
import com.obroro.cdr.api.dtos.JCallStatisticsDto;
import com.obroro.cdr.api.dtos.JInputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JOutputCallsSummaryDto;
import com.obroro.cdr.api.dtos.JSourceSummaryDto;
import com.obroro.cdr.api.entities.JCdr;
import com.obroro.cdr.api.entities.JContent;
import com.obroro.cdr.api.entities.JExtension;
import com.obroro.cdr.api.entities.JQueues;
import com.obroro.cdr.api.repositories.ICdrRepository;
import com.obroro.cdr.api.repositories.impl.JCallRepository;
import com.obroro.cdr.api.services.ITicketService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javassist.NotFoundException;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class JTicketServiceImpl implements ITicketService {

	@Autowired
	private ICdrRepository cdrRepository;

	@Autowired
	private JCallRepository callRepository;

	@Autowired
	private JCti cti;

	/**
	 * Extension numbers taken from cti's saved extensions. The statistics methods fill this list
	 * the first time they find it empty, then reuse it with no refresh while it holds anything.
	 */
	List<String> extensionNumbers = new ArrayList<String>();

	/**
	 * Queue names from cti, loaded the same way as extensionNumbers.
	 */
	List<String> queues = new ArrayList<String>();

	/**
	 * A null listExtension selects the overload without an extension argument, so null means no
	 * extension filter, while an empty list still goes to the list overload.
	 */
	@Override
	public Page<String> readProtocolsWithPage(Long minId, Long maxId, Date initialDate, Date finalDate, String linkedId, String source, String destination, List<String> listExtension, String type, String trunk, 
			String accountCode, String route, PageRequest pageRequest) {
		if(listExtension == null) {
			return cdrRepository.readTicketsWithPage(minId, maxId, initialDate, finalDate, linkedId, source, destination, type, trunk, accountCode, route, pageRequest);
		}else {
			return cdrRepository.readTicketsWithPage(minId, maxId, initialDate, finalDate, linkedId, source, destination, listExtension, type, trunk, accountCode, route, pageRequest);
		}		
	}

	@Override
	public JCallStatisticsDto getCallStatistics(Long minId, Long maxId, Date initialDate, Date finalDate) throws NotFoundException {
		// This lazy fill runs only while the list is empty. For example, if cti yields two
		// entries, the list then holds two numbers and later calls skip cti.
		if(extensionNumbers.isEmpty()) {
			JExtension extensions =  cti.getSavedExtensions();
			for (JContent ramal : extensions.getContent()) {
				extensionNumbers.add(ramal.getExtension());
			}
		}
		// Checked again because cti may yield no content. In that case the statistics query is not
		// run, and the caller gets the checked NotFoundException instead.
		if(extensionNumbers.isEmpty()) {
			throw new NotFoundException("EXTENSION_LIST_FAILED");
		}
		return callRepository.getCallStatistics(minId, maxId, initialDate, finalDate, extensionNumbers);
	}

	@Override
	public List<JInputCallsSummaryDto> getInputCallsSummary(Long minId, Long maxId, Date initialDate, Date finalDate) throws NotFoundException {
		if(extensionNumbers.isEmpty()) {
			JExtension extensions =  cti.getSavedExtensions();
			for (JContent ramal : extensions.getContent()) {
				extensionNumbers.add(ramal.getExtension());
			}
		}

		// Queues load the same lazy way, but an empty queue list is not rejected and is passed on
		// to the repository.
		if(queues.isEmpty()) {
			List<JQueues> listQueues =  cti.getSavedQueues();
			for (JQueues content : listQueues) {
				queues.add(content.getQueue());
			}
		}
		if(extensionNumbers.isEmpty()) {
			throw new NotFoundException("EXTENSION_LIST_FAILED");
		}
		return callRepository.getInputCallsSummary(minId, maxId, initialDate, finalDate, queues, extensionNumbers);
	}

	@Override
	public List<JOutputCallsSummaryDto> getOutputCallsSummary(Long minId, Long maxId, Date initialDate, Date finalDate) throws NotFoundException {
		if(extensionNumbers.isEmpty()) {
			JExtension extensions =  cti.getSavedExtensions();
			for (JContent ramal : extensions.getContent()) {
				extensionNumbers.add(ramal.getExtension());
			}
		}

		if(queues.isEmpty()) {
			List<JQueues> listQueues =  cti.getSavedQueues();
			for (JQueues content : listQueues) {
				queues.add(content.getQueue());
			}
		}
		if(extensionNumbers.isEmpty()) {
			throw new NotFoundException("EXTENSION_LIST_FAILED");
		}
		return callRepository.getOutputCallsSummary(minId, maxId, initialDate, finalDate, queues, extensionNumbers);
	}

	@Override
	public List<JSourceSummaryDto> getAllSourceSummary(Long minId, Long maxId, Date initialDate, Date finalDate) {
		// Unlike the other three statistics methods, no empty check follows and no exception is
		// declared, so an empty extension list reaches the repository.
		if(extensionNumbers.isEmpty()) {
			JExtension extensions =  cti.getSavedExtensions();
			for (JContent ramal : extensions.getContent()) {
				extensionNumbers.add(ramal.getExtension());
			}
		}
		return callRepository.getAllSourceSummary(minId, maxId, initialDate, finalDate, extensionNumbers);
	}

	@Override
	public Page<String> readProtocolsWithPage(Long minId, Long maxId, Date initialDate, Date finalDate, String linkedId, List<String> listLinkedId, String source, String destination, List<String> listExtension, String type, String trunk, 
			String accountCode, String route, PageRequest pageRequest) {
		// listLinkedId being non-null switches to the by-protocols queries, which take that list
		// in place of the single linkedId. listExtension then picks the overload with or without
		// extensions, giving four cases.
		if(listLinkedId == null) {
			if(listExtension == null) {
				return cdrRepository.readTicketsWithPage(minId, maxId, initialDate, finalDate, linkedId, source, destination, type, trunk, accountCode, route, pageRequest);
			}else {
				return cdrRepository.readTicketsWithPage(minId, maxId, initialDate, finalDate, linkedId, source, destination, listExtension, type, trunk, accountCode, route, pageRequest);
			}	
		}else {
			if(listExtension == null) {
				return cdrRepository.readTicketsByProtocolsWithPage(minId, maxId, initialDate, finalDate, listLinkedId, source, destination, type, trunk, accountCode, route, pageRequest);
			}else {
				return cdrRepository.readTicketsByProtocolsWithPage(minId, maxId, initialDate, finalDate, listLinkedId, source, destination, listExtension, type, trunk, accountCode, route, pageRequest);
			}	
		}	
	}

	@Override
	public List<JCdr> readSessionsByProtocols(Long lastId, Long maxId, List<String> protocolos) {
		return cdrRepository.findSessionByProtocols(lastId, maxId, protocolos);
	}

	@Override
	public Page<JCdr> readByFilters(Date initialDate, Date finalDate, String linkedId, String source, String destination, String type, String trunk, 
			String accountCode, String route, PageRequest pageRequest) {
		// Each non-null filter adds one predicate and all of them are ANDed. When every filter is
		// null the conjunction is empty, which JPA treats as true, so all rows are paged.
		return cdrRepository.findAll(new Specification<JCdr>() {
			@Override
			public Predicate toPredicate(Root<JCdr> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> predicates = new ArrayList<Predicate>();
				// The date range applies only when both ends are given, so one end alone is
				// ignored. between includes both ends.
				if (initialDate != null && finalDate != null) {
					Path<Date> dateEntryPath = root.get("date");
					predicates.add(cb.between(dateEntryPath, initialDate, finalDate));
				}
				if (linkedId != null)
					predicates.add(cb.equal(root.get("linkedId"), linkedId));
				if (source != null)
					predicates.add(cb.equal(root.get("source"), source));
				if (destination != null)
					predicates.add(cb.equal(root.get("destination"), destination));
				// type is lower-cased before comparison, so the match only succeeds against a
				// lower-case stored value. The other strings are matched exactly as given.
				if (type != null)
					predicates.add(cb.equal(root.get("type"), type.toLowerCase()));
				if (trunk != null)
					predicates.add(cb.equal(root.get("trunk"), trunk));
				if (accountCode != null)
					predicates.add(cb.equal(root.get("accountCode"), accountCode));
				if (route != null)
					predicates.add(cb.equal(root.get("route"), route));
				return cb.and(predicates.toArray(new Predicate[0]));
			}
		}, pageRequest);
	}

	@Override
	public Page<JCdr> readByLastId(Long lastId, String status, PageRequest pageRequest) {
		return cdrRepository.findAll(new Specification<JCdr>() {
			@Override
			public Predicate toPredicate(Root<JCdr> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> predicates = new ArrayList<Predicate>();

				// Strictly greater, so the record whose id equals lastId is excluded; a null
				// lastId or status drops that condition.
				if (lastId != null)
					predicates.add(cb.greaterThan(root.get("id"), lastId));
				if (status != null)
					predicates.add(cb.equal(root.get("status"), status));
				return cb.and(predicates.toArray(new Predicate[0]));
			}
		}, pageRequest);
	}

	@Override
	public List<JCdr> readPackageByIdAndDate(Long lastId, Date lastDate) {
		// Derived query returning at most 1000 records with id above lastId and date on or after
		// lastDate, in ascending id order.
		return cdrRepository.findTop1000ByIdGreaterThanAndDateGreaterThanEqualOrderByIdAsc(lastId, lastDate);
	}

	@Override
	public List<String> readProtocols(Date initialDate, Date finalDate, String linkedId, String source, String destination,
			String type, String trunk, String accountCode, String route, String orderBy, String dir, Integer size, Integer offset) {
		// The page number becomes a row offset; for example, size 50 and offset 2 give 100. Both
		// must be non-null, because unboxing a null throws NullPointerException.
		offset = (size * offset);
		return cdrRepository.findProtocols(initialDate, finalDate, linkedId, source, destination, type, trunk, accountCode, route, orderBy, dir, size, offset);
	}

	@Override
	public Integer getTotalElements(Date initialDate, Date finalDate, String linkedId, String source, String destination,
			String type, String trunk, String accountCode, String route) {
		// Takes the same filters as readProtocols but has no ordering or paging parameters.
		return cdrRepository.getTotalElementsByGroupByLinkedId(initialDate, finalDate, linkedId, source, destination, type, trunk, accountCode, route);
	}

	@Override
	public Long readMaxId() {
		return cdrRepository.readMaxId();
	}

	@Override
	public List<String> readProtocolsAfterLastId(Long lastId, Long maxId, String status) {
		return cdrRepository.readProtocolsAfterLastId(lastId, maxId, status);
	}

	@Override
	public Long readMaxIdByLastId(Long lastId) {
		return cdrRepository.readMaxIdByLastId(lastId);
	}

	@Override
	public Long readMinId(Date initialDate) {
		return cdrRepository.readMinId(initialDate);
	}

	@Override
	public Long readMaxId(Date finalDate) {
		return cdrRepository.readMaxId(finalDate);
	}

	@Override
	public Date readDateFromLastRecord() {
		return cdrRepository.readDateFromLastRecord();
	}
}
