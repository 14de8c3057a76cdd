/*
 * Queues sprite items for one pass, dropping those wholly outside the screen area, then sends the
 * queue in order to the EffectRenderer. Items sharing blend, texture and effect are merged into
 * fewer batches. Items are recycled through a pool. begin must run first, since it sets the bounds
 * and fetches the renderer that flush uses. obtain then hands out a reusable item, add queues it,
 * and flush draws everything and returns all queued items and their children to the pool.
 */
package com.calvora.batch;

import java.util.ArrayList;
import java.util.Iterator;

public class SpriteSorter {
	private static SpriteSorter instance = null;

	private ArrayList<SpriteItem> queue;
	private ArrayList<SpriteItem> pool;
	private int width;
	private int height;
	private boolean enabled;
	private int skippedBelow;
	private int skippedLeft;
	private int skippedRight;
	private int skippedAbove;
	private EffectRenderer renderer;

	private SpriteSorter() {
		this.queue = new ArrayList();
		this.pool = new ArrayList();
	}

	public static SpriteSorter getInstance() {
		if(instance == null) {
			instance = new SpriteSorter();
		}

		return instance;
	}

	public void add(SpriteItem item) {
		// The tests run in order, and a rejected item counts only under the first side it misses.
		// For example, with height 800 an item with top 900 counts as skippedBelow. Edges exactly
		// equal to the limits are kept.
		if(item.bottom < 0) {
			++this.skippedAbove;
		} else if(item.top > this.height) {
			++this.skippedBelow;
		} else if(item.left > this.width) {
			++this.skippedRight;
		} else if(item.right < 0) {
			++this.skippedLeft;
		} else {
			this.queue.add(item);
		}

	}

	public SpriteItem obtain() {
		SpriteItem item;
		if(this.pool.size() == 0) {
			item = new SpriteItem();
		} else {
			// Only the two flags are reset here; every other field keeps its old value until the
			// caller overwrites it.
			item = (SpriteItem)this.pool.get(0);
			this.pool.remove(0);
			item.emitted = false;
			item.grouped = false;
		}

		return item;
	}

	public void flush() {
		if(!this.renderer.isBatching()) {
			this.renderer.beginBatch();
		}

		SpriteItem prev = null;
		int count = 0;

		for(int i = 0; i < this.queue.size(); ++i) {
			SpriteItem next = (SpriteItem)this.queue.get(i);
			if(!next.emitted) {
				if(prev != null && !SpriteItem.sameGroup(next, prev)) {
					// Before switching groups, pull forward later items of the previous group
					// that are not overlapped by any pending item in between.
					for(int skipList = i + 1; skipList < this.queue.size(); ++skipList) {
						SpriteItem last = (SpriteItem)this.queue.get(skipList);
						if(!last.emitted && SpriteItem.sameGroup(prev, last)) {
							boolean hidden = false;

							// The candidate counts as hidden if any unemitted item from next up to
							// just before it overlaps it, because drawing it earlier would change
							// which one is painted on top.
							for(int i1 = skipList - 1; i1 > i - 1; --i1) {
								SpriteItem between = (SpriteItem)this.queue.get(i1);
								if(!between.emitted && SpriteItem.overlaps(between, last)) {
									hidden = true;
									break;
								}
							}

							if(!hidden) {
								if(last.grouped) {
									Iterator iter = last.children.iterator();

									while(iter.hasNext()) {
										this.renderer.submit((SpriteItem)iter.next());
									}
								} else {
									this.renderer.submit(last);
								}

								++count;
								last.emitted = true;
							}
						}
					}

					this.renderer.flushBatch();
					this.renderer.beginBatch();
				}

				if(next.grouped) {
					Iterator iter2 = next.children.iterator();

					while(iter2.hasNext()) {
						this.renderer.submit((SpriteItem)iter2.next());
					}
				} else {
					this.renderer.submit(next);
				}

				++count;
				next.emitted = true;
				// count includes pulled-forward items, so the loop stops as soon as every queue
				// entry has been emitted.
				if(count == this.queue.size()) {
					break;
				}

				prev = next;
			}
		}

		// Grouped items return their children to the pool, and their children lists are cleared so
		// that a reused item starts empty.
		for(int i2 = 0; i2 < this.queue.size(); ++i2) {
			SpriteItem item = (SpriteItem)this.queue.get(i2);
			if(item.grouped) {
				Iterator iter1 = item.children.iterator();

				while(iter1.hasNext()) {
					this.recycle((SpriteItem)iter1.next());
				}

				item.children.clear();
			}

			this.recycle(item);
		}

		this.queue.clear();
		this.renderer.flushBatch();
	}

	public void begin(int width, int height) {
		this.width = width;
		this.height = height;
		this.skippedAbove = 0;
		this.skippedBelow = 0;
		this.skippedLeft = 0;
		this.skippedRight = 0;
		this.enabled = true;
		if(this.renderer == null) {
			this.renderer = EffectRenderer.getInstance();
		}

	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void recycle(SpriteItem item) {
		this.pool.add(item);
	}
}
