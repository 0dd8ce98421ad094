/*
 * Builds vertex and texture-coordinate buffers for a width-by-height rectangle centred on the
 * origin, filling the two FloatBuffer fields inherited from Shape when calculateOpenGLVertices is
 * called.
 */
package com.elrador.NTUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Rectangle extends Shape {
	
	public float width;
	public float height;
	
	@Override
	public void calculateOpenGLVertices()
	{
		// For width 4 and height 2, the corners are (-2,-1), (-2,1), (2,-1), (2,1).
		float x = -width / 2;
		float y = -height / 2;
		
		 float[] vertices =
			    {
			        x, y,
			        x, y + height,
			        x + width, y,
			        x + width, y + height
			    };
		 
		 // Texture v runs opposite to y: the bottom corners get v = 1 and the top corners v = 0.
		 float[] textureVertices =
			    {
			        0.0f, 1.0f,
			        0.0f, 0.0f,
			        1.0f, 1.0f,
			        1.0f, 0.0f
			    };
		 
		// Each float takes 4 bytes. The direct buffer uses native byte order, and position(0)
		// makes reading start at the first value.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.vertices = byteBuf.asFloatBuffer();
		this.vertices.put(vertices);
		this.vertices.position(0);
		
		byteBuf = ByteBuffer.allocateDirect(textureVertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		this.textureVertices = byteBuf.asFloatBuffer();
		this.textureVertices.put(textureVertices);
		this.textureVertices.position(0);		
	}

}
