/*
 * Ten static native entry points share one signature (an int id, a receiver and a varargs argument
 * array) and differ only in return type. Callers pick the variant whose return type matches the
 * result they cast to.
 */
package com.baidu.protect.sdk;

// Method bodies are dispatched by id into the native library.
public class A4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791
{
	private static String libName = "baiduprotect_sdk-4ec241f6af1db505107cb0e3ee66670f6382713c_1638341183537_631266567946789791";

	static {
		// Runs once during class initialization, before any native method can be called; if the
		// library cannot be loaded, initialization fails and no method here is usable.
		System.loadLibrary(libName);
	}

        public static native byte B(int id, Object thiz, Object... args);
        public static native char C(int id, Object thiz, Object... args);
        public static native double D(int id, Object thiz, Object... args);
        public static native float F(int id, Object thiz, Object... args);
        public static native int I(int id, Object thiz, Object... args);
        public static native long J(int id, Object thiz, Object... args);
        public static native Object L(int id, Object thiz, Object... args);
        public static native short S(int id, Object thiz, Object... args);
        public static native void V(int id, Object thiz, Object... args);
        public static native boolean Z(int id, Object thiz, Object... args);
}
