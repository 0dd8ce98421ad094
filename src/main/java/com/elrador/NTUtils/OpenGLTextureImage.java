package com.elrador.NTUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap to draw on with a canvas, uploaded as a GL texture and shown on a rectangle of the
 * same size. Upload and bind on the GL thread.
 */
public class OpenGLTextureImage 
{
	public Bitmap bitmap;
	public Canvas canvas;
	public Rectangle rectangle = null;
	
	// Set after drawing on the canvas to have the next createTexture upload again.
	public boolean textureNeedsCreation = false;
	
	private int width;
	private int height;
	private int[] textureID = new int[1];
	private boolean hasTexture = false;
	private int lastContextID = 0;
	
	public OpenGLTextureImage(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
	}
	
	/**
	 * Builds the rectangle with the bitmap's size, centred on the origin.
	 */
	public void createRectangle()
	{
		this.rectangle = new Rectangle();
		this.rectangle.width = this.width;
		this.rectangle.height = this.height;
		this.rectangle.calculateOpenGLVertices();
	}
	
	public void clearCanvas()
	{
		this.bitmap.eraseColor(Color.TRANSPARENT);
	}
	
	/**
	 * Uploads the bitmap when contextID is new or textureNeedsCreation is set, otherwise does
	 * nothing, so it is cheap to call every frame. A new context gets a new texture id, since the
	 * old one died with its context. The same context keeps its id.
	 */
	public void createTexture(GL10 gl, int contextID)
	{
		boolean newContext = !this.hasTexture || contextID != this.lastContextID;
		if (!newContext && !this.textureNeedsCreation) return;
		
		if (newContext)
		{
			gl.glGenTextures(1, this.textureID, 0);
			this.hasTexture = true;
			this.lastContextID = contextID;
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureID[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Sizes are not powers of two, which needs clamping on many GPUs.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
		
		this.textureNeedsCreation = false;
	}
	
	public void bindTexture(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureID[0]);
	}
}
