/*
 * Checks that MediaTransferManager splits one stored photograph into numbered parts that rebuild
 * the original. A 90 KiB file of seeded random bytes is written with an xml file of the same name
 * in the photograph directory. A scan, followed by a server availability response, sends the parts
 * through the emitter's sendMessageTo. Only that emitter method keeps what it receives. The three
 * parts carry their index, the part count and the file's base name. Their joined Data decodes back
 * to the exact bytes, and the first part's Hash is the MD5 of that joined text.
 */
package com.quamevel.heracles.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevel.envoy.utilities.PhotographAttacher;
import com.quamevel.heracles.IMessageEmitter;
import com.quamevel.heracles.messages.MessageDestination;
import com.quamevel.heracles.targetedmessages.json.AvailabilityResponseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MediaTransferManagerTest {
    @Test
    public void aPhotographLargerThanAChunkIsSentInPartsThatMakeItUpAgain() throws Exception {
        File folder = PhotographAttacher.getDirectory(RuntimeEnvironment.getApplication());
        byte[] photo = new byte[90 * 1024];
        // The seed 7 makes the bytes the same on every run.
        new Random(7).nextBytes(photo);
        Files.write(new File(folder, "640_one.jpg").toPath(), photo);
        // The xml file is written under the same base name as the jpg.
        Files.write(new File(folder, "640_one.xml").toPath(), "<photograph/>".getBytes(StandardCharsets.UTF_8));

        List<JsonObject> chunks = new ArrayList<>();
        MediaTransferManager manager = new MediaTransferManager(RuntimeEnvironment.getApplication(), new IMessageEmitter() {
            public void sendMessageToAvance(String payload) { }
            public void sendMessageTo(String identity, String payload) { chunks.add(JsonParser.parseString(payload).getAsJsonObject()); }
            public void sendMessage(MessageDestination destination, String payload) { }
            public void emit(String event, Object... args) { }
        });
        manager.scanMediaTransferDirectory();
        // Parts are sent only after the scan, once the server is reported available.
        manager.handleServerResponded(new AvailabilityResponseMessage());

        // 90 × 1024 = 92,160 bytes is 122,880 characters of Base64. That text has to fill exactly
        // three parts.
        assertEquals(3, chunks.size());
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < chunks.size(); i++) {
            JsonObject metadata = chunks.get(i).getAsJsonObject("Metadata");
            assertEquals(i, metadata.get("Index").getAsInt());
            assertEquals(3, metadata.get("Parts").getAsInt());
            assertEquals("640_one", metadata.get("Identity").getAsString());
            data.append(chunks.get(i).get("Data").getAsString());
        }
        // The MIME decoder skips line breaks, so this passes whether or not the encoded text was
        // wrapped.
        assertArrayEquals(photo, Base64.getMimeDecoder().decode(data.toString()));
        // The hash covers the Base64 text, not the raw bytes. BigInteger's base-16 form drops any
        // leading zeros.
        String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8))).toString(16);
        assertEquals(hash, chunks.get(0).getAsJsonObject("Metadata").get("Hash").getAsString());
    }
}
