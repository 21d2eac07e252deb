// Stand-in for RxCache: a cache configured by its builder; its disk folder is made on build.
package com.zchu.rxcache;

import com.zchu.rxcache.diskconverter.SerializableDiskConverter;

import java.io.File;

public class RxCache {
    private final int appVersion;
    private final File diskDir;
    private final SerializableDiskConverter diskConverter;
    private final int memoryMax;
    private final long diskMax;

    /**
     * Only stores the settings and makes the disk folder; unlike RxCache, which builds its memory
     * and disk caches here, nothing is cached.
     */
    private RxCache(Builder builder) {
        appVersion = builder.appVersion;
        diskDir = builder.diskDir;
        diskConverter = builder.diskConverter;
        memoryMax = builder.memoryMax;
        diskMax = builder.diskMax;
        if (diskDir != null && !diskDir.exists()) {
            diskDir.mkdirs();
        }
    }

    public static final class Builder {
        private int appVersion;
        private File diskDir;
        private SerializableDiskConverter diskConverter;
        private int memoryMax;
        private long diskMax;

        public Builder appVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder diskDir(File diskDir) {
            this.diskDir = diskDir;
            return this;
        }

        public Builder diskConverter(SerializableDiskConverter diskConverter) {
            this.diskConverter = diskConverter;
            return this;
        }

        /** bytes */
        public Builder memoryMax(int memoryMax) {
            this.memoryMax = memoryMax;
            return this;
        }

        /** bytes */
        public Builder diskMax(long diskMax) {
            this.diskMax = diskMax;
            return this;
        }

        public RxCache build() {
            return new RxCache(this);
        }
    }
}
