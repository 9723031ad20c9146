package com.brabelor.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserHelper {

	// Context
	Context context;
	// Thread for Audio
	public Thread AudioThread;
	// Thread for Video
	public Thread videoThread;

	public Vector<RhymesVideos> rhymes;
	// Current action type sent to the handler
	int ActionType;

	// Used for Server Communication
	String url;
	// Audio Streaming URL
	String AudioStreamingURL;
	// Video Streaming URL
	String VideoStreamingURL;
	// Streaming URL
	String streaming_url = "";
	// Utility
	Utility utility;
	// Twitter Pin code
	String TwitterPin;
	HttpURLConnection urlConnection = null;

	String output;
	/*
	 * This is the handler method for the Streaming URL. It is called whenever
	 * any URL response is received
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			case 2:
				break;

			}
			// Stopping the Thread.
			stopThread();
		}

	};

	// Constructor
	public ParserHelper(Activity activity) {
		context = activity;
		utility = new Utility(activity);
	}

	// Calculate MD5

	public static String MD5(String md5) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(md5.getBytes("iso-8859-1"), 0, md5.length());
		byte[] output = md.digest();
		return convertToHex(output);
	}

	// Used to check for the server response
	private InputStream checkServerStatus(String url) {
		InputStream inputStream = null;// Used for getting the server response
		// used for returning the server response
		try {
			URL mURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();
			if (Utility.Type.equalsIgnoreCase("WIFI")) {
				urlConnection.setReadTimeout(5000);
				urlConnection.setConnectTimeout(6000);
			} else {
				urlConnection.setReadTimeout(30000);
				urlConnection.setConnectTimeout(350000);
			}
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = urlConnection.getInputStream();
			} else {
				Constant.Error_Code = 2;
			}
		} catch (MalformedURLException exception) {
			Constant.Error_Code = 3;
		} catch (IOException ioException) {
			Constant.Error_Code = 3;
		}
		return inputStream;
	}

	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int temp = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= temp) && (temp <= 9))
					buf.append((char) ('0' + temp));
				else
					buf.append((char) ('a' + (temp - 10)));
				temp = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/*
	 * This is used to parse the rhymes video.
	 */
	private void parseXmlForRhymesVideos(InputStream inputStream) {
		rhymes = new Vector<RhymesVideos>();
		RhymesVideos rhymeVideo = new RhymesVideos();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					try {

						if ((xpp.getName() != null)
								&& ((xpp.getName())
										.equalsIgnoreCase("Content"))) {
							rhymeVideo.RhymeName = xpp.getAttributeValue(0);
							rhymeVideo.RhymeUrl = xpp.getAttributeValue(5);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case XmlPullParser.END_TAG:

					if ((xpp.getName() != null)
							&& ((xpp.getName())
									.equalsIgnoreCase("Content"))) {
						rhymes.add(rhymeVideo);
						rhymeVideo = new RhymesVideos();
					}
					break;
				}

				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException ioException) {
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public Bitmap DownloadThumbImage(String thumbImageUrl) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		Bitmap bitmapThumbImage = null;

		try {
			URL url = new URL(thumbImageUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			inputStream = urlConnection.getInputStream();
			if (inputStream != null) {
				bitmapThumbImage = BitmapFactory.decodeStream(inputStream);
			}
		} catch (MalformedURLException malformedUrlException) {
			bitmapThumbImage = null;
		} catch (IOException ioException) {
			bitmapThumbImage = null;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (urlConnection != null)
					urlConnection.disconnect();
			} catch (IOException e) {
			}
		}

		return bitmapThumbImage;
	}

	/*
	 * This method calls for the Live Audio Streaming URL
	 */
	void callAudioURL(final String url) {
		// Setting the Streaming URL to default.
		AudioStreamingURL = "";
		// Creating the new Thread for the request.
		AudioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL mURL = new URL(url);
					urlConnection = (HttpURLConnection) mURL.openConnection();
					urlConnection.connect();
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = urlConnection
								.getInputStream();
						output = streamToString(inputStream);
						String extractURI = output.substring(
								output.indexOf("URI=") + 4,
								output.indexOf("&domain"));
						AudioStreamingURL = "http://delivery.example"
								+ extractURI;
					} else {
						urlConnection.disconnect();
						urlConnection = null;
					}
				} catch (Exception ex) {
					AudioStreamingURL = "Exception";
				}
				mHandler.sendEmptyMessage(ActionType);
			}
		});
		// Starting the newly created Thread for Audio Streaming
		AudioThread.start();
	}

	/*
	 * This method calls for the Video Streaming URL
	 */
	void callVideoURL(final String url) {
		// Setting the Streaming URL to default.
		VideoStreamingURL = "";
		// Creating the new Thread for the request.
		videoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL mURL = new URL(url);
					urlConnection = (HttpURLConnection) mURL.openConnection();
					urlConnection.connect();
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = urlConnection
								.getInputStream();
						output = streamToString(inputStream);
						String extractURI = output.substring(
								output.indexOf("URI=") + 4,
								output.indexOf("&domain"));
						VideoStreamingURL = "http://delivery.example"
								+ extractURI;
					}
				} catch (Exception ex) {
					VideoStreamingURL = "Exception";
				}
				// Notifying the handler with the current action type
				mHandler.sendEmptyMessage(ActionType);
			}
		});
		// Starting the newly created Thread for Video Streaming
		videoThread.start();
	}

	public Vector<RhymesVideos> getLocalRhymesVideosDetails(String path) {
		InputStream inputStream = null;
		// Opening the local file
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file was opened then parsing it.
		if (inputStream != null) {
			parseXmlForRhymesVideos(inputStream);// Call for the XML Parsing...
			Constant.Error_Code = 1;
		}
		return rhymes;
	}

	public Vector<RhymesVideos> getRhymesVideosDetails(String urlPath) {
		InputStream inputStream = null;
		// Getting the Server data
		inputStream = checkServerStatus(urlPath);
		// If server data is Not NULL then parsing it.
		if (inputStream != null) {
			parseXmlForRhymesVideos(inputStream);// Call for the XML Parsing...
			Constant.Error_Code = 1;
		}
		return rhymes;
	}

	// Used to send the Request to Streaming Server
	public void makePostRequestToServer(final String contentId,
			final int contentSubTypeId) {
		AudioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String auth = null;
				InputStream inputStream = null;// Used for getting the server
												// response
				String result;// used for holding the server response
				int contentTypeId = 1;
				int contentSubType = 8;
				DefaultHttpClient httpClient = null;
				// Setting the Content Ids
				if (contentSubTypeId == 1) {
					contentSubType = 8;
					contentTypeId = 1;
					ActionType = 1;
				}
				if (contentSubTypeId == 2) {
					contentSubType = 367;
					contentTypeId = 2;
					ActionType = 2;
				}
				if (contentSubTypeId == 3) {
					contentSubType = 197;
					contentTypeId = 3;
					ActionType = 3;
				}
				if (contentSubTypeId == 4) {
					contentSubType = 367;
					contentTypeId = 2;
					ActionType = 4;
				}

				// Creating the Auth code using MD5
				try {
					auth = MD5(contentId + "|" + 46 + "|"
							+ "AUTH_PASSPHRASE_PLACEHOLDER");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Selecting the server URL with respect to the content type
				// id.
				if (contentTypeId == 1 || contentTypeId == 2
						|| contentTypeId == 4) {
					url = "http://api.example/streaming/stream.php";
				} else {
					url = "http://api.example/streaming/wallpaper_download.php";
				}
				// Creating the client
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 35000);
				HttpConnectionParams.setSoTimeout(params, 35000);
				httpClient = new DefaultHttpClient(params);
				// Creating a new Post
				HttpPost post = new HttpPost(url);
				try {
					// Adding the parameters to the NameValue Pair
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("content_id", ""
							+ contentId));
					nameValuePairs.add(new BasicNameValuePair("app_id", ""
							+ Constant.Streaming_APP_ID));
					nameValuePairs.add(new BasicNameValuePair("store_front_id",
							"46"));
					nameValuePairs.add(new BasicNameValuePair(
							"content_type_id", "" + contentTypeId));
					nameValuePairs.add(new BasicNameValuePair(
							"content_sub_type_id", "" + contentSubType));
					nameValuePairs.add(new BasicNameValuePair("auth", "" + auth));
					nameValuePairs.add(new BasicNameValuePair("format", "json"));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(post);
					HttpEntity entity = httpResponse.getEntity();
					inputStream = entity.getContent();
					result = streamToString(inputStream);
					JSONObject jsonObject = new JSONObject(result);
					String response = jsonObject.getString("response");
					JSONObject responseObject = new JSONObject(response);
					if (responseObject.has("code")) {
						if (responseObject.getString("code").equalsIgnoreCase("1")) {
							if (responseObject.has("url")) {
								streaming_url = responseObject.getString("url");
							} else
								// Setting the Streaming URL to Empty
								streaming_url = "";
						} else
							// Setting the Streaming URL to Empty
							streaming_url = "";
					} else
						// Setting the Streaming URL to Empty
						streaming_url = "";

				} catch (Exception excp) {
					// Setting the Streaming URL to Exception
					streaming_url = "Exception";
				} finally {
					try {
						if (inputStream != null) {
							// Closing the input stream
							inputStream.close();
						}
						if (httpClient != null)
							// Shutting down the client
							httpClient.getConnectionManager().shutdown();
					} catch (IOException e1) {
					}
				}
				// Notifying the handler with the current action type
				mHandler.sendEmptyMessage(ActionType);
			}
		});
		// Starting the newly created Thread for Service Streaming
		AudioThread.start();
	}

	/*
	 * This is used to read the Twitter pin from the "code" tag of the page
	 */

	public String parseHtmlForTwitter(String url) {
		// Resetting the Twitter pin
		TwitterPin = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = new URL(url).openStream();
			xpp.setInput(is, null);
			int eventType = xpp.getEventType();
			parsing: while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					try {

						if ((xpp.getName() != null)
								&& ((xpp.getName())
										.equalsIgnoreCase("code"))) {
							xpp.next();
							TwitterPin = xpp.getText();
							// Stop at the first pin found
							break parsing;
						}
					} catch (Exception e) {
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xpp.next();

			}
			is.close();

		} catch (XmlPullParserException e) {
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return TwitterPin;

	}

	/*
	 * This is used for Stoping the Thread.
	 */
	void stopThread() {
		if (AudioThread != null) {
			if (AudioThread.isAlive()) {
				AudioThread.interrupt();
				if (AudioThread.isInterrupted())
					AudioThread = null;
			}
		}
	}

	public String streamToString(InputStream inputStream) {
		DataInputStream in = new DataInputStream(inputStream);
		StringBuffer buffer = new StringBuffer();
		try {
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line + "\n");
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {

			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}
		return buffer.toString();
	}
}
