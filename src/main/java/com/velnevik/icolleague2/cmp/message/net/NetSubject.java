/*
 * Holds one process-wide list of views toggled by network status. A view registered for the first
 * time also gets a click listener that opens the system settings screen. notifyObservers applies
 * the status to every listed view, and views stay referenced until removeObserver is called.
 */
package com.velnevik.icolleague2.cmp.message.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Vector;

public class NetSubject {

	private static NetSubject instance;
	private NetSubject(){
		
	}
	
	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized NetSubject getInstance(){
		
		if(null == instance){
			instance = new NetSubject();
		}
		return instance;
	}
	
	private Vector<View> viewVector = new Vector<View>();
	
	public void addObserver(final View view){
		// The contains check keeps duplicates out and stops the listener from being set twice.
		if(!viewVector.contains(view)){
			viewVector.add(view);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNetworkSetting(view.getContext());
				}
			});
		}
	}
	
	public void removeObserver(View view){
		if(viewVector.contains(view)){
			viewVector.remove(view);
		}
	}
	
	/**
	 * true hides every registered view, and false shows it. Callable from any thread: the views
	 * are changed on the main thread.
	 */
	public void notifyObservers(final boolean netStatus){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
		for(View view : viewVector){
			if(netStatus){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
		}
			}
		});
	}

	@SuppressLint("NewApi")
	public void showNetworkSetting(Context context) {
		Intent i;
		// API levels above 10 open the general settings screen, and older ones open wireless
		// settings.
		if (Build.VERSION.SDK_INT > 10) {
			i = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		// NEW_TASK is required when the given context is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
