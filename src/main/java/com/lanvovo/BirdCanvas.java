/*
 * Draws bird artwork on an Android Canvas: a side view with eye, two-tone beak and optional wing;
 * a front face; a translucent shadow; and a shareable score image. createScoreImage builds on the
 * side view and the shadow. It paints a level-coloured planet centred in a tunnel-coloured bitmap
 * and writes the score and a turn label inside it. It then fans birds over the planet's top,
 * clipping their shadows to the planet. All sizes come from the fractions declared here, which
 * Bird also reads for its textures.
 */
package com.lanvovo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elrador.NTUtils.CGRect;
import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.Utils;

public class BirdCanvas {
	/**
	 * Beak fractions are of the body width. The beak starts this far down the face, is BEAK_HEIGHT
	 * tall and BEAK_WIDTH long, and sits outside the body on its right.
	 */
	public static float BEAK_MARGIN = 0.36f; // percentage of size
	public static float BEAK_HEIGHT = 0.4f; // percentage of size
	public static float BEAK_WIDTH = 0.3f; // percentage of size
	public static float WING_SIZE_HEIGHT = 0.2f; // percentage of bird size
	public static float WING_SIZE_WIDTH = 0.4f; // percentage of bird size
	public static float WING_DELTA_Y = 0.08f; // percentage of bird height
	public static float WING_ORIGIN_Y = 0.12f; // percentage of bird height
	public static float WING_X = 0.18f; // percentage of bird width
	public static String BEAK_YELLOW = "ffde00";
	public static String BEAK_ORANGE = "ff9600";
	public static String DARK_BEAK_ORANGE = "e08402";
	
	public static Bitmap createScoreImage(Context context, int score, int mode, boolean facingRight) {
		// create text image
		
		Rect bounds = new Rect();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface bodyFont = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-CondensedBold.ttf");
		Typeface lightBodyFont = Typeface.createFromAsset(context.getAssets(), "Avenir-Light.ttf");
		Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "Avenir-Medium.ttf");
		
		// prepare text
		
		String text = score + "";
		// Singular only for exactly one turn.
		String subtext = context.getResources().getString(score != 1 ? R.string.turn_plural : R.string.turn_singular).toUpperCase();
		String footer = Settings.APP_NAME + " - " + Settings.APP_URL;
		
		// calculate sizes

		paint.setTypeface(bodyFont);
		paint.setTextSize(180);
		paint.getTextBounds(text, 0, text.length(), bounds);
		float textWidth = bounds.width();
		float textHeight = bounds.height();
		
		paint.setTypeface(boldFont);
		paint.setTextSize(32);
		paint.getTextBounds(subtext, 0, subtext.length(), bounds);
		float subtextWidth = bounds.width();
		float subtextHeight = bounds.height();
		
		float spacing = 16;
		float topTextHeight = 32 + 180; // sum of both text sizes
		
		// For example, a measured width of 300 beats 228 and gives 435, then birdSize 87 and
		// margin 26.
		float diameter = Math.round(Math.max((topTextHeight + spacing), Math.max(textWidth, subtextWidth)) * 1.45f);
		float birdSize = Math.round(diameter * 0.20);
		float margin = Math.round(birdSize * 0.3);
		
		float totalHeightForPlanet = diameter + 2 * birdSize;
		float surplusHeight = 60;
		float totalHeight = totalHeightForPlanet + 2 * surplusHeight;
		
		int tunnelColor = Color.parseColor(LevelManager.sharedInstance(mode).tunnelColor());
		
		// The planet is centred in the bitmap. With diameter 435, the bitmap is 435 + 52 + 120 =
		// 607 wide and 435 + 174 + 120 = 729 tall. The planet starts at (86, 147), so its centre
		// (303.5, 364.5) is the bitmap centre, which the rotations below rely on.
		Bitmap bitmap = Bitmap.createBitmap((int)(diameter + margin * 2 + surplusHeight * 2), (int)totalHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(tunnelColor, PorterDuff.Mode.SRC_OVER);
		
		// level color
		
		int levelForScore = LevelManager.sharedInstance(mode).levelForScore(score);
		LevelManager.Level currentLevel = LevelManager.sharedInstance(mode).level(levelForScore);
		ColorStruct mainColor = currentLevel.levelColor;
		paint.setColor(mainColor.color());
		
		// draw planet
		
		CGRect planetRect = CGRect.make(surplusHeight + margin, totalHeight - surplusHeight - diameter - birdSize, diameter, diameter);
		paintCircle(canvas, planetRect.x(), planetRect.y(), diameter, paint);
		
		// draw texts
		
		paint.setColor(tunnelColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres the score-and-label block vertically in the planet. Adding textHeight puts the
		// score's baseline at the bottom of its measured box.
		float y = planetRect.y() + ((planetRect.height() - textHeight - subtextHeight - spacing) / 2) + textHeight;
		
		paint.setTypeface(bodyFont);
		paint.setTextSize(180);
		canvas.drawText(text, canvas.getWidth() / 2, y, paint);
		
		y += spacing + subtextHeight;
		
		paint.setTypeface(boldFont);
		paint.setTextSize(32);
		canvas.drawText(subtext, canvas.getWidth() / 2, y, paint);
		
		paint.setTypeface(lightBodyFont);
		paint.setTextSize(20);
		paint.setColor(Color.parseColor(mode == 0 ? "#555555" : "#dddddd"));
		canvas.drawText(footer, canvas.getWidth() / 2, totalHeight - 20, paint);
		
		// draw birds
		
		canvas.save();
		
		if (!facingRight) {
			// Mirrors everything drawn before the outer restore about the vertical centre line, so
			// the birds face left.
			canvas.scale(-1, 1, canvas.getWidth() / 2, canvas.getHeight());
		}
		
		// Draws one bird for each started block of totalTurns points, and at least one. With
		// totalTurns 10, a score of 25 gives 3 birds and a score of 0 gives 1.
		int turnCount = (int)Math.ceil(score / (float)LevelManager.sharedInstance(mode).totalTurns);
		if (turnCount == 0) turnCount = 1;
		
		// For one or two birds, the step depends only on bird size: 87 px gives -0.91 rad, about
		// -52 degrees.
		float birdAngleIncrement = (float)Utils.radianToDegrees(-1 * birdSize * 0.0105f);
		
		// From three birds on, the arc grows 30 degrees per bird until it is a full circle at 12.
		// Each bird shrinks to its share of the arc, at a radius reduced by 1.3 times the old
		// size. For example, 6 birds with diameter 435 and size 87 cover 180 degrees at 30 degrees
		// apart, each about 55 px.
		if (turnCount > 2) {
			float birdsSpan = (float)Math.PI * 2;

			if (turnCount < 12) {
				birdsSpan = turnCount * birdsSpan / 12; // span grows until 12 turns
			}
			
			// birds are resized to fit around the planet
			birdSize = birdsSpan * (planetRect.width() / 2 - 1.3f * birdSize) / turnCount;
			birdAngleIncrement = (float)Utils.radianToDegrees(-birdsSpan / turnCount);
		}
		
		// Centres the fan on the top of the planet, so the angles are symmetric around zero. Two
		// 87 px birds sit near +26 and -26 degrees; three birds sit at 30, 0 and -30.
		float startAngle = -(birdAngleIncrement * turnCount / 2) + birdAngleIncrement / 2;			
		if (turnCount % 2 == 1) {
			startAngle = -birdAngleIncrement * (float)Math.floor(turnCount / 2.0f);
		}
		
		Path mask = new Path();

		float planetRadius = planetRect.width() / 2;		
		mask.addCircle(planetRect.x() + planetRadius, planetRect.y() + planetRadius, planetRadius, Path.Direction.CW);
		
		for (int i = 0; i < turnCount; i++) {
			float angle = startAngle + i * birdAngleIncrement;
			
			canvas.save();
			
			if (turnCount > 1) {
				// Rotates about the bitmap centre, which is the planet centre, so each bird moves
				// around the rim; a single bird stays upright at the top.
				canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
			
			// The bird's bottom edge and the top of its shadow both sit yOffset below the top of
			// the planet, so the bird overlaps the rim by 3 percent of its size.
			float yOffset = Math.round(birdSize * 0.03f);
			
			// draw bird
			
			drawBird(canvas, CGRect.make(planetRect.x() + planetRect.width() / 2 - birdSize / 2, planetRect.y() - birdSize + yOffset, birdSize, birdSize), birdSize, birdSize, true, false, currentLevel.darkBeak, mainColor, false);
			
			// draw shadow (clip to planet)
			
			canvas.save();
			
			// If clipping throws, the exception is swallowed and the shadow is drawn unclipped.
			try { // clipping may not be supported
				canvas.clipPath(mask);
			} catch (Exception e) {
				
			}
			
			drawBirdShadow(canvas, CGRect.make(planetRect.x() + planetRect.width() / 2 - birdSize / 2, planetRect.y() + yOffset, birdSize, birdSize), birdSize, birdSize);
			// These two restores balance the clip save and the per-bird rotation save. The restore
			// after the loop undoes the mirror.
			canvas.restore();
			canvas.restore();
		}
		
		canvas.restore();
		
		return bitmap;
	}
	
	/**
	 * Draws a body of width by height centred in bounds, filled only when mainColor is non-null.
	 * The eye and its reflection sit near the right edge, and the optional wing is white. The beak
	 * extends past the body's right edge, so callers must leave BEAK_WIDTH of room there.
	 * flipImage mirrors the whole drawing inside bounds.
	 */
	public static void drawBird(Canvas canvas, CGRect bounds, float width, float height, boolean drawWing, boolean openBeak, boolean darkBeak, ColorStruct mainColor, boolean flipImage) {
		canvas.save();
		
		if (flipImage) {
			canvas.scale(-1, 1, bounds.x() + bounds.width() / 2, bounds.y());
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		float beakMarginTop = Math.round(BirdCanvas.BEAK_MARGIN * width);
		float beakHeight = Math.round(BirdCanvas.BEAK_HEIGHT * width);
		float beakLength = Math.round(BirdCanvas.BEAK_WIDTH * width);

		// Every feature scales with width. For width 100, the eye is 22 across and sits 10 from
		// the right edge and 24 from the top.
		float eyeSize = Math.round(width * 0.22);
		
		float eyeMarginTop = Math.round((1f - BirdCanvas.BEAK_MARGIN - BirdCanvas.BEAK_HEIGHT) * width);
		float eyeMarginLeft = Math.round(width * 0.10);
		
		// internal bird
		
		CGRect internalRect = CGRect.make(
			bounds.x() + (bounds.width() - width) / 2, 
			bounds.y() + (bounds.height() - height) / 2, 
			width, 
			height
		);
		
		if (mainColor != null) {
			paint.setColor(mainColor.color());
			canvas.drawRect(internalRect, paint);
		}
		
		// eye
		
		paint.setColor(Color.BLACK);
		
		float eyeX = internalRect.x() + internalRect.width() - eyeMarginLeft - eyeSize;
		float eyeY = internalRect.y() + eyeMarginTop;
		
		paintCircle(canvas, eyeX, eyeY, eyeSize, paint);
		
		// reflection
		
		float reflectionSize = Math.round(width * 0.06);
		
		float reflectionX = internalRect.x() + internalRect.width() - (eyeMarginLeft + Math.round(width * 0.03)) - reflectionSize;
		float reflectionY = eyeY + Math.round(width * 0.03);

		paint.setColor(Color.WHITE);
		paintCircle(canvas, reflectionX, reflectionY, reflectionSize, paint);
		
		// beak
		
		float angle = 0;
		// For width 100 the tips of an open beak move 10 apart vertically and draw 5 closer.
		if (openBeak) angle = Math.round(width * 0.1);
		paint.setStyle(Paint.Style.FILL);
		
		float beakY = internalRect.y();
		float beakX = internalRect.x() + internalRect.width(); 
		
		paint.setColor(Color.parseColor("#" + BirdCanvas.BEAK_YELLOW));
		
		Path p = new Path();		
		// The upper triangle runs down the body edge from the beak top to the beak middle, with
		// its tip BEAK_WIDTH to the right. The lower triangle mirrors it below the middle.
		p.moveTo(beakX, beakY + beakMarginTop);
		p.lineTo(beakX, beakY + beakMarginTop + beakHeight / 2);
		p.lineTo(beakX + beakLength - angle / 2, beakY + beakMarginTop + beakHeight / 2 - angle);
		p.close();
		canvas.drawPath(p, paint);
		
		paint.setColor(Color.parseColor("#" + (darkBeak ? BirdCanvas.DARK_BEAK_ORANGE : BirdCanvas.BEAK_ORANGE)));
		p.reset();
		p.moveTo(beakX, beakY + beakMarginTop + beakHeight);
		p.lineTo(beakX, beakY + beakMarginTop + beakHeight / 2);
		p.lineTo(beakX + beakLength - angle / 2, beakY + beakMarginTop + beakHeight / 2 + angle);
		p.close();
		canvas.drawPath(p, paint);
		
		// wing
		
		if (drawWing) {
			paint.setColor(Color.WHITE);
			// Centres the wing WING_X left of and WING_ORIGIN_Y below the body centre; wingOriginY
			// is negative, so subtracting it moves the wing down.
			float wingOriginY = -Math.round(BirdCanvas.WING_ORIGIN_Y * width);
			float wingX = Math.round(BirdCanvas.WING_X * width);
			float wingSizeWidth = Math.round(BirdCanvas.WING_SIZE_WIDTH * width);
			float wingSizeHeight = Math.round(BirdCanvas.WING_SIZE_HEIGHT * width);
			
			canvas.drawRect(CGRect.make(
				internalRect.x() + internalRect.width() / 2 - wingX - wingSizeWidth / 2, 
				internalRect.y() + internalRect.height() / 2 - wingOriginY - wingSizeHeight / 2, 
				wingSizeWidth, 
				wingSizeHeight), paint);
		}
		
		canvas.restore();
	}
	
	/**
	 * Draws a front-facing bird over an optional fill of bounds: two mirrored eyes, open with
	 * highlights or closed as X marks, and a diamond beak made of two triangles. Only the width of
	 * bounds sets the proportions.
	 */
	public static void drawBirdFace(Canvas canvas, CGRect bounds, ColorStruct mainColor, boolean darkBeak, boolean closedEyes) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// draw mainColor
		
		if (mainColor != null) {
			paint.setColor(mainColor.color());
			canvas.drawRect(bounds, paint);
		}
		
		// sizes
		
		float width = bounds.width();
		
		float m = 1.0f; // size factor
		float eye_size = m * 0.197f * width;
		float eye_white = m * 0.061f * width;
		float beak_width = m * 0.335f * width;
		float beak_height = m * 0.335f * width;
		float beak_y = m * 0.451f * width;
		
		float beak_x = (width - beak_width) / 2;
	
		// draw eyes
		
		float eye_y = m * 0.188f * width;
		float white_x = m * 0.285f * width;
		float white_y = m * 0.315f * width;
		
		float eye_x = bounds.x() + eye_y;
		float eye_yy = bounds.y() + m * 0.285f * width;
		
		float eye_x2 = bounds.x() + bounds.width() - eye_y - eye_size;
		
		Path path = new Path();
		
		if (closedEyes) {			
			float size = bounds.width() * 0.05f; 
			
			paint.setColor(Color.BLACK);
				
			float margin = size / 1.5f;
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeWidth(size);
					
			path.reset();
			path.moveTo(eye_x + margin, eye_yy + margin);
			path.lineTo(eye_x + eye_size - margin, eye_yy + eye_size - margin);
			path.moveTo(eye_x + eye_size - margin, eye_yy + margin);
			path.lineTo(eye_x + margin, eye_yy + eye_size - margin);
			canvas.drawPath(path, paint);
			
			path.reset();
			path.moveTo(eye_x2 + margin, eye_yy + margin);
			path.lineTo(eye_x2 + eye_size - margin, eye_yy + eye_size - margin);
			path.moveTo(eye_x2 + eye_size - margin, eye_yy + margin);
			path.lineTo(eye_x2 + margin, eye_yy + eye_size - margin);
			canvas.drawPath(path, paint);
		}
		else {
			paint.setStyle(Paint.Style.FILL);
			
			paint.setColor(Color.BLACK);
			paintCircle(canvas, eye_x, eye_yy, eye_size, paint);
			paintCircle(canvas, eye_x2, eye_yy, eye_size, paint);
			
			paint.setColor(Color.WHITE);
			paintCircle(canvas, bounds.x() + white_x, bounds.y() + white_y, eye_white, paint);
			paintCircle(canvas, bounds.x() + bounds.width() - eye_y - eye_size + (white_x - eye_y), bounds.y() + white_y, eye_white, paint);
		}
		
		// draw beak
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#" + BirdCanvas.BEAK_YELLOW));
		
		path.reset();
		// beak_left is the horizontal centre of bounds. For width 100, the upper triangle spans y
		// 45.1 to 61.85 and the lower one reaches 78.6, both 33.5 wide. The open paths are closed
		// implicitly when filled.
		float beak_left = bounds.x() + beak_x + beak_width / 2;
		float beak_top = bounds.y() + beak_y;
		
		path.moveTo(beak_left, beak_top);
		path.lineTo(beak_left + beak_width / 2, beak_top + beak_width / 2);
		path.lineTo(beak_left - beak_width / 2, beak_top + beak_width / 2);
		canvas.drawPath(path, paint);
		
		paint.setColor(Color.parseColor("#" + (darkBeak ? BirdCanvas.DARK_BEAK_ORANGE : BirdCanvas.BEAK_ORANGE)));
		path.reset();
		path.moveTo(beak_left, beak_top + beak_height);
		path.lineTo(beak_left + beak_width / 2, beak_top + beak_width / 2);
		path.lineTo(beak_left - beak_width / 2, beak_top + beak_width / 2);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Draws the body and a beak triangle in black at alpha 51 of 255, about 20 percent. The beak
	 * is measured from the bottom edge, so the shadow mirrors the bird's outline vertically.
	 */
	public static void drawBirdShadow(Canvas canvas, CGRect bounds, float width, float height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		float beakMarginBottom = Math.round(BirdCanvas.BEAK_MARGIN * width);
		float beakHeight = Math.round(BirdCanvas.BEAK_HEIGHT * width);
		float beakLength = Math.round(BirdCanvas.BEAK_WIDTH * width);
		
		CGRect internalRect = CGRect.make(
			bounds.x() + (bounds.width() - width) / 2, 
			bounds.y() + (bounds.height() - height) / 2, 
			width, 
			height
		);
		
		paint.setARGB(51, 0, 0, 0);
		canvas.drawRect(internalRect, paint);

		// beak shadow
		
		float beakY = internalRect.y() + internalRect.height();
		float beakX = internalRect.x() + internalRect.width(); 
		
		Path p = new Path();		
		p.moveTo(beakX, beakY - beakMarginBottom);
		p.lineTo(beakX, beakY - beakMarginBottom - beakHeight);
		p.lineTo(beakX + beakLength, beakY - beakMarginBottom - beakHeight / 2);
		p.close();
		canvas.drawPath(p, paint);
	}
	
	/**
	 * x and y are the top-left corner of the circle's bounding square, and size is its diameter.
	 */
	private static void paintCircle(Canvas canvas, float x, float y, float size, Paint paint) {
		canvas.drawCircle(x + size / 2, y + size / 2, size / 2, paint);
	}
}
