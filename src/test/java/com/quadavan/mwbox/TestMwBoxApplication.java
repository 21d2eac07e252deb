package com.quadavan.mwbox;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of the manifest's MwBoxApplication ("Test" + its name): SoLoader goes into test
 * mode before the real onCreate initialises Fresco, and Fresco is then re-initialised with a Java-memory pipeline,
 * since the native one can't load here.
 */
public class TestMwBoxApplication extends MwBoxApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
