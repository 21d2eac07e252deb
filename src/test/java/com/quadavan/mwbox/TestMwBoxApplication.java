package com.quadavan.mwbox;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import de.greenrobot.event.EventBus;

/**
 * Robolectric runs this in place of the manifest's MwBoxApplication ("Test" + its name): SoLoader goes into test
 * mode before the real onCreate initialises Fresco, and Fresco is then re-initialised with a Java-memory pipeline,
 * since the native one can't load here. The EventBus is static: the application of
 * the previous test leaves it, or it would go on handling the events of this one.
 */
public class TestMwBoxApplication extends MwBoxApplication {
    private static TestMwBoxApplication previous;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        if (previous != null && EventBus.getDefault().isRegistered(previous)) {
            EventBus.getDefault().unregister(previous);
        }
        previous = this;
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
