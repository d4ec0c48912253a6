/*
 * Mutable bean for one row of per-source figures: total calls and duration, call counts and talk
 * time split three ways, and an average duration. Each field is set on its own, so nothing here
 * keeps totalCalls equal to the sum of the three category counts, or avgTotalDuration equal to
 * totalDuration divided by totalCalls.
 */
package com.obroro.cdr.api.dtos;

public class JSourceSummaryDto {

	/**
	 * A long here, while JInputCallsSummaryDto keys its rows by a String source, so the two cannot
	 * share a key value without conversion.
	 */
	private long source;

	private long totalCalls;

	private long totalDuration;

	private long totalInputCalls;

	private long totalOutputCalls;

	private long totalInternalCalls;

	private long talkTimeInputCalls;

	private long talkTimeOutputCalls;

	private long talkTimeInternalCalls;

	/**
	 * Whole numbers only; for 100 over 3 calls the caller picks 33 or 34 before calling the
	 * setter, and if it derives the value by long division, a totalCalls of 0 throws
	 * ArithmeticException.
	 */
	private long avgTotalDuration;

	public long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public long getTotalCalls() {
		return totalCalls;
	}

	public void setTotalCalls(long totalCalls) {
		this.totalCalls = totalCalls;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public long getTotalInputCalls() {
		return totalInputCalls;
	}

	public void setTotalInputCalls(long totalInputCalls) {
		this.totalInputCalls = totalInputCalls;
	}

	public long getTotalInternalCalls() {
		return totalInternalCalls;
	}

	public void setTotalInternalCalls(long totalInternalCalls) {
		this.totalInternalCalls = totalInternalCalls;
	}

	public long getTotalOutputCalls() {
		return totalOutputCalls;
	}

	public void setTotalOutputCalls(long totalOutputCalls) {
		this.totalOutputCalls = totalOutputCalls;
	}

	public long getTalkTimeInputCalls() {
		return talkTimeInputCalls;
	}

	public void setTalkTimeInputCalls(long talkTimeInputCalls) {
		this.talkTimeInputCalls = talkTimeInputCalls;
	}

	public long getTalkTimeOutputCalls() {
		return talkTimeOutputCalls;
	}

	public void setTalkTimeOutputCalls(long talkTimeOutputCalls) {
		this.talkTimeOutputCalls = talkTimeOutputCalls;
	}

	public long getTalkTimeInternalCalls() {
		return talkTimeInternalCalls;
	}

	public void setTalkTimeInternalCalls(long talkTimeInternalCalls) {
		this.talkTimeInternalCalls = talkTimeInternalCalls;
	}

	public long getAvgTotalDuration() {
		return avgTotalDuration;
	}

	public void setAvgTotalDuration(long avgTotalDuration) {
		this.avgTotalDuration = avgTotalDuration;
	}

	@Override
	public String toString() {
		// Wraps source in quotes even though it is a number, and shows totalInputCalls under the
		// label inputCalls.
		return "SourceSummaryDTO{" +
				"source='" + source + '\'' +
				", inputCalls=" + totalInputCalls +
				", outputCalls=" + totalOutputCalls +
				", internalCalls=" + totalInternalCalls +
				", totalDuration=" + totalDuration +
				", totalCalls=" + totalCalls +
				", totalOutputCalls=" + totalOutputCalls +
				", talkTimeInputCalls=" + talkTimeInputCalls +
				", talkTimeOutputCalls=" + talkTimeOutputCalls +
				", talkTimeInternalCalls=" + talkTimeInternalCalls +
				", avgTotalDuration=" + avgTotalDuration +
				'}';
	}
}
