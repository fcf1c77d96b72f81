/*
 * Generates signal messages whose values come from static methods loaded at run time out of an
 * embedded, decrypted class archive. initialize must run first: it stores the key, loads the
 * archive through loadRemoteDex to fill the static Method fields, and records a base timestamp. It
 * sets initialized only when all three steps succeed. Each public getter invokes one loaded method
 * and turns a missing method or a reflection failure into LoaderException. collectSignalInfo and
 * collectKeyedSignalInfo, called by the base class, write each available value as a numbered field
 * and skip any value whose getter throws.
 */
package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ReflectiveSignalSource extends SignalGeneratorBase {
  /**
   * Static methods set by loadRemoteDex; each stays null until loading succeeds, and the getter
   * that uses it throws LoaderException while it is null.
   */
  private static Method timestampMethod;
  private static Method versionMethod;
  private static Method bufferMethod;
  private static Method touchMethod;
  private static Method idMethod;
  /**
   * Stored by initialize before loading starts, so it stays set even when loading later fails.
   */
  private static String adKey;
  /**
   * Timestamp taken at initialization; zero means none was captured, and collectKeyedSignalInfo
   * then skips the fields that depend on it.
   */
  private static long baseTimestamp;

  /**
   * Becomes true only after a complete successful initialize, so a failed attempt leaves it false
   * and a later call tries again.
   */
  public static boolean initialized = false;

  protected ReflectiveSignalSource(Context context) {
    super(context);
  }

  /**
   * Shares one process-wide static setup across instances; if setup fails, the returned instance
   * still works but its getters throw.
   */
  public static ReflectiveSignalSource create(String apiKey, Context context) {
    initialize(apiKey, context);
    return new ReflectiveSignalSource(context);
  }

  public static String getAdKey() throws LoaderException {
    String key = adKey;
    if (key == null) {
      throw new LoaderException();
    }
    return key;
  }

  public static ArrayList<Long> getTouchInfo(MotionEvent motionEvent,
      DisplayMetrics displayMetrics) throws LoaderException {
    Method method = touchMethod;
    // A null event throws here instead of reaching the loaded method.
    if ((method == null) || (motionEvent == null)) {
      throw new LoaderException();
    }
    try {
      return (ArrayList<Long>) method.invoke(null, motionEvent, displayMetrics);
    } catch (IllegalAccessException e) {
      throw new LoaderException(e);
    } catch (InvocationTargetException e) {
      throw new LoaderException(e);
    }
  }

  public static Long getTimestamp() throws LoaderException {
    Method method = timestampMethod;
    if (method == null) {
      throw new LoaderException();
    }
    try {
      return (Long) method.invoke(null);
    } catch (IllegalAccessException e) {
      throw new LoaderException(e);
    } catch (InvocationTargetException e) {
      throw new LoaderException(e);
    }
  }

  /**
   * Decrypts a string stored in the blob with the given key and reads the result as UTF-8;
   * decryption or encoding errors become LoaderException.
   */
  private static String decodeString(byte[] rawBytes, String key) throws LoaderException {
    try {
      return new String(u_2.c(rawBytes, key), "UTF-8");
    } catch (u_2.a_2 ex) {
      throw new LoaderException(ex);
    } catch (w_2 ex) {
      throw new LoaderException(ex);
    } catch (UnsupportedEncodingException e) {
      throw new LoaderException(e);
    }
  }

  /**
   * Sets the variables necessary for using the signals generator.
   */
  public static synchronized void initialize(String apiKey, Context context) {
    // Returns at once after an earlier success, and synchronization keeps two callers from loading
    // at the same time.
    if (initialized) {
      return;
    } else {
      try {
        // Stored first, so getAdKey works even if loading or the timestamp call below fails.
        adKey = apiKey;
        loadRemoteDex(context);
        // Needs timestampMethod, so it must follow loadRemoteDex; if it throws, initialized stays
        // false.
        baseTimestamp = getTimestamp();
        initialized = true;
      } catch (LoaderException e) {
        // Intentionally Ignored.
      } catch (UnsupportedOperationException e) {
        // Intentionally Ignored.
      }
    }
  }

  public static String getVersion() throws LoaderException {
    Method method = versionMethod;
    if (method == null) {
      throw new LoaderException();
    }
    try {
      return (String) method.invoke(null);
    } catch (IllegalAccessException e) {
      throw new LoaderException(e);
    } catch (InvocationTargetException e) {
      throw new LoaderException(e);
    }
  }

  public static String getAdvertisingId(Context context) throws LoaderException {
    Method method = idMethod;
    if (method == null) {
      throw new LoaderException();
    }
    try {
      String advertisingId = (String) method.invoke(null, context);
      // A null id counts as a failure rather than being returned.
      if (advertisingId == null) {
        throw new LoaderException();
      }
      return advertisingId;
    } catch (IllegalAccessException e) {
      throw new LoaderException(e);
    } catch (InvocationTargetException e) {
      throw new LoaderException(e);
    }
  }

  public static String getInfoBytes(Context context) throws LoaderException {
    Method method = bufferMethod;
    if (method == null) {
      throw new LoaderException();
    }
    try {
      ByteBuffer buffer = (ByteBuffer) method.invoke(null, context);
      if (buffer == null) {
        throw new LoaderException();
      }
      // Encodes the buffer's whole backing array through x_2.c, not only the bytes between its
      // position and limit.
      return x_2.c(buffer.array(), false);
    } catch (IllegalAccessException e) {
      throw new LoaderException(e);
    } catch (InvocationTargetException e) {
      throw new LoaderException(e);
    }
  }

  private static void loadRemoteDex(Context context) throws LoaderException {
    File tempFile = null;
    try {
      // Reads the embedded blob through u_2.b, then decrypts it with the key from v_2.b to get the
      // class archive.
      byte[] blob = u_2.b(v_2.a());
      byte[] decrypted = u_2.c(blob, v_2.b());
      // DexClassLoader loads from a file path, so the decrypted archive is written to a temp file
      // in the cache dir, which also receives the optimized output.
      tempFile = File.createTempFile("ads", ".jar", context.getCacheDir());
      FileOutputStream outputStream = new FileOutputStream(tempFile);
      try {
        outputStream.write(decrypted, 0, decrypted.length);
      } finally {
        // Closing in finally releases the stream even if the write fails.
        outputStream.close();
      }
      // The app's class loader is the parent, so loaded classes resolve framework types such as
      // Context and MotionEvent through it.
      DexClassLoader classLoader =
          new DexClassLoader(tempFile.getAbsolutePath(),
              context.getCacheDir().getAbsolutePath(), null, context.getClassLoader());
      // Each class name is also decrypted from the blob, and each name uses its own key from v_2.
      Class<?> timestampClazz =
          classLoader.loadClass(decodeString(blob, v_2.c()));
      Class<?> versionClazz =
          classLoader.loadClass(decodeString(blob, v_2.i()));
      Class<?> bufferClazz =
          classLoader.loadClass(decodeString(blob, v_2.g()));
      Class<?> touchClazz =
          classLoader.loadClass(decodeString(blob, v_2.k()));
      Class<?> advertisingIdClazz =
          classLoader.loadClass(decodeString(blob, v_2.e()));
      // The parameter types given here must match the loaded methods, or NoSuchMethodException is
      // thrown; the invoke calls in the getters pass arguments of these same types.
      timestampMethod =
          timestampClazz.getMethod(decodeString(blob, v_2.d()));
      versionMethod = versionClazz.getMethod(decodeString(blob, v_2.j()));
      bufferMethod =
          bufferClazz.getMethod(decodeString(blob, v_2.h()), Context.class);
      touchMethod = touchClazz
          .getMethod(decodeString(blob, v_2.l()), MotionEvent.class,
              DisplayMetrics.class);
      idMethod =
          advertisingIdClazz.getMethod(decodeString(blob, v_2.f()), Context.class);
      // The finally block below still runs after this return.
      return;
    } catch (w_2 de) {
      throw new LoaderException(de);
    } catch(FileNotFoundException fnfe) {
      throw new LoaderException(fnfe);
    } catch (IOException e) {
      throw new LoaderException(e);
    } catch (ClassNotFoundException e) {
      throw new LoaderException(e);
    } catch (u_2.a_2 e) {
      throw new LoaderException(e);
    } catch (NoSuchMethodException e) {
      throw new LoaderException(e);
    } finally {
      // Cleanup runs on success and failure alike, so no temp files stay in the cache dir.
      if (tempFile != null) {
        // The name is captured to derive the matching optimized file name, for example ads123.jar
        // becomes ads123.dex in the same cache dir.
        String tempFileName = tempFile.getName();
        tempFile.delete();
        new File(context.getCacheDir(), tempFileName.replace(".jar", ".dex")).delete();
      }
    }
  }

  /**
   * Writes version as field 1, key as 2, timestamp as 25 and advertising id as 24; each inner
   * catch skips only its own field, while the outer catch ends the method on a writer error.
   */
  @Override
  protected void collectSignalInfo(Context context) {
    try {
      try {
        writeString(1, getVersion());
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        writeString(2, getAdKey());
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        writeLong(25, getTimestamp());
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        writeString(24, getAdvertisingId(context));
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
    } catch (IOException e) {
      // Intentionally ignored.
    }
  }

  /**
   * Writes key, version, timestamps, touch data and device info bytes; a field is written only
   * when its getter succeeds, and a writer error stops at the outer catch.
   */
  @Override
  protected void collectKeyedSignalInfo(Context context) {
    try {
      try {
        writeString(2, getAdKey());
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        writeString(1, getVersion());
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        long timestamp = getTimestamp();
        writeLong(25, timestamp);
        // For example, timestamp 5000 with base 3000 writes 2000 as field 17 and 3000 as field 23.
        if (baseTimestamp != 0L) {
          writeLong(17, timestamp - baseTimestamp);
          writeLong(23, baseTimestamp);
        }
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        // lastTouchEvent is null until a touch is saved; getTouchInfo then throws and no touch
        // fields are written.
        ArrayList<Long> touchInfo = getTouchInfo(this.lastTouchEvent, this.displayMetrics);
        // Entries 0 and 1 become fields 14 and 15; a third entry, when present, becomes field 16.
        writeLong(14, touchInfo.get(0));
        writeLong(15, touchInfo.get(1));
        if (touchInfo.size() >= 3) {
          writeLong(16, touchInfo.get(2));
        }
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
      try {
        // Field 27 holds the encoded bytes that getInfoBytes returns.
        writeString(27, getInfoBytes(context));
      } catch (LoaderException e) {
        // Intentionally ignored.
      }
    } catch (IOException e) {
      // Intentionally ignored.
    }
  }

  /**
   * One checked exception covers every loading and reflection failure, wrapping the cause when
   * there is one.
   */
  static public class LoaderException extends Exception {
    public LoaderException() {}

    public LoaderException(Throwable throwable) {
      super(throwable);
    }
  }
}
