/*
 * Saves and reloads an object's String fields whose names end in "Snap", handing each one to a
 * DataStoreInterface. snap and reStore each walk only the fields declared on the object's runtime
 * class, not inherited ones. They make each matching field accessible and pass String fields to
 * the store. getDefault returns one shared instance backed by DefaultDataStore, and the second
 * constructor takes a different store. Neither method reads its Context parameter.
 */
package com.dorbedor.music.statesave;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 保存页面的状态。
 * 由于Fragment的onSaveInstantState()、Activity的onSaveIntentState()方法被异步调用, 导致在部分机型点击home
 * 结束app的时候，便不能保存当前的状态
 * 于是规定：在一个类中,定义一个field，以"Snap"结尾，目前只处理String类型的字段
 * 在执行snap方法时，这个类会把这些字段全部缓存到xml中，key格式为：类名_字段名
 * 在执行restore方法时，这个类会把这些字段全部从xml中取出来,key格式为类名_字段名
 */
public class StateSnap {
	public static String TAG = StateSnap.class.getSimpleName();
	
	/**
	 * volatile lets the double-checked lock in getDefault hand other threads a fully constructed
	 * instance.
	 */
	volatile static StateSnap defaultInstance;
	private static final String SNAP_FIELD_NAME_SUFFIX = "Snap";
	private static final DefaultDataStore DEFAULT_DATASTORE = new DefaultDataStore();
	/**
	 * Use DoubleCheck to make the StateSnap only Create once
	 * @return StateSnap
	 */
	public static StateSnap getDefault(){
		if(defaultInstance == null){
			synchronized (StateSnap.class) {
				if(defaultInstance == null){
					defaultInstance = new StateSnap();
				}
			}
		}
		return defaultInstance;
	}
	//此类用于保存，持久化这个对象的状态到xml
	private DataStoreInterface dataStore;
	
	
	/**
	 * Every instance made this way shares the one static DefaultDataStore, which keeps no state of
	 * its own.
	 */
	public StateSnap(){
		this(DEFAULT_DATASTORE);
	}

	public StateSnap(DataStoreInterface dataStore){
		this.dataStore = dataStore;
	}

	/**
	 * 保存Object的状态
	 * @param object
	 * @param context
	 */
	public void snap(Object object,Context context){
		Class<? extends Object> objectClass = object.getClass();
		//获取声明的所有字段
		Field[] fields = objectClass.getDeclaredFields();
		//遍历所有字段，选出符合规范的字段，统一将其存入xml
		for(Field field : fields){
			// The suffix match is case-sensitive: titleSnap matches but titlesnap does not. Static
			// fields with the suffix are matched too.
			if(field.getName().endsWith(SNAP_FIELD_NAME_SUFFIX)){
				//把权限设置为true,即让私有变量也可以访问
				field.setAccessible(true);
				// Only String fields reach the data store.
				if(String.class == field.getType()){
					dataStore.snapString(object, field);
				}else if(Integer.class == field.getType() || int.class == field.getType()){
					
				}else if(Boolean.class == field.getType()){
					
				}else{
					
				}
			}
		}
	}


	public void reStore(Object object,Context context){
		Class<? extends Object> objectClass = object.getClass();
		//获取声明的所有字段
		Field[] fields = objectClass.getDeclaredFields();
		//遍历所有字段，选出符合规范的字段，统一将其从xml中取出
		for(Field field : fields){
			if(field.getName().endsWith(SNAP_FIELD_NAME_SUFFIX)){
				//把权限设置为true,即让私有变量也可以访问
				field.setAccessible(true);
				if(String.class == field.getType()){
					// An empty string is the default handed to the store for each restored field.
					dataStore.reStoreString(object, field,"");
				}
			}
		}
	}

}
