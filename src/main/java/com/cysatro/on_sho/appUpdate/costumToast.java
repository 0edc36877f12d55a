/*
 * Static helpers that show a long Toast; two of them wrap fixed Persian messages, named for a
 * successful update and a connection problem, and the third shows any text.
 */
package com.cysatro.on_sho.appUpdate;

import android.app.Activity;
import android.widget.Toast;

/**
 * لای کلاس جهت نمایش پیام کاربری
 */
public class costumToast  {
	
	
	public  static void showToastSuccsesUpdate(Activity context){
		showToastMessage(context, "با موفقیت به روز شد");
	}
	public  static void showToastLotfanInternet(Activity context){
		showToastMessage(context, "مشکل ارتباطی ،لطفا به اینترنت متصل شوید");
	}
	
	public static  void showToastMessage(Activity context, String s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
		
	}

}
