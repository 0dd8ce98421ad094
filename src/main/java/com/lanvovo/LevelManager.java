package com.lanvovo;

import android.content.Context;

import com.elrador.NTUtils.ColorManager;
import com.elrador.NTUtils.ColorStruct;

/**
 * Level table of one mode. Lengths are in the renderer's units (the tunnel is 110 high), which it
 * multiplies by PTM_RATIO; speeds are per logic step.
 */
public class LevelManager {
	private static LevelManager normal = null;
	private static LevelManager hardcore = null;

	public static LevelManager sharedInstance(int mode) {
		// Mode 1 is hardcore; any other value is normal, as in StatManager.
		if (mode == 1) {
			if (hardcore == null) hardcore = new LevelManager(1);
			return hardcore;
		}
		if (normal == null) normal = new LevelManager(0);
		return normal;
	}
	
	public static class Level {
		public ColorStruct levelColor;
		public boolean darkBeak;
		public float trapWidth;
		public float trapHoleHeight;
		public float holeSpeed;
		public float angularSpeed;
		public int numberOfTurns;
		public int trapCount;
		
		Level(String color, boolean darkBeak, float trapWidth, float trapHoleHeight, float holeSpeed, float angularSpeed, int numberOfTurns, int trapCount) {
			this.levelColor = ColorManager.colorStructFromHex(color);
			this.darkBeak = darkBeak;
			this.trapWidth = trapWidth;
			this.trapHoleHeight = trapHoleHeight;
			this.holeSpeed = holeSpeed;
			this.angularSpeed = angularSpeed;
			this.numberOfTurns = numberOfTurns;
			this.trapCount = trapCount;
		}
	}
	
	private int mode;
	private Level[] levels;
	public int totalTurns = 0;
	// distance kept between a hole and each wall of the tunnel
	public float trapLimit;
	
	private LevelManager(int mode) {
		this.mode = mode;
		if (mode == 1) {
			trapLimit = 6;
			levels = new Level[] {
				new Level("f1c40f", true, 12, 38, 0.2f, 0.6f, 3, 2),
				new Level("e74c3c", false, 12, 36, 0.25f, 0.7f, 3, 3),
				new Level("ff6f91", false, 13, 34, 0.3f, 0.8f, 4, 3),
				new Level("00bcd4", false, 13, 32, 0.35f, 0.9f, 4, 4),
				new Level("9b59b6", false, 14, 30, 0.4f, 1.0f, 5, 4),
				new Level("2ecc71", false, 14, 30, 0.45f, 1.1f, 5, 5)
			};
		}
		else {
			trapLimit = 8;
			levels = new Level[] {
				new Level("2ecc71", false, 10, 46, 0.0f, 0.3f, 3, 1),
				new Level("3498db", false, 10, 44, 0.1f, 0.4f, 3, 2),
				new Level("9b59b6", false, 11, 42, 0.15f, 0.5f, 4, 2),
				new Level("e67e22", true, 11, 40, 0.2f, 0.6f, 4, 3),
				new Level("e74c3c", false, 12, 38, 0.25f, 0.7f, 5, 3),
				new Level("1abc9c", false, 12, 36, 0.3f, 0.8f, 5, 4),
				new Level("34495e", false, 12, 34, 0.35f, 0.9f, 6, 4)
			};
		}
		for (Level level : levels) totalTurns += level.numberOfTurns;
	}
	
	/**
	 * Past the last level, the last one goes on.
	 */
	public Level level(int index) {
		return levels[Math.max(0, Math.min(index, levels.length - 1))];
	}
	
	/**
	 * Index of the level that a score reaches, the same one the renderer is on after that many
	 * turns.
	 */
	public int levelForScore(int score) {
		int index = 0;
		int turns = 0;
		while (score >= turns + level(index).numberOfTurns) {
			turns += level(index).numberOfTurns;
			index++;
		}
		return index;
	}
	
	public String tunnelColor() {
		return mode == 1 ? "#1c1c1c" : "#f0f0f0";
	}
	
	public String startLineColor() {
		return mode == 1 ? "#3a3a3a" : "#d0d0d0";
	}
	
	public String gameOverColor() {
		return mode == 1 ? "7f0000" : "c0392b";
	}
	
	public String deadColor() {
		return mode == 1 ? "555555" : "aaaaaa";
	}
	
	public String leaderboard() {
		return mode == 1 ? "YOUR_HARDCORE_LEADERBOARD_ID" : "YOUR_NORMAL_LEADERBOARD_ID";
	}
	
	/**
	 * The hint shows levels counted from 1, so level MIN_LEVEL_HARDCORE_MODE is index
	 * MIN_LEVEL_HARDCORE_MODE - 1 of the normal mode.
	 */
	public static boolean hardcoreAvailable(Context context, boolean init) {
		int best = StatManager.sharedInstance().getHighScore(context, 0);
		return best >= 0 && sharedInstance(0).levelForScore(best) + 1 >= Settings.MIN_LEVEL_HARDCORE_MODE;
	}
}
