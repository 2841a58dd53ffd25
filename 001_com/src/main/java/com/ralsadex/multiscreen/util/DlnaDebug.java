package com.ralsadex.multiscreen.util;

/**
 * This is the logging facade. Static methods forward to one sink instance, and they only do so
 * while logging is switched on.
 */
public abstract class DlnaDebug{
	private static boolean mIsEnable = false;
	private static DlnaDebug mDebug = null;
	/**
	 * This is the fallback sink. It prints every level to standard output in the same "src msg"
	 * form, with no level marker.
	 */
	private static class DefaultDebug extends DlnaDebug{
		public DefaultDebug()
		{}
		public void debug(String src, String msg)
		{
			System.out.println( src + " " + msg);
		}
		public void info(String src, String msg)
		{
			System.out.println( src + " " + msg);
		}
		public void warning(String src, String msg)
		{
			System.out.println( src + " " + msg);
		}
		public void error(String src, String msg)
		{
			System.out.println( src + " " + msg);
		}
	}

	public DlnaDebug()
	{
		// Constructing any subclass makes it the active sink. The most recently built instance
		// wins, even if it is built after on().
		mDebug = this;
	}
	public static final void on()
	{
		mIsEnable = true;
		// on() only installs the default sink when none has been registered, so it never replaces
		// a custom sink.
		if( mDebug==null )
			mDebug = new DefaultDebug();
	}

	public static final void off()
	{
		// off() leaves the sink in place, so a later on() resumes logging to the same instance.
		mIsEnable = false;
	}

	public static boolean isOn()
	{
		return mIsEnable;
	}


	public abstract void debug(String src, String msg);
	public abstract void info(String src, String msg);
	public abstract void warning(String src, String msg);
	public abstract void error(String src, String msg);


	/**
	 * Log the debug messge
	 * @param msg message to log
	 */
	public static final void debugMessage(String src, String msg)
	{
		// When logging is disabled, messages are dropped and the sink is never touched. When it is
		// enabled, the sink is non-null here unless it was registered some way other than on() or
		// a constructor.
		if ( mIsEnable )
		{
			mDebug.debug(  src,msg);
		}
	}


	/**
	 * Log the info messge
	 * @param msg message to log
	 */
	public static final void infoMessage(String src, String msg){
		if ( mIsEnable )
		{
			mDebug.info( src,msg);
		}
	}



	/**
	 * Log the warning messge
	 * @param msg message to log
	 */
	public static final void warningMessage(String src, String msg){
		if (mIsEnable)
		{
			mDebug.warning(src, msg);
		}
	}

	/**
	 *
	 * Log the error messge
	 * @param msg message to log
	 */
	public static final void errorMessage(String src, String msg){
		if (mIsEnable)
		{
			mDebug.error(src, msg);
		}
	}
	
}
