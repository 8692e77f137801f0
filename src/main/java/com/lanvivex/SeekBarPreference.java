package com.lanvivex;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBarPreference
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
    /* (non-Javadoc)
     * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) 
    {
        // Uses the persisted int, falling back to the current value when nothing is stored.
        if (restoreValue) 
        {
            value = getPersistedInt(value);
        } 
        else 
        {
        	// If the default is not an Integer, 0 is persisted and used instead.
        	int temp = 0;
            try 
            {
                temp = (Integer) defaultValue;
            } catch(Exception ex) 
            {
                Log.e(tag, "Invalid default value: " + defaultValue.toString());
            }
            persistInt(temp);
            this.value = temp;
        }
    }
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) 
    {
        // Falls back to 50 when the attribute has no integer value.
        int defaultValue = a.getInt(index, 50);
        return defaultValue;
    }
    /*
     * Bind the views to the SeekBar.
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    public void onBindView(View view) 
    {
    	// One SeekBar instance survives across rebinds. A View may have only one parent, so it
    	// must be detached before it is re-added.
    	super.onBindView(view);
        
    	try 
    	{
            // move our seekbar to the new view we've been given
            ViewParent oldContainer = seekBar.getParent();
            ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);

            if (oldContainer != newContainer) 
            {
                // remove the seekbar from the old view
                if (oldContainer != null) 
                {
                    ((ViewGroup) oldContainer).removeView(seekBar);
                }
                // remove the existing seekbar (there may not be one) and add ours
                newContainer.removeAllViews();
                newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
    	} catch(Exception ex) 
        {
            Log.e(tag, "Error binding view: " + ex.toString());
        }
        
        try 
        {
            // update the textview label
            RelativeLayout layout = (RelativeLayout) view;
			valueText = (TextView) layout.findViewById(R.id.seekBarPrefValue);
			valueText.setMinimumWidth(30);
			valueText.setText(String.valueOf(this.value));

			// Progress is offset by minValue. With min 10 and value 25, the progress is 15.
			seekBar.setProgress(this.value - this.minValue);
			
			((TextView) layout.findViewById(R.id.seekBarPrefUnitsRight)).setText(unitsRight);
			((TextView) layout.findViewById(R.id.seekBarPrefUnitsLeft)).setText(unitsLeft);
        } catch(Exception ex) 
        {
            Log.e(tag, "Error updating seek bar preference", ex);
        }
    }
    /*
     * Inflates the preference layout.
     * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
     */
    @Override
    protected View onCreateView(ViewGroup parent) 
    {        
    	// Returns null if inflation fails. The error is only logged.
    	RelativeLayout layout = null;
        try 
        {
            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot false, the parent supplies layout params but the list attaches the
            // view itself.
            layout = (RelativeLayout) mInflater.inflate(
                    R.layout.seek_bar_preference, parent, false);
        } catch(Exception ex) 
        {
            Log.e(tag, "Error creating seek bar preference", ex);
        }
        
        return layout;
    }
    /*
     * Callback when the value has changed
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) 
	{
		// Converts progress back to a value, clamps it to the range and snaps it to the nearest
		// multiple of interval counted from zero. With min 10 and progress 17 the value is 27. At
		// interval 5 that rounds to 25, and 28 would round to 30.
		int zeroOffsetValue = newValue;

		zeroOffsetValue += minValue;

		if (zeroOffsetValue > maxValue) 
	    {
			zeroOffsetValue = maxValue;
		} 
		else if (zeroOffsetValue < minValue)  
		{
			zeroOffsetValue = minValue;
		}
		else if (interval != 1 
				&& zeroOffsetValue % interval != 0) 
		{
			zeroOffsetValue = Math.round(((float)zeroOffsetValue / interval)) * interval;
		}

		// On rejection, the bar is moved back to the last accepted value and nothing is persisted.
		if (!callChangeListener(zeroOffsetValue)) 
				{
			// callChangeListener returns false if the change is rejected
			seek.setProgress(this.value - this.minValue);

			return; 
		}

		// The value is persisted on every step while dragging, but notifyChanged runs only when
		// tracking stops.
		this.value = zeroOffsetValue;
		persistInt(zeroOffsetValue);
	}

	public void onStartTrackingTouch(SeekBar seek) 
	{
		// Do nothing
	}

	public void onStopTrackingTouch(SeekBar seek) 
	{
		notifyChanged();
	}

// Constructors

    public SeekBarPreference(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }
    private static String getAttributeOrDefault(AttributeSet attrs, String namespace, String name, String defaultValue) 
    {
        String value = attrs.getAttributeValue(namespace, name);
        return value != null ? value : defaultValue;
    }
    private void initFromAttributes(Context context, AttributeSet attrs) 
    {
        // max is read from the android namespace. min, units and interval come from the app
        // namespace, which the XML must declare under that URI.
        this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        this.minValue = attrs.getAttributeIntValue("http://lanvivex.com", "min", 0);

        this.unitsLeft = getAttributeOrDefault(attrs, "http://lanvivex.com", "unitsLeft", "");
        String units = getAttributeOrDefault(attrs, "http://lanvivex.com", "units", "");
        // unitsRight falls back to units, which itself defaults to an empty string.
        this.unitsRight = getAttributeOrDefault(attrs, "http://lanvivex.com", "unitsRight", units);

        try 
        {
        	// An unparsable interval is logged and left at 1. An interval of 0 would make the
        	// modulo in onProgressChanged throw ArithmeticException.
        	String newInterval = attrs.getAttributeValue("http://lanvivex.com", "interval");
        	if (newInterval != null)
        		this.interval = Integer.parseInt(newInterval);
        }
        catch(Exception e) 
        {
            Log.e(tag, "Invalid interval value", e);
        }
        
        // The bar receives the preference's own attributes, then setMax narrows it to the range
        // width. With min 10 and max 60, the bar max is 50.
        seekBar = new SeekBar(context, attrs);
        seekBar.setMax(this.maxValue - this.minValue);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setPadding(0, 0, 0, -1);
    }
    /** Stores the SeekBar UI. */
    private SeekBar seekBar;
    /** Stores the text that shows the value of the SeekBar. */
    private TextView valueText;    
    /** Stores the max value for the SeekBar. */
    private int maxValue = 100;
    /** Stores the min value for the SeekBar. */
    private int minValue = 0;
    /** Stores the SeekBar interval. */
    private int interval = 1;
    /** Stores the last persisted SeekBar value. */
    private int value;
    /** Stores the unitsLeft attribute. */
    private String unitsLeft = "";
    /** Stores the unitsRight attribute, falling back to the units attribute. */
    private String unitsRight = "";
    /** Stores the tag to show on log statements. */
    private final String tag = getClass().getName();
}
