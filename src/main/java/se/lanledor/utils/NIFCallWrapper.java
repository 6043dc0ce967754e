/*
 * Holds the single static native interface for the process. Init wraps the given interface, view
 * and activity in a leNativeProxy once. Later Init calls change nothing until Dispose clears it.
 * Callers check HasIf before GetIf, because GetIf on an empty holder goes through NullCheck.fail.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import unnamed.GlLog;
import unnamed.NullCheck;

public class NIFCallWrapper
	{

	private static leNativeIf _if;

	public static void Dispose()
		{
		_if = null;
		}

	public static leNativeIf GetIf() throws NullPointerException
		{
		if (_if != null)
			{
			return _if;
			}
		else
			{
			NullCheck.fail("Not initialized");
			return null;
			}
		}

	public static boolean HasIf()
		{
		return _if != null;
		}

	public static void Init(leNativeIf nif, GLSurfaceView glvis, Activity act)
			throws IllegalArgumentException, NullPointerException
		{
		// If any argument is null, an error is logged and the existing proxy, or its absence, is
		// left unchanged.
		if (nif == null || glvis == null || act == null)
			{
			GlLog.error("Parameter is not allowed to be null.");
			return;
			}

		if (_if == null)
			{
			_if = new leNativeProxy(nif, glvis, act);
			}
		}

	public static String getNativeClassName(Class cls)
		{
		// Turns a dotted class name into slash form, for example se.lanledor.utils.NIFCallWrapper
		// becomes se/lanledor/utils/NIFCallWrapper, the format JNI expects.
		return cls.getName().replace(".", "/");
		}
	}
