/*
 * Downloads an XML ad configuration and copies the text of six known tags into static string
 * fields of ControlActivities. run() executes on the thread that AdConfigActivity starts for it.
 * It pulls parser events one at a time. The owning activity's six int flags are the shared state
 * that remembers which known tag opened last, so the following text event can be routed to the
 * matching field. An XML or I/O failure sets all six fields to "0", and afterwards the connection
 * is disconnected.
 */
package com.dalvevo.escape1;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class AdConfigLoader implements Runnable {
	final AdConfigActivity owner;

	AdConfigLoader(AdConfigActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Starts as null so the finally block can tell whether a connection was ever opened; a
		// failure before openConnection leaves it null.
		HttpURLConnection con = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			URL url;
			// Picks the scheme by API level: Android 9 (API 28, P) and newer fetch over https,
			// older releases over http; the host and path are identical.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				url = new URL("https://game-studio.example/ad/escape1android.xml");
			} else {
				url = new URL("http://game-studio.example/ad/escape1android.xml");
			}
			con = (HttpURLConnection) url.openConnection();
			// Connecting happens here; a network or HTTP failure throws IOException, which lands
			// in the catch below and resets all six values.
			InputStream is = con.getInputStream();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			// Each pass handles the current event and then advances with parser.next() at the
			// bottom, so the loop stops once END_DOCUMENT comes up.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						System.out.println("Start document");
						break;
					// Each known start tag sets exactly one flag and clears the rest. The next
					// text event therefore goes only to that tag's field; e.g. <back>x</back> sets
					// backAd to "x".
					case XmlPullParser.START_TAG:
						if ("clear".equals(parser.getName())) {
							System.out.println("Start tag " + parser.getName());
							owner.clearAdFlag = 1;
							owner.backAdFlag = 0;
							owner.foregroundAdFlag = 0;
							owner.rewardedVideoAdFlag = 0;
                            owner.hintNoAdFlag = 0;
                            owner.prologueAdFlag = 0;
						} else if ("back".equals(parser.getName())) {
							System.out.println("Start tag " + parser.getName());
							owner.backAdFlag = 1;
							owner.clearAdFlag = 0;
							owner.foregroundAdFlag = 0;
							owner.rewardedVideoAdFlag = 0;
                            owner.hintNoAdFlag = 0;
                            owner.prologueAdFlag = 0;
                        } else if ("foreground".equals(parser.getName())) {
							System.out.println("Start tag " + parser.getName());
							owner.foregroundAdFlag = 1;
							owner.backAdFlag = 0;
							owner.clearAdFlag = 0;
							owner.rewardedVideoAdFlag = 0;
                            owner.hintNoAdFlag = 0;
                            owner.prologueAdFlag = 0;
                        } else if ("rewardedvideo".equals(parser.getName())) {
							System.out.println("Start tag " + parser.getName());
							owner.foregroundAdFlag = 0;
							owner.backAdFlag = 0;
							owner.clearAdFlag = 0;
							owner.rewardedVideoAdFlag = 1;
                            owner.hintNoAdFlag = 0;
                            owner.prologueAdFlag = 0;
                        } else if ("hintnoad".equals(parser.getName())) {
                            System.out.println("Start tag " + parser.getName());
                            owner.foregroundAdFlag = 0;
                            owner.backAdFlag = 0;
                            owner.clearAdFlag = 0;
                            owner.rewardedVideoAdFlag = 0;
                            owner.hintNoAdFlag = 1;
                            owner.prologueAdFlag = 0;
                        }  else if ("prologuead".equals(parser.getName())) {
                            System.out.println("Start tag " + parser.getName());
                            owner.foregroundAdFlag = 0;
                            owner.backAdFlag = 0;
                            owner.clearAdFlag = 0;
                            owner.rewardedVideoAdFlag = 0;
                            owner.hintNoAdFlag = 0;
                            owner.prologueAdFlag = 1;
                        } else {
							// Any other start tag clears every flag, so its text is dropped; e.g.
							// in <clear><x>5</x>, the <x> tag cancels the pending clear flag and
							// "5" is stored nowhere.
							owner.clearAdFlag = 0;
							owner.backAdFlag = 0;
							owner.foregroundAdFlag = 0;
							owner.rewardedVideoAdFlag = 0;
                            owner.hintNoAdFlag = 0;
                            owner.prologueAdFlag = 0;
                            System.out.println("Start tag " + " break" + parser.getName());
						}
						break;
					// At most one flag is 1 here, so the text goes to a single field and that flag
					// is reset at once; whitespace after </back>, for example, then finds every
					// flag at 0 and cannot overwrite backAd.
					case XmlPullParser.TEXT:
						System.out.println("Text " + parser.getText());
						if (owner.clearAdFlag == 1) {
							// Values are stored as the raw, untrimmed text, in static fields
							// shared by every ControlActivities instance.
							ControlActivities.clearAd = parser.getText();
							Log.d("adnum1", "adnum1=" + ControlActivities.clearAd);
							owner.clearAdFlag = 0;
						}
						if (owner.backAdFlag == 1) {
							ControlActivities.backAd = parser.getText();
							Log.d("adnum2", "adnum2=" + ControlActivities.backAd);
							owner.backAdFlag = 0;
						}
						if (owner.foregroundAdFlag == 1) {
							ControlActivities.foregroundAd = parser.getText();
							Log.d("adnum3", "adnum3=" + ControlActivities.foregroundAd);
							owner.foregroundAdFlag = 0;
						}
						if (owner.rewardedVideoAdFlag == 1) {
							ControlActivities.rewardedVideoAd = parser.getText();
							Log.d("adnum4", "adnum4=" + ControlActivities.rewardedVideoAd);
							owner.rewardedVideoAdFlag = 0;
						}
                        if (owner.hintNoAdFlag == 1) {
                            ControlActivities.hintNoAd = parser.getText();
                            Log.d("hintnoadnum", "hintnoadnum=" + ControlActivities.hintNoAd);
                            owner.hintNoAdFlag = 0;
                        }
                        if (owner.prologueAdFlag == 1) {
                            ControlActivities.prologueAd = parser.getText();
                            Log.d("prologueadnum", "prologueadnum=" + ControlActivities.prologueAd);
                            owner.prologueAdFlag = 0;
                        }
						break;
					case XmlPullParser.END_TAG:
						System.out.println("End tag " + parser.getName());
						break;
					default:
						break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.d("printStackTrace", "XmlPullParserException");
			// A parse error partway through still overwrites every value, including ones already
			// read; e.g. a valid <clear>3</clear> followed by broken markup ends with clearAd set
			// to "0".
			ControlActivities.clearAd = "0";
			ControlActivities.backAd = "0";
			ControlActivities.foregroundAd = "0";
			ControlActivities.rewardedVideoAd = "0";
            ControlActivities.hintNoAd = "0";
			ControlActivities.prologueAd = "0";
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("printStackTrace", "IOException");
			// Same fallback for I/O errors such as an unreachable host or a dropped connection.
			ControlActivities.clearAd = "0";
			ControlActivities.backAd = "0";
			ControlActivities.foregroundAd = "0";
			ControlActivities.rewardedVideoAd = "0";
            ControlActivities.hintNoAd = "0";
			ControlActivities.prologueAd = "0";
		} finally {
			// Closes the connection and its stream, whether the load succeeded or not.
			if (con != null) {
				con.disconnect();
			}
		}
		// Printed after success and after a caught failure alike, since neither catch returns.
		System.out.println("End document");
	}
}
