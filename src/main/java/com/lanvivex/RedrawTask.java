/*
 * Runnable that redraws the given engine by calling its draw method once per run.
 */
package com.lanvivex;

final class RedrawTask implements Runnable 
{
	final ClockEngine engine;
	
	RedrawTask(ClockEngine engine)
	{
		this.engine = engine;
	}
	
	@Override
    public final void run() 
    {
		engine.draw();
    }
}
