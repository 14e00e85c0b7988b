/*
 * Moves photos from a local transfer directory to a server in two round trips. A scan picks a .jpg
 * that has a same-named .xml beside it, stores that pair and sends an availability request naming
 * the pair's identity. The matching AvailabilityResponseMessage is then passed to
 * handleServerResponded. That call either sends the photo as Base64 chunks, starting at the chunk
 * the server expects, or scans again when no pair was found. The chosen pair and the state string
 * are shared between these calls, so a scan must come before a response is handled.
 */
package com.quamevel.heracles.utilities;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.quamevel.heracles.IMessageEmitter;
import com.quamevel.heracles.targetedmessages.json.AvailabilityRequestMessage;
import com.quamevel.heracles.targetedmessages.json.AvailabilityResponseMessage;
import com.quamevel.heracles.targetedmessages.json.FileAttachmentChunk;
import com.quamevel.heracles.targetedmessages.json.FileChunkMetadata;
import com.quamevel.utilities.MediaPair;
import com.quamevel.utilities.MediaTransferDirectoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MediaTransferManager {
    /**
     * The four values _state can take; getState hands the current one to callers.
     */
    public static final String Pending = "pending";
    public static final String Scanning = "scanning";
    public static final String AwaitingAvailability = "await";
    public static final String Sending = "sending";

    private IMessageEmitter _messenger;
    private String _state = Pending;
    private static final String TAG = "MediaTransferManager";
    private Context _context;
    private File _directory;
    /**
     * Set only by getNextMediaFilePair and read by the scan, the response handler and sendPhoto.
     */
    private MediaPair _nextMediaFilePair;

    public MediaTransferManager(Context c, IMessageEmitter messenger)
    {
        _messenger = messenger;
        _context = c;
        _directory = MediaTransferDirectoryProvider.getDirectory(c);
    }

    private static final String _logTag = "MediaTransferManager";

    public void scanMediaTransferDirectory()
    {
        Log.i(TAG, "scanMediaTransferDirectory: " + _state);
        _state = Scanning;

        this.getNextMediaFilePair(_directory.listFiles());

        if(_nextMediaFilePair != null)
        {
            AvailabilityRequestMessage msg = new AvailabilityRequestMessage();
            // The identity is the photo name without its last four characters, so 1234.jpg gives
            // 1234; the same identity goes into every chunk's metadata.
            msg.FileName = getFileIdentity(_nextMediaFilePair);

            _messenger.sendMessageToAvance(msg.serialise());
        }

        // Set even when no pair was found, in which case no request was sent.
        _state = AwaitingAvailability;
    }

    public void handleServerResponded(AvailabilityResponseMessage responseMessage)
    {
        if(_nextMediaFilePair != null)
        {
            // The response's NextExpectedChunk decides where sending resumes.
            sendPhoto(responseMessage);
        }
        else
        {
            // No pair was found by the last scan, so the directory is searched again and a request
            // may go out.
            scanMediaTransferDirectory();
        }

    }

    /**
     * Walks the listing in array order and keeps the first .jpg whose .xml twin exists in
     * _directory; listFiles promises no order, so which photo goes first depends on the platform.
     * A null listing returns before the reset and leaves any earlier pair in place; a listing with
     * no match leaves null.
     */
    private void getNextMediaFilePair(File[] files)
    {
        if (files == null)
        {
            return;
        }

        _nextMediaFilePair = null;

        for (int i = 0; i < files.length; i++)
        {
            File f = files[i];

            if(f.getName().endsWith(".jpg"))
            {
                // Cuts the .jpg suffix, so a.jpg gives a.
                String identity = f.getName().substring(0, f.getName().length() - 4);

                File metaData = new File(_directory, identity + ".xml");

                if(metaData.exists())
                {
                    _nextMediaFilePair = new MediaPair(f, metaData);
                    break;
                }
            }
        }
    }

    private void sendPhoto(AvailabilityResponseMessage responseMessage)
    {
        _state = Sending;

        FileChunkMetadata metadata = new FileChunkMetadata();

        // A null result means the photo could not be read, and the state drops back to Pending.
        String encodedData = encodeFileToString(_nextMediaFilePair.getData());
        // A file that cannot be read is left for a later scan.
        if (encodedData == null)
        {
            _state = Pending;
            return;
        }

        List<String> chunks = getFileChunks(encodedData);

        // The hash covers the whole Base64 text, not the raw file bytes.
        metadata.Hash = getFileHash(encodedData);
        metadata.Identity = getFileIdentity(_nextMediaFilePair);

        // The whole .xml is Base64 encoded and sent inside every chunk's metadata.
        metadata.EncodedDescription = encodeFileToString(_nextMediaFilePair.getMetaData());
        if (metadata.EncodedDescription == null)
        {
            _state = Pending;
            return;
        }
        metadata.Parts = chunks.size();

        // Example: 120000 encoded characters make 3 parts (51200, 51200, 17600); a
        // NextExpectedChunk of 2 sends only the 17600-character part.
        int next = responseMessage.NextExpectedChunk == null ? 0 :
                responseMessage.NextExpectedChunk;

        for(int i = next; i < chunks.size(); i++)
        {
            FileAttachmentChunk chunk = new FileAttachmentChunk();

            chunk.Data = chunks.get(i);
            metadata.Index = i;
            metadata.Length = chunk.Data.length();

            // Every chunk shares this one metadata object, and Index and Length change on each
            // pass, so each chunk must be serialised inside the loop before the next pass.
            chunk.Metadata = metadata;

            _messenger.sendMessageTo("attachment-server", chunk.serialise());


        }

        _state = Pending;


    }


     private List<String> getFileChunks(String encodedFile)
     {
        // Chunks are 51200 characters of Base64 text.
        int partitionSize = 50 * 1024;

        List<String> chunks = splitEqually(encodedFile, partitionSize);

        return chunks;
    }

    private List<String> splitEqually(String text, int size) {
        // Give the list the right capacity to start with. You could use an array
        // instead if you wanted.
        List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

        // The last piece takes whatever is left. Empty text gives an empty list, so Parts is 0 and
        // no chunk is sent.
        for (int start = 0; start < text.length(); start += size) {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }

        return ret;
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex; signum 1 makes BigInteger read
     * the digest as positive, so no minus sign appears. If MD5 is unavailable, the literal
     * Exception is returned.
     */
    private String getFileHash(String encodedFile)
    {
        byte[] inputbytes = encodedFile.getBytes(Charset.forName("UTF-8"));

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(inputbytes);

            BigInteger number = new BigInteger(1, messageDigest);
            String hashtext = number.toString(16);

            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "Exception";
    }

    private String getFileIdentity(MediaPair p)
    {
        String identity = p.getData().getName().substring(0,
                p.getData().getName().length() - 4);

        return identity;
    }

    /**
     * Base64.DEFAULT inserts line breaks, and these count toward chunk lengths and the hash.
     */
    private String encodeFileToString(File data)
    {
        byte[] bytes = convertFileToByteArray(data);
        if (bytes == null)
            return null;

        String encodedBytes = Base64.encodeToString(bytes, Base64.DEFAULT);

        return encodedBytes;
    }

    /**
     * Reads the whole file into memory through an 8 KiB buffer. Any IOException, a missing file
     * included, is printed and yields null. The finally block closes the stream whether or not
     * reading fails.
     */
    public static byte[] convertFileToByteArray(File f)
    {
        byte[] byteArray = null;
        try
        {
            InputStream inputStream = new FileInputStream(f);
            try
            {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024*8];
            int bytesRead =0;

            while ((bytesRead = inputStream.read(b)) != -1)
            {
                bos.write(b, 0, bytesRead);
            }

            byteArray = bos.toByteArray();
            }
            finally
            {
                inputStream.close();
            }

        }
        catch(IOException e){
            e.printStackTrace();
        }

        return byteArray;
    }

    public String getState()
    {
        return _state;
    }

    /**
     * Halves the directory entry count, treating each .jpg and .xml as one photo, so 5 files give
     * 2. Returns 0 when there is no directory or it cannot be listed.
     */
    public int getPhotoQueueCount()
    {
        if(_directory == null)
            return 0;

        File[] files = _directory.listFiles();
        if(files == null)
            return 0;

        int count = files.length / 2;
        return count;
    }

}
