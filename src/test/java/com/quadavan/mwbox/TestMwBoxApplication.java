package com.quadavan.mwbox;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of the manifest's MwBoxApplication ("Test" + its name): SoLoader goes into test
 * mode before the real onCreate initialises Fresco, and Fresco is then re-initialised with a Java-memory pipeline,
 * since the native one can't load here. The EventBus is static: each test starts with a new one, or the application
 * and the screens of earlier tests would go on handling the events of this one.
 */
public class TestMwBoxApplication extends MwBoxApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
