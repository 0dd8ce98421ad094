/*
 * Runs a one-button game in which a bird circles a planet inside a ring-shaped tunnel while traps
 * with moving holes orbit the other way, and draws it with OpenGL ES 1.x on a GLSurfaceView. State
 * moves INITIAL → WAITING (reset) → NORMAL (first tap) → GAMEOVER (collision) → RESTART (restart),
 * and restartLogic calls reset when its timer ends. gameLogic advances the simulation one step per
 * call, and onDrawFrame draws whatever that state currently holds. The traps list is shared
 * between the two, so adding and removing traps and iterating it for drawing are done under
 * synchronized(this). layoutElements must run with a valid size before onSurfaceCreated and reset,
 * because it creates the tunnel and score textures they use.
 */
package com.lanvovo;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import com.elrador.NTUtils.Circle;
import com.elrador.NTUtils.ColorManager;
import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.GradientManager;
import com.elrador.NTUtils.OpenGLTextureImage;
import com.elrador.NTUtils.Rectangle;
import com.elrador.NTUtils.Shape;
import com.elrador.NTUtils.Utils;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the GLSurfaceView.Renderer callbacks. Every SETimer here is built with a 1/60 step,
 * so animation durations assume 60 gameLogic calls per second.
 */
public class FlapRenderer implements GLSurfaceView.Renderer {

    /**
     * reset sets WAITING, tap moves WAITING to NORMAL, a collision in gameLogic sets GAMEOVER,
     * restart moves GAMEOVER to RESTART, and INITIAL skips both drawing and logic.
     */
    public static enum GameState { INITIAL, NORMAL, WAITING, GAMEOVER, RESTART };
    /**
     * Pixels per design unit, set once in layoutElements as round(0.45*width)/150. For example,
     * width 1000 gives 450/150 = 3.0, so the tunnel radius becomes 150*3 = 450 px.
     */
    float PTM_RATIO;

    /**
     * Incremented on each onSurfaceCreated and passed to every createTexture call, so each GL
     * context gets its own number.
     */
    private int contextID = 0;
    /**
     * Guards the one-time sizing and texture creation in layoutElements; later calls only
     * re-center.
     */
    private boolean didLayout = false;
    /**
     * Selects the LevelManager instance and the direction: mode 0 means clockwise.
     */
    int mode;
    /**
     * turns is the score, turnsInLevel counts toward the current level's numberOfTurns, and
     * levelIndex selects the level.
     */
    int turns, turnsInLevel, levelIndex;
    
    /**
     * When true the bird angle decreases while traps' angles increase; when false both directions
     * are reversed.
     */
    private boolean CW = false;
    FlapSurfaceView parent;
    GameState state;

    private Circle planet;
    private Circle tunnel;
    private Bird bird;
    /**
     * Cached in layoutElements as the unrotated y of the planet's top and of the tunnel's outer
     * edge, the starting points that trap, bird and shadow positions are rotated from.
     */
    private float planetCenterYPlusRadius, planetCenterYPlusTunnelRadius;
    /**
     * Radial width of the ring between the planet surface and the tunnel edge, in pixels.
     */
    private float tunnelHeight;
    /**
     * birdRadius is the bird's distance from the planet center, clamped to the min/max so the body
     * stays between planet and tunnel edge.
     */
    private float birdRadius, birdMinRadius, birdMaxRadius;
    /**
     * Degrees; wrapping past 0 or 360 counts one turn in updateBirdPosition.
     */
    private float birdAngle;
    private float birdAngleIncrement;
    private float shadowOffset;

    public ColorStruct clearColor;

    /**
     * Set to 5.6 on each tap; updateBirdPosition adds it to a gravity term that grows with
     * fallTime.
     */
    private float jumpVelocity;
    private float gravity;
    /**
     * Seconds since the last tap, advanced by timeStep on every updateBirdPosition call.
     */
    private float fallTime;
    private float timeStep;
    
    /**
     * Half the angular width of a trap at the planet surface, in degrees;
     * checkBirdCollisionWithTrap skips traps farther than this from the bird.
     */
    private float minCollisionAngle;
    /**
     * Degrees each trap moves per step, taken from the current level in updateSpeeds.
     */
    private float trapAngularSpeed;

    /**
     * Static copy of the tunnel radius in pixels, written in layoutElements.
     */
    public static float TUNNEL_RADIUS = 0;
    /**
     * Durations in seconds for the trap, level-change and game-over fades, and for the restart
     * animation.
     */
    public static float APPEAR_DURATION = 0.2f;
    public static float GAMEOVER_DURATION = 0.35f;
    
    /**
     * Replaced by a new list on each reset; drawn from onDrawFrame while gameLogic updates it.
     */
    ArrayList<Trap> traps = null;
    /**
     * Traps that finished disappearing are collected here during iteration and removed afterwards,
     * because removing from traps inside its for-each would break the loop.
     */
    ArrayList<Trap> toRemove = null;
    
    /**
     * Non-null only during a level change; when it finishes, gameLogic creates the next level's
     * traps.
     */
    SETimer removeTimer = null;
    
    /**
     * Drives the background fade to gameOverColor; once set back to null, gameLogic treats the
     * game-over animation as done.
     */
    SETimer gameOverTimer = null;
    private String gameOverColor;
    
    SETimer restartTimer = null;
    /**
     * Start values and distances captured in restart so restartLogic can interpolate the bird back
     * to its starting radius and angle.
     */
    private float go_angleDist;
    private float go_radiusDist;
    private float go_originAngle;
    private float go_originRadius;
    private float go_targetBirdRadius;
    
    /**
     * Set by addTurn, gameOver or restart and cleared when the timer driving that animation
     * finishes.
     */
    GradientManager levelGradient = null;
    GradientManager birdGradient = null;
    
    /**
     * Scratch point reused by every collision check to hold the bird center rotated into the
     * trap's frame.
     */
    PointF collisionPoint = null;
    
    OpenGLTextureImage tunnelTexture = null;
    OpenGLTextureImage scoreTexture;
    /**
     * Used for the score text; layoutElements draws the tunnel with its own local Paint.
     */
    Paint paint;

    /**
     * Only sets up colors, shapes and the font; textures are made in layoutElements because their
     * size depends on the view width.
     */
    public FlapRenderer(FlapSurfaceView parent, int mode) {
        this.parent = parent;
        this.mode = mode;
        this.CW = (this.mode == 0);
        this.gameOverColor = LevelManager.sharedInstance(mode).gameOverColor();

        // Set the background color to black ( rgba ).
        this.clearColor = ColorManager.colorStructFromHex("000000");
        
        // INITIAL keeps drawing and logic idle until reset is called.
        state = GameState.INITIAL;
        // gravity and timeStep feed the fall curve in updateBirdPosition.
        gravity = -10.0f;
        timeStep = 0.05f;
        
        planet = new Circle();
        tunnel = new Circle();
        tunnel.color = ColorManager.colorStructFromHex("ffffff");
        
        collisionPoint = new PointF();
        bird = new Bird();
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Typeface type = Typeface.createFromAsset(parent.getContext().getAssets(), "HelveticaNeue-CondensedBold.ttf");
        paint.setTypeface(type);
    }

    // Called if the geometry of the view changes, for example when the device's screen orientation changes.
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Set the OpenGL viewport to the same size as the surface.
        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();  
        // Orthographic projection in pixels with the origin at the bottom-left and y upward, so
        // every shape coordinate here is a screen pixel.
        gl.glOrthof(0, width, 0, height, -1.0f, 1.0f);  
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    // Called when the surface is created or recreated.
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL_REPLACE makes textured quads show the texel color and ignore the current glColor.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        
        contextID++;
        // tunnelTexture is created in layoutElements, so layout with a valid size has to happen
        // before the surface is created or this dereferences null.
        tunnelTexture.createTexture(gl, contextID);
        bird.birdTexture.createTexture(gl, contextID);
        bird.shadowTexture.createTexture(gl, contextID);
        // Called after the textures for this context have been created.
        parent.rendererIsReady();
    }

    // Called for each redraw of the view.
    public void onDrawFrame(GL10 gl) {
        // Clear the rendering surface.
        gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        //enable transparency
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        
        display(gl);

        gl.glDisable(GL10.GL_BLEND);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void display(GL10 gl) {
        // In INITIAL only the cleared background is shown.
        if (state != GameState.INITIAL) {
            
            //tunnel and planet
            scoreTexture.createTexture(gl, contextID);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            // The score quad is centered on the tunnel and sized to the planet's diameter, so it
            // lands in the hole cleared out of the tunnel texture.
            drawRectangleTexture(gl, tunnelTexture);
            drawRectangleTexture(gl, scoreTexture);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            
            // traps
            if (state != GameState.WAITING) {
                synchronized(this) {
                    for (Trap trap : traps) {
                        drawTrap(gl, trap);
                    }
                }
            }
            
            // bird
            pushAndPrepareMatrix(gl, bird.bird);
            // Moves the wing once per drawn frame, independent of the game step.
            bird.updateWingY();
            setGLColor(gl, bird.bird);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bird.bird.vertices);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            bird.birdTexture.bindTexture(gl);
            // Sets white before the textured draw.
            gl.glColor4f(1, 1, 1, 1);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bird.birdTexture.rectangle.vertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bird.birdTexture.rectangle.textureVertices);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            
            // The translation is applied in the bird's already rotated and scaled frame, so the
            // wing offset follows the bird's orientation.
            gl.glTranslatef(bird.wingX, bird.wingY, 0);
            setGLColor(gl, bird.wing);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bird.wing.vertices);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glPopMatrix();
            
            // bird shadow
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            drawRectangleTexture(gl, bird.shadowTexture);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }
    
    /**
     * Draws circle.segments vertices as a fan; the vertex buffer is expected to start at the
     * center.
     */
    public void drawCircle(GL10 gl, Circle circle)
    {
        pushAndPrepareMatrix(gl, circle);
        setGLColor(gl, circle);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, circle.vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, circle.segments);
        gl.glPopMatrix();
    }
    
    public void drawRectangle(GL10 gl, Rectangle rectangle)
    {
        pushAndPrepareMatrix(gl, rectangle);
        setGLColor(gl, rectangle);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, rectangle.vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
    
    /**
     * Callers must already enable GL_TEXTURE_2D and the texture-coordinate array; no color is set
     * because of GL_REPLACE.
     */
    public void drawRectangleTexture(GL10 gl, OpenGLTextureImage image) {
        image.bindTexture(gl);
        pushAndPrepareMatrix(gl, image.rectangle);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, image.rectangle.vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, image.rectangle.textureVertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
    
    /**
     * Traps still counting down their waitingTimer are not drawn.
     */
    public void drawTrap(GL10 gl, Trap trap) {
        //if trap is supposed to be visible
        if (trap.waitingTimer == null) {
            drawRectangle(gl, trap.top);
            drawRectangle(gl, trap.bottom);
        }
    }
    
    public void setGLColor(GL10 gl, Shape shape) {
        gl.glColor4f(shape.color.r, shape.color.g, shape.color.b, shape.color.a);
    }
    
    /**
     * Scales, then rotates, then moves to center. Shapes store the negated game angle (e.g.
     * bird.bird.angle = -birdAngle), so the rotation here is by the game angle itself.
     */
    public void pushAndPrepareMatrix(GL10 gl, Shape shape) {
        gl.glPushMatrix();
        gl.glTranslatef(shape.center.x, shape.center.y, 0);  
        gl.glRotatef(-shape.angle, 0, 0, 1);
        gl.glScalef(shape.scaleX, shape.scaleY, 0);
    }
    
    /**
     * Ignores sizes of 10 px or less. The first valid call sizes everything and builds the
     * textures; every valid call re-centers. Example: width 720 gives PTM_RATIO 324/150 = 2.16,
     * tunnel radius 324, planet radius 86.4 and tunnelHeight 237.6.
     */
    public void layoutElements(float width, float height)
    {
        //check if bounds are valid
        if (width > 10.00f && height > 10.00f) {

            if (!didLayout) {
                PTM_RATIO = Math.round(0.45 * width) / 150.0f;
                
                tunnel.radius = 150.0f * PTM_RATIO;
                planet.radius = 40.0f * PTM_RATIO;
                bird.setRadius(4.8f * PTM_RATIO);
                
                TUNNEL_RADIUS = tunnel.radius;
                tunnelHeight = tunnel.radius - planet.radius;
                
                shadowOffset = 0;
                // The bird's center may come no closer to the planet and no closer to the tunnel
                // edge than half its height.
                birdMinRadius = planet.radius + bird.bird.height / 2.00f;
                birdMaxRadius = tunnel.radius - bird.bird.height / 2.00f;
            
                //create and draw texture
            
                int texWidth, texHeight;
                //tunnel
                texWidth = (int)tunnel.radius*2;
                // The int cast binds before the multiplication, so the size is twice the truncated
                // radius.
                texHeight = (int)tunnel.radius*2;
            
                tunnelTexture = new OpenGLTextureImage(texWidth, texHeight);
                tunnelTexture.createRectangle();
            
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.parseColor(LevelManager.sharedInstance(mode).tunnelColor()));
                // Fills the whole texture square with a tunnel-colored disc.
                tunnelTexture.canvas.drawCircle(tunnel.radius, tunnel.radius, tunnel.radius, paint);
            
                //draw start line
                Path path = new Path();
                paint.setStyle(Paint.Style.STROKE);
                // Dash and gap are each tunnelHeight/17, so a fixed number of dashes fits across
                // the ring whatever the screen size.
                paint.setPathEffect(new DashPathEffect(new float[]{tunnelHeight/17.00f, tunnelHeight / 17.00f}, 0));
                // A vertical segment on the center column from the planet hole's edge to the
                // texture's edge.
                path.moveTo(tunnel.radius, tunnel.radius - planet.radius);
                path.lineTo(tunnel.radius, 0.0f);
            
                paint.setStrokeWidth(3 * PTM_RATIO);
                paint.setColor(Color.parseColor(LevelManager.sharedInstance(mode).startLineColor()));
                tunnelTexture.canvas.drawPath(path, paint);
            
                //erase middle part of tunnel
                paint.setStyle(Paint.Style.FILL);
                // CLEAR makes the planet-sized disc transparent, so the background clearColor
                // shows through as the planet.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                tunnelTexture.canvas.drawCircle(tunnel.radius, tunnel.radius, planet.radius, paint);
            
                //score
                int scoreWidth = (int)planet.radius*2;
                int scoreHeight = (int)planet.radius*2;
            
                scoreTexture = new OpenGLTextureImage(scoreWidth, scoreHeight);
                scoreTexture.createRectangle();
            }
        
            
        
            // Everything is re-centered on each valid call, so the cached y values below must be
            // recomputed after it.
            tunnel.center.x = width / 2.00f;
            tunnel.center.y = height / 2.00f;
        
            planet.center.x = tunnel.center.x;
            planet.center.y = tunnel.center.y;

            tunnelTexture.rectangle.center.x = tunnel.center.x;
            tunnelTexture.rectangle.center.y = tunnel.center.y;
        
            scoreTexture.rectangle.center.x = tunnel.center.x; 
            scoreTexture.rectangle.center.y = tunnel.center.y;
        
            planetCenterYPlusRadius = planet.center.y + planet.radius;
            planetCenterYPlusTunnelRadius = planet.center.y + tunnel.radius;

            // Counterclockwise play mirrors the bird body and its shadow horizontally.
            if (!CW) {
                bird.bird.scaleX = -1;
                bird.shadowTexture.rectangle.scaleX = -1;
            }
            
            didLayout = true;
        }
    }

    /**
     * Midpoint of the allowed band, e.g. min 100 and max 300 give 200.
     */
    public float initialBirdRadius() {
        return birdMinRadius + (birdMaxRadius - birdMinRadius) / 2.00f;
    }

    /**
     * Order matters: birdAngle must be set before createNewTraps, which places traps relative to
     * it, and updateScore needs the score texture from layoutElements.
     */
    public void reset()
    {
        traps = new ArrayList<Trap>();
        toRemove = new ArrayList<Trap>();
        
        state = GameState.WAITING;

        // Both values are the same position on screen; starting clockwise at 360 means the first
        // decrement gives 359 instead of wrapping and counting a turn.
        birdAngle = (CW) ? 360.00f : 0.00f;

        fallTime = 0.00f;
        birdRadius = initialBirdRadius();
        calculateBirdPosition();

        turns = 0;
        turnsInLevel = 0;
        levelIndex = 0;
        updateScore();
        
        createNewTraps();
        // Advances the bird one step so its geometry exists before the first frame in WAITING.
        updateBirdPosition();
        
        updateColor();
    }

    public void gameOverAnimationDone() {
        // Reports the final score; gameLogic keeps calling this on every GAMEOVER step after the
        // fade until restart changes the state.
        parent.gameOver(turns);
    }

    public void restart() {
        // Ignored in any other state.
        if (state == GameState.GAMEOVER) {
            state = GameState.RESTART;
            turns = 0;
            updateScore();
            ColorStruct levelColor = LevelManager.sharedInstance(mode).level(0).levelColor;
            
            restartTimer = new SETimer(GAMEOVER_DURATION, 1.00f/60.00f);

            // Background fades from the game-over color to level 0, and the bird from its current
            // color to level 0.
            levelGradient = new GradientManager(ColorManager.colorStructFromHex(gameOverColor),levelColor, 30);
            birdGradient = new GradientManager(bird.bird.color, LevelManager.sharedInstance(mode).level(0).levelColor, 30);

            // Their animation timers are not renewed here; restartLogic sets animationPercent
            // directly each step.
            for (Trap trap : traps) {
                trap.state = Trap.TrapState.DISAPPEARING;
            }

            go_targetBirdRadius = initialBirdRadius();
            go_originRadius = birdRadius;
            go_radiusDist = go_targetBirdRadius - go_originRadius;

            go_originAngle = birdAngle;
            // Clockwise the angle rises to 360, otherwise it falls to 0. E.g. clockwise at 300
            // gives a distance of 60 (300→360); counterclockwise at 120 goes 120→0.
            go_angleDist = (CW) ? 360 - birdAngle : birdAngle;
        }
    }

    /**
     * Called from gameLogic each RESTART step to interpolate colors, traps and bird by the timer's
     * percent.
     */
    public void restartLogic() {
        restartTimer.nextStep();
        float percent = restartTimer.percent();

        // Step index is numberOfSteps*percent, e.g. 30 steps at 50% gives step 15.
        levelGradient.incrementGradient(clearColor, (int)(levelGradient.numberOfSteps * percent));
        // Passes false because the bird's color is stepped separately by birdGradient.
        updateColor(clearColor, false);
        birdGradient.incrementGradient(bird.bird.color, (int)(levelGradient.numberOfSteps * percent));

        // Traps are DISAPPEARING, so calculateTrapPosition scales them by 1 - percent, shrinking
        // them to nothing without moving them.
        for (Trap trap : traps) {
            trap.animationPercent = percent;
            calculateTrapPosition(trap);
        }

        birdRadius = go_originRadius + go_radiusDist * percent;

        if (CW)
            birdAngle = go_originAngle + go_angleDist * percent;
        else
            birdAngle = go_angleDist * (1.0f - percent);

        calculateBirdPosition();

        // reset leaves the game in WAITING with fresh traps and level 0 colors.
        if (restartTimer.finished) {
            levelGradient = null;
            birdGradient = null;
            restartTimer = null;

            reset();
        }
    }



    /**
     * The first tap both starts the game and flaps, since the second test then sees NORMAL.
     */
    public void tap() {
        if (state == GameState.WAITING)
            state = GameState.NORMAL;
        
        if (state == GameState.NORMAL) {
            SoundManager.sharedInstance().playFlap();
            // Resetting fallTime restarts the fall curve, so the impulse applies before gravity
            // grows again.
            jumpVelocity = 5.6f;
            fallTime = 0;
        }
    }

    /**
     * Text size is 60% of the canvas height, shrunk by digit count. E.g. height 172 gives 103.2;
     * with 250 turns it is ×0.65 = 67.08, rounded to 67.
     */
    public void updateScore() {
        float textSize; 
        textSize = scoreTexture.canvas.getHeight() * 0.6f;
        
        //update text size according to the number of digits
        if (turns >= 100000)
            textSize *= 0.36f;
        else if (turns >= 10000)
            textSize *= 0.4f;
        else if (turns >= 1000)
            textSize *= 0.54f;
        else if (turns >= 100)
            textSize *= 0.65f;
        else if (turns >= 10)
            textSize *= 0.85f;
        
        //clean canvas
        scoreTexture.clearCanvas();

        paint.setColor(Color.parseColor(LevelManager.sharedInstance(mode).tunnelColor()));
        paint.setTextSize(Math.round(textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        
        //calculate text bounds
        String text = "" + turns;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        
        // Horizontally centered by Align.CENTER; adding half the measured text height to the
        // midpoint centers it vertically.
        scoreTexture.canvas.drawText(text, scoreTexture.canvas.getWidth()/2, scoreTexture.canvas.getHeight()/2 + (bounds.bottom - bounds.top)/2, paint);
        
        //request to create texture again
        scoreTexture.textureNeedsCreation = true;
    }

    /**
     * gameLogic sets GAMEOVER before calling this; the fade runs from the current level color to
     * gameOverColor over APPEAR_DURATION.
     */
    public void gameOver() {
        SoundManager.sharedInstance().playGameOver();

        gameOverTimer = new SETimer(APPEAR_DURATION, 1.00f/60.00f);
      
        levelGradient = new GradientManager(LevelManager.sharedInstance(mode).level(levelIndex).levelColor, ColorManager.colorStructFromHex(gameOverColor), 30);
    }

    public void updateColor() {
        updateColor(LevelManager.sharedInstance(mode).level(levelIndex).levelColor, true);
    }
    
    /**
     * The planet and trap shapes share the clearColor object itself, so changing clearColor in
     * place recolors them; the bird instead receives a copy.
     */
    public void updateColor(ColorStruct color, boolean updateBird) {
        clearColor.copyFromColor(color);
        
        planet.color = clearColor;
        for (Trap trap : traps) {
            trap.top.color = clearColor;
            trap.bottom.color = clearColor;
        }
        if (updateBird)
            bird.bird.color.copyFromColor(clearColor);
    }

    /**
     * Locked because display iterates traps while this adds to it.
     */
    public void createNewTraps()
    {
        synchronized (this)
        {
            // birdAngleIncrement must be current before stepTime is computed.
            updateSpeeds();

            //time in seconds for one full turn of the bird at 60 frames per second
            float stepTime = (360.00f / birdAngleIncrement) * 1.00f / 60.00f;
            
            LevelManager.Level level = LevelManager.sharedInstance(mode).level(levelIndex);

            //calculate minCollision angle
            //arcsin(hypotenuse / radius)
            float partialTrapWidth = level.trapWidth / 2.00f;
            // asin(half trap width / planet radius) in degrees. E.g. trapWidth 20 gives half 10
            // units against a 40-unit planet: asin(0.25) ≈ 14.48°; PTM_RATIO cancels since the
            // planet radius is also scaled by it.
            minCollisionAngle = (float)Math.asin((partialTrapWidth * PTM_RATIO) / planet.radius) * 180.00f / (float)Math.PI;
            
            int numberOfTraps = level.trapCount;

            //certain distance from each other - based on bird speed
            float distanceBetween = stepTime / (numberOfTraps+1) * 0.80f;

            //the difference between waitingTrap must be 80% of that time
            float waitingTrapDiff = Math.min(distanceBetween, 0.5f * 0.8f);

            //calculate the first angle
            float distance = Math.max(100, Math.min((level.angularSpeed +  birdAngleIncrement) * 0.80f * 60, (level.trapCount <= 1 ? 240 : 180)));
            // Offset toward the bird's direction of travel, so traps start ahead of it and
            // approach.
            float startAngle = (CW)? birdAngle - distance : birdAngle + distance;
            
            // Traps are spaced evenly, 360/n degrees apart, all going the same way round from the
            // first.
            for (int i = 0; i < numberOfTraps; i++) {
                addTrap(startAngle, waitingTrapDiff * i, APPEAR_DURATION, level);
                if (CW)
                    startAngle -= 360.00f / numberOfTraps;
                else
                    startAngle += 360.00f / numberOfTraps;
            }

            // Gives every new trap geometry before it is drawn; this also moves each one a single
            // step.
            for (Trap trap : traps)
                updateTrapPosition(trap);
        }
    }

    /**
     * The new trap is appended at once, so its index parity below includes itself.
     */
    public void addTrap(float angle, float waitingTime, float duration, LevelManager.Level level) {
        Trap trap = new Trap();
        traps.add(trap);
        trap.state = Trap.TrapState.APPEARING;
        
        //waiting time and animation
        if (waitingTime > 0)
            trap.waitingTimer = new SETimer(waitingTime, 1.00f/60.00f);
        
        trap.animationTimer = new SETimer(duration, 1.00f/60.00f);

        // Alternates the hole's initial direction: the first trap (size 1) moves down, the second
        // up.
        trap.holeMoveUp = traps.size() % 2 == 0;
        
        trap.setWidth(PTM_RATIO * level.trapWidth);
        trap.setHoleHeight(PTM_RATIO * level.trapHoleHeight);
        trap.holeSpeed = level.holeSpeed * PTM_RATIO;
        trap.angle = angle;

        // Margin in pixels that keeps the hole away from both the planet and the tunnel edge.
        float minDistanceFromStartLine = LevelManager.sharedInstance(mode).trapLimit * PTM_RATIO;
      
        trap.holeMinRadius = trap.halfHoleHeight + minDistanceFromStartLine;
        trap.holeMaxRadius = tunnelHeight - trap.halfHoleHeight - minDistanceFromStartLine;
      
        //random start position
        trap.holeRadius = new Random().nextFloat() * (trap.holeMaxRadius - trap.holeMinRadius)  + trap.holeMinRadius; // within lower and upper

        // Both bars are built at full tunnelHeight; calculateTrapPosition sets their actual length
        // through scaleY.
        trap.top = new Rectangle();
        trap.top.width = trap.width();
        trap.top.color = clearColor;
        trap.top.height = tunnelHeight;
        trap.top.calculateOpenGLVertices();
        
        trap.bottom = new Rectangle();
        trap.bottom.width = trap.width();
        trap.bottom.color = clearColor;
        trap.bottom.height = tunnelHeight;
        trap.bottom.calculateOpenGLVertices();
    }
    
    /**
     * The bird always moves 1 degree per step; only the trap speed comes from the level.
     */
    public void updateSpeeds() {
        birdAngleIncrement = 1.00f;
        trapAngularSpeed = LevelManager.sharedInstance(mode).level(levelIndex).angularSpeed;
    }

    /**
     * Turns the trap opposite to the bird, wrapping at most once per call, and bounces the hole
     * between its limits. E.g. radius 100, speed 2 and max 101 give 102, clamped to 101 with the
     * direction reversed.
     */
    public void updateTrapPosition(Trap trap) {
        
        //update traps' angular position
        if (CW) {
            trap.angle += trapAngularSpeed;
            if (trap.angle > 360.00f) {
                trap.angle -= 360.00f;
            }
        }
        else {
            trap.angle -= trapAngularSpeed;
            if (trap.angle < 0.00f) {
                trap.angle += 360.00f;
            }
        }
        
        //update hole radius
        if (trap.holeMoveUp) {
            trap.holeRadius += trap.holeSpeed;
            if (trap.holeRadius > trap.holeMaxRadius) {
                trap.holeRadius = trap.holeMaxRadius;
                trap.holeMoveUp = !trap.holeMoveUp;
            }
        }
        else {
            trap.holeRadius -= trap.holeSpeed;
            if (trap.holeRadius < trap.holeMinRadius) {
                trap.holeRadius = trap.holeMinRadius;
                trap.holeMoveUp = !trap.holeMoveUp;
            }
        }
        
        calculateTrapPosition(trap);
    }
    
    /**
     * Derives both bar lengths from the hole and scales them by the appear or disappear progress.
     * E.g. tunnelHeight 200, holeRadius 100, holeHeight 40: apart from the halfWidth added to
     * both, each bar is 80 long, leaving the gap 80..120 centered on holeRadius.
     */
    public void calculateTrapPosition(Trap trap) {
        float percent = 1.0f;
        
        if (trap.state == Trap.TrapState.APPEARING)
            percent = trap.animationPercent;
        else if (trap.state == Trap.TrapState.DISAPPEARING)
            percent = 1.00f - trap.animationPercent;
        
        float centerOfHole = trap.holeRadius + trap.holeHeight() / 2.00f;
        float topHoleMinusTrapHeight = centerOfHole - trap.holeHeight();
        float fixedHalfWidth = trap.halfWidth;
        
        float y1 = (tunnelHeight - centerOfHole + fixedHalfWidth) * percent;
        float y2 = (topHoleMinusTrapHeight + fixedHalfWidth) * percent;
        
        trap.top.angle = -trap.angle;
        trap.bottom.angle = -trap.angle;
        
        // Both bars are built with tunnelHeight, so dividing by top.height converts either length
        // to a scale.
        trap.top.scaleY = y1 / trap.top.height;
        trap.bottom.scaleY = y2 / trap.top.height;

        // Each bar is placed upright above the planet center, the bottom bar rising from the
        // planet surface and the top bar hanging from the tunnel edge, then rotated about the
        // planet center by the trap angle.
        Utils.rotatePoint1AroundPoint2(planet.center.x, planetCenterYPlusRadius + (y2 - fixedHalfWidth) / 2, planet.center.x, planet.center.y, trap.angle, trap.bottom.center);
        Utils.rotatePoint1AroundPoint2(planet.center.x, planetCenterYPlusTunnelRadius - (y1 - fixedHalfWidth) / 2, planet.center.x, planet.center.y, trap.angle, trap.top.center);
    }
    
    /**
     * Places the bird at birdRadius and its shadow on the planet surface. The shadow scale is
     * birdMinRadius/birdRadius: 1 when the bird touches the planet, e.g. 0.5 at twice that
     * distance.
     */
    public void calculateBirdPosition()
    {
        bird.bird.angle = -birdAngle;
        Utils.rotatePoint1AroundPoint2(planet.center.x, planet.center.y + birdRadius, planet.center.x, planet.center.y, birdAngle, bird.bird.center);
        
        float scale = birdMinRadius / birdRadius;
        Utils.rotatePoint1AroundPoint2(planet.center.x, planetCenterYPlusRadius - bird.bird.height * scale / 2 - shadowOffset, planet.center.x, planet.center.y, birdAngle, bird.shadowTexture.rectangle.center);

        bird.shadowTexture.rectangle.angle = -birdAngle;
        bird.shadowTexture.rectangle.scaleY = scale;
    }

    /**
     * Advances one step: game-over fade, level-change fade, trap animation and collision while
     * NORMAL, or the restart animation.
     */
    public void gameLogic() {
        boolean didCollide = false;
        
        if (state != GameState.INITIAL) {
            if (state == GameState.GAMEOVER) {
                // The fade only recolors background, planet and traps; the bird keeps its color.
                if (gameOverTimer != null) {
                    gameOverTimer.nextStep();
                    
                    if (levelGradient != null) {
                        levelGradient.incrementGradient(clearColor, (int)(levelGradient.numberOfSteps * gameOverTimer.percent()));
                        updateColor(clearColor, false);
                    }
                    
                    // Once the timer is cleared, every later GAMEOVER frame calls
                    // gameOverAnimationDone until restart() changes the state.
                    if (gameOverTimer.finished) {
                        levelGradient = null;
                        gameOverTimer = null;
                    }
                }
                else
                    gameOverAnimationDone();
            }
            
            // A level change is in progress: background and bird fade to the new level color, then
            // new traps replace the ones disappearing meanwhile.
            if (state == GameState.NORMAL && removeTimer != null) {
                removeTimer.nextStep();
                
                if (levelGradient != null) {
                    levelGradient.incrementGradient(clearColor, (int)(levelGradient.numberOfSteps * removeTimer.percent()));
                    updateColor(clearColor, true);
                }
                
                if (removeTimer.finished) {
                    levelGradient = null;
                    removeTimer = null;
                    // Both this timer and the old traps' timers run APPEAR_DURATION, so the new
                    // traps come in as the old ones finish.
                    createNewTraps();
                }
            }
            
            if (state == GameState.NORMAL) {
                updateBirdPosition();
                
                // APPEARING traps wait, then grow; DISAPPEARING traps shrink and are queued for
                // removal; only READY traps can collide.
                for (Trap trap : traps) {
                    if (trap.state == Trap.TrapState.APPEARING) {
                        if (trap.waitingTimer != null)
                            trap.waitingTimer.nextStep();
                        
                        // The percent is read before the animation timer steps, so the drawn size
                        // trails the timer by one step.
                        trap.animationPercent = trap.animationTimer.percent();
                        updateTrapPosition(trap);
                        
                        if (trap.waitingTimer == null || trap.waitingTimer.finished) {
                            trap.waitingTimer = null;
                            
                            trap.animationTimer.nextStep();
                            if (trap.animationTimer.finished) {
                                trap.animationTimer = null;
                                trap.state = Trap.TrapState.READY;
                            }
                        }
                    }
                    else if (trap.state == Trap.TrapState.DISAPPEARING) {
                        trap.animationTimer.nextStep();
                        trap.animationPercent = trap.animationTimer.percent();
                        updateTrapPosition(trap);
                        
                        // Queued rather than removed because the list is being iterated.
                        if (trap.animationTimer.finished)
                            toRemove.add(trap);
                    }
                    else {
                        updateTrapPosition(trap);
                        
                        if (checkBirdCollisionWithTrap(trap))
                            didCollide = true;
                    }
                }
                
                if (toRemove.size() > 0) {
                    // Taken only when there is something to remove, since display holds the same
                    // lock while drawing.
                    synchronized(this) {
                        for (Trap trap : toRemove) {
                            traps.remove(trap);
                        }
                        toRemove.clear();
                    }
                }
                
                // A collision with any ready trap ends the game after all traps have moved this
                // step.
                if (didCollide) {
                    state = GameState.GAMEOVER;
                    gameOver();
                }
            }
            else if (state == GameState.RESTART) {
                restartLogic();
            }
        }
    }

    /**
     * Quick angular test first. E.g. trap 350°, bird 10°: |−340| gives 340, folded to 20. The bird
     * center is then rotated back by the trap angle so the trap stands upright above the planet
     * center and the bounds can be compared on plain x and y.
     */
    public boolean checkBirdCollisionWithTrap(Trap trap) {
        
        int diff = (int)Math.abs(trap.angle - birdAngle) % 360;
        if (diff > 180)
            diff = 360 - diff;

        if (diff <= minCollisionAngle) {
            Utils.rotatePoint1AroundPoint2(bird.bird.center.x, bird.bird.center.y, planet.center.x, planet.center.y, -trap.angle, collisionPoint);
            
            float left = planet.center.x - trap.halfWidth;
            float right = left + trap.width();
            
            float birdLeft = collisionPoint.x - bird.radius;
            float birdRight = birdLeft + bird.radius * 2.00f;
            
            // Requires an edge of the bird's box inside the trap's horizontal span and the bird on
            // the trap's side of the planet.
            if (((birdLeft >= left && birdLeft <= right) ||
                 (birdRight >= left && birdRight <= right)) &&
                 collisionPoint.y > planet.center.y) {
                
                float birdTop = collisionPoint.y - bird.radius;
                float birdBottom = collisionPoint.y + bird.radius;
                float topHole = planetCenterYPlusRadius + trap.holeRadius + trap.halfHoleHeight;
                float bottomHole = topHole - trap.holeHeight();
                
                // The bird passes only when its whole vertical extent lies strictly inside the
                // hole band.
                if (birdTop < topHole && birdBottom < topHole && birdTop > bottomHole && birdBottom > bottomHole) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Positions the bird from the current values first, so the drawn position trails the advanced
     * state by one step.
     */
    public void updateBirdPosition() {
        calculateBirdPosition();
        
        if (CW) {
            birdAngle -= birdAngleIncrement;
            if (birdAngle < 0) {
                birdAngle += 360.00f;
                addTurn();
            }
        }
        else {
            birdAngle += birdAngleIncrement;
            if (birdAngle > 360) {
                birdAngle -= 360.00f;
                addTurn();
            }
        }

        //force that moves the bird up and down
        fallTime += timeStep;
        
        // Per step: (jumpVelocity + gravity·fallTime^1.05)/2 units. Just after a tap (fallTime
        // 0.05) this is (5.6 − 0.43)/2 ≈ 2.58 up; it turns downward once fallTime^1.05 exceeds
        // 0.56, at about 0.58 s.
        birdRadius += ((jumpVelocity + gravity * Math.pow(fallTime, 1.05f)) / 2.00f * PTM_RATIO);
        if (birdRadius < birdMinRadius)
            birdRadius = birdMinRadius;
        else if (birdRadius > birdMaxRadius)
            birdRadius = birdMaxRadius;
    }

    /**
     * Counts turns only while NORMAL. Reaching the level's numberOfTurns starts a fade from the
     * previous level color to the next, and sets all traps disappearing with fresh timers;
     * removeTimer then makes gameLogic build the next level's traps.
     */
    public void addTurn() {
        if (state == GameState.NORMAL) {
            SoundManager.sharedInstance().playTurn();

            turns++;
            turnsInLevel++;

            updateScore();
      
            if (turnsInLevel >= LevelManager.sharedInstance(mode).level(levelIndex).numberOfTurns) {
                turnsInLevel = 0;
                levelIndex++;
                ColorStruct levelColor = LevelManager.sharedInstance(mode).level(levelIndex).levelColor;
                
                ColorStruct lastColor = LevelManager.sharedInstance(mode).level(levelIndex-1).levelColor;
        
                levelGradient = new GradientManager(lastColor, levelColor, 30);
                
                float duration = APPEAR_DURATION;
                removeTimer = new SETimer(duration, 1.00f/60.00f);

                for (Trap trap : traps) {
                    trap.state = Trap.TrapState.DISAPPEARING;
                    trap.animationTimer = new SETimer(duration, 1.00f/60.00f);
                }
            }
        }
    }
    
}
