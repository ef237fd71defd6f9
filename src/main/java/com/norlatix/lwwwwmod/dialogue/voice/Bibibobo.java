/*
 * Turns dialogue text into short, speech-like synthesized audio. parse splits the text into
 * sentences at newlines and terminator punctuation, tokenize takes one token per Latin letter,
 * digit or CJK character, and toneOf reads the sentence's punctuation to flag question, shout or
 * sad tone. noteOf hashes each token to pick a scale pitch and a vowel, then renderNote dispatches
 * on the voice's timbre to one of seven renderers that add samples into a float buffer. synth lays
 * every sentence on one timeline and soft-clips the result, while buildLine renders each token
 * into its own clipped clip. Noise is seeded from the note and its start sample, so equal input
 * replays identically.
 */
package com.norlatix.lwwwwmod.dialogue.voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 程序化角色音合成。
 */
public final class Bibibobo {
	/**
	 * Used by the convenience overloads and by the shared player, so their clips and the output
	 * line agree on rate.
	 */
	public static final int SAMPLE_RATE = 44100;

	/**
	 * Full cycle in radians; sine arguments are TAU times cycles elapsed.
	 */
	private static final double TAU = 6.283185307179586D;

	/**
	 * 五个元音的两个共振峰频率（Hz）。
	 */
	static final int[][] VOWELS = {
			{800, 1200}, {400, 2200}, {350, 800}, {600, 1700}, {300, 2600}
	};

	/**
	 * token 粒度：拉丁字母/数字单字，CJK 单字一音。
	 */
	private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9]|[\\u4e00-\\u9fff]");

	/**
	 * 句界集合；逗号也是句界，只是没有句尾语气。
	 */
	private static final String TERMINATORS = "？?！!。.，,、；;…";

	private Bibibobo() {
	}

	/**
	 * Equal-tempered MIDI note to Hz, with note 69 at 440 Hz: 81 gives 880 and 57 gives 220.
	 */
	static double mtof(double midi) {
		return 440D * Math.pow(2D, (midi - 69D) / 12D);
	}

	/**
	 * 逐码点做 h = (h * 31 + c) % 9973。该函数决定音高和元音。
	 */
	public static int hash(String text) {
		// Because h stays below 9973, h*31 plus any code point never overflows an int. An empty
		// string returns 7. Example: "A" (65) gives (7*31+65)%9973 = 282.
		int h = 7;
		// Steps by code point, so a surrogate pair counts as one character.
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			h = (h * 31 + cp) % 9973;
			i += Character.charCount(cp);
		}
		return h;
	}

	/**
	 * Rendering runs in two passes over the same sentences: first sizing the buffer, then placing
	 * each note at its start time. Example: sentences of 3 and 2 tokens with step 0.12 and gap
	 * 0.22 give 0.4+0.58+0.46 = 1.44 s, which is 63504 samples at 44100 Hz.
	 */
	public static float[] synth(String text, Voice voice, double step, double gap, int sampleRate) {
		List<Sentence> sentences = parse(text);
		// The 0.4 s of headroom gives note tails room, since a note can outlast its step through
		// hold or the extra 0.1 s on toned sentence ends; renderers still stop at the array end.
		double total = 0.4D;
		for (Sentence sentence : sentences) total += sentence.tokens().size() * step + gap;
		float[] out = new float[(int) Math.ceil(total * sampleRate)];
		// The first note starts 20 ms in.
		double t = 0.02D;
		for (Sentence sentence : sentences) {
			Tone tone = toneOf(sentence.text());
			List<Token> tokens = sentence.tokens();
			for (int i = 0; i < tokens.size(); i++)
				renderNote(out, sampleRate, t + i * step, noteOf(tokens.get(i), i, tokens.size(), voice, step, tone), voice);
			// Advances by the same amount added to total, so the cursor and the buffer size agree.
			t += tokens.size() * step + gap;
		}
		// Clipping happens once after all notes are summed, because overlapping notes can exceed
		// 1.
		softClip(out);
		return out;
	}

	public static float[] synth(String text, Voice voice) {
		// The default gap between sentences is 0.22 s.
		return synth(text, voice, voice.step, 0.22D, SAMPLE_RATE);
	}

	/**
	 * Unlike synth, this makes one clip per token, rendered at offset 0 and clipped on its own.
	 * Each event carries the token's character offset in the full input string, because tokenize
	 * matches over the whole text. No sentence gap applies here.
	 */
	public static VoiceLine buildLine(String text, Voice voice, double step, int sampleRate) {
		List<VoiceLine.Event> events = new ArrayList<>();
		for (Sentence sentence : parse(text)) {
			Tone tone = toneOf(sentence.text());
			List<Token> tokens = sentence.tokens();
			for (int i = 0; i < tokens.size(); i++) {
				Token token = tokens.get(i);
				Note note = noteOf(token, i, tokens.size(), voice, step, tone);
				// A floor of one sample keeps every clip non-empty; a zero-length note then stays
				// silent, because renderNote returns early.
				int samples = Math.max(1, (int) Math.floor(note.dur() * sampleRate));
				float[] pcm = new float[samples];
				renderNote(pcm, sampleRate, 0D, note, voice);
				softClip(pcm);
				events.add(new VoiceLine.Event(token.start(), pcm));
			}
		}
		return new VoiceLine(events);
	}

	public static VoiceLine buildLine(String text, Voice voice) {
		return buildLine(text, voice, voice.step, SAMPLE_RATE);
	}

	/**
	 * 按音色分派到各自的发声管线。每条管线拥有独立状态，相同输入严格重放。
	 */
	private static void renderNote(float[] out, int sampleRate, double t, Note note, Voice voice) {
		// t is in seconds; start and count are floored to whole samples.
		int start = (int) Math.floor(t * sampleRate);
		int count = (int) Math.floor(note.dur() * sampleRate);
		if (count <= 0) return;
		// Every renderer adds into out rather than overwriting it, so overlapping notes sum.
		switch (voice.timbre) {
			case CHIP -> renderChip(out, sampleRate, start, count, note, voice);
			case BELL -> renderBell(out, sampleRate, start, count, note, voice);
			case WHISTLE -> renderWhistle(out, sampleRate, start, count, note, voice);
			case CREATURE -> renderCreature(out, sampleRate, start, count, note, voice);
			case GLITCH -> renderGlitch(out, sampleRate, start, count, note, voice);
			case RUMBLE -> renderRumble(out, sampleRate, start, count, note, voice);
			default -> renderBibibobo(out, sampleRate, start, count, note, voice);
		}
	}

	/**
	 * glide 按音符内相对进度 0→1 推进；chirp 指数衰减，只影响起音。
	 */
	private static double pitchAt(Note note, Voice voice, double x) {
		// x is the time in seconds since note start. The glide is spread linearly across the note
		// in semitones (midi 60 with glide 5 reaches 62.5 halfway), while chirp adds semitones
		// that fall off as e^(-30x), about 5% after 0.1 s. Vibrato then scales the frequency by 1
		// plus or minus the vibrato depth. The duration floor avoids dividing by zero.
		double dur = Math.max(0.0001D, note.dur());
		double idiomatic = note.midi() + note.glide() * (x / dur) + voice.chirp * Math.exp(-30D * x);
		return mtof(idiomatic) * (1D + voice.vibrato * Math.sin(TAU * voice.vibratoHz * x));
	}

	private static double envelope(double x, double dur, double attackSeconds, double releaseSeconds) {
		double attack = Math.max(0.0001D, attackSeconds);
		double release = Math.max(0.0001D, releaseSeconds);
		// Linear ramp up over the attack, times linear ramp down to zero at dur, with each factor
		// capped at 1. Example: attack 0.005, release 0.025 and dur 0.1 give 0.5 at x=0.0025 and
		// 0.4 at x=0.09.
		return Math.min(1D, x / attack) * Math.min(1D, (dur - x) / release);
	}

	private static long seedOf(Note note, int start) {
		// The same note at the same start sample gets the same noise. buildLine always renders at
		// start 0, so its noise depends only on pitch and vowel.
		return note.midi() * 131L + note.vowel() * 17L + start * 7L;
	}

	/**
	 * 相位累加锯齿波 + 状态变量带通：f1 Q=4，f2 Q=5 以 0.7 倍叠加。
	 */
	private static void renderBibibobo(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		// Oscillator and filters are created per note, so their phase and state restart at each
		// note.
		Saw saw = new Saw(sampleRate);
		Svf formant1 = new Svf();
		Svf formant2 = new Svf();
		int[] vowel = VOWELS[note.vowel()];
		// Formant centres are scaled by the voice's formant factor; svfCoefficient caps them at a
		// sixth of the sample rate.
		double c1 = svfCoefficient(vowel[0] * voice.formant, sampleRate);
		double c2 = svfCoefficient(vowel[1] * voice.formant, sampleRate);
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			// Samples past the buffer end are dropped and negative indices are skipped, so a note
			// near either edge is rendered only in part.
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			double raw = saw.next(pitchAt(note, voice, x));
			double env = envelope(x, dur, 0.005D, 0.025D);
			double sample = formant1.bandOut(raw, c1, 4D) + 0.7D * formant2.bandOut(raw, c2, 5D);
			out[index] += (float) (sample * env * voice.gain);
		}
	}

	/**
	 * 连续相位 PolyBLEP 脉冲波；decay 控制起音后的衰减。
	 */
	private static void renderChip(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		// Duty is passed through the timbre's clamp; decay has a floor of 0.5.
		double duty = voice.timbre.clamp("duty", voice.texture("duty"));
		double decay = Math.max(0.5D, voice.texture("decay"));
		Pulse pulse = new Pulse(sampleRate);
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			double raw = pulse.next(pitchAt(note, voice, x), duty);
			// The decay factor falls from 1.0 toward 0.55. Example: decay 8 at x=0.1 gives
			// 0.55+0.45*e^-0.8, about 0.75.
			double env = envelope(x, dur, 0.002D, 0.012D) * (0.55D + 0.45D * Math.exp(-x * decay));
			out[index] += (float) (raw * env * voice.gain * 1.7D);
		}
	}

	/**
	 * 金属钟使用 ratio:1 FM 与衰减的 2.01 倍泛音，不走 formant。
	 */
	private static void renderBell(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		// The modulator runs at ratio times the pitch, never below the pitch itself.
		double ratio = Math.max(1D, voice.texture("ratio"));
		double decay = Math.max(0.5D, voice.texture("decay"));
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			double frequency = pitchAt(note, voice, x);
			// The modulation index starts at 2.5 and shrinks with decay, so the tone grows purer
			// as it sounds.
			double indexAmount = 2.5D * Math.exp(-x * decay);
			double modulation = Math.sin(TAU * frequency * ratio * x) * indexAmount;
			double sample = Math.sin(TAU * frequency * x + modulation);
			// The 2.01x partial decays at 0.6 of the decay rate.
			sample += 0.25D * Math.sin(TAU * frequency * 2.01D * x) * Math.exp(-x * decay * 0.6D);
			// Overall loudness also decays, at a quarter of the rate.
			double env = envelope(x, dur, 0.002D, 0.035D) * Math.exp(-x * decay * 0.25D);
			out[index] += (float) (sample * env * voice.gain * 1.9D);
		}
	}

	/**
	 * 三泛音 + 白噪声气息；噪声用 seedOf(note,start) 单音固定重放。
	 */
	private static void renderWhistle(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		double breath = voice.timbre.clamp("breath", voice.texture("breath"));
		// Attack never drops below 2 ms.
		double attack = Math.max(0.002D, voice.texture("attack"));
		Random random = new Random(seedOf(note, start));
		double phase = 0D;
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			double frequency = pitchAt(note, voice, x);
			// An accumulated phase keeps the waveform continuous while the pitch glides.
			phase += frequency / sampleRate;
			if (phase >= 1D) phase -= 1D;
			// A fundamental plus second and third harmonics at 0.22 and 0.07.
			double sample = Math.sin(TAU * phase) + 0.22D * Math.sin(2D * TAU * phase) + 0.07D * Math.sin(3D * TAU * phase);
			// Uniform noise in [-1, 1), scaled by half the breath amount.
			sample += (random.nextDouble() * 2D - 1D) * breath * 0.5D;
			double env = envelope(x, dur, attack, 0.04D);
			out[index] += (float) (sample * env * voice.gain * 1.9D);
		}
	}

	/**
	 * 白噪声与二倍频正弦混合后带通；带通中心随 wobble 摆动。
	 */
	private static void renderCreature(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		double noiseAmount = voice.timbre.clamp("noise", voice.texture("noise"));
		double wobble = Math.max(0D, voice.texture("wobble"));
		int[] vowel = VOWELS[note.vowel()];
		Svf band = new Svf();
		Random random = new Random(seedOf(note, start));
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			double frequency = pitchAt(note, voice, x);
			// The band centre is the first formant swung by plus or minus 25% at wobble Hz; the
			// coefficient is recomputed each sample to follow it.
			double center = vowel[0] * voice.formant * (1D + 0.25D * Math.sin(TAU * wobble * x));
			double coefficient = svfCoefficient(center, sampleRate);
			// At noiseAmount 1, noise is at full level and the octave-up sine at 0.4; at 0 only
			// the sine remains.
			double source = (random.nextDouble() * 2D - 1D) * noiseAmount + Math.sin(TAU * frequency * 2D * x) * (1D - noiseAmount * 0.6D);
			double sample = band.bandOut(source, coefficient, 8D);
			double env = envelope(x, dur, 0.004D, 0.02D);
			out[index] += (float) (sample * env * voice.gain * 1.35D);
		}
	}

	/**
	 * grit 决定量化阶梯数；burst 按 burst*3% 的逐样本概率叠加 0.6 倍白噪声尖刺。
	 */
	private static void renderGlitch(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		double grit = voice.timbre.clamp("grit", voice.texture("grit"));
		double burst = voice.timbre.clamp("burst", voice.texture("burst"));
		// grit 0 gives 24 levels, grit 0.5 gives 14, and grit 1 gives 4; the floor is 2.
		int levels = Math.max(2, (int) Math.round(24D - 20D * grit));
		Pulse pulse = new Pulse(sampleRate);
		Random random = new Random(seedOf(note, start));
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			double sample = pulse.next(pitchAt(note, voice, x), 0.5D);
			// Rounds the pulse to multiples of 1/levels.
			sample = (double) Math.round(sample * levels) / levels;
			// burst 1 triggers on 3% of samples, about 1323 spikes a second at 44100 Hz. A
			// triggered spike draws a second random number, which shifts the rest of the sequence.
			if (random.nextDouble() < burst * 0.03D)
				sample += (random.nextDouble() * 2D - 1D) * 0.6D;
			double env = envelope(x, dur, 0.001D, 0.01D);
			out[index] += (float) (sample * env * voice.gain * 1.55D);
		}
	}

	/**
	 * 伪重低音：半频锯齿波低通（700Hz × formant）+ 再低八度的相位累加正弦。
	 */
	private static void renderRumble(float[] out, int sampleRate, int start, int count, Note note, Voice voice) {
		double sub = voice.timbre.clamp("sub", voice.texture("sub"));
		// Attack never drops below 5 ms.
		double attack = Math.max(0.005D, voice.texture("attack"));
		Saw saw = new Saw(sampleRate);
		Svf lowpass = new Svf();
		double coefficient = svfCoefficient(700D * voice.formant, sampleRate);
		double phase = 0D;
		double dur = note.dur();
		for (int i = 0; i < count; i++) {
			int index = start + i;
			if (index >= out.length) break;
			if (index < 0) continue;
			double x = (double) i / sampleRate;
			// The saw runs an octave below the note.
			double frequency = pitchAt(note, voice, x) * 0.5D;
			double sawSample = saw.next(frequency);
			// A low Q of 0.7 gives a soft lowpass.
			double low = lowpass.lowOut(sawSample, coefficient, 0.7D);
			// The sine advances at half the saw frequency: a 220 Hz note gives a 110 Hz saw and a
			// 55 Hz sine.
			phase += frequency / sampleRate * 0.5D;
			if (phase >= 1D) phase -= 1D;
			double sample = low + Math.sin(TAU * phase) * sub * 0.8D;
			double env = envelope(x, dur, attack, 0.06D);
			out[index] += (float) (sample * env * voice.gain * 2.2D);
		}
	}

	private static double svfCoefficient(double fc, int sampleRate) {
		// Cutoff is capped at fs/6, which is 7350 Hz at 44100, where the coefficient reaches
		// 2*sin(pi/6) = 1.
		return 2D * Math.sin(Math.PI * Math.min(fc, sampleRate / 6D) / sampleRate);
	}

	private static void softClip(float[] samples) {
		// tanh(2.4x) keeps every sample strictly inside (-1, 1); 0.5 maps to about 0.83.
		for (int i = 0; i < samples.length; i++) samples[i] = (float) Math.tanh(samples[i] * 2.4D);
	}

	private static Note noteOf(Token token, int index, int count, Voice voice, double step, Tone tone) {
		// Example: token "A" hashes to 282, so with a 7-note scale it takes scale[282 mod 7] =
		// scale[2], and its vowel is (282/5)%5 = 1.
		int h = hash(token.text());
		// Tone flags change pitch and glide only when the voice enables them, but the extra 0.1 s
		// on the last note uses the raw tone.
		boolean askPitch = tone.ask() && voice.punctuationAsk;
		boolean shoutPitch = tone.shout() && voice.punctuationShout;
		boolean sadPitch = tone.sad() && voice.punctuationSad;
		// 喊叫/悲伤语气使整句升降三个半音
		int midi = voice.scale[Math.floorMod(h, voice.scale.length)]
				+ (shoutPitch ? 3 : 0)
				- (sadPitch ? 3 : 0);
		boolean last = index == count - 1;
		// Notes last step times hold, capped at maxDur, so they may overlap the next step.
		double dur = Math.min(step * voice.hold, voice.maxDur)
				+ (last && (tone.ask() || tone.shout() || tone.sad()) ? 0.1D : 0D);
		// 句尾音节：问句上扬，悲伤下滑，其余按 voice.fall 滑音。
		double glide = last && askPitch ? 5D : (last && sadPitch ? -4D : (last ? voice.fall : 0D));
		// Uses the hash's higher digits, so vowel and pitch vary separately.
		int vowel = (h / VOWELS.length) % VOWELS.length;
		return new Note(midi, dur, glide, vowel);
	}

	/**
	 * 句界 = 换行 / 终结符；句尾连续的终结符并入该句。
	 */
	private static List<Sentence> parse(String text) {
		// Null or empty text yields no sentences, so synth returns only the padding and buildLine
		// returns no events.
		if (text == null || text.isEmpty()) return List.of();
		List<Sentence> sentences = new ArrayList<>();
		int i = 0;
		int length = text.length();
		while (i < length) {
			char c = text.charAt(i);
			// Skips separators between sentences so a sentence never starts with one.
			if (c == '\n' || isTerminator(text, i)) {
				i++;
				continue;
			}
			int start = i;
			while (i < length && text.charAt(i) != '\n' && !isTerminator(text, i)) i++;
			while (i < length && isTerminator(text, i)) i++;
			// The sentence keeps its trailing run of terminators, so "Hi?!" becomes one sentence
			// ending in "?!".
			List<Token> tokens = tokenize(text, start, i);
			// Sentences with no letters, digits or CJK characters are dropped.
			if (!tokens.isEmpty()) sentences.add(new Sentence(text.substring(start, i), tokens));
		}
		return sentences;
	}

	private static boolean isTerminator(String text, int index) {
		// A period between two digits is not a terminator, so "3.14" stays in one sentence; "v2."
		// still ends one.
		char c = text.charAt(index);
		if (TERMINATORS.indexOf(c) < 0) return false;
		if (c == '.') {
			boolean previousIsDigit = index > 0 && Character.isDigit(text.charAt(index - 1));
			boolean nextIsDigit = index + 1 < text.length() && Character.isDigit(text.charAt(index + 1));
			return !previousIsDigit || !nextIsDigit;
		}
		return true;
	}

	private static List<Token> tokenize(String text, int from, int to) {
		// Matching over the whole text within a region keeps token starts as offsets into the full
		// input.
		Matcher matcher = TOKEN.matcher(text);
		matcher.region(from, to);
		List<Token> tokens = new ArrayList<>();
		while (matcher.find()) tokens.add(new Token(matcher.group(), matcher.start()));
		return tokens;
	}

	/**
	 * Question and sadness need the mark at the very end, while a shout mark anywhere counts:
	 * "好？！" is a shout but not a question.
	 */
	private static Tone toneOf(String sentence) {
		boolean ask = sentence.endsWith("？") || sentence.endsWith("?");
		boolean shout = sentence.indexOf('！') >= 0 || sentence.indexOf('!') >= 0;
		boolean sad = sentence.endsWith("……") || sentence.endsWith("...") || sentence.endsWith("…");
		return new Tone(ask, shout, sad);
	}

	private record Token(String text, int start) {
	}

	private record Sentence(String text, List<Token> tokens) {
	}

	private record Tone(boolean ask, boolean shout, boolean sad) {
	}

	/**
	 * midi is a note number, dur is in seconds, glide is in semitones across the note, and vowel
	 * indexes VOWELS.
	 */
	private record Note(int midi, double dur, double glide, int vowel) {
	}

	/**
	 * PolyBLEP 校正的 naive saw；相位累加只推进一次。
	 */
	private static final class Saw {
		private final double sampleRate;
		private double phase;

		Saw(double sampleRate) {
			this.sampleRate = sampleRate;
		}

		/**
		 * Advances the phase and wraps it once, which holds while the frequency stays below the
		 * sample rate; the ramp runs from -1 to 1. The polynomial corrections smooth the sample on
		 * each side of the wrap.
		 */
		double next(double frequency) {
			double dt = frequency / sampleRate;
			phase += dt;
			if (phase >= 1D) phase -= 1D;
			double value = 2D * phase - 1D;
			if (phase < dt) {
				double t = phase / dt;
				value -= t + t - t * t - 1D;
			} else if (phase > 1D - dt) {
				double t = (phase - 1D) / dt;
				value -= t * t + t + t + 1D;
			}
			return value;
		}
	}

	/**
	 * 位置 0 和 duty 处各做一次 PolyBLEP。
	 */
	private static final class Pulse {
		private final double sampleRate;
		private double phase;

		Pulse(double sampleRate) {
			this.sampleRate = sampleRate;
		}

		/**
		 * The output is +1 while the phase is below duty; a BLEP is added at the rising edge at
		 * phase 0 and subtracted at the falling edge at duty.
		 */
		double next(double frequency, double duty) {
			double dt = frequency / sampleRate;
			phase += dt;
			if (phase >= 1D) phase -= 1D;
			double value = phase < duty ? 1D : -1D;
			value += polyBlep(phase, dt);
			// Measures phase relative to the falling edge, wrapped into [0, 1).
			double falling = phase - duty;
			if (falling < 0D) falling += 1D;
			value -= polyBlep(falling, dt);
			return value;
		}

		private static double polyBlep(double t, double dt) {
			// A zero or negative frequency gets no correction.
			if (dt <= 0D) return 0D;
			if (t < dt) {
				double x = t / dt;
				return x + x - x * x - 1D;
			}
			if (t > 1D - dt) {
				double x = (t - 1D) / dt;
				return x * x + x + x + 1D;
			}
			return 0D;
		}
	}

	/**
	 * Chamberlin 状态变量滤波器：每样本状态转移，系数为 2·sin(π·fc/fs)。
	 */
	private static final class Svf {
		private double low;
		private double band;

		/**
		 * A larger q damps the band feedback less, giving a narrower peak. State persists across
		 * calls, so each filter instance serves exactly one signal.
		 */
		private void update(double input, double coefficient, double q) {
			double high = input - low - band / q;
			band += coefficient * high;
			low += coefficient * band;
		}

		double bandOut(double input, double coefficient, double q) {
			update(input, coefficient, q);
			return band;
		}

		double lowOut(double input, double coefficient, double q) {
			update(input, coefficient, q);
			return low;
		}
	}
}
