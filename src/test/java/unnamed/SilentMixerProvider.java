/*
 * Provides one mixer, and a source data line from it, as dynamic proxies whose every method call
 * lands in invoke. Each proxy gets its own handler instance, so the format recorded by open
 * belongs to that line alone. Writes sleep for as long as their bytes would take to play, then
 * report them all written, so playback keeps real-time pace without any output. Methods not
 * matched by name return false, zero, an empty array or null, according to their return type.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the sound card the test JVM has none of: one mixer whose output line takes what the
 * phone's MIDI synthesizer plays and drops it, at the pace it would be heard. Registered for the
 * tests in META-INF/services.
 */
public class SilentMixerProvider extends MixerProvider implements InvocationHandler {

	private static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "drops what it plays", "1") {
	};

	private AudioFormat format;

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) proxy(Mixer.class);
	}

	/**
	 * A fresh handler per proxy keeps the format field separate for each line; the mixer's handler
	 * never sets it.
	 */
	private static Object proxy(Class type) {
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class[] { type },
				new SilentMixerProvider());
	}

	public Object invoke(Object self, Method method, Object[] args) throws Exception {
		String name = method.getName();
		if (name.equals("getMixerInfo")) {
			return INFO;
		} else if (name.equals("isLineSupported")) {
			return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == SourceDataLine.class);
		} else if (name.equals("getLine")) {
			return proxy(SourceDataLine.class);
		} else if (name.equals("getLineInfo")) {
			return new DataLine.Info(SourceDataLine.class, format);
		} else if (name.equals("open") && args != null) {
			format = (AudioFormat) args[0];
		} else if (name.equals("getFormat")) {
			return format;
		} else if (name.equals("getBufferSize") || name.equals("available")) {
			// A tenth of a second of audio: the frame rate is cast to int before dividing, so
			// 44100 Hz with 4-byte frames gives 4410 × 4 = 17640 bytes.
			return Integer.valueOf((int) format.getFrameRate() / 10 * format.getFrameSize());
		} else if (name.equals("write")) {
			int length = ((Integer) args[2]).intValue();
			// Multiplying by 1000 first keeps the millisecond count exact in long arithmetic:
			// 17640 bytes at 4-byte frames and 44100 Hz sleep 100 ms.
			Thread.sleep(1000L * length / format.getFrameSize() / (long) format.getFrameRate());
			return Integer.valueOf(length);
		} else if (name.equals("equals")) {
			return Boolean.valueOf(self == args[0]);
		} else if (name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(self));
		}
		Class type = method.getReturnType();
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == int.class) {
			return Integer.valueOf(0);
		} else if (type == long.class) {
			return Long.valueOf(0);
		} else if (type == float.class) {
			return Float.valueOf(0);
		} else if (type.isArray()) {
			return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
		}
		return null;
	}
}
