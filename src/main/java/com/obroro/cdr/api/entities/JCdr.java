/*
 * JPA mapping of the cdr table, one row per call leg, from which the API builds its tickets and
 * groups them by linkedId into sessions. Four columns carry a leading underscore and two use snake
 * case, while the other fields map to columns of the same name, so native SQL such as the tests'
 * inserts must use the column names. The database assigns id on insert, so ids follow insertion
 * order, not sequence.
 */
package com.obroro.cdr.api.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * JPA entity on table cdr: one leg of a call. Legs of the same call share linkedId, and sequence
 * orders them.
 */
@Entity
@Table(name = "cdr")
public class JCdr {

	/**
	 * Null until the row is saved; with IDENTITY the database's auto-increment fills it, and the
	 * lastId endpoints select rows above a given id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "linked_id")
	private String linkedId;

	/**
	 * Keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "_date")
	private Date date;

	@Column(name = "_source")
	private String source;

	private String destination;

	/**
	 * The tests use input, output and internal.
	 */
	@Column(name = "_type")
	private String type;

	/**
	 * The tests use answered and no-answer; the count summary treats an input call with no-answer
	 * as lost.
	 */
	@Column(name = "_status")
	private String status;

	private Long duration;

	private String trunk;

	@Column(name = "account_code")
	private String accountCode;

	private String info;

	private Long sequence;

	private String route;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getTrunk() {
		return trunk;
	}

	public void setTrunk(String trunk) {
		this.trunk = trunk;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Long getSequence() {
		return sequence;
	}

	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}
}
