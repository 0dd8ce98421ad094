/*
 * Holds the sizes and prerendered textures for the player's bird. setRadius derives a square body,
 * a wing rectangle and bitmap textures for the bird and its shadow. updateWingY flaps the wing by
 * flipping its vertical offset every sixth call. setRadius must run before the textures or wing
 * values are used.
 */
package com.lanvovo;

import com.elrador.NTUtils.CGRect;
import com.elrador.NTUtils.ColorManager;
import com.elrador.NTUtils.OpenGLTextureImage;
import com.elrador.NTUtils.Rectangle;

public class Bird {
	public Rectangle bird;
	public Rectangle wing;
	public float radius;
	
	public Bird() {
		bird = new Rectangle();
		wing = new Rectangle();
		wing.color = ColorManager.colorStructFromHex("ffffff");
	}
	
	public float wingX;
	public float wingY;
	
	private float wingYDelta;
	private float wingYOrigin;
	
	public OpenGLTextureImage birdTexture;
	public OpenGLTextureImage shadowTexture;
	
	public void setRadius(float radius) {
		this.radius = radius;
		
		// The body side is 2.3 times the radius. For radius 20 the side is 46, the beak is 14 and
		// the texture is 74 wide, leaving beak room right of the centred body.
		bird.width = Math.round(radius * 2 * 1.15);
		bird.height = bird.width;
		bird.color = ColorManager.colorStructFromHex("000000");
		bird.calculateOpenGLVertices();
		
		int beakWidth = Math.round(BirdCanvas.BEAK_WIDTH * bird.width);
		
		int textureWidth = (int)(bird.width + 2 * beakWidth);
		
		birdTexture = new OpenGLTextureImage(textureWidth, textureWidth);		
		birdTexture.clearCanvas();
		BirdCanvas.drawBird(birdTexture.canvas, CGRect.make(0, 0, textureWidth, textureWidth), bird.width, bird.height, false, false, false, null, false);		
		birdTexture.createRectangle();
		
		shadowTexture = new OpenGLTextureImage(textureWidth, textureWidth);		
		shadowTexture.clearCanvas();
		BirdCanvas.drawBirdShadow(shadowTexture.canvas, CGRect.make(0, 0, textureWidth, textureWidth), bird.width, bird.height);		
		shadowTexture.createRectangle();
		
		wingYDelta = Math.round(BirdCanvas.WING_DELTA_Y * bird.height);
		wingYOrigin = -Math.round(BirdCanvas.WING_ORIGIN_Y * bird.height);
		
		wingX = -Math.round(BirdCanvas.WING_X * bird.height);
		
		wing.width = Math.round(BirdCanvas.WING_SIZE_WIDTH * bird.width);
		wing.height = Math.round(BirdCanvas.WING_SIZE_HEIGHT * bird.height);
		wing.calculateOpenGLVertices();
	}
	
	private int wingStep = 0;
	
	public void updateWingY() {
		wingStep++;
		
		// Each flap phase lasts six calls. With radius 20, wingY alternates between -10 and -2,
		// and it stays 0 until the sixth call.
		if (wingStep == 6) {
			wingYDelta *= -1;
			wingStep = 0;
			
			wingY = wingYOrigin + wingYDelta;			
		}
	}
}
