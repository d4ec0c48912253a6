/*
 * JPA entity mapping one row of the cdr table to a call total, a total duration and an average
 * duration, with a database-generated key.
 */
package com.obroro.cdr.api.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "cdr")
public class JCallSummary {

	/**
	 * With IDENTITY the database assigns the key on insert, so id stays null on a new object until
	 * it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The three value columns are declared NOT NULL, so each wrapper field must be set before
	 * persisting into a schema built from these mappings.
	 */
	@Column(name = "total_calls", nullable = false)
	private Long totalCalls;

	@Column(name = "total_duration", nullable = false)
	private Long totalDuration;

	@Column(name = "average_duration", nullable = false)
	private Double averageDuration;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTotalCalls() {
		return totalCalls;
	}

	public void setTotalCalls(Long totalCalls) {
		this.totalCalls = totalCalls;
	}

	public Long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(Long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public Double getAverageDuration() {
		return averageDuration;
	}

	public void setAverageDuration(Double averageDuration) {
		this.averageDuration = averageDuration;
	}

	@Override
	public String toString() {
		return "CallSummary{" +
				"totalCalls=" + totalCalls +
				", totalDuration=" + totalDuration +
				", averageDuration=" + averageDuration +
				'}';
	}
}
