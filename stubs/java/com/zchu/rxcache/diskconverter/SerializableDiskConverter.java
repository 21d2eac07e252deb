// Stand-in for RxCache: the disk format choice, values stored as Java-serialized objects.
package com.zchu.rxcache.diskconverter;

public class SerializableDiskConverter {
}
