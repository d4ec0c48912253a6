/*
 * Mutable bean holding five call counters, filled through its setters and read through its
 * getters; nothing in it computes or checks the values, so any consistency between them is up to
 * the code that sets them.
 */
package com.obroro.cdr.api.dtos;

public class JCallStatisticsDto {

	/**
	 * Primitive long fields start at 0, so an unset counter cannot be told apart from a real zero.
	 */
	private long inputAnsweredDuration;

	private long inputAnswered;

	private long inputLost;

	private long output;

	private long internal;


	public long getInputAnsweredDuration() {
		return inputAnsweredDuration;
	}

	public void setInputAnsweredDuration(long inputAnsweredDuration) {
		this.inputAnsweredDuration = inputAnsweredDuration;
	}

	public long getInputAnswered() {
		return inputAnswered;
	}

	public void setInputAnswered(long inputAnswered) {
		this.inputAnswered = inputAnswered;
	}

	public long getInputLost() {
		return inputLost;
	}

	public void setInputLost(long inputLost) {
		this.inputLost = inputLost;
	}

	public long getOutput() {
		return output;
	}

	public void setOutput(long output) {
		this.output = output;
	}

	public long getInternal() {
		return internal;
	}

	public void setInternal(long internal) {
		this.internal = internal;
	}

	@Override
	public String toString() {
		return "JCallStatistics{" +
				"inputAnsweredDuration=" + inputAnsweredDuration +
				", inputAnswered=" + inputAnswered +
				", inputLost=" + inputLost +
				", output=" + output +
				", internal=" + internal +
				'}';
	}
}
