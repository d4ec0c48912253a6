/*
 * Mutable bean for one row of figures keyed by a source string, holding a count plus duration and
 * talk-time totals and averages, each set independently by callers.
 */
package com.obroro.cdr.api.dtos;

public class JInputCallsSummaryDto {

	/**
	 * Only reference field; it stays null until set, and toString then prints the text null.
	 */
	private String source;

	private long counts;

	private long inputCallsDuration;

	/**
	 * Averages are stored as long, so the caller must round or truncate before setting them: a
	 * duration of 10 over 4 calls, 2.5, can only be kept as 2 or 3.
	 */
	private long inputCallsAvgDuration;

	private long inputTalkTime;

	private long inputCallsAvgTalkTime;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getCounts() {
		return counts;
	}

	public void setCounts(long counts) {
		this.counts = counts;
	}

	public long getInputCallsDuration() {
		return inputCallsDuration;
	}

	public void setInputCallsDuration(long inputCallsDuration) {
		this.inputCallsDuration = inputCallsDuration;
	}

	public long getInputCallsAvgDuration() {
		return inputCallsAvgDuration;
	}

	public void setInputCallsAvgDuration(long inputCallsAvgDuration) {
		this.inputCallsAvgDuration = inputCallsAvgDuration;
	}

	public long getInputTalkTime() {
		return inputTalkTime;
	}

	public void setInputTalkTime(long inputTalkTime) {
		this.inputTalkTime = inputTalkTime;
	}

	public long getInputCallsAvgTalkTime() {
		return inputCallsAvgTalkTime;
	}

	public void setInputCallsAvgTalkTime(long inputCallsAvgTalkTime) {
		this.inputCallsAvgTalkTime = inputCallsAvgTalkTime;
	}

	@Override
	public String toString() {
		return "InputCallDTO{" +
				"_source='" +source + '\'' +
				", counts=" + counts +'\'' +
				", inputCallsDuration=" + inputCallsDuration+'\'' +
				", inputCallsAvgDuration=" + inputCallsAvgDuration + '\'' +
				", inputTalkTime=" + inputTalkTime + '\'' +
				", inputCallsAvgTalkTime=" + inputCallsAvgTalkTime + '\'' +
				'}';
	}
}
