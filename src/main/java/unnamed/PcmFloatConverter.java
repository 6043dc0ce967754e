/*
 * Turns 24-bit and 32-bit integer PCM, in either byte order, into 32-bit float PCM. configure
 * accepts those four encodings and reports a float output with the same rate and channel count,
 * and it returns NOT_SET for input that is already float. queueInput then reads the whole input
 * buffer under the configured encoding, builds each sample into a full 32-bit int and passes it to
 * putNormalizedFloat. Output goes to a buffer from replaceOutputBuffer, which is flipped so it is
 * ready to read.
 */
package unnamed;

import android.media.AudioFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/** Converts various encodings to float (float). */
public final class PcmFloatConverter extends AudioProcessorBase {
    /**
     * Compared with the raw bits of each converted value so that any NaN can be caught.
     */
    public static final int NAN_BITS = Float.floatToIntBits(Float.NaN);

    /**
     * Put a normalized float to the buffer.
     *
     * @param val Value to be normalized.
     * @param out Buffer to output to.
     */
    public static void putNormalizedFloat(int val, ByteBuffer out) {
        // The sample is scaled by one over Integer.MAX_VALUE, so 0x7FFFFFFF gives 1.0, 0 gives 0.0
        // and Integer.MIN_VALUE gives just under -1.0, which rounds to -1.0 as a float.
        float floatval = (float) (val * (1.0 / Integer.MAX_VALUE));
        int floatBits = Float.floatToIntBits(floatval);
        // Any NaN result is written as 0.0 instead.
        if (floatBits == NAN_BITS) {
            floatBits = Float.floatToIntBits(0.0f);
        }
        out.putInt(floatBits);
    }

    // Partial overrides (AudioProcessorBase).

    @Override
    public final AudioProcessorSpec.Format configure(AudioProcessorSpec.Format inputAudioFormat)
            throws AudioProcessorSpec.UnhandledFormatException {
        // Float is already the output encoding, so no conversion is set up for it.
        switch (inputAudioFormat.encoding) {
            case AudioFormat.ENCODING_PCM_FLOAT:
                return AudioProcessorSpec.Format.NOT_SET;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
            case 1342177280: // 24-bit, big-endian
            case AudioFormat.ENCODING_PCM_32BIT:
            case 1610612736: // 32-bit, big-endian
                break;
            default:
                throw new AudioProcessorSpec.UnhandledFormatException(inputAudioFormat);
        }
        return new AudioProcessorSpec.Format(
                inputAudioFormat.sampleRate,
                inputAudioFormat.channelCount,
                AudioFormat.ENCODING_PCM_FLOAT);
    }

    @Override
    public final void queueInput(ByteBuffer buffer) {
        int position = buffer.position();
        int limit = buffer.limit();
        int size = limit - position;

        ByteBuffer outputBuffer;
        switch (inputFormat.encoding) {
            case 1342177280: // 24-bit, big-endian
                // Each 3-byte sample becomes a 4-byte float, so 9 input bytes give 12 output
                // bytes.
                outputBuffer = replaceOutputBuffer(size / 3 * 4);
                while (position < limit) {
                    // The first byte is the most significant and is shifted to bits 24 to 31, so
                    // the sample's sign becomes the int's sign; bytes 7F FF FF give 0x7FFFFF00,
                    // about 0.99999988.
                    int pcm8_24 = (buffer.get(position + 2) & 0xFF) << 8;
                    int pcm16_24 = (buffer.get(position + 1) & 0xFF) << 16;
                    int pcm24 = buffer.get(position) & 0xFF;
                    int pcm24_24 = pcm8_24 | pcm16_24 | (pcm24 << 24);
                    putNormalizedFloat(pcm24_24, outputBuffer);
                    position += 3;
                }
                break;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                outputBuffer = replaceOutputBuffer(size / 3 * 4);
                while (position < limit) {
                    // Here the first byte is the least significant, so the last byte goes to the
                    // top bits and the lowest 8 bits stay zero.
                    int pcm8_24 = (buffer.get(position) & 0xFF) << 8;
                    int pcm16_24 = (buffer.get(position + 1) & 0xFF) << 16;
                    int pcm24 = buffer.get(position + 2) & 0xFF;
                    int pcm32_24 = pcm8_24 | pcm16_24 | (pcm24 << 24);
                    putNormalizedFloat(pcm32_24, outputBuffer);
                    position += 3;
                }
                break;
            case AudioFormat.ENCODING_PCM_32BIT:
                // Four input bytes map to one 4-byte float, so the output is as large as the
                // input.
                outputBuffer = replaceOutputBuffer(size);
                while (position < limit) {
                    // The little-endian bytes are put back together with the last byte in the top
                    // bits.
                    int pcm8 = (buffer.get(position + 3) & 0xFF) << 24;
                    int pcm16 = (buffer.get(position + 2) & 0xFF) << 16;
                    int pcm24 = (buffer.get(position + 1) & 0xFF) << 8;
                    int pcm32 = buffer.get(position) & 0xFF;
                    int pcm32_32 = pcm8 | pcm16 | pcm24 | pcm32;
                    putNormalizedFloat(pcm32_32, outputBuffer);
                    position += 4;
                }
                break;
            case 1610612736: // 32-bit, big-endian
                outputBuffer = replaceOutputBuffer(size);
                while (position < limit) {
                    // The big-endian bytes are put back together with the first byte in the top
                    // bits.
                    int pcm8 = (buffer.get(position) & 0xFF) << 24;
                    int pcm16 = (buffer.get(position + 1) & 0xFF) << 16;
                    int pcm24 = (buffer.get(position + 2) & 0xFF) << 8;
                    int pcm32 = buffer.get(position + 3) & 0xFF;
                    int pcm32_32 = pcm8 | pcm16 | pcm24 | pcm32;
                    putNormalizedFloat(pcm32_32, outputBuffer);
                    position += 4;
                }
                break;
            default:
                // Never happens.
                Invariants.fail();
                return;
        }

        ((Buffer) buffer).position(buffer.limit());
        ((Buffer) outputBuffer).flip();
    }
}
