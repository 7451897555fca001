/*
 * Drives Mp3EncodeThread from start to finish: start the thread, hand it PCM samples, stop it,
 * then search the record directory tree for a file ending in the id plus ".mp3". One test checks
 * that the output begins with an MPEG frame header. The other unmounts external storage first and
 * checks that no such file appears.
 */
package com.lorvelia.mh.service.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.util.StorageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class Mp3EncodeThreadTest extends AppTestBase {

    /** A snore clip as MonitorRecordActivity saves it: PCM in, an MP3 file of MPEG frames out. */
    @Test
    public void encodesPcmIntoMp3File() throws Exception {
        // If 16000 samples make one second, as the sine below assumes, this is two seconds of a
        // 440 Hz tone. Its peak of 8000 is far below the short limit of 32767, so the cast never
        // wraps.
        short[] pcm = new short[16000 * 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        // The constructor argument shows up in the output name, which is why the search below
        // looks for "_917.mp3".
        Mp3EncodeThread thread = new Mp3EncodeThread(917);
        thread.start();
        thread.encode(pcm);
        // The search runs right after this call returns, so the test expects the file to be
        // complete by then.
        thread.stopEncoding();

        File mp3 = find(new File(StorageUtils.getSubDirectory(4)), "_917.mp3");
        assertNotNull("no mp3 written", mp3);
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertTrue(bytes.length > 1000);
        // An MPEG audio frame begins with eleven set sync bits: all of the first byte and the top
        // three bits of the second, which the 0xE0 mask keeps.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals(0xE0, bytes[1] & 0xE0);
    }

    /** With storage unmounted no record file can be made: the clip is dropped, the recording goes on. */
    @Test
    public void unmountedStorageDropsTheClip() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Mp3EncodeThread thread = new Mp3EncodeThread(918);
        thread.start();
        thread.encode(new short[16000]);
        thread.stopEncoding();
        // The mounted state is restored before the lookup, so the directory search runs as it does
        // in the first test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNull(find(new File(StorageUtils.getSubDirectory(4)), "_918.mp3"));
    }

    /**
     * Depth-first search that returns the first file whose name ends with suffix. It returns null
     * when nothing matches or when listFiles gives null, as it does for a directory that does not
     * exist.
     */
    private static File find(File dir, String suffix) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            File found = f.isDirectory() ? find(f, suffix) : (f.getName().endsWith(suffix) ? f : null);
            if (found != null) return found;
        }
        return null;
    }
}
