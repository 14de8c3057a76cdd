/*
 * setEntry stores a row's values and translates the subtitle through StringTable unless
 * rawSubtitle is set. drawSelf draws those values over a SceneHighScores frame, positioned by that
 * frame's marker points.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.StringTable;
import com.calvora.core.photo.PhotoCache;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.ResourceHud;
import com.calvora.gl.DrawCommand;

/**
 * One row of the friends leaderboard: rank, name, optional subtitle, trophies and a cached emblem.
 */
class FriendScorePanel extends UIPanel {

	private static ResourceHud resourceHud = ResourceHud.getInstance();
	private int trophies;
	public String emblem;
	/**
	 * Must be set before setEntry, which reads it to decide whether to translate the subtitle.
	 */
	boolean rawSubtitle;
	boolean highlighted;
	private int rank;
	private long timestamp;

	private String subtitle;
	private String playerName;
	private int status;

	public FriendScorePanel(String name) {
		super(name);
	}

	public void setEntry(int rank, String playerName, int trophies, long timestamp, int status,
			String subtitle) {
		this.rank = rank;
		this.playerName = playerName;
		this.trophies = trophies;
		this.timestamp = timestamp;
		this.status = status;
		// In raw mode a null subtitle clears the old one; otherwise a null subtitle leaves the
		// previous value in place.
		if (this.rawSubtitle) {
			this.subtitle = subtitle;
		} else if (subtitle != null) {
			this.subtitle = StringTable.getInstance().translate(subtitle);
		}

	}

	@Override
	protected String getTypeName() {
		return "HighScoreUIPanel";
	}

	@Override
	protected void drawSelf(DrawCommand[] commands) {
		// A row draws whenever a player name is set, and also while a scores refresh is pending
		// even with no name.
		if (SceneHighScores.scoresRefreshPending || this.playerName != null) {
			if (this.highlighted) {
				this.renderer.drawFrame(commands, SceneHighScores.frameRes, this.getX(), this.getY(), 2);
			} else {
				// Rows alternate between frames 1 and 0 by rank, e.g. rank 3 uses 1 and rank 4
				// uses 0; a highlighted row uses frame 2 instead.
				this.renderer.drawFrame(commands, SceneHighScores.frameRes, this.getX(), this.getY(), this.rank % 2);
			}

			short[][] markers = SceneHighScores.frameRes.getFrameMarkers(0);
			this.renderer.drawText(this.getX() + SpriteUtil.frameStartX(markers, -10), this.getY() + SpriteUtil.frameStartY(markers, -10), this.rank + ".", 90.0F);
			this.renderer.drawTextAligned(this.getX() + SpriteUtil.frameStartX(markers, -10) + 250,
					this.getY() + SpriteUtil.frameStartY(markers, -12), this.playerName, 90.0F, 18);
			if (this.subtitle != null) {
				this.renderer.drawFontTextAligned(Renderer.plainFont, this.getX() + SpriteUtil.frameStartX(markers, -10) + 250,
						this.getY() + SpriteUtil.frameStartY(markers, -12) + 80, this.subtitle, 78.0F, 49, 49, 49, 18);
			}

			// Trophies are left out only for the pair of name "Error" and trophies -123; either
			// value alone still draws them.
			if (!"Error".equals(this.playerName) || this.trophies != -123) {
				resourceHud.drawResource(commands, 5, this.trophies, true,
						this.getX() + SpriteUtil.frameStartX(markers, -14),
						this.getY() + SpriteUtil.frameStartY(markers, -14), 90);
			}

			// The emblem is drawn only once PhotoCache holds data for it, so the row shows no
			// emblem until then.
			if (PhotoCache.getInstance().getData(this.emblem) != null) {
				this.renderer.drawCachedImage(PhotoCache.getInstance().getImages(), PhotoCache.getInstance().getData(this.emblem), this.getX() + SpriteUtil.frameStartX(markers, -10) + 150, this.getY());
			}
		}
	}

}
