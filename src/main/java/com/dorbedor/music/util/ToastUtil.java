/*
 * Shows toasts with a custom layout whose text goes in R.id.toast_content, stretched along the
 * bottom of the screen. The four methods share one body. They inflate the layout, set the text
 * from a CharSequence or a string resource ID, and choose short or long duration. Every toast is
 * built with the application context.
 */
package com.dorbedor.music.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;

public class ToastUtil {
	
	/**
	 * 短时间显示Toast
	 * @param info 显示的内容
	 */
	public static void shortShowText(CharSequence info){
		// The layout is inflated with a null parent, so no container layout params are applied,
		// and each toast gets its own new view.
		View toastRoot = LayoutInflater.from(DorbedorApplication.getContext()).inflate(R.layout.layout_toast, null);
		TextView toastContent = (TextView) toastRoot.findViewById(R.id.toast_content);
		toastContent.setText(info);
		Toast myToast = new Toast(DorbedorApplication.getContext());
		// FILL_HORIZONTAL together with BOTTOM stretches the toast to the full screen width at the
		// bottom edge, with zero offsets.
		myToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		myToast.setDuration(Toast.LENGTH_SHORT);
		myToast.setView(toastRoot);
		myToast.show();
	}

	/**
	 * 短时间显示Toast
	 * @param textID 显示内容的字符串资源id
	 */
	public static void shortShowText(int textID){
		View toastRoot = LayoutInflater.from(DorbedorApplication.getContext()).inflate(R.layout.layout_toast, null);
		TextView toastContent = (TextView) toastRoot.findViewById(R.id.toast_content);
		// The resource is resolved to text first, so an unknown ID throws
		// Resources.NotFoundException before any toast is built.
		toastContent.setText(DorbedorApplication.getContext().getResources().getString(textID));
		Toast myToast = new Toast(DorbedorApplication.getContext());
		myToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		myToast.setDuration(Toast.LENGTH_SHORT);
		myToast.setView(toastRoot);
		myToast.show();
	}

	/**
	 * 长时间显示Toast
	 * @param info 显示的内容
	 */
	public static void longtShowText(CharSequence info){
		View toastRoot = LayoutInflater.from(DorbedorApplication.getContext()).inflate(R.layout.layout_toast, null);
		TextView toastContent = (TextView) toastRoot.findViewById(R.id.toast_content);
		toastContent.setText(info);
		Toast myToast = new Toast(DorbedorApplication.getContext());
		myToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		// LENGTH_LONG is the only difference from shortShowText(CharSequence).
		myToast.setDuration(Toast.LENGTH_LONG);
		myToast.setView(toastRoot);
		myToast.show();
	}
	
	/**
	 * 长时间显示Toast
	 * @param textID 显示内容的字符串资源id
	 */
	public static void longtShowText(int textID){
		// Same as the int overload of shortShowText, except that it uses LENGTH_LONG.
		View toastRoot = LayoutInflater.from(DorbedorApplication.getContext()).inflate(R.layout.layout_toast, null);
		TextView toastContent = (TextView) toastRoot.findViewById(R.id.toast_content);
		toastContent.setText(DorbedorApplication.getContext().getResources().getString(textID));
		Toast myToast = new Toast(DorbedorApplication.getContext());
		myToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		myToast.setDuration(Toast.LENGTH_LONG);
		myToast.setView(toastRoot);
		myToast.show();
	}
	
}
