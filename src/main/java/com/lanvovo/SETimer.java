package com.lanvovo;

/**
 * Timer advanced by hand, one step per logic frame. Durations and steps are in seconds.
 */
public class SETimer {
	private float duration;
	private float step;
	private float elapsed = 0;
	public boolean finished = false;
	
	public SETimer(float duration, float step) {
		this.duration = duration;
		this.step = step;
	}
	
	public void nextStep() {
		elapsed += step;
		if (elapsed >= duration) finished = true;
	}
	
	public float percent() {
		return Math.min(elapsed / duration, 1.0f);
	}
}
