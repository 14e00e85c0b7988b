/*
 * Attaches a camera photograph to a job by saving it next to an XML document in a mediatransfer
 * folder under the app's external files directory. The reactor service is then asked to scan that
 * folder. Calls must follow this order: startAttachActivity clears a fixed temporary file and
 * sends the camera app to write there, and finishAttachActivity reads that same file once the
 * result comes back. start and stop bind and unbind the service. If a scan is needed before the
 * binder arrives, _scanOnceConnected holds it until onServiceConnected.
 */
package com.quamevel.envoy.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.services.ReactorServiceBinder;
import com.quamevel.utilities.DocumentUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Document;

public class PhotographAttacher
{
	private final static String _logTag = "PHOTOGRAPH_ATTACHER";
	private final static String TEMPORARY_IMAGE_NAME = "attach_photograph_temporary.jpg";

	private final Activity _activity;
	
	public PhotographAttacher(Activity activity) { 
		_activity = activity; 
	}
	
	private MediaTransferServiceConnection _connection;
	
	public void start(){
		// Binding only when no connection exists keeps repeated start calls from binding twice,
		// and stop clears the field so start can bind again.
		if(_connection == null){
			_connection = new MediaTransferServiceConnection(this);
			_activity.bindService(new Intent(_activity, ReactorService.class), _connection, 0);
		}
	}
	
	public void stop(){
		if(_connection != null){
			_activity.unbindService(_connection);
			_connection = null;
		}
	}
	
	public static File getDirectory(Context context){
		File envoyDirectory = context.getExternalFilesDir(null);
		
		// getExternalFilesDir returns null when shared storage is not available.
		if(envoyDirectory == null){
			return null;
		}
		
		File result = new File(envoyDirectory, "mediatransfer"); 
		if(!result.exists()){
			result.mkdir();
		}
		else if(!result.isDirectory()){
			return null;
		}
		return result;
	}
	
	public boolean startAttachActivity(int requestCode)
	{
		File directory = getDirectory(_activity);
		if(directory == null){
			Toast.makeText(_activity, "No storage was available to take a photograph.", Toast.LENGTH_LONG).show();
			return false;
		}
		
		File temp = new File(directory, TEMPORARY_IMAGE_NAME);
		// A leftover temporary image is deleted first, so a later decode cannot pick up an older
		// photograph.
		if(temp.exists()){
			if(!temp.delete()){
				Toast.makeText(_activity, "A problem occurred trying to clear storage for the photograph.", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		Intent photographIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photographIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
	    _activity.startActivityForResult(photographIntent, requestCode);
	    
	    return true;
	}
	
	public boolean finishAttachActivity(Activity activity, Document data, int width){
		File directory = getDirectory(activity);
		if(directory == null){
			Toast.makeText(activity, "No storage was available to take a photograph.", Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Both output files share one id, for example width 800 gives 800_<uuid>.xml and
		// 800_<uuid>.jpg, which pairs the document with its image.
		String id = width + "_" + UUID.randomUUID().toString();
		
		File file = new File(directory, id + ".xml");
		File imageFile = new File(directory, id + ".jpg");
		
		FileOutputStream stream = null;
		try{
			stream = new FileOutputStream(file);
			stream.write(DocumentUtilities.getByteArrayFromDocument(data));
		}
		catch(IOException e){
			Toast.makeText(activity, "A problem occurred saving the photograph.", Toast.LENGTH_LONG).show();
			return false;
		}
		finally{
			if(stream != null){
				try { stream.close(); } catch (IOException e1) { }
			}
		}
		
		File tempFile = new File(directory, TEMPORARY_IMAGE_NAME);
		Options options = new Options();
		//note: decode at half resolution
		options.inSampleSize = 2; 
		
		Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath(), options);
		if(bitmap == null){
			// Removing the XML here keeps a document from being left without its image.
			file.delete();
			Toast.makeText(activity, "The photograph could not be prepared for transmission.", Toast.LENGTH_LONG).show();
			return false;
		}
		
		//Downscale image to fit in 2000px x 2000px without altering the aspect ratio
		double maximumSize = 2000D;
		// Example: a 4032x3024 photo decodes at 2016x1512; scale = min(1, min(2000/2016,
		// 2000/1512)) ≈ 0.992, so the image becomes about 2000x1500.
		double scale = Math.min(1D, Math.min(maximumSize / bitmap.getWidth(), maximumSize/bitmap.getHeight()));
		
		boolean imageSaved = false;
		// When the full-size original already fits, it is renamed instead.
		if(scale < 1 || bitmap.getWidth() * options.inSampleSize > maximumSize || bitmap.getHeight() * options.inSampleSize > maximumSize){
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(
					bitmap,
					(int)(bitmap.getWidth() * scale),
					(int)(bitmap.getHeight() * scale),
					true);
			
			try {
				FileOutputStream imageOut = new FileOutputStream(imageFile);
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, imageOut);
				imageOut.close();
				imageSaved = true;
			}
			catch (IOException e) {
				Toast.makeText(activity, "The photograph could not be prepared for transmission.", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		if(!imageSaved){
			// renameTo returns false when the move fails, which leads to the failure toast below.
			imageSaved = tempFile.renameTo(imageFile);
		}
		
		if(imageSaved){
			Toast.makeText(activity, "Your photograph has been attached to the job.", Toast.LENGTH_LONG).show();
			if(_binder != null){
				Log.d(_logTag, "Scanned Directory");
				_binder.scanMediaTransferDirectory();
			}
			else{
				// With no binder yet, the scan is deferred until onServiceConnected runs.
				_scanOnceConnected = true;
			}
			return true;
		}
		else{
			Toast.makeText(activity, "The photograph could not be prepared for transmission.", Toast.LENGTH_LONG).show();	
			return false;
		}
	}
	
	private ReactorServiceBinder _binder;
	private boolean _scanOnceConnected;
	
	public void onServiceConnected(ReactorServiceBinder binder) {
		_binder = binder;
		if(_scanOnceConnected){
			// This runs a scan that finishAttachActivity requested while the service was unbound,
			// then clears the flag so it runs only once.
			binder.scanMediaTransferDirectory();
			_scanOnceConnected = false;
		}
	}
	
	public void onServiceDisconnected()
	{
		_binder = null;
	}
}
