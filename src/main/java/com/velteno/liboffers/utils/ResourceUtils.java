/*
 * Reads a raw Android resource fully into a String decoded as UTF-8, using the context field to
 * reach the resources.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceUtils {

    Context context;

	public String readRawResourceAsString(int resourceId) {

        String data = null;
        InputStream in = context.getResources().openRawResource(resourceId);
        if ( in == null ) {
            return null;
        } else {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	BufferedInputStream bis = null;
            try {
        		bis = new BufferedInputStream(in);
        		int i;
				// The resource is copied one byte at a time into memory, and decoding waits until
				// all bytes are collected so multi-byte UTF-8 characters are not split.
				while((i = bis.read())!=-1){
					bos.write(i);
				}
				data = new String(bos.toByteArray(), "UTF-8");
			} catch (Throwable t) {
                Log.e("Offers", "Unable to read raw resource " + resourceId, t);
			} finally {
				// Closing the buffered stream also closes the underlying resource stream, and a
				// failure while closing is ignored.
				if (bis != null) {
					try {
						bis.close();
					} catch (Throwable ignored) {
	                }
				}
			}
        }
        return data;
	}
}
