package com.cyratro.sdk.metrics;

import android.net.Uri;
import android.os.AsyncTask;

import com.cyratro.sdk.Ads;
import com.cyratro.sdk.util.ByteEncoding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.Executor;

public final class SecureHttpClient {
	final String key;
	final String url;
	private static final int READ_TIMEOUT = 15000;
    private static final int CONNECT_TIMEOUT = 15000;
	int keyOffset = 32;
	public AsyncTask<Request, Void, String> task = null;
	
	private static SecureHttpClient instance;
	public static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String, two lowercase digits per byte
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1, 3));
	        }
	        return hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) {
	    }
	    return null;
	}
	
	public final static synchronized SecureHttpClient getInstance() {
		if (instance == null) {
			instance = new SecureHttpClient(Ads.getPlacementId(), Ads.getBaseUrl());
		}
		return instance;
	}
	
	private SecureHttpClient(final String key, final String url) { 
		super();
		this.key = key;
		this.url = url;
	}
	
	/**
	 * encrypts the request and posts it to the configured url; a new request is only
	 * started if the request previously started here is not still running
	 * 
	 * @param request
	 * @param responseListener
	 * @return true if the request has actually started execution, false if it has not
	 */
	public final boolean postIfIdle(final Request request, final ResponseListener responseListener)  {
		/**
		 * do not execute any request if the status is running, return false
		 */
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			return false;
		} 
		/**
		 * other wise continue
		 */
		else {
			task = executePost(AsyncTask.SERIAL_EXECUTOR, request, responseListener);
			return true;
		}
	}
	
	/**
	 * submit a request with the thread pool executor
	 * 
	 * @param request
	 * @param responseListener
	 */
	public final void postOnThreadPool(final Request request, final ResponseListener responseListener) {
		executePost(AsyncTask.THREAD_POOL_EXECUTOR, request, responseListener);
	}
	
	public final void getOnThreadPool(final String... requests) {
		executeGet(AsyncTask.THREAD_POOL_EXECUTOR, requests);
	}
	
	/**
	 * submit a request to be executed serially
	 * 
	 * @param request
	 * @param responseListener
	 */
	public final void postSerially(final Request request, final ResponseListener responseListener) {
		executePost(AsyncTask.SERIAL_EXECUTOR, request, responseListener);
	}
	
	public final void getSerially(final String... requests) {
		executeGet(AsyncTask.SERIAL_EXECUTOR, requests);
	}
	
	/**
	 * executes a get request
	 * 
	 * @param executor thread pool to use - should be SERIAL for serial and THREAD for thread pool execution
	 * @param requests
	 */
	private void executeGet(final Executor executor, final String... requests) {
		new AsyncTask<String, Void, Void>() {
			HttpURLConnection connection=null;
			@Override
			protected Void doInBackground(String...params) {
				
				for (String request: params){					
					
					try{						
							
						URL url = new URL(request);
						
						connection = (HttpURLConnection) url.openConnection();
								
						connection.setReadTimeout(READ_TIMEOUT);
				        connection.setConnectTimeout(CONNECT_TIMEOUT);
				        connection.setRequestMethod("GET");
				        connection.connect();
				        int responseCode = connection.getResponseCode();
						
						//the body is only read for a 200 or 202 response code
						if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
							InputStream stream = connection.getInputStream();
							readStream(stream);
						}
										
					}
					catch(IllegalStateException ex){
					}catch(IOException ioex){
					}catch (Exception e) {
					} finally{							
						if(connection != null){
							connection.disconnect();						
						}					
					}
					
				}
				
				return null;
			}
		}.executeOnExecutor(executor, requests);
	}
	
	/**
	 * performs simple xor encryption
	 * 
	 * @param in
	 * @param key
	 * @return
	 */
	static byte[] xor(final byte[] in, final byte[] key) {
		byte[] out = new byte[in.length];
		if (key.length == 0) {
			throw new IllegalArgumentException("empty security key");
		}
		for (int i=0, j = 0; i < in.length; i++, j++) {
			if (j >= key.length) {
				j = 0;
			}
			out[i] = (byte) (in[i] ^ key[j]);
		}
		return out;
	}
	
	/**
	 * reads the input stream and returns the string associated with it
	 * 
	 * @param stream
	 * @return string associated with stream
	 * @throws IOException
	 */
	private static String readStream(final InputStream stream) throws IOException {
		StringBuilder buf = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line = null;
		while ((line = reader.readLine()) != null) {
			buf.append(line);
		}
		reader.close();
		stream.close();
		return buf.toString();
	}
	
	/**
	 * decrypt's the string response and returns it as a string
	 * 
	 * @param response
	 * @return return decrypted response
	 */
	private String decrypt(final String response) {
		if (response == null || response.isEmpty()) {
			return "";
		}
		byte[] encrypted = ByteEncoding.decode(response);
		byte[] salt = Arrays.copyOfRange(encrypted, 0, keyOffset);
		byte[] message = Arrays.copyOfRange(encrypted, keyOffset, encrypted.length);
		byte[] decrypted = xor(message, salt);
		return new String(decrypted);
	}
	
	/**
	 * xor-encrypts the body with the md5 hex of the key and prefixes the result
	 * with that md5 hex before encoding it
	 * 
	 * @param decryptedResponse
	 * @param key
	 * @return encrypted decryptedResponse
	 */
	private static String encrypt(final String decryptedResponse, final String key) {
		final byte[] md5key = md5(key).getBytes();
		final byte encryptedBody[] = xor(decryptedResponse.getBytes(), md5key);
		final byte payload[] = new byte[encryptedBody.length + md5key.length];
		System.arraycopy(md5key, 0, payload, 0, md5key.length);
		System.arraycopy(encryptedBody, 0, payload, md5key.length, encryptedBody.length);
		return String.valueOf(ByteEncoding.encode(payload));
	}

	/**
	 * writes body to the given output stream
	 * 
	 * @param out
	 * @param body
	 * @throws IOException
	 */
	private static void writeBody(final OutputStream out, final String body) throws IOException {
		out.write(body.getBytes("UTF-8"));
		out.flush();
		out.close();
		return;
	}
	
	/**
	 * executes the post request
	 * 
	 * @param executor thread pool to use - should be SERIAL for serial and THREAD for thread pool execution
	 * @param request
	 * @param responseListener
	 */
	public AsyncTask<Request, Void, String> executePost(final Executor executor, final Request request, final ResponseListener responseListener) {
		AsyncTask<Request, Void, String> task = new AsyncTask<Request, Void, String>() {
			HttpURLConnection connection = null;
			@Override
			protected String doInBackground(Request...params) {
				try {
					Request request = params[0];
					final String urlString = Uri.parse(url).buildUpon().build().toString();
					String entity = request.getBody();
					final String encodedBody = encrypt(entity, key);
					final URL url = new URL(urlString);
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(READ_TIMEOUT);
					connection.setConnectTimeout(CONNECT_TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(encodedBody.getBytes("UTF-8").length);
					final OutputStream out = connection.getOutputStream();
					writeBody(out, encodedBody);
					connection.connect();
					int responseCode = connection.getResponseCode();
					String decryptedResponse = null;
					if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
						InputStream stream = connection.getInputStream();
						String response = readStream(stream);
					    decryptedResponse = decrypt(response);
					}
					return decryptedResponse;
				}
				catch(UnsupportedEncodingException ex){
				}
				catch(IllegalStateException ex){
				}catch(IOException ioex){
				}catch (Exception e) {	
				} finally{
					if(connection != null){
						connection.disconnect();						
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					responseListener.onResponse(result);
				}
			}
		};
		task.executeOnExecutor(executor, request);
		return task;
	}
}
