/*
 * Polls a promotion server in the background. The task posts the device ID to a registration
 * endpoint, and when the saved reply confirms registration it posts again for a promotion message.
 * HttpConnection replies arrive on a main-looper Handler created in getPromoInfo. That Handler
 * saves each response body as an XML file in the private xmlQuery directory and passes it to the
 * matching SAX parser method. A delivered message is shown through NotificationHelper, and
 * SchedulePromoHandler starts a fresh task after a delay, so the cycle repeats only while messages
 * keep arriving. promoScheduler must run first, because it sets path and imeiCode, which the later
 * callbacks read.
 */
package com.obmemex.httpdownload;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obmemex.dataset.PromoMsg;
import com.obmemex.dataset.RegisterInfo;
import com.obmemex.dataset.XMLPromoMsg;
import com.obmemex.dataset.XMLPromoRegister;
import com.obmemex.pccwHotspotFinder_TravelHongKong.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PromoDownloadTask extends AsyncTask<Integer, Integer, Void> {

	private String promoURL = "https://promo-server.example/PCCW/PCCWHotspotFinder/";
	private String imeiCode;
	private File path;

	/**
	 * Copied from the parsers' static fields after each parse. Being static, they are shared by
	 * every task instance, including the ones runTimer starts.
	 */
	static RegisterInfo RInfo = null;
	static PromoMsg PMsg = null;

	private String msg;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs this
	 * task, so the delayed poll is delivered there.
	 */
	private SchedulePromoHandler mSchedulePromoHandler = new SchedulePromoHandler();
	private NotificationHelper mNotificationHelper;
	private Context mContext;

	public PromoDownloadTask(Context context) {
		this.mNotificationHelper = new NotificationHelper(context);
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Integer... params) {
		
		// Runs on the worker thread and only starts the chain. The rest continues in Handler
		// callbacks after this method has returned.
		promoScheduler();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... i) {
	}

	@Override
	protected void onPostExecute(Void result) {

	}

	private void promoScheduler() {

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imeiCode = telephonyManager.getDeviceId();

		ContextWrapper cw = new ContextWrapper(mContext);
		path = cw.getDir("xmlQuery", Context.MODE_PRIVATE);
		if (!path.exists()) {
			try {
				path.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			path.mkdir();
		}

		List<NameValuePair> entityPairs = new ArrayList<NameValuePair>();
		entityPairs.add(new BasicNameValuePair("IMEI", imeiCode));
		getPromoInfo(promoURL + "UserRegister.php", entityPairs, 2);

	}

	/**
	 * inVal is passed unchanged to HttpConnection.post. Each call builds its own Handler and
	 * connection, so the registration and promotion requests share nothing beyond this task's
	 * fields.
	 */
	public void getPromoInfo(String URLpath, List<NameValuePair> entityPairs,
			int inVal) {
		// Bound to the main looper: this runs on the task's worker thread, which has none.
		Handler mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HttpConnection.DID_START: {// connection started
					Log.v("http Thread", "Starting connection...");
					break;
				}
				case HttpConnection.DID_ERROR: {// connection error
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					break;
				}
				// Overwrites Register.xml with the reply and closes it before parsing, so the
				// parser reads the complete body. Because the Handler uses the main looper, the
				// file write and the parse run on the main thread.
				case HttpConnection.DID_SUCCEED_POST_PROMOREGISTER: {// UserRegister.php response
					ByteArrayBuffer bab = (ByteArrayBuffer) msg.obj;
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(new File(path,
								"Register.xml"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						out.write(bab.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						out.close();
						XMLPromoVerifyParser();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				}
				case HttpConnection.DID_SUCCEED_POST_PROMOTION: {// AndroidPollPromotionMsg.php response
					ByteArrayBuffer Pbab = (ByteArrayBuffer) msg.obj;
					FileOutputStream Pout = null;
					try {
						Pout = new FileOutputStream(new File(path,
								"promo.xml"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						Pout.write(Pbab.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						Pout.close();
						XMLPromoMsgParser();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				}
			};
		};
		HttpConnection httpconn = new HttpConnection(mHandler);
		httpconn.post(URLpath, entityPairs, inVal);
	}

	/**
	 * Reads back the Register.xml just written. XMLPromoRegister publishes its result in a static
	 * RInfo field rather than on the instance, which is why the result is read from the class
	 * after parsing.
	 */
	private void XMLPromoVerifyParser() {
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(new File(path, "Register.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			/* Create a new ContentHandler and apply it to the XML-Reader */
			XMLPromoRegister myXMLPromoRegister = new XMLPromoRegister();
			xr.setContentHandler(myXMLPromoRegister);
			/* Parse the saved xml file. */
			xr.parse(new InputSource(fs));
			fs.close();
			RInfo = XMLPromoRegister.RInfo;

			// Only a reply with exactly one entry equal to "1" continues. For example, ["1"] posts
			// the promotion query, while ["0"] or ["1","1"] ends the chain with nothing scheduled.
			if (RInfo.getRInfo().size() == 1
					&& RInfo.getRInfo().get(0).equals("1")) {
				// Registered: issue the promo XML query
				List<NameValuePair> entityPairs = new ArrayList<NameValuePair>();
				entityPairs.add(new BasicNameValuePair("IMEI", imeiCode));
				getPromoInfo(promoURL + "AndroidPollPromotionMsg.php",
						entityPairs, 6);
			}

		} catch (Exception e) {
			// Any exception while opening, parsing or checking is printed and ends the chain; no
			// retry is scheduled.
			System.out.println("XML Pasing Excpetion = " + e);
		}
	}

	/**
	 * Same steps as XMLPromoVerifyParser, but for promo.xml and XMLPromoMsg, whose static PMsg
	 * carries a message list and a result list.
	 */
	private void XMLPromoMsgParser() {

		FileInputStream fs = null;
		try {
			fs = new FileInputStream(new File(path, "promo.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			/* Create a new ContentHandler and apply it to the XML-Reader */
			XMLPromoMsg myXMLPromoMsg = new XMLPromoMsg();
			xr.setContentHandler(myXMLPromoMsg);
			/* Parse the saved xml file. */
			xr.parse(new InputSource(fs));
			fs.close();
			PMsg = XMLPromoMsg.PMsg;

			// For example, messages ["Sale"] with results ["1"] notifies "Sale" and schedules the
			// next poll. Any other outcome leaves no poll pending, so polling stops.
			if (PMsg.getMessage().size() == 1
					&& PMsg.getResult().get(0).equals("1")) {
				// Push the promo message to the notification tray and
				// schedule the next poll
				msg = PMsg.getMessage().get(0);
				mNotificationHelper.progressUpdate(msg);

				// sendMessageDelayed takes milliseconds, so 36000 gives a 36-second wait before
				// runTimer starts a new task.
				mSchedulePromoHandler.sleep(36000L);
			}

		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e);
		}
	}

	/**
	 * Every message, whatever its what code, starts a new poll through runTimer.
	 */
	class SchedulePromoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			runTimer();
		}

		public void sleep(long delay) {

			// Removing pending what-0 messages first leaves at most one scheduled poll per
			// handler, so a repeated call restarts the delay.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);

		}

	}

	/**
	 * The new task repeats the whole sequence, starting from the registration request, with the
	 * same context.
	 */
	private void runTimer() {
		// A task runs only once, so each poll is a new task.
		new PromoDownloadTask(mContext).execute(0);
	}

}
