/*
 * Probes the GL device while drawing only a plain clear color. On surface creation it reads the
 * extension, vendor, renderer and version strings and picks the first supported compressed texture
 * format in a fixed order. Each surface callback and forceReady funnels into notifyIfReady, which
 * reports to the N3vDeviceQuery. It reports failure when no texture format matched. It reports
 * success once a nonzero size, a texture type and a created surface are all known, and either the
 * surface has changed at least twice or forceReady was called.
 */
package com.talvitia.android.jnilib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceQueryRenderer implements GLSurfaceView.Renderer {
    public int surfaceWidth;
    public int surfaceHeight;
    public String renderer;
    public String vendor;
    public String glVersion;
    public String textureType;
    public boolean isTegra;
    /**
     * Counts onSurfaceChanged calls; two are needed before success is reported, unless forceReady
     * was called.
     */
    protected int surfaceChangeCount;
    protected boolean surfaceCreated;
    protected boolean textureUnsupported;
    protected boolean forcedReady;
    protected N3vDeviceQuery query;

    public DeviceQueryRenderer(N3vDeviceQuery query) {
        super();
        this.surfaceWidth = 0;
        this.surfaceHeight = 0;
        this.textureType = null;
        this.isTegra = false;
        this.surfaceChangeCount = 0;
        this.surfaceCreated = false;
        this.textureUnsupported = false;
        this.forcedReady = false;
        this.query = query;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0.1f, 0.1f, 0.3f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        System.out.println("N3vDeviceQueryView.onSurfaceChanged: New surface: " + width + ", "
            + height);
        gl.glViewport(0, 0, width, height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        ++this.surfaceChangeCount;
        this.notifyIfReady();
    }

    // Matches a whole space-separated token in the extension list
    public boolean containsExtension(String extensions, CharSequence name) {
        // Example: for "A B C" and name "B", the prefix test fails and " B" is not at the end, but
        // " B " occurs, so found stays true. For "AB C" and "B", every test fails and the
        // whole-string compare returns false.
        boolean found = true;
        if(!extensions.startsWith(name + " ")) {
            String suffix = " " + name;
            if(!extensions.endsWith(suffix) && !extensions.contains(suffix + " ")) {
                // Last case: the list is exactly the one name, with no spaces around it.
                found = extensions.contentEquals(name);
            }
        }

        return found;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // The nesting sets precedence: S3TC, then either ATC extension, then PVRTC, then ETC1. The
        // first match wins even when later formats are also listed.
        if(!containsExtension(extensions, "GL_EXT_texture_compression_s3tc")) {
            if(!containsExtension(extensions, "GL_AMD_compressed_ATC_texture") && 
                !containsExtension(extensions, "GL_ATI_texture_compression_atitc")) {
                if(containsExtension(extensions, "GL_IMG_texture_compression_pvrtc")) {
                    this.textureType = "PVRTC";
                }
                else {
                    if(containsExtension(extensions, "GL_OES_compressed_ETC1_RGB8_texture")) {
                        this.textureType = "ETC1";
                    }
                    else {
                        System.out.println("N3vDeviceQueryView: No supported texture types.");
                        // Leaves textureType null, so notifyIfReady can never report success and
                        // reports failure on every call.
                        this.textureUnsupported = true;
                    }
                }
            }
            else {
                this.textureType = "ATC";
            }
        }
        else {
            this.textureType = "S3TC";
        }

        if(this.textureType != null) {
            System.out.println("N3vDeviceQueryView: Using texture type " + this.textureType);
        }

        this.vendor = gl.glGetString(GL10.GL_VENDOR);
        this.renderer = gl.glGetString(GL10.GL_RENDERER);
        this.glVersion = gl.glGetString(GL10.GL_VERSION);
        // Reuses the token match on the vendor string, so the vendor must contain that word as a
        // whole space-separated token or be exactly that word.
        if(this.containsExtension(this.vendor, "NVIDIA")) {
            System.out.println("N3vDeviceQueryView: We are running on Tegra.");
            this.isTegra = true;
        }
        else {
            System.out.println("N3vDeviceQueryView: Not a Tegra platform.");
        }

        this.surfaceCreated = true;
        this.notifyIfReady();
    }

    public void forceReady() {
        this.forcedReady = true;
        this.notifyIfReady();
    }

    protected void notifyIfReady() {
        // No return follows this call, so the readiness checks below still run; with textureType
        // null they return early.
        if(this.textureUnsupported) {
            this.query.finishWithResult(false);
        }

        // The surface callbacks can arrive in either order. Each one rechecks every condition
        // here, so success waits until the last missing piece is in place.
        if(this.surfaceWidth == 0 || this.surfaceHeight == 0 || this.textureType == null || !this.surfaceCreated) {
            return;
        }

        // Example: after creation, a first change to 800x480 gives a count of 1 and no result. A
        // second change gives a count of 2 and calls finishWithResult(true).
        if(this.forcedReady || this.surfaceChangeCount >= 2) {
            this.query.finishWithResult(true);
        }
    }
}
