/*
 * Groups the JCdrDto records that share one linkedId, starting with an empty list that callers
 * append to.
 */
package com.obroro.cdr.api.dtos;

import java.util.ArrayList;
import java.util.List;

public class JSessionCdrDto {

	private String linkedId;
	
	private List<JCdrDto> tickets;

	/**
	 * Declaring this constructor removes the implicit no-argument one, so every instance must be
	 * built with a linkedId.
	 */
	public JSessionCdrDto(String linkedId) {
		this.linkedId = linkedId;
		this.tickets = new ArrayList<JCdrDto>();
	}

	public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public List<JCdrDto> getTickets() {
		return tickets;
	}

	public void setTickets(List<JCdrDto> tickets) {
		this.tickets = tickets;
	}

	public void addTicketDtoOnList(JCdrDto dto) {
		this.tickets.add(dto);
	}
	
	@Override
	public String toString() {
		return "JSessionCdrDto{linkedId=" + linkedId + '}';
	}
	
}
