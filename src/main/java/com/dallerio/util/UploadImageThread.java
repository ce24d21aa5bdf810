/*
 * Uploads one JPEG image to the uploadFile endpoint on a background thread and reports the result
 * through UploadImageListener. The two constructors differ only in whether photoName is set;
 * without it the field stays null. run builds a URL that starts with verbId=upload and appends
 * recordId, photoType and photoName as encoded parameters when present. It then posts a multipart
 * body with two fixed text parts and the file under upfile1, and treats only HTTP 200 as success.
 * The listener must be assigned before start(), because run calls it directly.
 */
package com.dallerio.util;

import android.net.Uri;

import com.dallerio.common.Constant;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class UploadImageThread extends Thread
{
	private File mImageFile;
	private String serverURL = Constant.SERVER_ROOT + "/uploadFile";
	private String recordId;
	private String photoType;
	private String photoName;
	private UploadImageListener mUploadImageListener;

	public UploadImageThread(File imageFile, String recordId, String photoType)
	{
		mImageFile = imageFile;
		this.recordId = recordId;
		this.photoType = photoType;
	}
	
	/**
	 * This constructor also sets photoName, which run appends as a third query parameter.
	 */
	public UploadImageThread(File imageFile, String recordId, String photoType, String photoName)
	{
		mImageFile = imageFile;
		this.recordId = recordId;
		this.photoType = photoType;
		this.photoName = photoName;
	}

	public void setUploadImageListener(UploadImageListener l)
	{
		mUploadImageListener = l;
	}

	@Override
	public void run()
	{
		// Example: with recordId "a b", photoType "x" and no photoName, the result is
		// SERVER_ROOT/uploadFile?verbId=upload&recordId=a%20b&photoType=x.
		StringBuilder filePath = new StringBuilder(serverURL);

		filePath.append("?verbId=upload");
		
		// Values that fail the NaNN check are left out of the URL entirely; the others are URL-encoded.
		if (NaNN.isNotNull(recordId)) {
			filePath.append("&recordId=").append(Uri.encode(recordId));
		}
		if (NaNN.isNotNull(photoType)) {
			filePath.append("&photoType=").append(Uri.encode(photoType));
		}
		
		if(NaNN.isNotNull(photoName)){
			filePath.append("&photoName=").append(Uri.encode(photoName));
		}
		
		HttpPost httppost = new HttpPost(filePath.toString());

		// FileBody does not read the file here; the file is streamed during execute, so a missing
		// file surfaces there as an exception.
		ContentBody filebody1 = new FileBody(mImageFile, "image/jpeg");

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Both values are in milliseconds; hitting either timeout throws into the catch and is
		// reported as failure.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

		try
		{
			reqEntity.addPart("devsn", new StringBody("123456"));
			reqEntity.addPart("status", new StringBody("123456"));
			reqEntity.addPart("upfile1", filebody1);

			httppost.setEntity(reqEntity);

			HttpResponse rp = httpclient.execute(httppost);

			int statusCode = rp.getStatusLine().getStatusCode();

			System.out.println("---> statusCode=" + statusCode);
			// Any other status counts as failure, including other 2xx codes such as 201.
			if (statusCode == HttpStatus.SC_OK)
			{
				mUploadImageListener.uploadImageSuccess();
			}
			else
			{
				mUploadImageListener.uploadImageFail();
			}

		}
		catch (Exception e)
		{
			mUploadImageListener.uploadImageFail();
		}
		finally
		{
			// This runs on every path, so the connection manager created for this run is always
			// shut down.
			httpclient.getConnectionManager().shutdown();
		}
	}

	public interface UploadImageListener
	{
		public void uploadImageFail();

		public void uploadImageSuccess();
	}
}
