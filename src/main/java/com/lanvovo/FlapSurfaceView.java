package com.lanvovo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * Game view: the renderer draws on the GL thread while a logic thread of its own steps the game
 * 60 times a second. Both lock the renderer, and so do touches.
 */
public class FlapSurfaceView extends GLSurfaceView {
	FlapRenderer renderer;
	
	private boolean started = false;
	private boolean gameOverSent = false;
	private boolean gameOverHandled = false;
	private volatile boolean running = false;
	private Thread logicThread = null;
	
	public FlapSurfaceView(Context context, int mode) {
		super(context);
		renderer = new FlapRenderer(this, mode);
		
		// onSurfaceCreated needs the textures that the first layout makes.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		renderer.layoutElements(metrics.widthPixels, metrics.heightPixels);
		setRenderer(renderer);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (renderer) {
			renderer.layoutElements(w, h);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		running = true;
		logicThread = new Thread() {
			public void run() {
				while (running) {
					synchronized (renderer) {
						renderer.gameLogic();
					}
					try {
						Thread.sleep(1000 / 60);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		logicThread.start();
	}
	
	@Override
	public void onPause() {
		running = false;
		try {
			logicThread.join();
		} catch (InterruptedException e) {
		}
		super.onPause();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (renderer) {
				if (gameOverHandled) {
					gameOverHandled = false;
					gameOverSent = false;
					renderer.restart();
				}
				else {
					renderer.tap();
				}
			}
		}
		return true;
	}
	
	/**
	 * Called on the GL thread once the textures exist; the first game starts then.
	 */
	public void rendererIsReady() {
		synchronized (renderer) {
			if (!started) {
				started = true;
				renderer.reset();
			}
		}
	}
	
	/**
	 * Called on every logic step after the game over animation; the activity hears it once per
	 * game, on the UI thread.
	 */
	public void gameOver(final int turns) {
		if (!gameOverSent) {
			gameOverSent = true;
			post(new Runnable() {
				public void run() {
					((FlapGameActivity) getContext()).gameOver(turns);
					synchronized (renderer) {
						gameOverHandled = true;
					}
				}
			});
		}
	}
}
