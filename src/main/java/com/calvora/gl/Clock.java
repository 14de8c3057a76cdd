package com.calvora.gl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calvora.audio.SoundEffects;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * The platform singleton: the Activity's Context, game time kept in step with the server, the
 * key/value store, texture loading, logging and a few string helpers. Texture members must run
 * on the GL thread.
 */
public class Clock {
  /**
   * Every log line goes out under this one tag.
   */
  private static final String TAG = "Calvora";
  /**
   * Created on first use and shared by every caller; setContext must run before any member that
   * reads the context or the store.
   */
  private static Clock instance;
  /** Server time minus local time, in milliseconds; 0 until the server has given its time. */
  private static long serverOffset;

  /** The JSESSIONID cookie of the game server, null while signed out. */
  public String sessionId;
  /**
   * The game root (AccountState), attached when it is created, for the Activity to reach. Typed
   * Object while engine.input.GestureListener, its type, is missing.
   */
  public Object listener;
  private Context context;
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;
  private final Random random = new Random();
  /** Textures loaded as cacheable, by path, so loading one again reuses the GL texture. */
  private final HashMap<String, DrawCommand> textureCache = new HashMap<String, DrawCommand>();

  public static Clock getInstance() {
    if (instance == null) {
      instance = new Clock();
    }
    return instance;
  }

  /**
   * Returns the same singleton as getInstance, not a number; nextInt gives the numbers.
   */
  public static Clock random() {
    return getInstance();
  }

  public static Clock getResourceManager() {
    return getInstance();
  }

  // ---- platform ----

  public void setContext(Context context) {
    this.context = context;
    // The same "settings" file that Play.tutorialsPlayed fills before the Activity starts.
    this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    // Writes still pending for the previous store are dropped unflushed; the next write opens an
    // editor on this store.
    this.editor = null;
  }

  public Context getContext() {
    return context;
  }

  public void attach(Object listener) {
    this.listener = listener;
  }

  /**
   * The game goes to the background: sound effects stop, since the pool would keep playing. The
   * game starts looping effects again itself, as isStreamPlaying then reports them stopped.
   */
  public void pause() {
    SoundEffects.getInstance().stopAll();
  }

  /** Nothing to restore here; see pause. */
  public void resume() {
  }

  /** Ends the program by finishing the Activity. */
  public void stop() {
    ((Activity) context).finish();
  }

  /** A dialog with a title, a message and two buttons that both close it, on the UI thread. */
  public void showDialog(final String message, final String title, final String button1, final String button2) {
    // The context must be an Activity, or this cast throws.
    final Activity activity = (Activity) context;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(button1, null).setNegativeButton(button2, null).show();
      }
    });
  }

  public boolean isInternetAvailable() {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo gives null when no network is up, which counts as offline.
    NetworkInfo network = manager.getActiveNetworkInfo();
    return network != null && network.isConnected();
  }

  /**
   * An id made once per installation and kept in the store, so a guest keeps the same account.
   */
  public String getDeviceUid() {
    String uid = readString("DeviceUid");
    // A missing key reads as "", so this branch runs only until the first id is stored.
    if (uid.equals("")) {
      uid = UUID.randomUUID().toString();
      writeString("DeviceUid", uid);
      // Flushed at once so the id outlives the process; this also commits any other pending
      // writes.
      flush();
    }
    return uid;
  }

  public String getDeviceId() {
    return getDeviceUid();
  }

  public String getAndroidId() {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public String getManufacturer() {
    return Build.MANUFACTURER;
  }

  public String getModel() {
    return Build.MODEL;
  }

  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /** Screen size in pixels, as "1080x1920". */
  public String getResolution() {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels + "x" + metrics.heightPixels;
  }

  public String getLocaleLanguageCode() {
    return Locale.getDefault().getLanguage();
  }

  /** A random int of either sign; callers take their own remainder. */
  public int nextInt() {
    return random.nextInt();
  }

  // ---- key/value store ----

  /** Integer.MIN_VALUE when the key is missing. */
  public int readInt(String key) {
    // A stored Integer.MIN_VALUE reads the same as a missing key.
    return preferences.getInt(key, Integer.MIN_VALUE);
  }

  /** Integer.MIN_VALUE when the key is missing. */
  public long readLong(String key) {
    // The default is the int minimum widened, -2147483648, not Long.MIN_VALUE.
    return preferences.getLong(key, Integer.MIN_VALUE);
  }

  /** "" when the key is missing. */
  public String readString(String key) {
    return preferences.getString(key, "");
  }

  /** Writes are kept until flush, and reads see the stored values until then. */
  public void writeInt(String key, int value) {
    edit().putInt(key, value);
  }

  public void writeLong(String key, long value) {
    edit().putLong(key, value);
  }

  public void writeString(String key, String value) {
    edit().putString(key, value);
  }

  /** Stores the pending writes. */
  public void flush() {
    if (editor != null) {
      // commit writes synchronously on the calling thread; dropping the editor makes the next
      // write start a fresh batch.
      editor.commit();
      editor = null;
    }
  }

  /**
   * One editor gathers every write until flush, so a batch is stored together.
   */
  private SharedPreferences.Editor edit() {
    if (editor == null) {
      editor = preferences.edit();
    }
    return editor;
  }

  // ---- textures ----

  /**
   * Decodes PNG bytes into a new GL texture, or returns null when they do not decode. Compressed
   * textures take 16 bits a pixel instead of 32. A cacheable texture is kept by path, and loading
   * that path again returns it without decoding.
   */
  public DrawCommand load(String path, byte[] data, boolean cacheable, boolean compressed) {
    // A cache hit ignores data and compressed: the format of the first load of the path stays.
    if (cacheable && textureCache.containsKey(path)) {
      return textureCache.get(path);
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = compressed ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
    // data must not be null, since its length is read here.
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (bitmap == null) {
      logMessage("Cannot decode " + path);
      return null;
    }
    DrawCommand texture = new DrawCommand();
    // Fills textureIds[0] with a new texture name.
    GlBridge.glGenTextures(1, texture.textureIds, 0);
    GlBridge.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureIds[0]);
    // With no mipmaps uploaded, a mipmap minifying filter (the GL default) would leave the texture
    // incomplete, so both filters are linear.
    GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    // Clamping lets GL ES 2 sample textures whose sides are not powers of two.
    GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    // Uploads the bitmap into the texture bound just above, in the bitmap's own format.
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    texture.setTextureInfo(bitmap.getWidth(), bitmap.getHeight(), compressed ? 16 : 32, path, compressed ? "PNG16" : "PNG");
    // GL keeps its own copy after the upload, so the bitmap's pixels can go.
    bitmap.recycle();
    if (cacheable) {
      textureCache.put(path, texture);
    }
    return texture;
  }

  /**
   * Loads a texture again after the GL context was lost, under the file name it had, so it can be
   * reloaded once more later.
   */
  public DrawCommand loadTexture(String fileName, byte[] data) {
    // Never cached, so each reload makes a fresh GL texture; load leaves the path empty, hence
    // setPath.
    DrawCommand texture = load(fileName, data, false, false);
    if (texture != null) {
      texture.setPath(fileName);
    }
    return texture;
  }

  public DrawCommand reloadImage(String fileName, byte[] data) {
    return loadTexture(fileName, data);
  }

  /** Frees the GL texture; a null texture (one that failed to load) is skipped. */
  public void releaseImage(DrawCommand texture) {
    if (texture == null) {
      return;
    }
    GlBridge.glDeleteTextures(1, texture.textureIds, 0);
    // Removes the cache entry that maps to this texture, so a later load of its path decodes again
    // instead of returning a deleted name.
    textureCache.values().remove(texture);
  }

  public void release(DrawCommand texture) {
    releaseImage(texture);
  }

  /** Forgets the cached textures, whose GL names died with a lost context. */
  public void flushCaches() {
    // The GL names are not deleted here, as they are gone with the context.
    textureCache.clear();
  }

  public void gc() {
    flushCaches();
  }

  // ---- time ----

  /** Takes the server's time in milliseconds; now() follows it from then on. */
  public static void setCurrentTime(long serverMillis) {
    // Server 1000500 against local 1000000 gives an offset of 500.
    serverOffset = serverMillis - System.currentTimeMillis();
  }

  /** Game time in whole seconds, in step with the server. */
  public static long now() {
    // Integer division drops the milliseconds: local 1002000 plus 500 gives 1002.
    return (System.currentTimeMillis() + serverOffset) / 1000;
  }

  public static long currentTime() {
    return now();
  }

  public static long currentTimeSeconds() {
    return now();
  }

  public static long nowSeconds() {
    return now();
  }

  public static long getServerTime() {
    return now();
  }

  public static long getTimestamp() {
    return now();
  }

  /** Local time in milliseconds, for measuring intervals. */
  public static long currentTimeMillis() {
    // Not server-adjusted, and it jumps when the device clock is changed; elapsedRealtime does
    // not.
    return System.currentTimeMillis();
  }

  /** Milliseconds since boot, sleep included. */
  public static long elapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  // ---- strings ----

  public static String bytesToString(byte[] data) {
    // Malformed UTF-8 sequences become replacement characters rather than throwing.
    return new String(data, StandardCharsets.UTF_8);
  }

  /**
   * Splits at every occurrence of the literal delimiter, keeping empty pieces, also the last:
   * "a\nb\n" split at "\n" gives "a", "b" and "".
   */
  public static String[] split(String text, String delimiter) {
    ArrayList<String> pieces = new ArrayList<String>();
    int start = 0;
    int end;
    // delimiter must not be empty, or indexOf matches at start every time and start never moves.
    while ((end = text.indexOf(delimiter, start)) != -1) {
      pieces.add(text.substring(start, end));
      // Skipping the whole delimiter means overlapping matches are not found: "aaa" split at "aa"
      // gives "" and "a".
      start = end + delimiter.length();
    }
    // Text with no delimiter comes back as one piece, the text itself; "" gives one "".
    pieces.add(text.substring(start));
    return pieces.toArray(new String[pieces.size()]);
  }

  /** With thousands separators and the sign kept: -1234567 gives "-1,234,567". */
  public static String formatNumber(int value) {
    // Locale.US keeps the comma separator whatever the device locale: Integer.MIN_VALUE gives
    // "-2,147,483,648".
    return String.format(Locale.US, "%,d", value);
  }

  public static String formatAmount(int value) {
    return formatNumber(value);
  }

  // ---- logging ----

  public static void log(String message) {
    Log.i(TAG, message);
  }

  public static void logMessage(String message) {
    log(message);
  }

  public static void logException(Throwable exception) {
    // The throwable's text as message, with its stack trace after it.
    Log.e(TAG, exception.toString(), exception);
  }
}
