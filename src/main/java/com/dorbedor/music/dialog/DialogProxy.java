/*
 * Static entry point that creates a new dialog for an integer type and shows it under an empty
 * tag. The loading dialog is also kept in a static field, so a later dimissDialog(LOAD_PROGRESS)
 * can find and close it. Both methods share that field and the recorded current type.
 */
package com.dorbedor.music.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Dialog 管理代理
 *
 */
public class DialogProxy {
	
	public static final int CALL_WEIXIN_DIALOG=0;//关注微信公众号
	
	public static final int CLEAR_BUFFER_DIALOG=1;//清除缓存
	
	public static final int GENERATE_GENE_DIALOG=2;//生成基因
	
	public static final int SIGN_OPUT_DIALOG=3;//退出登陆
	
	public static final int FORGET_PASS_DIALOG=4;//忘记密码
	
	public static final int DELETE_SONG_CONFIRM=5;

	public static final int LOAD_PROGRESS=6;
	
	/**
	 * Holds at most one loading dialog; it is null when none has been shown or after dimissDialog
	 * closed it.
	 */
	private static LoadingProgress mLoadingProgress;
	
	/**
	 * Set to the requested type by showDialog; -1 means no known type.
	 */
	private static int mCurrentDialogType=-1;
	

	public static void showDialog(int type,FragmentManager fragmentManager,Bundle args) {
		mCurrentDialogType=type;
		switch (mCurrentDialogType) {
			case CALL_WEIXIN_DIALOG:
				CallWeiXinDialog callWeixinDialog=new  CallWeiXinDialog();
				callWeixinDialog.show(fragmentManager, "");
				break;
			case CLEAR_BUFFER_DIALOG:
				ClearBufferDialog clearBufferDialog=new ClearBufferDialog();
				clearBufferDialog.show(fragmentManager, "");
				break;
			case GENERATE_GENE_DIALOG:
				GenerateGeneDialog mGenerateGeneDialog=new GenerateGeneDialog();
				mGenerateGeneDialog.show(fragmentManager, "");
				break;
			case SIGN_OPUT_DIALOG:
				SignOutDialog mSignOutDialog=new SignOutDialog();
				mSignOutDialog.show(fragmentManager, "");
				break;
			case FORGET_PASS_DIALOG:
				ForgetPassDialog mForgetPassDialog=new ForgetPassDialog();
				mForgetPassDialog.show(fragmentManager, "");
				break;
			case LOAD_PROGRESS:
				// Showing again closes an earlier loading dialog before replacing the reference.
				if (mLoadingProgress!=null) {
					mLoadingProgress.dismissAllowingStateLoss();
				}
				mLoadingProgress=new LoadingProgress();
				mLoadingProgress.show(fragmentManager, "");
				break;
			case DELETE_SONG_CONFIRM:
				DeleteSongConfirm deleteSongConfirm = new DeleteSongConfirm();
				deleteSongConfirm.show(fragmentManager, "");
				break;
			// An unknown type, for example 7, shows nothing and resets the recorded type to -1.
			default:
				mCurrentDialogType=-1;
				break;
		}
		
	}
	
	/**
	 * Convenience form that passes no argument bundle.
	 */
	public static void showDialog(int type,FragmentManager fragmentManager) {
		showDialog(type,fragmentManager,null);
	}
	
	/**
	 * Decides by the type passed. Only LOAD_PROGRESS is dismissed here; the other dialogs
	 * close through their own buttons.
	 */
	public static void dimissDialog(int type) {
		switch (type) {
		case SIGN_OPUT_DIALOG:
		case CALL_WEIXIN_DIALOG:
		case CLEAR_BUFFER_DIALOG:
		case GENERATE_GENE_DIALOG:
		case DELETE_SONG_CONFIRM:
		case FORGET_PASS_DIALOG:
			break;
		case LOAD_PROGRESS:
			// A second dismiss call does nothing because the field is already null after the
			// first.
			if (mLoadingProgress!=null) {
				// dismissAllowingStateLoss still commits after the host has saved its state, where
				// a plain dismiss would throw.
				mLoadingProgress.dismissAllowingStateLoss();
				mLoadingProgress=null;
			}
			break;
		default:
			mCurrentDialogType=-1;
			break;
		}
	}

}
