/*
 * Interpolates red, green and blue linearly between two colours over a fixed number of steps,
 * writing the result into a caller's ColorStruct.
 */
package com.elrador.NTUtils;

public class GradientManager 
{
	public int numberOfSteps = 0;
	private float startR, startG, startB;
	private float incR, incG, incB;
	
	public GradientManager(ColorStruct startColor, ColorStruct endColor, int numberOfSteps)
	{
		this.numberOfSteps = numberOfSteps;
		// Counts above one are reduced by one so the last step lands exactly on the end colour: 5
		// steps give 4 increments, with step 4 being endColor.
		if (this.numberOfSteps > 1) this.numberOfSteps--;
		this.incR = (endColor.r - startColor.r)/this.numberOfSteps;
		this.incG = (endColor.g - startColor.g)/this.numberOfSteps;
		this.incB = (endColor.b - startColor.b)/this.numberOfSteps;
		this.startR = startColor.r;
		this.startG = startColor.g;
		this.startB = startColor.b;
	}
	
	public void incrementGradient(ColorStruct color, int step)
	{
		// Steps beyond the end are clamped to the end colour. Alpha is left unchanged.
		if (step >= this.numberOfSteps) step = this.numberOfSteps;
		color.r = this.startR + step*this.incR;
		color.g = this.startG + step*this.incG;
		color.b = this.startB + step*this.incB;
	}
}
