// Replaces the content server's event images (/skins/...): every path answers one placeholder PNG,
// a solid-colour 64x64 image written here with java.util.zip.
package com.velnelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Images {
	static final byte[] PNG = png(64, 64, 0x3C, 0x6E, 0xA8);

	private Images() {}

	public static void register(HttpServer server) {
		server.createContext("/skins/", Images::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String m = ex.getRequestMethod();
		if (!"GET".equals(m) && !"HEAD".equals(m)) {
			ReplacementServer.send(ex, 405, "text/plain", "GET only\n");
			return;
		}
		ReplacementServer.send(ex, 200, "image/png", PNG);
	}

	/** An 8-bit RGB PNG of one colour. */
	static byte[] png(int w, int h, int r, int g, int b) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB triples
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) r;
					row[2 + 3 * x] = (byte) g;
					row[3 + 3 * x] = (byte) b;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream i = new DataOutputStream(ihdr);
			i.writeInt(w);
			i.writeInt(h);
			i.write(new byte[] {8, 2, 0, 0, 0}); // depth 8, RGB, deflate, no filter set, no interlace
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
