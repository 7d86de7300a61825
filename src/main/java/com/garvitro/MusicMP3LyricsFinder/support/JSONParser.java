/*
 * Reads the whole response of a URL into memory 4096 bytes at a time and decodes it as UTF-8 in
 * one step at the end.
 */
package com.garvitro.MusicMP3LyricsFinder.support;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the body that a web service answers. A failed request gives "", which the callers'
 * JSONException catches take as no answer.
 */
public class JSONParser {

	public String getJSONFromUrl(String url, Context context) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoding runs once over all the bytes, so a multi-byte UTF-8 character split across
			// two reads still comes out whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
