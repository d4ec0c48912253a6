/*
 * Mutable bean for one row of figures keyed by a destination string, matching
 * JInputCallsSummaryDto field for field with a count, duration and talk-time totals, and their
 * averages.
 */
package com.obroro.cdr.api.dtos;

public class JOutputCallsSummaryDto {

	/**
	 * Stays null until set; toString then prints the text null inside the quotes.
	 */
	private String destination;

	private long counts;

	private long outputDuration;

	/**
	 * Like outputAvgTalkTime, a long, so a fractional average must be rounded or truncated before
	 * it is set: 7 over 2 calls can be kept as 3 or 4, never 3.5.
	 */
	private long outputAvgDuration;

	private long outputTalkTime;

	private long outputAvgTalkTime;


	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public long getCounts() {
		return counts;
	}

	public void setCounts(long counts) {
		this.counts = counts;
	}

	public long getOutputDuration() {
		return outputDuration;
	}

	public void setOutputDuration(long outputDuration) {
		this.outputDuration = outputDuration;
	}

	public long getOutputAvgDuration() {
		return outputAvgDuration;
	}

	public void setOutputAvgDuration(long outputAvgDuration) {
		this.outputAvgDuration = outputAvgDuration;
	}

	public long getOutputTalkTime() {
		return outputTalkTime;
	}

	public void setOutputTalkTime(long outputTalkTime) {
		this.outputTalkTime = outputTalkTime;
	}

	public long getOutputAvgTalkTime() {
		return outputAvgTalkTime;
	}

	public void setOutputAvgTalkTime(long outputAvgTalkTime) {
		this.outputAvgTalkTime = outputAvgTalkTime;
	}

	@Override
	public String toString() {
		return "OutputCallDTO{" +
				"_destination='" + destination + '\'' +
				", counts=" + counts + '\'' +
				", outputDuration=" + outputDuration + '\'' +
				", outputAvgDuration=" + outputAvgDuration + '\'' +
				", outputTalkTime" + outputTalkTime + '\'' +
				", outputAvgTalkTime" + outputAvgTalkTime + '\'' +
				'}';
	}


}
