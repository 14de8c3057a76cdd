package com.calvora.gesture;

import com.calvora.batch.Image;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.audio.MusicPlayer;

import java.util.ArrayList;

public class ResourceLoader {

	/** The instance. */
	private static ResourceLoader instance;

	/** The state. */
	private int state;

	/** The loaded. */
	private int loadedCount;

	/** The next. */
	private int index;

	/** The pending texture requests. */
	private ArrayList<LoadRequest> pending = new ArrayList<LoadRequest>();

	/** The paths. */
	private ArrayList<String> paths = new ArrayList<String>();

	/** The progress total. */
	private int progressTotal;

	/** The data. */
	private byte[][] data;

	/** The file names. */
	private String[] fileNames;

	/** The task name. */
	private String taskName;

	/** The device. */
	private Device device = Device.getInstance();

	/** The asset loader. */
	private Clock assetLoader = Clock.getInstance();

	/**
	 * Instantiates a new resource loader.
	 */
	private ResourceLoader() {
	}

	/**
	 * Gets the single instance of ResourceLoader.
	 * 
	 * @return single instance of ResourceLoader
	 */
	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	/**
	 * Adds the loaded.
	 * 
	 * @param count
	 *            the count
	 */
	public void addLoaded(final int count) {
		if (count != 0) {
			loadedCount += count;
		}
	}

	/**
	 * Gets the loaded.
	 * 
	 * @return the loaded
	 */
	public int getLoadedCount() {
		return loadedCount;
	}

	/**
	 * Gets the state.
	 * 
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Gets the progress total.
	 * 
	 * @return the progress total
	 */
	public int getProgressTotal() {
		return progressTotal;
	}

	/**
	 * Inits the.
	 */
	public void init() {
		begin("Loading task" + device.getTaskNumber());
	}

	/**
	 * Begin.
	 * 
	 * @param task
	 *            the task
	 */
	public void begin(final String task) {
		taskName = task;
		// State 1 only records requests: each load call adds a path and returns null.
		state = 1;
		index = 0;
		loadedCount = 0;
		// Progress starts at the device file count and grows as each request is recorded.
		progressTotal = 1 * device.getFileCount();
		pending.clear();
		pending.clear();
		paths.clear();
	}

	/**
	 * Checks if is accepting.
	 * 
	 * @return true, if is accepting
	 */
	public boolean isAccepting() {
		// Loads are accepted in state 1 to record them and in state 4 to hand out data.
		return (state == 1) || (state == 4);
	}

	/**
	 * Load stream.
	 * 
	 * @param fileName
	 *            the file name
	 * @param loop
	 *            the MusicPlayer loop value: -1 loops, anything else plays once
	 * @return the music player
	 */
	public MusicPlayer loadStream(final String fileName,
			final int loop) {
		MusicPlayer bs = null;
		if (state == 1) {
			// loading done in thread
			paths.add("/" + fileName);
			addProgress(1);
		}
		else if (state == 4) {
			// send actual data
			bs = new MusicPlayer(loop);
			bs.loadData(data[index]);
			// Each slot is handed out only once and then cleared.
			data[index] = null; // free the stream buffer
			addLoaded(1);
		}
		// The index advances in both passes, so the loading pass must make the same calls in the
		// same order as the recording pass.
		index++;
		return bs;
	}

	/**
	 * Load bytes.
	 * 
	 * @param fileName
	 *            the file name
	 * @return the byte[]
	 */
	public byte[] loadBytes(final String fileName) {
		byte[] byt = null;
		if (state == 1) {
			paths.add("/" + fileName);
			addProgress(1);
		}
		else if (state == 4) {
			// send actual data
			byt = data[index];
			data[index] = null; // free the buffer
			addLoaded(1);
		}
		index++;
		return byt;
	}

	/**
	 * Load image.
	 * 
	 * @param fileName
	 *            the file name
	 * @return the texture
	 */
	public DrawCommand loadImage(final String fileName) {
		return loadTextureWith(fileName, false, false);
	}

	/**
	 * Load texture.
	 * 
	 * @param fileName
	 *            the file name
	 * @param cache
	 *            the cache
	 * @return the texture
	 */
	public DrawCommand loadTexture(final String fileName, final boolean cache) {
		return loadTextureWith(fileName, cache, false);
	}

	/**
	 * Load texture with.
	 * 
	 * @param fileName
	 *            the file name
	 * @param cache
	 *            the cache
	 * @param compressed
	 *            the compressed
	 * @return the texture
	 */
	public DrawCommand loadTextureWith(final String fileName,
			final boolean cache,
			final boolean compressed) {
		DrawCommand st = null;
		if (state == 1) {
			paths.add("/" + fileName);
			// The request keeps the current index so the loaded texture can be matched on the
			// second pass.
			pending.add(new LoadRequest(fileName, index, cache, compressed));
			addProgress(1);
		}
		else if (state == 4) {
			// search for the pending
			for (int a = 0; a < pending.size(); a++) {
				final LoadRequest temp = pending.get(a);
				if (temp.index == index) {
					st = temp.texture;
					break;
				}
			}
		}
		index++;
		return st;
	}

	/**
	 * Load tile map.
	 * 
	 * @param fullpath
	 *            the fullpath
	 * @return the image
	 */
	public Image loadTileMap(final String fullpath) {
		Image img = null;
		if (state == 1) {
			paths.add("/" + fullpath);
			// Tile maps and tiles add 0 progress, so they do not affect the progress total.
			addProgress(0);
		}
		else if (state == 4) {
			img = device.createImage(paths.get(index), data[index]);
			data[index] = null; // free the stream buffer
			addLoaded(0);
		}
		index++;
		return img;
	}

	/**
	 * Load tiles.
	 * 
	 * @param fullpath
	 *            the fullpath
	 * @return the short[][]
	 */
	public short[][] loadTiles(final String fullpath) {
		short[][] data = (short[][]) null;
		if (state == 1) {
			paths.add("/" + fullpath);
			addProgress(0);
		}
		else if (state == 4) {
			// The outer field must be written out in full because the local variable has the same
			// name.
			data = device.decodeTiles(ResourceLoader.this.data[index]);
			ResourceLoader.this.data[index] = null; // free the stream buffer
			addLoaded(0);
		}
		index++;
		return data;
	}

	/**
	 * Reset loaded.
	 */
	public void resetLoaded() {
		loadedCount = 0;
	}

	/**
	 * Commit progress.
	 */
	public void commitProgress() {
		if (loadedCount != 0) {
			// Progress already counted as loaded is taken out of the total, and the loaded count
			// restarts.
			progressTotal = progressTotal - loadedCount;
			loadedCount = 0;
		}
	}

	/**
	 * Start loading.
	 */
	public void startLoading() {
		// take the paths and
		// start the async load
		fileNames = new String[paths.size()];
		for (int a = 0; a < paths.size(); a++) {
			fileNames[a] = paths.get(a);
		}
		// Paths are sent in index order, so the task data lines up with each request's index.
		device.beginTask(taskName, fileNames);
		state = 2;
	}

	/**
	 * Stop loading.
	 */
	public void stopLoading() {
		data = (byte[][]) null;
		fileNames = null;
		taskName = null;
		state = 0;
	}

	/**
	 * Update.
	 */
	public void update() {
		switch (state) {
		case 2: {
			// wait for task data
			if (device.isTaskLoaded(taskName)) {
				// Task data is indexed just as the paths were recorded.
				data = device.taskData;
				index = 0;
				state = 3;
			}
			break;
		}
		case 3: {
			// load pending textures
			if (pending.size() == 0) {
				state = 4;
			}
			else {
				final double start = Clock.currentTimeMillis() / 1000.0;
				for (int a = 0; a < pending.size(); a++) {
					// get pending request and start load
					final LoadRequest temp = pending.get(a);
					if (!temp.done) {
						String fullPath = "/" + temp.fileName;
						// Textures are loaded from the /4x path unless an alias replaces it.
						String prefix = "/4x";
						String path = prefix + fullPath;
						if (device.pathAliases.containsKey(path)) {
							path = device.pathAliases.get(path);
						}
						final DrawCommand st = assetLoader.load(path,
								data[temp.index],
								temp.cacheable,
								temp.compressed);
						// The raw bytes are dropped once the texture has been built.
						data[temp.index] = null; // free the stream buffer
						if (st != null) {
							st.setPath("/" + temp.fileName);
						}
						temp.texture = st;
						temp.done = true;
						addLoaded(1);
						// State 4 is reached only when the last pending request finishes, so every
						// earlier request must already be done.
						if ((a == (pending.size() - 1)) && temp.done) {
							state = 4;
						}
						// spread the work over several updates
						if ((Clock.currentTimeMillis() / 1000.0 - start) > 0.1f) {
							break;
						}
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Adds the progress.
	 * 
	 * @param op
	 *            the op
	 */
	private void addProgress(final int op) {
		progressTotal += op;
	}

	/**
	 * A pending texture load.
	 * 
	 */
	class LoadRequest {

		/** The file name. */
		String fileName;

		/** The index. */
		int index;

		/** The cacheable. */
		boolean cacheable;

		/** The compressed. */
		boolean compressed;

		/** The texture. */
		DrawCommand texture;

		/** The done. */
		boolean done;

		/**
		 * Instantiates a new load request.
		 * 
		 * @param fileName
		 *            the file name
		 * @param index
		 *            the index
		 * @param cacheable
		 *            the cacheable
		 * @param compressed
		 *            the compressed
		 */
		public LoadRequest(final String fileName,
				final int index,
				final boolean cacheable,
				final boolean compressed) {
			this.fileName = fileName;
			this.index = index;
			this.cacheable = cacheable;
			this.compressed = compressed;
		}
	}
}
