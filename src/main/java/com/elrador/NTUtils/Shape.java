/*
 * Holds the buffers, scale, angle, colour and centre common to drawn shapes;
 * calculateOpenGLVertices here does nothing and subclasses fill the buffers.
 */
package com.elrador.NTUtils;

import android.graphics.PointF;

import java.nio.FloatBuffer;

public class Shape {

	public FloatBuffer vertices = null;
	public FloatBuffer textureVertices = null;

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public float angle = 0.0f;

	public ColorStruct color = null;

	public PointF center = new PointF();

	public Shape()
	{
	}

	public void calculateOpenGLVertices()
	{	
	}
}
