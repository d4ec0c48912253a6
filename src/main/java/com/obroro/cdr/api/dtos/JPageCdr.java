/*
 * Carries the totals of a paged query (totalPages, totalElements, numberOfElements, size, number)
 * and adds two extras: a cursor for reading on after an id, and an error text held as one string,
 * where JResponse uses a list.
 */
package com.obroro.cdr.api.dtos;

import java.util.Collection;

/**
 * One page of sessions.
 */
public class JPageCdr {

	private Collection<JSessionCdrDto> content;

	private int totalPages;

	private long totalElements;

	private int numberOfElements;

	private int size;

	private int number;

	/**
	 * Highest ticket id in the last session of content. After id 2 the tests expect 5, then 4 when
	 * only answered calls count, and 0 rather than null when no session follows.
	 */
	private Long lastIdOfLastSession;

	private String errors;

	public Collection<JSessionCdrDto> getContent() {
		return content;
	}

	public void setContent(Collection<JSessionCdrDto> content) {
		this.content = content;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(long totalElements) {
		this.totalElements = totalElements;
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}

	public void setNumberOfElements(int numberOfElements) {
		this.numberOfElements = numberOfElements;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Long getLastIdOfLastSession() {
		return lastIdOfLastSession;
	}

	public void setLastIdOfLastSession(Long lastIdOfLastSession) {
		this.lastIdOfLastSession = lastIdOfLastSession;
	}

	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}
}
