package cn.com.elvito;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixrodor.elvito.basic.BasicActivity;

/**
 * 关于：版本号和版权信息
 */
public class AboutActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Stays empty if the package lookup fails, so the label then shows only the prefix with no
		// version.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setText(R.id.version, "版本号：" + versionName);
		setText(R.id.copy_right, getString(R.string.copy_right));
	}
}
