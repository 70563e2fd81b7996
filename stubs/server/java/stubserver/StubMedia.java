// Stand-in for the app's server (tests and the start command): the placeholder images and short tone files its data links to.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

class StubMedia {

	private static final int SIZE = 96;
	private static final int RATE = 16000;

	private StubMedia() {
	}

	/** A 96x96 PNG: one solid shape on a pale ground, colour and shape picked from the name. */
	static byte[] png(String name) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int h = name.hashCode() * 0x9E3779B1;
		Color color = Color.getHSBColor(((h >>> 8) & 0xff) / 256f, 0.65f, 0.85f);
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xf2, 0xf2, 0xf2));
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(color);
		int m = 14;
		int s = SIZE - 2 * m;
		switch ((h >>> 4) & 3) {
			case 0:
				g.fillOval(m, m, s, s);
				break;
			case 1:
				g.fillRect(m, m, s, s);
				break;
			case 2:
				g.fillPolygon(new int[] { SIZE / 2, SIZE - m, m }, new int[] { m, SIZE - m, SIZE - m }, 3);
				break;
			default:
				g.fillPolygon(new int[] { SIZE / 2, SIZE - m, SIZE / 2, m }, new int[] { m, SIZE / 2, SIZE - m, SIZE / 2 }, 4);
				break;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Length of a song's audio: 1, 1.5 or 2 seconds. */
	static int durationMs(long mid) {
		return 1000 + (int) (mid % 3) * 500;
	}

	/** A mono 16-bit PCM WAV holding a soft tone whose pitch comes from the song id. */
	static byte[] wav(long mid) {
		int samples = RATE * durationMs(mid) / 1000;
		double freq = 261.63 * Math.pow(2, (mid % 12) / 12.0);
		int fade = RATE / 50;
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			double env = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
			b.putShort((short) (Math.sin(2 * Math.PI * freq * i / RATE) * 9000 * env));
		}
		return b.array();
	}
}
