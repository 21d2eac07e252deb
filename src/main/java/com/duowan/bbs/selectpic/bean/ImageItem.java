/*
 * Serializable pair of an image path and an original-size flag; two items count as equal when
 * their paths match, whatever the flag.
 */
package com.duowan.bbs.selectpic.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;

    public boolean isOriginal;

    public ImageItem(String path, boolean isOriginal) {
        this.path = path;
        this.isOriginal = isOriginal;
    }

    @Override
    public boolean equals(Object o) {
        return path.equals(((ImageItem) o).path);
    }
}
