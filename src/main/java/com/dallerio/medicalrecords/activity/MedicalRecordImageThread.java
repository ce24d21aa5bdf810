/*
 * Uploads the local photos of one medical record document type to the server on a background
 * thread and reports the outcome through a listener. The caller builds the thread with the image
 * list, record id, type code and type name, registers a listener with
 * setUploadComplaintImageListener, then calls start. run posts a multipart body of JPEG file parts
 * and calls uploadImageSuccess for HTTP 200, or uploadImageFail for any other status or exception,
 * then calls uploadImageFinish last. All callbacks run on this worker thread, not on the UI
 * thread.
 */
package com.dallerio.medicalrecords.activity;

import android.net.Uri;

import com.dallerio.common.Constant;
import com.dallerio.updatephoto.bean.ImageItem;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class MedicalRecordImageThread extends Thread {

	private String serverURL=
	Constant.SERVER_ROOT+"/medicalRecord.do";
	private String smfId;
	private String code = "";
	private String name = "";
	private List<ImageItem> mImageFile;
	
	/**
	 * Must be set before start, because run calls it without checking for null.
	 */
	private UploadComplaintImageListener mUploadComplaintImageListener;

	public void setUploadComplaintImageListener(UploadComplaintImageListener uploadComplaintImageListener) {
		mUploadComplaintImageListener = uploadComplaintImageListener;
	}

	public interface UploadComplaintImageListener {
		
		public void uploadImageSuccess();
		
		public void uploadImageFail();
		
		public void uploadImageFinish();
	}
	
	public MedicalRecordImageThread(List<ImageItem> pictureFile,String smfId,String code,String name) {
		mImageFile = pictureFile;
		this.smfId = smfId;
		this.code = code;
		this.name = name;
	}
	
	
	@Override
	public void run() {
		
		// The folder id and document type travel as URL-encoded query parameters. Only the image
		// files go in the body.
		String filepath= serverURL + "?verbId=uploadImgFiles&medicalRecordId=" + Uri.encode(smfId) +"&docTypeCode=" + Uri.encode(code) +"&docTypeName=" + Uri.encode(name);
		HttpPost httppost = new HttpPost(filepath);
        HttpClient httpclient = new DefaultHttpClient();
        
        httpclient.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Allows 15 s to connect and 20 s of socket silence; going past either raises an
        // exception, which is reported as a failure.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        // With a null boundary the entity generates its own; UTF-8 is used for the part headers.
        MultipartEntity mentity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, 
                null, Charset.forName("UTF-8"));
        try {
			if (mImageFile != null && mImageFile.size() > 0) {
				ContentBody mfilebody0;
				for (int i = 0; i < mImageFile.size(); i++) {
					// A photo already stored on the server has no local file to send.
					if (mImageFile.get(i).getImagePath() == null) {
						continue;
					}
					mfilebody0 = new FileBody(
							new File(mImageFile.get(i).getImagePath()),"image/jpeg");
					// The part name keeps the list index, so skipped items leave gaps: if items 0
					// and 2 have local paths and item 1 does not, the parts are images[0] and
					// images[2].
					mentity.addPart("images[" + i + "]", mfilebody0);
				}
			}


			// When no item has a local path the body has no parts but is still posted.
			httppost.setEntity(mentity);
			HttpResponse response;
			response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			System.out.println("---> statusCode=" +statusCode);
			if (statusCode == HttpStatus.SC_OK){ // 通行
					mUploadComplaintImageListener.uploadImageSuccess();
			}else{
				mUploadComplaintImageListener.uploadImageFail();
			}
		} catch (Exception e) {
			mUploadComplaintImageListener.uploadImageFail();
			
		}finally {
            // Releases the client's connections after both success and failure.
            httpclient.getConnectionManager().shutdown();
        }
        // Runs after the finally block, so on every path that returns normally it follows the
        // success or fail callback.
        mUploadComplaintImageListener.uploadImageFinish();
	}
}
