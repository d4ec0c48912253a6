package com.obroro.cdr.api.entities;

import java.util.List;

/**
 * Plain holder for a queue name, a description, a member list and two integer settings; it has no
 * JPA annotations, so despite its package it is not mapped as an entity.
 */
public class JQueues {
	private String queue;
	private String descr;
	/**
	 * Stored and returned as given, not copied.
	 */
	private List<JMembers> members;
	private Integer wrapuptime;
	private Integer weight;

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public List<JMembers> getMembers() {
		return members;
	}

	public void setMembers(List<JMembers> members) {
		this.members = members;
	}

	public Integer getWrapuptime() {
		return wrapuptime;
	}

	public void setWrapuptime(Integer wrapuptime) {
		this.wrapuptime = wrapuptime;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
}
