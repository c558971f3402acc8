// Stand-in glue (no host type): a javax.sound MixerProvider for machines without a microphone or speaker.
// -Dstandin.mic=<file.wav>     offers a capture line (TargetDataLine) that plays that WAV back in real time
//                              (converted to the requested format; silence after its end);
// -Dstandin.speaker=<file.wav> offers playback lines (SourceDataLine) that write what they play to that WAV
//                              (a second line open at once writes <file>-2.wav, and so on).
// Without the property the line is not offered, so AudioSystem.getLine fails as it does with no device.
// Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class FileAudio extends MixerProvider {
    static final AudioFormat DEFAULT = new AudioFormat(16000f, 16, 1, true, false);
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in WAV files", "standin", "WAV file capture and playback", "1") {
    };
    private static final FileMixer MIXER = new FileMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) return MIXER;
        throw new IllegalArgumentException("no such mixer: " + info);
    }

    static String mic() {
        return System.getProperty("standin.mic");
    }

    static String speaker() {
        return System.getProperty("standin.speaker");
    }

    /** What the mixer and the lines share: no controls, no listeners. */
    interface NoControls extends Line {
        @Override
        default Control[] getControls() {
            return new Control[0];
        }

        @Override
        default boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        default Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are neither stored nor called, so no OPEN, CLOSE, START or STOP LineEvent ever
         * reaches them, unlike Java Sound lines, which send these events to registered listeners.
         */
        @Override
        default void addLineListener(LineListener listener) {
        }

        @Override
        default void removeLineListener(LineListener listener) {
        }
    }

    static final class FileMixer implements Mixer, NoControls {
        private final AtomicInteger speakers = new AtomicInteger();

        @Override
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return speaker() == null ? new Line.Info[0]
                    : new Line.Info[]{new DataLine.Info(SourceDataLine.class, DEFAULT)};
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return mic() == null ? new Line.Info[0]
                    : new Line.Info[]{new DataLine.Info(TargetDataLine.class, DEFAULT)};
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return getSourceLineInfo();
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return getTargetLineInfo();
        }

        @Override
        public boolean isLineSupported(Line.Info info) {
            if (!(info instanceof DataLine.Info d)) return false;
            if (d.getLineClass() == TargetDataLine.class) return mic() != null && pcm(d);
            if (d.getLineClass() == SourceDataLine.class) return speaker() != null && pcm(d);
            return false;
        }

        private static boolean pcm(DataLine.Info d) {
            for (AudioFormat f : d.getFormats()) {
                if (f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED && f.getSampleSizeInBits() == 16) return true;
            }
            return d.getFormats().length == 0;
        }

        @Override
        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Line unsupported: " + info);
            DataLine.Info d = (DataLine.Info) info;
            AudioFormat f = d.getFormats().length > 0 ? d.getFormats()[0] : DEFAULT;
            if (d.getLineClass() == TargetDataLine.class) return new Capture(f, new File(mic()));
            int n = speakers.incrementAndGet();
            String path = speaker();
            if (n > 1) path = path.endsWith(".wav") ? path.substring(0, path.length() - 4) + "-" + n + ".wav" : path + "-" + n;
            return new Playback(f, new File(path));
        }

        @Override
        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * The lines handed out by getLine are not tracked, so this always returns an empty array
         * even while a line is open, unlike Mixer.getSourceLines, which lists the mixer's open
         * source lines.
         */
        @Override
        public Line[] getSourceLines() {
            return new Line[0];
        }

        @Override
        public Line[] getTargetLines() {
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        @Override
        public void unsynchronize(Line[] lines) {
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        /**
         * Opening and closing the mixer do nothing, and isOpen below is always true, unlike a Java
         * Sound mixer, which is closed until opened.
         */
        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isOpen() {
            return true;
        }

    }

    /** What the two lines share: format, buffer, open/started state, frames moved. */
    abstract static class FileLine implements DataLine, NoControls {
        protected AudioFormat format;
        protected int bufferSize;
        protected volatile boolean open;
        protected volatile boolean running;
        protected long frames;
        private final Class<?> lineClass;

        FileLine(AudioFormat format, Class<?> lineClass) {
            this.format = format;
            this.lineClass = lineClass;
            this.bufferSize = (int) format.getFrameRate() * format.getFrameSize() / 2;
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : this.bufferSize;
            openFile();
            open = true;
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() throws LineUnavailableException {
            open(format, bufferSize);
        }

        abstract void openFile() throws LineUnavailableException;

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        /**
         * It is true whenever start was called and false after stop, whether or not data is
         * moving, unlike DataLine.isActive, which reports whether the line is actually doing I/O.
         */
        @Override
        public boolean isActive() {
            return running;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        /**
         * It returns at once, unlike DataLine.drain, which blocks until the queued data has been
         * played or captured; Playback writes straight to the file and Capture keeps no queue.
         */
        @Override
        public void drain() {
        }

        @Override
        public void flush() {
        }

        @Override
        public AudioFormat getFormat() {
            return format;
        }

        @Override
        public int getBufferSize() {
            return bufferSize;
        }

        @Override
        public int getFramePosition() {
            return (int) frames;
        }

        @Override
        public long getLongFramePosition() {
            return frames;
        }

        @Override
        public long getMicrosecondPosition() {
            return (long) (frames * 1_000_000L / format.getFrameRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line.Info getLineInfo() {
            return new DataLine.Info(lineClass, format);
        }

    }

    /** Capture: the WAV's samples, paced at the format's real-time rate; zeros once it has ended. */
    static final class Capture extends FileLine implements TargetDataLine {
        private final File file;
        private InputStream in;
        private long startNanos;

        Capture(AudioFormat format, File file) {
            super(format, TargetDataLine.class);
            this.file = file;
        }

        @Override
        void openFile() throws LineUnavailableException {
            try {
                AudioInputStream src = AudioSystem.getAudioInputStream(file);
                in = src.getFormat().matches(format) ? src : AudioSystem.getAudioInputStream(format, src);
            } catch (Exception e) {
                LineUnavailableException x = new LineUnavailableException("cannot read " + file + ": " + e);
                x.initCause(e);
                throw x;
            }
        }

        @Override
        public void start() {
            if (!running) startNanos = System.nanoTime() - (long) (frames * 1e9 / format.getFrameRate());
            super.start();
        }

        @Override
        public int available() {
            if (!running) return 0;
            long due = (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate()) - frames;
            return (int) Math.max(0, Math.min(bufferSize, due * format.getFrameSize()));
        }

        @Override
        public int read(byte[] b, int off, int len) {
            int fs = format.getFrameSize();
            len -= len % fs;
            if (!open || len <= 0) return 0;
            long until = startNanos + (long) ((frames + len / fs) * 1e9 / format.getFrameRate());
            long wait = until - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            if (!open) return 0;
            int got = 0;
            try {
                while (in != null && got < len) {
                    int n = in.read(b, off + got, len - got);
                    if (n < 0) {
                        in.close();
                        in = null;
                        break;
                    }
                    got += n;
                }
            } catch (IOException e) {
                in = null;
            }
            java.util.Arrays.fill(b, off + got, off + len, (byte) 0);
            frames += len / fs;
            return len;
        }

        @Override
        public void close() {
            open = false;
            running = false;
            try {
                if (in != null) in.close();
            } catch (IOException ignore) {
            }
            in = null;
        }
    }

    /** Playback: every byte written goes to a WAV file whose header sizes are fixed on close. */
    static final class Playback extends FileLine implements SourceDataLine {
        private final File file;
        private RandomAccessFile out;
        private long dataBytes;

        Playback(AudioFormat format, File file) {
            super(format, SourceDataLine.class);
            this.file = file;
        }

        @Override
        void openFile() throws LineUnavailableException {
            try {
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(header(0));
                dataBytes = 0;
            } catch (IOException e) {
                throw new LineUnavailableException("cannot write " + file + ": " + e);
            }
        }

        private byte[] header(long data) {
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int ch = format.getChannels();
            int bits = format.getSampleSizeInBits();
            int rate = (int) format.getSampleRate();
            h.put("RIFF".getBytes()).putInt((int) (36 + data)).put("WAVE".getBytes());
            h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) ch).putInt(rate)
                    .putInt(rate * ch * bits / 8).putShort((short) (ch * bits / 8)).putShort((short) bits);
            h.put("data".getBytes()).putInt((int) data);
            return h.array();
        }

        /**
         * The bytes go straight to the file and the call returns without waiting, so writing is
         * not paced to real time, unlike SourceDataLine.write, which blocks until the data fits in
         * the buffer. The 16-bit big-endian input is swapped to little-endian because the WAV data
         * chunk is little-endian.
         */
        @Override
        public synchronized int write(byte[] b, int off, int len) {
            if (!open || out == null) return 0;
            len -= len % format.getFrameSize();
            byte[] le = b;
            int from = off;
            if (format.isBigEndian() && format.getSampleSizeInBits() == 16) {
                le = new byte[len];
                for (int i = 0; i + 1 < len; i += 2) {
                    le[i] = b[off + i + 1];
                    le[i + 1] = b[off + i];
                }
                from = 0;
            }
            try {
                out.write(le, from, len);
            } catch (IOException e) {
                return 0;
            }
            dataBytes += len;
            frames += len / format.getFrameSize();
            return len;
        }

        /**
         * It always reports the whole buffer as free, unlike SourceDataLine.available, which
         * shrinks as unplayed data is written.
         */
        @Override
        public int available() {
            return bufferSize;
        }

        @Override
        public synchronized void close() {
            open = false;
            running = false;
            if (out == null) return;
            try {
                out.seek(0);
                out.write(header(dataBytes));
                out.close();
            } catch (IOException ignore) {
            }
            out = null;
        }
    }
}
