package com.elrador.NTUtils;

import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Circle extends Shape 
{
	public int segments = 30;
	public float radius;
	
	@Override
	public void calculateOpenGLVertices() 
	{ 
		// One point per segment, two floats (x, y) each
		int vertexCount = segments * 2;
		int bytesPerFloat = Float.SIZE/Byte.SIZE;
		// With the default 30 segments that is 60 floats, or 240 bytes. OpenGL reads direct
		// buffers in native byte order.
		ByteBuffer circleByteBuffer = ByteBuffer.allocateDirect(vertexCount * bytesPerFloat);
		circleByteBuffer.order(ByteOrder.nativeOrder());
		this.vertices = circleByteBuffer.asFloatBuffer();
	    float rad = 0;	    
	    for(int i = 0; i<segments; i++)
	    {
	        this.vertices.put(FloatMath.cos(rad) * this.radius);
	        this.vertices.put(FloatMath.sin(rad) * this.radius);
	        // Each step advances 2π/segments, which is 12 degrees for 30.
	        rad += (float)Math.PI * 2 / segments;
	    }
	    // Rewind so readers start at the first vertex.
	    this.vertices.position(0);
	}
}
