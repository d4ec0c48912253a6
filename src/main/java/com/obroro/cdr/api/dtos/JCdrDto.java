/*
 * Flat, mutable ticket bean that the API serialises through its getters, so each getter name
 * becomes a JSON key, as in the tests' tickets[0].date and tickets[0].serial. It carries JCdr's
 * columns with the date as a Long, plus serial, locale and gmt. These three describe the server
 * rather than the call, so they hold the same values on every ticket.
 */
package com.obroro.cdr.api.dtos;

/**
 * One ticket as the API sends it: the cdr row, its date as epoch milliseconds, and the system key,
 * locale and time zone of this server.
 */
public class JCdrDto {

	private Long id;

	private String linkedId;

	/**
	 * Epoch milliseconds; the tests expect exactly their DAY constant back for a row stored at
	 * DAY.
	 */
	private Long date;

	private String source;

	private String destination;

	private String type;

	private String status;

	private Long duration;

	private String trunk;

	private String accountCode;

	private String info;

	/**
	 * Orders the legs of one linkedId: the tests expect call A's legs as sequence 1 then 2,
	 * although leg 2 was inserted first.
	 */
	private Long sequence;

	private String serial;

	private String locale;

	/**
	 * The server's zone as a JGmt, with rawOffset in milliseconds.
	 */
	private JGmt gmt;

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

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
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

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public JGmt getGmt() {
		return gmt;
	}

	public void setGmt(JGmt gmt) {
		this.gmt = gmt;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}
}
