/*
 * Shows toasts with fixed durations. toastSingleMsg instead reuses one Toast, so repeated calls
 * update a single toast.
 */
package com.ixrodor.elvito.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void toastMsg(Context context,String toastMsg) {
		Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
	}

	public static void toastShortMsg(Context context,String toastMsg){
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}
	 
	public static void toastTestMsg(Context context,String toastMsg){
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}
	/*
	 * 此方法可以实现每次单击调用显示不同吐丝
	 * 第一个参数为context*/
	public static Toast toastSingleMsg(Context context,Toast singleToast,String toastMsg){
		if (singleToast == null) {
			singleToast = Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT );
		}else{
			singleToast.setText(toastMsg);
		}
		singleToast.show();
		// Callers must keep the returned Toast and pass it back on the next call; passing null
		// again creates a fresh one.
		return singleToast;
	}
}
