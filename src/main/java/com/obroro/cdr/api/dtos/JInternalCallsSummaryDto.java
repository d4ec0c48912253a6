package com.obroro.cdr.api.dtos;

/**
 * Mutable bean for one row of figures keyed by a numeric destination, holding call counts, a total
 * duration and an average; nothing here derives one field from another.
 */
public class JInternalCallsSummaryDto {


	/**
	 * Held as a long, unlike the String destination of JOutputCallsSummaryDto, so a key containing
	 * non-digit characters cannot be stored here.
	 */
	private long destination;

	private long internalCalls;

	private long internalTransfCalls;

	private long totalDuration;

	private long totalCalls;

	/**
	 * A double, unlike the long averages in the other DTOs here, so an average such as 10 over 4
	 * calls keeps its 2.5 instead of being rounded by the caller.
	 */
	private double averageDuration;

	public long getInternalTransfCalls() {
		return internalTransfCalls;
	}

	public void setInternalTransfCalls(long internalTransfCalls) {
		this.internalTransfCalls = internalTransfCalls;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public long getTotalCalls() {
		return totalCalls;
	}

	public void setTotalCalls(long totalCalls) {
		this.totalCalls = totalCalls;
	}

	public double getAverageDuration() {
		return averageDuration;
	}

	public void setAverageDuration(double averageDuration) {
		this.averageDuration = averageDuration;
	}

	public long getDestination() {
		return destination;
	}

	public void setDestination(long destination) {
		this.destination = destination;
	}

	public long getInternalCalls() {
		return internalCalls;
	}

	public void setInternalCalls(long internalCalls) {
		this.internalCalls = internalCalls;
	}

	@Override
	public String toString() {
		return "InternalCallDTO{" +
				"destination='" + destination + '\'' +
				", internalCalls=" + internalCalls +
				", internalTransfCalls=" + internalTransfCalls +
				", totalDuration=" + totalDuration +
				", totalCalls=" + totalCalls +
				", averageDuration" + averageDuration +
				'}';
	}
}
