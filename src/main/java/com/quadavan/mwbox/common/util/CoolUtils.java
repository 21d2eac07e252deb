package com.quadavan.mwbox.common.util;

/**
 * The box's name for the forum's CoolUtils (com.duowan.bbs.common.util), whose handleRoungGif
 * rounds GIF avatars by overlay.
 */
public class CoolUtils extends com.duowan.bbs.common.util.CoolUtils {
}
