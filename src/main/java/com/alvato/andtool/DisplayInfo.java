package com.alvato.andtool;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Reads display metrics and configuration once, in the constructor; later display or configuration
 * changes are not seen.
 */
public class DisplayInfo {
	
	/** Context object */
	private Context context;
	
	/** DisplayMetrics object */
	private DisplayMetrics metrics;
	
	/** Configuration object */
	private Configuration configuration;
	
	/**
	 * Get display related information. 
	 * @param context - Context object
	 */
	public DisplayInfo(Context context) {
		// Needs a context that has the window service, since the default display is looked up
		// through it.
		this.context = context;	  	  
		
		/** Fill displayer metrics data */		
		this.metrics = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics); 
	  
	    /** Load device configuration */
	    this.configuration = this.context.getResources().getConfiguration();
	}
  
	/**
	 * Get the target screen density
	 * 
	 * @return:int - Value of target screen density 
	 */
    public final int getDensityDpi() {
    	return this.metrics.densityDpi;
    }
    
    /**
	 * Get the target screen size mask
	 * 
	 * @return:int - Value of target screen size mask 
	 */
    public final int getScreenLayoutSize() {
    	// Keeps only the size bits of screenLayout, so other layout flags such as long or layout
    	// direction are dropped.
    	return this.configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    
}
