/*
 * Shows the installed app's version name on the about screen and closes on a first back press. The
 * version is read from the package manager in onCreate, and any failure there goes to the
 * session's info handler instead of ending the screen.
 */
package cn.galleno.football.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.galleno.football.App;
import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			TextView text = (TextView) findViewById(R.id.tv_version);
			PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
			text.setText(info.versionName + "版本");
		} catch (Exception e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key finishes; repeats from a held key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
