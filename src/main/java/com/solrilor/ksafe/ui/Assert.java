/*
 * Static checks that pass a failure to ExceptionHandler.die wrapped in a new Throwable; assertNull
 * uses its non-null string as the message, while the other checks use the fixed text.
 */
package com.solrilor.ksafe.ui;

public class Assert
{
	private static final void fail()
	{
		fail("Assertion failed");
	}
	
	private static final void fail(String s)
	{
		ExceptionHandler.die(new Throwable(s));
	}
	
	public static void assertNull(String s)
	{
		if (s != null)
			fail(s);
	}
	
	public static void assertTrue(boolean b)
	{
		if (!b)
			fail();
	}
	
	public static void assertNonZero(long l)
	{
		if (l == 0)
			fail();
	}

	public static void assertNonZero(double d)
	{
		if (d == 0)
			fail();
	}

	public static void assertNotNull(Object o)
	{
		if (o == null)
			fail();
	}

}
