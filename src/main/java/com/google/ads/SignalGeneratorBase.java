/*
 * Builds a signal string: a subclass writes numbered protobuf fields into a fresh in-memory
 * writer, and the resulting bytes are padded, hashed, encrypted and encoded. generateSignal and
 * generateSignalWithKey both go through generateSignalInternal, which resets the writer, calls the
 * matching collect method, and maps empty output or failures to short numeric codes. The writer
 * fields hold one signal at a time, so writeLong and writeString only work after resetWriter.
 * Touch events saved by setTouchEvent or saveTouchEvent stay in lastTouchEvent for subclasses to
 * read.
 */
package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class SignalGeneratorBase implements SignalSource {
  /**
   * Latest up event, owned by this object and recycled when replaced.
   */
  public MotionEvent lastTouchEvent = null;
  public DisplayMetrics displayMetrics = null;
  private ByteArrayOutputStream byteStream = null;
  private CodedOutputStream protoWriter = null;

  protected SignalGeneratorBase(Context context) {
    try {
      this.displayMetrics = context.getResources().getDisplayMetrics();
    } catch (UnsupportedOperationException e) {
      // Fall back to a default density when resources are unavailable.
      this.displayMetrics = new DisplayMetrics();
      displayMetrics.density = 1;
    }
  }

  private String generateSignalInternal(Context context, String key,
      boolean withKey) {
    try {
      resetWriter();
      if (withKey) {
        collectKeyedSignalInfo(context);
      } else {
        collectSignalInfo(context);
      }
      byte[] bytes = finishBytes();

      // Empty output, for example when every field failed, returns "5" instead of an encrypted
      // block.
      if (bytes.length == 0) {
        return Integer.toString(5);
      }
      return encryptSignal(bytes, key);
    } catch (NoSuchAlgorithmException e) {
      return Integer.toString(7);
    } catch (UnsupportedEncodingException e) {
      return Integer.toString(7);
    } catch (IOException e) {
      return Integer.toString(3);
    }
  }

  private void resetWriter() {
    this.byteStream = new ByteArrayOutputStream();
    this.protoWriter = CodedOutputStream.newInstance(this.byteStream);
  }

  private byte[] finishBytes() throws IOException {
    this.protoWriter.flush();
    return this.byteStream.toByteArray();
  }

  protected abstract void collectSignalInfo(Context context);

  protected abstract void collectKeyedSignalInfo(Context context);

  @Override
  public String generateSignalWithKey(Context context, String key) {
    return generateSignalInternal(context, key, true);
  }

  @Override
  public String generateSignal(Context context) {
    return generateSignalInternal(context, null, false);
  }

  public String encryptSignal(byte[] signalBytes, String key)
      throws IOException, NoSuchAlgorithmException {
    byte[] bytes = signalBytes;
    ByteBuffer buffer;
    // 240 is 256 (total block size) - 16 (size of MD5 hash). 239 is 240 - 1 (for adding in
    // the size byte).
    if (signalBytes.length > 239) {
      // An oversized signal is replaced by a single field 20 set to 1, which drops the collected
      // data so the block still fits.
      resetWriter();
      writeLong(20, 1L);
      bytes = finishBytes();
    }
    // The block is one length byte, then the data, then random padding up to 240; for example, 100
    // data bytes get 139 padding bytes, and exactly 239 bytes get none.
    if (bytes.length < 239) {
      int paddingLength = 239 - bytes.length;
      byte[] padding = new byte[paddingLength];
      new SecureRandom().nextBytes(padding);
      buffer = ByteBuffer.allocate(240).put((byte) bytes.length).put(bytes).put(padding);
    } else {
      buffer = ByteBuffer.allocate(240).put((byte) bytes.length).put(bytes);
    }
    byte[] block = buffer.array();
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.update(block);
    byte[] digest = md5.digest();
    // The 256-byte input is the 16-byte MD5 of the block followed by the 240-byte block.
    byte[] encryptee = ByteBuffer.allocate(256).put(digest).put(block).array();
    byte[] encrypted = new byte[256];
    o_2 cipher = new o_2();
    cipher.a(encryptee, encrypted);
    // Only a non-empty key adds this layer, so generateSignal, which passes null, skips it.
    if ((key != null) && (key.length() > 0)) {
      encryptWithKey(key, encrypted);
    }
    return x_2.c(encrypted, false);
  }

  /**
   * Builds a synthetic up event with coordinates scaled by display density; for example, x 10 at
   * density 2 gives 20.
   */
  public void setTouchEvent(int x, int y, int eventTime) {
    if (this.lastTouchEvent != null) {
      this.lastTouchEvent.recycle();
    }
    float density = this.displayMetrics.density;
    float xdim = x * density;
    float ydim = y * density;
    this.lastTouchEvent =
        MotionEvent.obtain(0L, eventTime, MotionEvent.ACTION_UP, xdim, ydim, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
  }

  protected void writeLong(int fieldNumber, long value) throws IOException {
    this.protoWriter.writeInt64(fieldNumber, value);
  }

  protected void writeString(int fieldNumber, String value) throws IOException {
    this.protoWriter.writeString(fieldNumber, value);
  }

  public void saveTouchEvent(MotionEvent event) {
    // Keeps only up events, copied with obtain so this object owns an instance it can recycle
    // later.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (this.lastTouchEvent != null) {
        this.lastTouchEvent.recycle();
      }
      this.lastTouchEvent = MotionEvent.obtain(event);
    }
  }

  public void encryptWithKey(String key, byte[] data)
      throws UnsupportedEncodingException {
    // Keys are cut to 32 characters before UTF-8 encoding, so non-ASCII text can still give more
    // than 32 bytes.
    if (key.length() > 32) {
      key = key.substring(0, 32);
    }
    byte[] keyBytes = key.getBytes("UTF-8");
    new y_2(keyBytes).a(data);
  }
}
