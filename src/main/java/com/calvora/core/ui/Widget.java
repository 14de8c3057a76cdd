/*
 * Base of a widget tree in which each node holds position, size, scale, press state and an
 * optional child list. tick runs once per frame from the root and walks children in list order. It
 * animates press scale and highlight, fires repeated clicks for held repeatable widgets, runs
 * fades and removes children whose fade-out finished. Touch, hover, release and fling events try
 * children from last to first, so later-added ones get first chance, then fall back to the widget
 * itself through pressedSlots, indexed by pointer id. render draws the widget and then its
 * children in list order, clipping and culling inside vertical UISlidingXPanel instances.
 */
package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;
import com.calvora.cache.SoundPlayer;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.Device;

import java.util.ArrayList;

/**
 * Widget class used by widgets(such as UIPanel, UIButton etc)
 * to implement all widget logic.
 */
public abstract class Widget {
	/**
	 * UID Counter for all widgets create in sequence.
	 */
	private static int uidCounter = 4973345;
	
	/**
	 * Highlight values stepped through while a repeatable widget is held.
	 */
	private static int[] highlightCurve = new int[] {
		100, 200, 200, 160, 120, 80, 40, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * Scale values stepped through while a repeatable widget is held.
	 */
	private static int[] bounceCurve = new int[] {
		105, 105, 105, 104, 103, 102, 101, 100, 95, 95, 95, 95, 95
	};
	/**
	 * Counts constructed widgets from 0 for id, separately from the uid sequence.
	 */
	private static int idCounter = 0;
	
	/**
	 * Sound to play when pressing or clicking a button.
	 */
	public static SoundPlayer clickSound = new SoundPlayer(6, 0, 2);
	
	/**
	 * x coordinate of the widget centre.
	 */
	private int x;
	
	/**
	 * y coordinate of the widget centre.
	 */
	private int y;
	
	/**
	 * Horizontal offset added to x, set by the parent or the follow target.
	 */
	protected int offsetX;
	
	/**
	 * Vertical offset added to y, set by the parent or the follow target.
	 */
	protected int offsetY;
	
	/**
	 * Widget width without padding.
	 */
	private int width;
	
	/**
	 * Widget height without padding.
	 */
	private int height;
	
	/**
	 * Widget render scale in percent.
	 */
	protected int scale;
	
	/**
	 * Extra size added to width and height for hit testing.
	 */
	private int padding;
	
	// runtime values
	
	/**
	 * Animated scale in percent, 100 when idle.
	 */
	public int scalePercent;
	
	/**
	 * Highlight value on widget while animating after click.
	 */
	public int highlight;
	
	/**
	 * First value passed to the click listener.
	 */
	private int actionX;
	
	/**
	 * Second value passed to the click listener.
	 */
	private int actionY;
	
	/**
	 * Currently assigned texture to be rendered.
	 */
	public Image texture;
	
	/**
	 * Tick depth; children are ticked with this value.
	 */
	private int frame;
	
	/**
	 * Frame number this component was last pressed on.
	 */
	public int pressTime;
	
	protected boolean culled;
	
	/**
	 * Is widget hidden or not. Hidden widgets are neither rendered nor receive events.
	 */
	private boolean hidden;
	
	/**
	 * Is widget disabled or not. Disabled widgets are still rendered but do not react to input.
	 */
	public boolean disabled;
	
	/**
	 * Determines if the widget is currently pressed or not.
	 */
	public boolean pressed;
	/**
	 * One flag per pointer id 0 to 9; ids outside that range never count as pressed.
	 */
	public boolean[] pressedSlots = new boolean[10];
	
	/**
	 * Stays null until a subclass assigns it; every traversal here checks for null first.
	 */
	public ArrayList<Widget> children;
	
	private String name;
	
	/**
	 * Inheritance type identifier.
	 * @return typename of the widget
	 */
	protected abstract String getTypeName();
	
	protected abstract void drawSelf(DrawCommand[] drawCommands);
	
	/**
	 * Renderer used for drawing.
	 */
	protected Renderer renderer = Renderer.getInstance();
	/** The same renderer under the name the scene panels call it by, as if it were a class. */
	protected static final Renderer ScreenDrawer = Renderer.getInstance();
	
	/**
	 * Holds the listener for click routing.
	 */
	protected ClickListener listener;
	/**
	 * When set, a held widget fires its listener repeatedly from tick.
	 */
	public boolean isRepeatable;
	public boolean interactive;
	/**
	 * Read through isFocusable; routing skips children that are not focusable, and subclasses may
	 * override the check.
	 */
	boolean focusable = true;
	
	/**
	 * Alpha channel value. From 0 to 255.
	 */
	private int alpha = 255;

	/** Unique ID used to distinguish between widgets. */
	private int uid = uidCounter++;
	protected int fontSize;
	
	private int id;
	
	/**
	 * Set when a fade-out reaches 0; the parent's tick removes the widget right after ticking it.
	 */
	private boolean isDestroyed;
	/**
	 * Alpha change per tick; fadeMode is 0 when idle, and tick only acts on MODE_FADE_OUT and
	 * MODE_FADE_IN.
	 */
	private int fadeStep;
	private int fadeMode;
	public Widget followTarget;
	public boolean fired;
	private static final int ANIM_TIME = 10;
	/**
	 * Sets the repeat timing: curves start 35 frames after press, the first repeat fires at 36,
	 * and later ones fire every third frame after 41.
	 */
	private static final int SLIDE_LIMIT = 20;
	public Widget(String n) {
		name = n;
		id = idCounter++;
	}
	
	/**
	 * @param l set the click listener
	 */
	public void setListener(ClickListener l) {
		listener = l;
	}

	public void setClickListener(ClickListener l) {
		setListener(l);
	}
	
	/**
	 * destroy all children
	 */
	public void destroyChildren() {
		// Descendants are emptied depth first before this list is cleared.
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Widget child = children.get(i);
				child.destroyChildren();
			}
			children.clear();
		}
	}
	
	/**
	 * Clear all children.
	 */
	public void clear() {
		if (children != null) children.clear();
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	public int getActionX() {
		return actionX;
	}
	
	public int getActionY() {
		return actionY;
	}
	
	public int getPadding() {
		return padding;
	}

	public int getHeight() {
		return height;
	}
	
	public final String getName() {
		// Builds a debug label, for example "UIText - title(isNotFocusable, Hide, alpha = 0, )"
		// for a hidden, transparent text widget named title.
		String d = "";
		if (!isFocusable() ) d += "isNotFocusable, ";
		if (hidden) d+= "Hide, ";
		if (disabled) d+= "isDisabled, ";
		if (isDestroyed) d+= "isDestroyed, ";
		if (alpha == 0) d+= "alpha = 0, ";
		
		if (d.length() > 0) {
			return "" + getTypeName() + " - " + name + "(" + d + ")";
		} else {
			return "" + getTypeName() + " - " + name + d;
		}
	}
	
	public int countPressed() {
		int result = 0;
		for (int i = 0; i < pressedSlots.length; i++) {
			if (pressedSlots[i]) result+=1;
		}
		return result;
	}

	public int getScale() {
		return scale;
	}

	public final int getUid() {
		return uid;
	}

	public int getWidth() {
		return width;
	}
	
	/**
	 * Position includes the offset set by the parent or the follow target.
	 */
	public int getX() {
		return x + offsetX;
	}
	
	public int getY() {
		return y + offsetY;
	}

	/**
	 * Despite the name, nothing is drawn; bounds are taken from the texture frame size, with
	 * padding 5.
	 */
	public void draw(int x, int y, int scale) {
		drawFrame(x, y, scale, 5);
	}
	
	public void drawFrame(int x, int y, int scale, int padding) {
		// A zero-width frame 0 on a texture with at least two frames makes frame 1 supply the
		// size.
		if (Renderer.getInstance().getFrameWidth(texture, 0) == 0 && texture != null && texture.getLength() >= 2) {
			setBounds(x, y, scale, padding, Renderer.getInstance().getFrameWidth(texture, 1), Renderer.getInstance().getFrameHeight(texture, 1));
		} else {
			setBounds(x, y, scale, padding, Renderer.getInstance().getFrameWidth(texture, 0), Renderer.getInstance().getFrameHeight(texture, 0));
		}
	}
	
	public void drawSprite(short[][] sprite, int index, int scale, int padding) {
		drawFrame(SpriteUtil.getSpriteX(sprite, index), SpriteUtil.getSpriteY(sprite, index), scale,
				padding);
	}

	// override bounds
		public void setBounds(int x2, int y2, int sc, int pad, int w, int h) {
			x = x2;
			y = y2;
			scale = sc;
			padding = pad;
			width = w;
			height = h;
		}

	public void setSpriteBounds(short[][] sprite, int index, int sc, int pad,
			int w, int h) {
		setBounds(SpriteUtil.getSpriteX(sprite, index),
				SpriteUtil.getSpriteY(sprite, index), sc, pad, w, h);

	}

	public void setSpriteBoundsOffset(short[][] sprite, int index, int sc, int pad,
			int w, int h, int x2, int y2) {
		setBounds(SpriteUtil.getSpriteX(sprite, index)+x2,
				SpriteUtil.getSpriteY(sprite, index)+y2, sc, pad, w, h);
	}
	
	public boolean isCulled() {
		return culled;
	}
	
	public boolean isFocusable() {
		return focusable;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean containsPoint(int x2, int y2) {
		// The hit box grows with padding and scale: width 80, padding 5 and scale 120 give 102.
		int drawWidth = ((width+padding)*scale)/100;
		int drawHeight = ((height+padding)*scale)/100;
		return Renderer.getInstance().isInside(x2, y2, getX(),
				getY(), drawWidth, drawHeight);
	}
	
	public boolean isPressed() {
		boolean value = false;
		for (int i = 0; i < pressedSlots.length; i++) {
			if (pressedSlots[i]) {
				value = true;
				break;
			}
		}
		return value;
	}
	
	public void setFollowTarget(Widget widget) {
		followTarget = widget;
	}
	
	public void setAlpha(int a) {
		// Ignored while hidden; values of 255 or more end any fade, and children receive the value
		// capped at 255.
		if (!hidden) {
			alpha = a;
			if (a >= 255) {
				fadeMode = 0;
				a = 255;
			}
	
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					Widget child = children.get(i);
					child.setAlpha(a);
				}
			}
		}
	}

	public void setActionX(int actionX) {
		this.actionX = actionX;
	}
	
	public void setActionY(int actionY) {
		this.actionY = actionY;
	}
	
	/**
	 * steps must be above zero because it is used as a divisor. Fading out from 255 over 10 steps
	 * removes 25 per tick and reaches 0 on the 11th tick. Fading in restarts from 0, unhides the
	 * widget and clears the destroyed flag.
	 */
	public void startFade(int mode, int steps) {
		fadeMode = mode;
		switch (mode) {
		case UiManager.MODE_FADE_OUT:
			fadeStep = alpha / steps;
			if (fadeStep == 0) {
				fadeStep = 1;
			}
			break;
		case UiManager.MODE_FADE_IN:
			alpha = 0;
			hidden = false;
			isDestroyed = false;
			fadeStep = Math.abs(255 - alpha) / steps;
			if (fadeStep == 0) {
				fadeStep = 1;
			}
			break;
		}
		if (alpha < 0) alpha = 0;
		if (alpha > 255) alpha = 255;
	}
	
	public void setHidden(boolean hide) {
		hidden = hide;
		// Showing a fully transparent widget starts a fade-in over ANIM_TIME steps.
		if (!hide) {
			if (alpha == 0) {
				startFade(UiManager.MODE_FADE_IN, ANIM_TIME);
			}
		}
	}
	
	public void setName(String newName) {
		name = newName;
	}
	
	public void setPositionScale(int x2, int y2, int sc) {
		x = x2;
		y = y2;
		scale = sc;
	}
	
	// update every frame
	public void tick(int frame2) {
		// Stores depth: the root ticked with 0 holds 1, and its children receive 1 and hold 2.
		frame = frame2+1;
		if (hidden || disabled) {
			// Clearing the slots stops a hidden or disabled widget from staying pressed.
			for (int i = 0; i < pressedSlots.length; i++) {
				pressedSlots[i] = false;
			}
		}
		// Frames since press drive the scale: 95 after one frame and 90 after two. A
		// non-repeatable widget then stays at 90 until release. On a repeatable one, elapsed 38
		// indexes both curves at 3, giving scale 104 and highlight 160.
		if (isPressed() && pressed) {
			if (UiManager.getFrame()-pressTime == 1) {
				scalePercent = 95;
			} else if (UiManager.getFrame()-pressTime == 2) {
				scalePercent = 90;
			} else {
				if (isRepeatable && !hidden && !disabled) {
					if (UiManager.getFrame()-pressTime == SLIDE_LIMIT+16
							|| (UiManager.getFrame()-pressTime > SLIDE_LIMIT+21 && (UiManager.getFrame()-pressTime)%3 == 0)) {
						// Marks the click as already delivered, so the release does not fire it
						// again.
						fired = true;
						if (listener != null) {
							listener.onClick(getActionX(), getActionY());
							clickSound.playDefault();
						}
					}
					if (UiManager.getFrame()-pressTime >= SLIDE_LIMIT+15) {
						scalePercent = bounceCurve[(UiManager.getFrame()-pressTime-(SLIDE_LIMIT+15))%bounceCurve.length];
						highlight =  highlightCurve[(UiManager.getFrame()-pressTime-(SLIDE_LIMIT+15))%highlightCurve.length];
					}
				}
			}
		} else if (followTarget != null && followTarget.scalePercent != 100) {
			scalePercent = followTarget.scalePercent;
			highlight = followTarget.highlight;
			
			offsetX = (((followTarget.getX()-getX())*(100-scalePercent)))/100;
			offsetY = (((followTarget.getY()-getY())*(100-scalePercent)))/100;
		} else {
			// When not pressed or following, scale and highlight are eased back toward 100 and 255
			// through Device.approach.
			scalePercent = Device.getInstance().approach(scalePercent, 100, 3);
			highlight = Device.getInstance().approach(highlight, 255, 3);
		}
		if (!hidden) update();
		switch (fadeMode) {
		case UiManager.MODE_FADE_OUT:
			alpha = alpha-fadeStep;
			if (alpha <= 0) {
				alpha = 0;
				isDestroyed = true;
				fadeMode = 0;
			}
			setAlpha(alpha);
		break;
		case UiManager.MODE_FADE_IN:
			alpha = alpha+fadeStep;
			if (alpha >= 255) {
				alpha = 255;
				fadeMode = 0;
			}
			setAlpha(alpha);
		break;
		}
		
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Widget child = children.get(i);
				child.tick(frame);
				// The child is removed in the same pass in which its fade ended; i-- keeps the
				// next child from being skipped.
				if (child.isDestroyed) {
					children.remove(i);
					i--;
				}
			}
		}
	}

	protected int getPressSlots() {
		return pressedSlots.length;
	}

	protected void onTouch(int pointer, float speed, float angle) { }

	/**
	 * The first focusable child, from last to first, that consumes the fling stops the loop;
	 * otherwise this widget takes it only if the pointer's slot is pressed here.
	 */
	protected boolean dispatchTouch(int pointer, float speed, float angle) {
		boolean consumed = false;
		if (children != null) {
			for (int i = children.size()-1; i > -1; i--) {
				Widget child = children.get(i);
				if (!child.hidden) {
					if (child.isFocusable() && child.dispatchTouch(pointer,
							speed, angle)) {
						consumed = true;
						break;
					}
				}
			}
		}
		if (!consumed && !disabled) {
			if (isPressedIndex(pointer)) {		
				onTouch(pointer, speed, angle);
				consumed = true;
			}
		}
		
		return consumed;
	}

	protected void render(DrawCommand[] commands) {
		if (!hidden) {
			// Alpha is set before each widget draws and reset after its children, so a parent's
			// alpha does not carry over to siblings.
			renderer.setAlpha(alpha);
			drawSelf(commands);
			if (Renderer.getInstance().debugDraw) {
				// The debug box uses the same scaled size as containsPoint, centred on the
				// position, and its image frame advances every 4 frames.
				int drawWidth = (((getWidth()+getPadding())*scale)/100);
				int drawHeight = (((getHeight()+getPadding())*scale)/100);
				renderer.drawDebugRect( getX()-drawWidth/2,
						getY()-(drawHeight/2),
						drawWidth,
						drawHeight, (UiManager.getFrame()/4)%renderer.debugImage.getLength());
				renderer.drawDebugText(
						getX(),
						getY()-drawHeight/2-20, getName(), 35.0F);
			}
			boolean isSlidingPanel = this instanceof UISlidingXPanel;
			if (children != null) {
				UISlidingXPanel panel = isSlidingPanel ? (UISlidingXPanel)this : null;
				if (this instanceof UISlidingXPanel) {
					if (!panel.isHorizontal() && !disabled) {
						// Clip uses raw x and y without offsets, and only for non-horizontal
						// panels that are not disabled. Pop below mirrors both checks.
						renderer.pushClip(x-width/2, y-height/2, width, height);
					}
				}
				// A child is culled unless its vertical span overlaps the clip range; y 500 with
				// height 100 spans 450 to 550.
				for (int i = 0; i < children.size(); i++) {
					Widget child = children.get(i);
					// sliding panels skip children that lie outside the clip area
					if ((!isSlidingPanel || 
							(child.getY()+child.getHeight()/2) >= renderer.getClipTop())
							&& (!isSlidingPanel || 
							(child.getY()-child.getHeight()/2) <= renderer.getClipBottom())
							 && !child.hidden) {
						child.render(commands);
					}
				}
				if (isSlidingPanel) {
					if (!panel.isHorizontal() && !disabled) renderer.popClip();
				} 
			}
			renderer.resetState();
		}
	}
	
	protected void onHover(int pointer, int type, int x, int y, int move) { }

	/**
	 * Inside an enabled sliding panel, children see the event only when it lies within the panel,
	 * and a consuming child ends the loop without returning, so the panel still handles it.
	 * Elsewhere, a consuming child returns true at once. On the widget itself, pressed tracks
	 * whether its pointer is still inside, and re-entering restarts pressTime with highlight 200.
	 */
	protected boolean handleHover(int pointer, int type, int x2, int y2, int move) {
		if (children != null) {
			for (int i = children.size()-1; i > -1; i--) {
				Widget child = children.get(i);
				if (!child.hidden) {
					if (child.isFocusable()) {
						if (this instanceof UISlidingXPanel && !disabled) {
							boolean contains = containsPoint(x2, y2);
							if (contains && child.handleHover(pointer, type, x2, y2, move)) {
								break;
							}
						} else {
							if (child.handleHover(pointer, type, x2, y2, move)) {
								return true;
							}
						}
					}
				}
			}
		}
		if (!disabled) {
			if (isPressedIndex(pointer)) {
				boolean oldValue = pressed;
				pressed = containsPoint(x2, y2);
				if (!oldValue && pressed) {
					pressTime = UiManager.getFrame();
					highlight = 200;
				}
				onHover(pointer, type, x2, y2, move);
			}
		}
		return pressed;
	}
	
	protected void onPress(int pointer, int type, int x2, int y2, int move) { }

	protected boolean handleTouchDown(int pointer, int type, int x2, int y2, int move) {
		if (children != null) {
			for (int i = children.size()-1; i > -1; i--) {
				Widget child = children.get(i);
				if (!child.hidden) {
					if (child.isFocusable()) {
						if (this instanceof UISlidingXPanel && !disabled) {
							boolean contains = containsPoint(x2, y2);
							if (contains && child.handleTouchDown(pointer, type, x2, y2, move)) {
								break;
							}
						} else {
							if (child.handleTouchDown(pointer, type, x2, y2, move)) {
								return true;
							}
						}
					}
				}
			}
		}
		
		boolean consumed = false;
		
		if (!disabled && containsPoint(x2, y2)) {
			pressed = true;
			fired = false;
			highlight = 200;
			// Pointer ids of 10 or above press the widget without marking a slot, so hover,
			// release and fling handling will not see them as pressed here.
			if (pointer < pressedSlots.length) {
				if (countPressed() < getPressSlots()) {
					pressedSlots[pointer] = true;
				}
			}
			pressTime = UiManager.getFrame();
			onPress(pointer, type, x2, y2, move);
			// The click sound is played on press only for these two types; repeat clicks play it
			// in tick.
			if (this instanceof Button || this instanceof UITabButton) {
				clickSound.playDefault();
			}
			consumed = true;
		}
		
		return consumed;
	}

	protected void onRelease(int pointer, int type, int x2, int y2, int move) { }

	protected boolean handleTouchUp(int pointer, int type, int x2, int y2, int move) {
		if (children != null) {
			for (int i = children.size()-1; i > -1; i--) {
				Widget child = children.get(i);
				if (!child.hidden) {
					if (child.isFocusable()) {
						if (this instanceof UISlidingXPanel && !disabled) {
							boolean contains = containsPoint(x2, y2);
							if (contains && child.handleTouchUp(pointer, type, x2, y2, move)) {
								break;
							}
						} else {
							// A child consuming the release also clears this widget's press for
							// that pointer.
							if (child.handleTouchUp(pointer, type, x2, y2, move)) {
								pressed = false;
								if (pointer < pressedSlots.length) {
									pressedSlots[pointer] = false;
								}
								return true;
							}
						}
					}
				}
			}
		}
		if (isPressedIndex(pointer)) {
			// The listener fires only on release inside and only if no repeat click already fired;
			// toggle buttons then deselect every other member of their group.
			if (containsPoint(x2, y2) && !fired) {
				if (listener != null) {
					listener.onClick(getActionX(), getActionY());
					if (this instanceof UIToggleButton) {
						UIToggleButton toggleButton  = (UIToggleButton) this;
						if (toggleButton.group != null) {
							for (UIToggleButton button : toggleButton.group.toggles) {
								if (button.getUid() != toggleButton.getUid()) {
									button.selected = false;
								}
							}
						}
					}
				}
			}
			pressed = false;
			if (pointer < pressedSlots.length) {
				pressedSlots[pointer] = false;
			}
			// A sliding panel gets onRelease even when released outside, while other widgets get
			// it only inside.
			if (containsPoint(x2, y2) || this instanceof UISlidingXPanel) {
				onRelease(pointer, type, x2, y2, move);
				return true;
			}
		}
		return false;
	}

	protected void setHeight(int h) {
		height = h;
	}

	protected void update() { }
	
	/**
	 * Sets the same offset on every descendant, overwriting any offsets set earlier.
	 */
	protected void setChildOffset(boolean isX, int offset) {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Widget child = children.get(i);
				if (isX) {
					child.offsetX = offset;
				} else {
					child.offsetY = offset;
				}
				child.setChildOffset(isX, offset);
			}
		}
	}

	private boolean isPressedIndex(int pointer) {
		if (pointer > -1 && pointer < pressedSlots.length) {
			return pressedSlots[pointer];
		} else {
			return false;
		}
	}
}
