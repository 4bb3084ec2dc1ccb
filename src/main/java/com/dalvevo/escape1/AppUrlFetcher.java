package com.dalvevo.escape1;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Does a blocking HTTP request, so it must run off the main thread, where Android throws
 * NetworkOnMainThreadException.
 */
class AppUrlFetcher implements Runnable
{
    final ControlActivities activities;

    AppUrlFetcher(ControlActivities activities)
    {
        this.activities = activities;
    }

    @Override
    public void run() {

        HttpURLConnection con = null;
        try {

            // XmlPullParserFactoryインスタンスの生成
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            // Reads an XML document and keeps the text that follows an appnewurl start tag in
            // newAppUrl.
            URL url = new URL("https://updates.example/ad/new_escape_android.xml");
            con = (HttpURLConnection) url.openConnection();
            InputStream is = con.getInputStream();
            xpp.setInput(is, "UTF-8");

            int eventType = xpp.getEventType();

            // ドキュメントの終わりに到着するまで繰り返す
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // ドキュメントのはじめ
                    case XmlPullParser.START_DOCUMENT:
                        System.out.println("Start document");
                        break;
                    // タグのはじめ（開始）を認識した
                    case XmlPullParser.START_TAG:
                        if ("appnewurl".equals(xpp.getName())) {
                            System.out.println("Start tag " + xpp.getName());
                            // newAppUrlFlag acts as a one-shot flag. It is set to 1 right after
                            // appnewurl opens and reset by any other tag or once the text is
                            // taken.
                            activities.newAppUrlFlag = 1;    //for get appnewurl
                        } else {
                            System.out.println("Start tag  break" + xpp.getName());
                            activities.newAppUrlFlag = 0;
                        }
                        break;
                    // テキストを認識した
                    case XmlPullParser.TEXT:
                        System.out.println("Text " + xpp.getText());
                        // The very next TEXT event is taken, even whitespace, so the value must
                        // sit directly inside the tag. A later appnewurl overwrites an earlier
                        // one.
                        if (activities.newAppUrlFlag == 1) {
                            activities.newAppUrl = xpp.getText();
                            Log.d("appnewurlstring", "appnewurlstring=" + activities.newAppUrl);
                            activities.newAppUrlFlag = 0;
                        }

                        break;
                    // タグの終わり（完了）を認識した
                    case XmlPullParser.END_TAG:
                        System.out.println("End tag " + xpp.getName());
                        break;
                }

                eventType = xpp.next();
            }


        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d("printStackTrace", "XmlPullParserException");
            // On a parse or I/O failure, newAppUrl falls back to a fixed default.
            activities.newAppUrl = "https://updates.example";

        } catch (IOException e) {
            Log.d("printStackTrace", "IOException");
            e.printStackTrace();
            activities.newAppUrl = "https://updates.example";
        } finally {
            // Closes the connection and its stream, whether the fetch succeeded or not.
            if (con != null) {
                con.disconnect();
            }
        }

        System.out.println("End document");

    }
}
