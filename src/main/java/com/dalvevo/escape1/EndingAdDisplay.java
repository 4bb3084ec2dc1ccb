/*
 * Reveals the ending screen's views on the owning EndingAdTask's activity. showClearAd runs first.
 * Then ad2, bar_gotitle_end, twitter2, share_btn2 and the four promotion views become visible.
 * line_btn and its text are shown only under a Japanese default locale. Since it changes views, it
 * has to run on the UI thread.
 */
package com.dalvevo.escape1;

import android.view.View;

import java.util.Locale;

class EndingAdDisplay implements Runnable {
	final ControlActivities.EndingAdTask owner;

	EndingAdDisplay(ControlActivities.EndingAdTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
        owner.activities.showClearAd();
		owner.activities.findViewById(R.id.ad2).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.bar_gotitle_end).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.twitter2).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.share_btn2).setVisibility(View.VISIBLE);

		// 宣伝画像表示
		owner.activities.findViewById(R.id.app1).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.apptext).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.app2).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.app3).setVisibility(View.VISIBLE);

        // 表示言語が日本語の場合
        Locale locale = Locale.getDefault();
        // Locale.equals compares language, country and variant, so only a default of ja_JP or bare
        // ja passes; ja with another region does not.
        if( locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)){
			owner.activities.findViewById(R.id.line_btn).setVisibility(View.VISIBLE);
            owner.activities.findViewById(R.id.line_btn_text).setVisibility(View.VISIBLE);
        }
	}
}
