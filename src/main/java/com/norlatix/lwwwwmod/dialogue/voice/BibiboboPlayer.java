/*
 * Plays synthesized clips through a javax.sound SourceDataLine. play adds clips into a circular
 * 30-second float buffer starting at head, and a daemon worker drains it one block at a time,
 * zeroing each sample it reads, converting to 16-bit little-endian mono and writing to the line.
 * ensureOpen opens the line and starts the worker on demand; the worker exits after 15 s without a
 * play or when running is cleared, then releases the line so a later play reopens it. The lock
 * object guards mix and head, while ensureOpen and the worker's cleanup use the instance monitor.
 */
package com.norlatix.lwwwwmod.dialogue.voice;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * 对话配音播放器：固定容量的环形混音缓冲 + 后台输出线程。
 */
public final class BibiboboPlayer implements AutoCloseable {
	private static final Logger LOG = Logger.getLogger("lwwwwmod.bibibobo");
	private static final int BLOCK = 512;
	/**
	 * 1024 frames, opened as 2048 bytes at two bytes per frame.
	 */
	private static final int LINE_BUFFER_FRAMES = BLOCK * 2;
	private static final int MIX_SECONDS = 30;
	private static final long IDLE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(15L);

	private static BibiboboPlayer shared;

	private final int sampleRate;
	private final float[] mix;
	private final Object lock = new Object();
	private int head;
	private SourceDataLine line;
	private Thread worker;
	private volatile boolean running;
	private volatile long lastPlayNanos = System.nanoTime();
	/**
	 * Once a device open fails, every later play returns without trying again.
	 */
	private boolean unavailable;

	public BibiboboPlayer(int sampleRate) {
		this.sampleRate = sampleRate;
		// 1,323,000 samples at 44100 Hz.
		this.mix = new float[sampleRate * MIX_SECONDS];
	}

	public static synchronized BibiboboPlayer shared() {
		if (shared == null) shared = new BibiboboPlayer(Bibibobo.SAMPLE_RATE);
		return shared;
	}

	public static synchronized void shutdownShared() {
		if (shared != null) {
			shared.close();
			shared = null;
		}
	}

	/**
	 * 按音量叠加到混音缓冲，结果限幅到 [-1, 1]。
	 */
	public void play(float[] pcm, float volume) {
		// Ignored input returns before any device is opened.
		if (pcm == null || pcm.length == 0 || volume <= 0F) return;
		if (!ensureOpen()) return;
		// Volume above 1 is capped, so a clip is never amplified.
		float gain = Math.min(1F, volume);
		lastPlayNanos = System.nanoTime();
		synchronized (lock) {
			// 固定 30 秒混音缓冲；超出缓冲长度的尾巴截断。
			int length = Math.min(pcm.length, mix.length);
			for (int i = 0; i < length; i++) {
				// head is the next sample the worker will read, so a clip starts at the next
				// block, and overlapping clips sum.
				int index = (head + i) % mix.length;
				float value = mix[index] + pcm[i] * gain;
				mix[index] = value > 1F ? 1F : Math.max(value, -1F);
			}
		}
	}

	/**
	 * 静音只清当前缓冲和线输出；不关闭音频线。
	 */
	public void stop() {
		SourceDataLine current = line;
		if (current == null) return;
		synchronized (lock) {
			// The worker keeps running and the line stays open.
			Arrays.fill(mix, 0F);
		}
		try {
			current.flush();
		} catch (RuntimeException exception) {
			LOG.log(Level.FINE, "flush 失败", exception);
		}
	}

	/**
	 * 请求工作线程退出，停止 SourceDataLine 并清空缓冲。
	 */
	@Override
	public void close() {
		// Clearing running and interrupting lets the worker leave its loop after the current
		// write.
		running = false;
		Thread thread = worker;
		if (thread != null) thread.interrupt();
		synchronized (lock) {
			Arrays.fill(mix, 0F);
		}
		SourceDataLine current = line;
		line = null;
		if (current != null) {
			try {
				current.stop();
				current.close();
			} catch (RuntimeException exception) {
				LOG.log(Level.FINE, "关闭音频线失败", exception);
			}
		}
	}

	private synchronized boolean ensureOpen() {
		if (line != null && line.isOpen()) return true;
		if (unavailable) return false;
		try {
			AudioFormat format = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, 1, 2, sampleRate, false);
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			SourceDataLine opened = (SourceDataLine) AudioSystem.getLine(info);
			opened.open(format, LINE_BUFFER_FRAMES * 2);
			opened.start();
			line = opened;
			lastPlayNanos = System.nanoTime();
			// A new worker starts only when none is alive.
			if (!running || worker == null || !worker.isAlive()) {
				running = true;
				worker = new Thread(() -> pump(opened), "bibibobo-audio");
				worker.setDaemon(true);
				worker.start();
			}
			return true;
		} catch (LineUnavailableException | IllegalArgumentException exception) {
			unavailable = true;
			LOG.log(Level.WARNING, "无法打开音频设备，对话配音将保持静音", exception);
			return false;
		}
	}

	private void pump(SourceDataLine current) {
		byte[] buffer = new byte[BLOCK * Short.BYTES];
		try {
			// Exits once 15 s pass with no play, which lets an idle device be released.
			while (running && System.nanoTime() - lastPlayNanos <= IDLE_TIMEOUT_NANOS) {
				synchronized (lock) {
					for (int i = 0; i < BLOCK; i++) {
						int index = (head + i) % mix.length;
						float value = mix[index];
						mix[index] = 0F;
						// Scales to 16-bit: 1 becomes 32767 and -1 becomes -32767.
						int sample = Math.round(Math.max(-1F, Math.min(1F, value)) * Short.MAX_VALUE);
						// Low byte first, matching the little-endian format.
						buffer[i * 2] = (byte) (sample & 0xff);
						buffer[i * 2 + 1] = (byte) ((sample >> 8) & 0xff);
					}
					head = (head + BLOCK) % mix.length;
				}
				// 每次只写一个固定块；write 阻塞到线缓冲有空位。
				current.write(buffer, 0, buffer.length);
			}
		} catch (RuntimeException exception) {
			LOG.log(Level.FINE, "音频线写入失败", exception);
		} finally {
			synchronized (this) {
				// Clears the fields only if they still hold this worker's line, under the lock that
				// ensureOpen takes, so the next play opens a new line and starts a new worker.
				if (line == current) {
					line = null;
					worker = null;
				}
			}
			try {
				// The worker closes its own line even when close already has.
				current.stop();
				current.close();
			} catch (RuntimeException exception) {
				LOG.log(Level.FINE, "关闭音频线失败", exception);
			}
		}
	}

}
