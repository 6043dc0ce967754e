/*
 * Gives GLSurfaceView an RGB565, 16-bit depth, OpenGL ES 2 configuration and two contexts that
 * share objects. chooseConfig tries multisampling, then coverage sampling, then no sampling, and
 * prefers a config whose red size is exactly 5. createContext keeps the display, the config and a
 * second context, primaryContext. MakeLoadingContextCurrent can later bind that context to a 1x1
 * pbuffer on the calling thread, and MakePrimaryContextCurrent releases it and destroys it
 * together with the pbuffer. createContext must run before either method, since both use the
 * fields it sets.
 */
package se.lanledor.utils;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import unnamed.GlLog;

/** @noinspection NullableProblems*/
public class leEGLContextFactory implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLConfigChooser {

    /**
     * Set by createContext and cleared by destroyContext; the two Make methods need it non-null.
     */
    public EGL10 egl;
    public EGLDisplay display;
    public EGLConfig config;
    /**
     * Returned to GLSurfaceView as its rendering context.
     */
    public EGLContext sharedContext;
    /**
     * Created sharing objects with sharedContext, so textures or buffers made while it is current
     * are visible to the rendering context.
     */
    public EGLContext primaryContext;
    public EGLSurface pbufferSurface;

    /**
     * Unbinds whatever context is current on this thread, then destroys primaryContext and the
     * pbuffer.
     */
    public void MakePrimaryContextCurrent() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, primaryContext);
        egl.eglDestroySurface(display, pbufferSurface);
    }

    /**
     * A context needs a surface to be current; a 1x1 pbuffer with no texture binding serves, and
     * it replaces any earlier pbufferSurface reference.
     */
    public void MakeLoadingContextCurrent() {
        int[] surface_attribs = new int[] {
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                EGL10.EGL_NONE
        };
        pbufferSurface = egl.eglCreatePbufferSurface(display, config, surface_attribs);
        egl.eglMakeCurrent(display, pbufferSurface, pbufferSurface, primaryContext);
    }

    /**
     * One-int scratch array: holds the config count from eglChooseConfig and, in the selection
     * loop, each attribute value from eglGetConfigAttrib.
     */
    public int[] numConfigs;
    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        this.numConfigs = new int[1];

        EGLConfig config = null;
        int[] attrib_list1 = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 2,
                EGL10.EGL_NONE
        };

        int[] attrib_list2 = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                12512, 1, // EGL_COVERAGE_BUFFERS_NV
                12513, 2, // EGL_COVERAGE_SAMPLES_NV
                EGL10.EGL_NONE
        };

        int[] attrib_list3 = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        // Called with a null array first only to count matches, so the array below can be sized.
        if (!egl.eglChooseConfig(display, attrib_list1, null, 0, numConfigs)) {
            GlLog.error("eglChooseConfig failed");
            return null;
        }

        int numConfigs = this.numConfigs[0];
        if(numConfigs <=0) {
            // Fall back to coverage sampling instead of multisampling
            attrib_list1 = attrib_list2;
            numConfigs = 0;
            if (!egl.eglChooseConfig(display, attrib_list1, null, 0, this.numConfigs)) {
                GlLog.error("2nd eglChooseConfig failed");
                return null;
            }
            numConfigs = this.numConfigs[0];
            if(numConfigs <=0) {
                // Fall back to a config without any sampling
                attrib_list1 = attrib_list3;
                numConfigs = 0;

                if (!egl.eglChooseConfig(display, attrib_list1, null, 0, this.numConfigs)) {
                    GlLog.error("3rd eglChooseConfig failed");
                    return null;
                }
                numConfigs = this.numConfigs[0];
                if(numConfigs <=0) {
                    GlLog.error("No configs match configSpec");
                    return null;
                }
            }
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        // The sized call fills configs using whichever attribute list produced matches.
        if (!egl.eglChooseConfig(display, attrib_list1, configs, numConfigs, this.numConfigs)) {
            GlLog.error("data eglChooseConfig failed");
            return null;
        }
        // Prefer a config with a 5-bit red channel
        int configIndex = -1;
        for (int i = 0; i < numConfigs; i++) {
            // A failed attribute query counts as 0, so that config is not picked.
            int result = egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, this.numConfigs) ? this.numConfigs[0] : 0;
            if (result == 5){
                configIndex = i;
                break;
            }
        }
        // configIndex stays -1 only when no config reports a red size of 5.
        if(configIndex == -1){
            android.util.Log.w("DEBUG", "Did not find sane config, using first");
            configIndex = 0;
        }

        config = numConfigs > 0 ? configs[configIndex] : null;

        if (config == null) {
            GlLog.error("No config chosen");
            return null;
        }
        return config;
    }

    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        this.egl = egl;
        this.display = display;
        this.config = config;
        primaryContext = null;
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        sharedContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
        primaryContext = egl.eglCreateContext(this.display, this.config, sharedContext, contextAttribs);
        return sharedContext;
    }

    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // Destroys sharedContext, the context this factory returned, and clears egl.
        egl.eglDestroyContext(display, sharedContext);
        this.egl = null;
    }
}
