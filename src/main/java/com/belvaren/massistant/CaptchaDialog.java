/*
 * Shows a captcha image and re-sends one api request with the typed answer, then reports the
 * outcome to a CaptchaListener. The constructor keeps the method, params and first captcha, and
 * onCreate builds the view and starts the image download. The accept button adds captcha_sid and
 * captcha_key to params and calls the method on a worker thread. The reply is parsed on the UI
 * thread: error 14 brings in a new captcha and keeps the dialog open, any other error cancels, and
 * a reply with no error reports success and dismisses.
 */
package com.belvaren.massistant;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.vk.VkApi;
import com.belvaren.vk.VkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialog extends Dialog implements android.view.View.OnClickListener {
	
	private static final String TAG = CaptchaDialog.class.getSimpleName();
	
	private CaptchaListener listener;
	
	private String captchaSid;
	private ImageView captchaImage;
	private String captchaImageUrl;
	private EditText captchaInput;
	private TextView captchaInvalidLabel;
	private VkApi apiClient;
	private String method;
	/**
	 * This is the caller's Bundle; each accept writes the captcha fields into it, overwriting
	 * those from an earlier attempt.
	 */
	private Bundle params;
	
	public CaptchaDialog(Context context, 
			VkApi apiClient, String method, Bundle params, 
			String captchaImageUrl, String captchaSid, 
			CaptchaListener listener) {
		super(context);
		this.listener = listener;
		this.apiClient = apiClient;
		this.method = method;
		this.params = params;
		this.captchaSid = captchaSid;
		this.captchaImageUrl = captchaImageUrl;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.captcha_dialog);	
		
		// captchaImage must be found before the download starts, because the download thread posts
		// its result through it.
		captchaImage = (ImageView) findViewById(R.id.captcha_image);
		loadCaptchaImage(captchaImageUrl);
		captchaInput = (EditText) findViewById(R.id.captcha_edit);
		captchaInvalidLabel = (TextView) findViewById(R.id.captcha_invalid_label);
		
		Button acceptButton = (Button) findViewById(R.id.captcha_accept_button);
		Button cancelButton = (Button) findViewById(R.id.captcha_cancel_button);

		acceptButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	

	/**
	 * Reads the image on its own thread and shows it on the UI thread. On a bad URL or a read
	 * failure the previously shown image stays.
	 */
	private void loadCaptchaImage(final String imgurl) {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(imgurl);
					// If the bytes do not decode, decodeStream returns null and the posted call
					// clears the image rather than keeping the old one.
					final Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
					// Views may only be changed on the UI thread, so the bitmap is handed over
					// with post.
					captchaImage.post(new Runnable() {
						@Override
						public void run() {
							captchaImage.setImageBitmap(bitmap);
						}
					});
				} catch (MalformedURLException e) {
					// image is left unchanged
				} catch (IOException e) {
					// image is left unchanged
				}
			}
		}.start();
	}
	
	/**
	 * listener may be null; the dialog is dismissed either way.
	 */
	private void cancelCaptcha() {
		if (listener != null) {
			listener.onCancel();
		}
		dismiss();
	}
	
	/**
	 * Back reports a cancel to the listener instead of only closing the dialog.
	 */
	public void onBackPressed() {
		cancelCaptcha();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.captcha_accept_button) {
			// The sid sent is the one current at click time; the error 14 branch replaces it for
			// the next attempt.
			params.putString("captcha_sid", captchaSid);
			params.putString("captcha_key", captchaInput.getText().toString());
			// The request runs on its own thread; its answer is handled on the UI thread.
			new Thread() {
				@Override
				public void run() {
					try {
						final String response = apiClient.callMethod(method, params);
						// Posting to captchaInput moves the parsing and all following view changes
						// back to the UI thread.
						captchaInput.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject object = new JSONObject(response);
									if (object.has("error")) {
										JSONObject errorJson = object.getJSONObject("error");
										if (errorJson.getInt("error_code") == 14) {
											captchaInvalidLabel.setVisibility(View.VISIBLE);
											// The new sid and image replace the old ones so the
											// next accept answers the new captcha; the invalid
											// label stays visible from then on.
											captchaSid = errorJson.getString("captcha_sid");
											captchaImageUrl = errorJson.getString("captcha_img");
											loadCaptchaImage(captchaImageUrl);
											captchaInput.setText("");
										} else {
											cancelCaptcha();
										}
									} else {
										if (listener != null) {
											listener.onSuccess();
										}
										dismiss();
									}
								} catch (JSONException e) {
									// dialog stays open
								}
							}
						});
					} catch (VkException e) {
						// dialog stays open
					}
				}
			}.start();
		} else if (view.getId() == R.id.captcha_cancel_button) {
			cancelCaptcha();
		}
	}
	
	
}
