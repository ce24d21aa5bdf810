/*
 * Uploads one JPEG image to the server's uploadComplaint endpoint on its own thread, then reports
 * the outcome through a listener. The constructor stores the file and two query values. run builds
 * the URL from those values plus Constant.tenantId, posts a multipart body, and calls
 * uploadImageSuccess only on HTTP 200, otherwise uploadImageFail. The listener must be set before
 * start(), since run invokes it without a null check.
 */
package com.dallerio.util;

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

public class UploadComplaintImageThread extends Thread
{
	private File mImageFile;
	private String serverURL = Constant.SERVER_ROOT + "/uploadComplaint";
	private UploadComplaintImageListener mUploadComplaintImageListener;
	
	private String medicalRecordId, msgType;
	
	public UploadComplaintImageThread(File imageFile, String medicalRecordId, String msgType)
	{
		mImageFile = imageFile;
		this.medicalRecordId = medicalRecordId;
		this.msgType = msgType;
	}
	
	public void setUploadComplaintImageListener(UploadComplaintImageListener l)
	{
		mUploadComplaintImageListener = l;
	}
	
	@Override
	public void run()
	{
		// Query values are concatenated as given, with no encoding; a null medicalRecordId or
		// msgType becomes the text "null" in the URL.
		String filepath = serverURL + "?medicalRecordId=" + medicalRecordId + "&msgType=" + msgType + "&tenantId=" + Constant.tenantId;
		
		HttpPost httppost = new HttpPost(filepath); 
		
		ContentBody filebody1 = new FileBody(mImageFile, "image/jpeg");
		
		HttpClient httpclient = new DefaultHttpClient(); 
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
		// The connect timeout is 15000 ms and the socket read timeout is 20000 ms; either one
		// throws into the catch below and ends as uploadImageFail.
		httpclient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT,
                15000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                20000);
        
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		
		try
		{
			reqEntity.addPart("devsn", new StringBody("123456"));
			reqEntity.addPart("status", new StringBody("123456"));
			reqEntity.addPart("upfile1", filebody1);
			
			
			httppost.setEntity(reqEntity);
			
			// The file is read while the request is written, so a missing or unreadable image
			// shows up here as an exception and is reported as failure.
			HttpResponse rp = httpclient.execute(httppost);
			
			int statusCode = rp.getStatusLine().getStatusCode();
			
			System.out.println("---> statusCode=" + statusCode);
			
			if (statusCode == HttpStatus.SC_OK)
			{
				mUploadComplaintImageListener.uploadImageSuccess();
			}
			else
			{
				mUploadComplaintImageListener.uploadImageFail();
			}
			
		}
		catch (Exception e)
		{
			mUploadComplaintImageListener.uploadImageFail();
		}
		finally
		{
			// This runs after success, a non-200 status or an exception alike, and releases the
			// client created for this run.
			httpclient.getConnectionManager().shutdown(); 
		}
	}
	
	/**
	 * Both callbacks are invoked on the upload thread, not the caller's, so an implementation that
	 * needs another thread must switch to it itself.
	 */
	public interface UploadComplaintImageListener
	{
		public void uploadImageFail();
		public void uploadImageSuccess();
	}
}
