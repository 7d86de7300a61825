/*
 * Checks the lyrics parsers and the script stripper without any screen. served writes an XML
 * answer to a temporary file and passes that file's URI where downloadXML takes an address.
 */
package com.garvitro.MusicMP3LyricsFinder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LyricsRulesTest extends AppTest {

    static String served(String xml) throws Exception {
        File file = File.createTempFile("answer", ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    @Test
    public void servicesAnswersAreReadWithMissingTagsAndWithoutScripts() throws Exception {
        // The empty SearchLyricResult gives no row. The one without an Artist tag still maps
        // artist to an empty string, not to a missing key.
        List<HashMap<String, String>> songs = new GetLyrics().downloadXML(served("<ArrayOfSearchLyricResult>"
                + "<SearchLyricResult><Song>Tune</Song></SearchLyricResult><SearchLyricResult/>"
                + "</ArrayOfSearchLyricResult>"));
        assertEquals(1, songs.size());
        assertEquals("Tune", songs.get(0).get("song"));
        assertEquals("", songs.get(0).get("artist"));

        Mp3lyricsActivity lyrics = new Mp3lyricsActivity();
        lyrics.downloadXML(served("<GetLyricResult><Lyric>Words</Lyric></GetLyricResult>"));
        assertEquals("Words", lyrics.mLyrics);
        assertEquals("", lyrics.mLyricsCover);

        // Only the SCRIPT element and its content go, even across a newline; the div tags around
        // it stay.
        assertEquals("<div>ab</div>", lyrics.removeTag("<div>a<SCRIPT type=\"text/javascript\">x\ny</SCRIPT>b</div>"));
    }
}
